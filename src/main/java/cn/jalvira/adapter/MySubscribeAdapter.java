/*
 * Shows ImsSysMsgMark messages with a title, a formatted time and a "来源：" sender line. Each row
 * also has a delete checkbox that appears only while the owner's PopupWindow is showing, and
 * ticking it records the choice in the item's m_bSelected. The message URL is matched against
 * m_szReg. On a match, the row shows a "查看详情" link that parses the captured digits as a news id
 * and opens NewsViewActivity; otherwise the link is hidden. The forward handler builds a
 * SelectMemberActivity intent with the title, the intro and, on a match, the URL. The context is
 * cast to BaseActivity in both handlers.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsSysMsgMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 我的订阅-List适配器
 */
public class MySubscribeAdapter extends BaseAdapter {
	private LayoutInflater m_listContainer;// 视图容器
	private int m_itemViewResource;// 自定义项视图源
	/**
	 * getView reads whether this popup is showing at bind time. A popup set through
	 * setPopupWindow, or a change in its showing state, affects only rows bound afterwards.
	 */
	private PopupWindow m_popupWindow;

	private List<ImsSysMsgMark> m_listItems;// 数据集合

	private MyApplication m_application;
	private static String m_szReg = "^(?:http://)?(www\\.newsportal\\.example/xwzx/zxDetail\\.aspx\\?id=)(\\d+)$";
	/** 继承环境变量 */
	private Context m_context;

	/**
	 * @param context
	 *            包含当前对象的场景
	 * @param listItems
	 *            数据源列表
	 * @param resource
	 *            子项样式
	 */
	public MySubscribeAdapter(Context context, List<ImsSysMsgMark> listItems,
			int resource, MyApplication application,
			PopupWindow popupWindow) {
		this.m_context = context;
		this.m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = listItems;
		m_application = application;
		m_popupWindow = popupWindow;
	}

	/**
	 * 设置当前popwindow
	 */
	public void setPopupWindow(PopupWindow popupWindow) {
		m_popupWindow = popupWindow;
	}

	// 取得数据列表大小
	public int getCount() {
		return m_listItems.size();
	}

	// 取得指定项
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	// 得到item的id
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order, not message identity.
		return position;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		// 生成ItemView对象
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		TextView text_title = (TextView) ViewHolder.get(convertView, R.id.text_title);
		TextView text_intro = (TextView) ViewHolder.get(convertView,
				R.id.text_intro);
		TextView text_time = (TextView) ViewHolder.get(convertView,
				R.id.text_time);
		TextView text_sender = (TextView) ViewHolder.get(convertView,
				R.id.text_sender);
		TextView text_forward = (TextView) ViewHolder.get(convertView,
				R.id.text_forward);
		TextView text_more = (TextView) ViewHolder.get(convertView,
				R.id.text_more);
		CheckBox cb_delete = (CheckBox) ViewHolder.get(convertView,
				R.id.cb_delete);
		// The listener is attached before the setChecked calls below. This replaces any listener a
		// recycled checkbox carries for its old index. Because setChecked fires only on an actual
		// change, any change it causes is written to this row's item.
		cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						if (isChecked)
							m_listItems.get(index).m_bSelected = true;
						else
							m_listItems.get(index).m_bSelected = false;
					}
				});
		// Edit mode: the checkbox restores the stored selection. Outside edit mode the checkbox is
		// unchecked and removed from the layout.
		if (m_popupWindow != null && m_popupWindow.isShowing()) {
			cb_delete.setVisibility(View.VISIBLE);
			cb_delete.setChecked(m_listItems.get(index).m_bSelected);
		} else {
			cb_delete.setChecked(false);
			cb_delete.setVisibility(View.GONE);
		}
		ImsSysMsgMark data_source = m_listItems.get(index);

		text_title.setText(data_source.m_imsSysMsg.m_szMsgTitle);
		text_intro.setVisibility(View.GONE);
		text_time.setText(CMTool.getFormatedTime(data_source.m_imsSysMsg.m_ulMsgTime));
		text_sender.setText("来源："
				+ data_source.m_imsSysMsg.m_szSendUser);

		// The forward button is always hidden here. The details link stays visible only if the URL
		// matches below.
		text_more.setVisibility(View.VISIBLE);
		text_forward.setVisibility(View.GONE);
		Pattern pattern = Pattern.compile(m_szReg);
		// m_szMsgURL must be non-null, because Pattern.matcher throws on a null input.
		Matcher match = pattern.matcher(data_source.m_imsSysMsg.m_szMsgURL);
		if (match.matches()) {
			text_more.setText("  查看详情  ");
		} else {
			text_more.setVisibility(View.GONE);
		}

		// 转发
		text_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_context, SelectMemberActivity.class);

				// 检查是否包含详情URL
				String szMsgURL = m_listItems.get(index).m_imsSysMsg.m_szMsgURL;
				Pattern pattern = Pattern.compile(m_szReg);
				Matcher match = pattern.matcher(szMsgURL);
				if (match.matches()) {
					intent.putExtra("url", szMsgURL);
				}

				intent.putExtra("msgtitle", m_listItems.get(index).m_imsSysMsg.m_szMsgTitle);
				intent.putExtra("msgintro", m_listItems.get(index).m_imsSysMsg.m_szMsgIntro);

				// The transition call that follows casts m_context, so this adapter must be built
				// with a BaseActivity.
				m_context.startActivity(intent);
				((BaseActivity) m_context).overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		// 更多
		text_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查是否包含详情URL
				ImsSysMsgMark mark = m_listItems.get(index);
				Pattern pattern = Pattern.compile(m_szReg);
				Matcher match = pattern.matcher(mark.m_imsSysMsg.m_szMsgURL);
				if (match.matches()) {
					// (\d+) ensures the group holds only digits, but a value longer than
					// Long.MAX_VALUE (19 digits) would make parseLong throw. The id is passed back
					// to the activity as a string, for example 42 becomes "42".
					long ulMsgID = Long.parseLong(match.group(2));

					Intent intent = new Intent(m_context,
							NewsViewActivity.class);
					intent.putExtra("web_newsid", ulMsgID + "");
					((BaseActivity)m_context).jumpActivity(intent);
				} else {
					if(mark.m_imsSysMsg.m_ulSendUserID == m_application.GetLocalUserID())
						CMTool.toast("不能与自己聊天");
					else
						CMTool.jumpContact((Activity) m_context, mark.m_imsSysMsg.m_ulSendUserID);
				}
			}
		});


		return convertView;
	}
}
