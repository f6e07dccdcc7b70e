package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerSendMsgListAdapter extends BaseAdapter {
	private Context m_Context;// 运行上下文
	private List<ToDoModel> m_listItems;// 数据集合
	private LayoutInflater m_listContainer;// 视图容器
	private int m_itemViewResource;// 自定义项视图源
	/**
	 * When this is null, getView hides the more button, so showMore and its action handlers can
	 * only run with a listener set.
	 */
	private ICustomListener m_listener;
	/**
	 * Holds the most recently inflated action panel. Each call to showMore overwrites it, so only
	 * one panel can be hidden through the event bus at a time.
	 */
	private View m_content;

	// 初始化
	public MyServerSendMsgListAdapter(Context context, List<ToDoModel> listItems, int resource, ICustomListener listener) {
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = listItems;
		m_listener = listener;

		// EventBus throws if the same subscriber registers twice, so the check keeps a repeated
		// registration from failing.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * 注销事件总线
	 */
	public void unregisterEventBus(){
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The default thread mode delivers the event on the thread that posts it, whatever the method
	 * is named.
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity event) {
		// Before the first showMore there is no panel to hide, and a panel with no parent is no
		// longer in a row.
		if (m_content == null || m_content.getParent() == null)
			return;
		// An id of "-1" takes the hideToolsFast path, and any other id, including whatever the
		// no-argument constructor sets, takes hideTools.
		if ("-1".equals(event.getId()))
			CMTool.hideToolsFast(m_Context, m_content);
		else
			CMTool.hideTools(m_Context, m_content);
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final ToDoModel result = m_listItems.get(position);

		final ImageView image_line = (ImageView) ViewHolder.get(convertView, R.id.imgage_line);
		ImageView image = (ImageView) ViewHolder.get(convertView, R.id.image);
		ImageView image_new = (ImageView) ViewHolder.get(convertView, R.id.image_new);
		TextView text_name = (TextView) ViewHolder.get(convertView, R.id.text_name);
		TextView text_type = (TextView) ViewHolder.get(convertView, R.id.text_type);
		TextView text_company = (TextView) ViewHolder.get(convertView, R.id.text_company);
		TextView text_price = (TextView) ViewHolder.get(convertView, R.id.text_price);
		final ImageView image_more = (ImageView) ViewHolder.get(convertView, R.id.image_more);
		LinearLayout layout_tag = (LinearLayout) ViewHolder.get(convertView, R.id.layout_tag);
		TextView text_tag = (TextView) ViewHolder.get(convertView, R.id.text_tag);
		final TextView text_time = (TextView) ViewHolder.get(convertView, R.id.text_time);

		// A listener is required for the more button to show, because the panel's actions call it.
		if(m_listener != null)
			image_more.setVisibility(View.VISIBLE);
		else
			image_more.setVisibility(View.GONE);

		// INVISIBLE hides the tag area but keeps its space in the row layout.
		layout_tag.setVisibility(View.INVISIBLE);
		text_name.setText(result.title);
		text_type.setText(result.message);
		text_time.setText(CMTool.getFormatedTime(result.time));

		// Every row bind posts a hide event, so redrawing the list, for example while scrolling,
		// closes any open panel.
		EventBus.getDefault().post(new HidePopEntity());

		// The anonymous click handler needs a final reference. The row itself serves as the
		// container the panel is added to.
		final View finalConvertView = convertView;
		image_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	/**
	 * 显示更多操作
	 *
	 * @param anchorView    承载弹出内容的view
	 * @param item	当前项数据
	 * @param position	所在列表位置
	 */
	private void showMore(View anchorView, final ToDoModel item, final int position) {
		// The old panel is hidden first, because the next line replaces m_content and the event
		// handler would lose its reference to it.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// Sets the width to the screen width minus 90dp. For example, if Dp2Px returns 270 on a
		// 1080px-wide screen, the panel is 810px wide. The anchor must be a ViewGroup for the cast
		// on the next line.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) anchorView).addView(m_content);
		CMTool.showTools(m_Context, m_content);

		LinearLayout layout_none = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
		TextView text_contact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
		TextView text_collect = (TextView) ViewHolder.get(m_content, R.id.text_collect);

		text_contact.setText("联系");
		text_collect.setText("电话");

		// layout_none closes the panel on tap without calling the listener.
		layout_none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		text_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new HidePopEntity());
				// The panel is hidden before the listener runs. Code 3 is for the contact action
				// and code 4 for the phone action below.
				m_listener.onCustomListener(3, item, position);
			}
		});

		text_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, item, position);
			}
		});
	}
}
