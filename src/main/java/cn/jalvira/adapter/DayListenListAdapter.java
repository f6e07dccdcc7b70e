/*
 * Binds a list of everyday-listen items to list rows, showing each item's title, formatted
 * creation time, optional keyword, play-state animation and a disabled progress bar. Tapping a
 * row's "more" image inflates an overlay panel into that row, and its share action reports code 3
 * with the item and position to the listener. The adapter registers itself on the default EventBus
 * in its constructor and handles HidePopEntity events by hiding the latest overlay;
 * unregistEventBus undoes that registration. m_content holds that overlay and m_bVisible records
 * whether one was opened on purpose.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DayListenListAdapter extends BaseAdapter {


	/**
	 * 视图容器
	 */
	private LayoutInflater m_listContainer;
	/**
	 * 数据集合
	 */
	private List<ImsEverydayListen> m_listItems;
	/**
	 * 布局id
	 */
	private int m_nItemViewResource;
	private Context m_context;

	private ICustomListener m_listener;
	/**
	 * While false, every getView call posts a HidePopEntity, so an overlay left open is closed as
	 * rows are rebound; a "more" click sets it true.
	 */
	private boolean m_bVisible = false;
	/**
	 * Most recently inflated overlay, null until the first showMore call; only this one can be
	 * hidden by an event.
	 */
	private View m_content;

	/**
	 * 实例化Adapter
	 *
	 * @param context
	 * @param listItemViewResourceId
	 */
	public DayListenListAdapter(Context context, List<ImsEverydayListen> listItems, int listItemViewResourceId,
								ICustomListener listener) {
		m_context = context;
		this.m_listContainer = LayoutInflater.from(context);
		this.m_nItemViewResource = listItemViewResourceId;
		this.m_listItems = listItems;
		m_listener = listener;
		// EventBus throws when a subscriber registers twice, so the check keeps a second adapter
		// construction path from failing.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * 隐藏弹窗
	 *
	 * @param entity
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity entity) {
		// Nothing to hide when no overlay exists yet or it has already been detached from its row.
		if (m_content == null || m_content.getParent() == null)
			return;
		m_bVisible = false;
		// An id of "-1" takes the fast hide path; any other id uses the regular hide.
		if ("-1".equals(entity.getId())) {
			CMTool.hideToolsFast(m_context, m_content);
		} else
			CMTool.hideTools(m_context, m_content);
	}

	public void unregistEventBus(){
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep the previous item's views, so every widget below is reset for the
			// current item.
			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}

		ImsEverydayListen result = m_listItems.get(position);
		LinearLayout layout_back = ViewHolder.get(convertView, R.id.layout_background);
		
		//控件初始化
		ImageView imgIng = ViewHolder.get(convertView, R.id.image_ing);
		TextView tvTitle = ViewHolder.get(convertView, R.id.text_title);
		TextView tvTime = ViewHolder.get(convertView, R.id.time);
		TextView tvForm = ViewHolder.get(convertView, R.id.fm);
		TextView tvhotKey = ViewHolder.get(convertView, R.id.hotkey);
		ImageView imgHot = ViewHolder.get(convertView, R.id.artist);
		SeekBar seekBar = ViewHolder.get(convertView, R.id.pbDuration);
		seekBar.setEnabled(false);
		ImageView imgMore = ViewHolder.get(convertView, R.id.image_more);

		//标题
		tvTitle.setText(Html.fromHtml(result.title));
		try {
			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date begin;
			// base_CreateTime passes through two CMTool conversions before parsing with the
			// yyyy-MM-dd HH:mm:ss pattern; any failure in them blanks the time instead of breaking
			// the row.
			begin = dfs.parse(CMTool.getAllTimes(CMTool.getFormatedTimes(result.base_CreateTime)));
			tvTime.setText(CMTool.getNewsFormatedTime(begin));
		}catch (Exception e){
			tvTime.setText("");
		}
		//热词
		if (result.keyword!=null && !StringUtils.isEmpty(result.keyword.title)) {
			tvhotKey.setVisibility(View.VISIBLE);
			tvhotKey.setText(result.keyword.title);
		} else
			tvhotKey.setVisibility(View.GONE);
		
		// isPlaying 1 shows a red title and starts the frame animation, 0 keeps the icon visible
		// and red but stops it, and any other value greys the title and hides the icon.
		if (result.isPlaying == 1) {
			tvTitle.setTextColor(m_context.getResources().getColor(R.color.red));
			imgIng.setVisibility(View.VISIBLE);
			imgIng.setBackgroundResource(R.drawable.anim_daylisten);
			AnimationDrawable anim_daylisten = (AnimationDrawable) imgIng.getBackground();
			anim_daylisten.start();
		}
		else if (result.isPlaying == 0) {
			tvTitle.setTextColor(m_context.getResources().getColor(R.color.red));
			imgIng.setVisibility(View.VISIBLE);
			AnimationDrawable anim_daylisten = (AnimationDrawable) imgIng.getBackground();
			anim_daylisten.stop();
		} else {
			tvTitle.setTextColor(m_context.getResources().getColor(R.color.tvc3));
			imgIng.setVisibility(View.INVISIBLE);
			AnimationDrawable anim_daylisten = (AnimationDrawable) imgIng.getBackground();
			anim_daylisten.stop();
		}
		seekBar.setProgress(result.m_progress);
		if (!m_bVisible)
			EventBus.getDefault().post(new HidePopEntity());

		// convertView is reassigned above, so the click listener needs this final copy of the row.
		final View convertView2 = convertView;
		imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(convertView2, result, position);
				m_bVisible = true;
			}
		});

		return convertView;
	}

	/**
	 * 刷新数据列表
	 *
	 * @param listItems 数据集合
	 */
	public void refresh(ArrayList<ImsEverydayListen> listItems) {
		// Keeps the given list itself and redraws every visible row from it.
		m_listItems = listItems;
		notifyDataSetChanged();
	}

	private void showMore(View v, final ImsEverydayListen result, final int position) {
		// Any earlier overlay is hidden first because m_content is about to be replaced and the
		// old one could no longer be reached.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// Width is screen width less 90dp; for example, a 1080 px screen where 90dp is 270 px
		// gives an 810 px panel.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) v).addView(m_content);
		CMTool.showTools(m_context, m_content);
		LinearLayout layout_none = ViewHolder.get(m_content, R.id.layout_none);
		TextView tvContact = ViewHolder.get(m_content, R.id.text_contact);
		TextView tvCollect = ViewHolder.get(m_content, R.id.text_collect);
		// The contact action is hidden and the collect label is reused as "share".
		tvContact.setVisibility(View.GONE);
		tvCollect.setText("分享");
		layout_none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_bVisible = false;
			}
		});
		tvCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_bVisible = false;
				EventBus.getDefault().post(new HidePopEntity());
				// Code 3 tells the listener to share this item at this position.
				m_listener.onCustomListener(3, result, position);
			}
		});
	}

}
