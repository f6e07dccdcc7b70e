/*
 * Shows ServerNeedListEntity rows, each with a delete checkbox, an urgent tag, a deadline phrased
 * as days left, a price and a more button that opens an action panel. Delete mode follows the
 * shared ImsShowDel object's third flag and writes each box's state into the entity's m_bSelected.
 * The panel is opened and closed through HidePopEntity events that this adapter posts and receives
 * itself, so it must be released with unregisterEventBus.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerCollectListNeedAdapter extends BaseAdapter {
	private Context m_Context; // 运行上下文
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource; // 列表资源文件
	private List<ServerNeedListEntity> m_listItems; // serverEntity数据集合
	private ICustomListener m_listener;
	private ImsShowDel m_imsShowDel;
	/**
	 * Only the latest panel is referenced here, so the event handler can hide no other.
	 */
	private View m_viewContent;

	public MyServerCollectListNeedAdapter(
			Context context, List<ServerNeedListEntity> list0, int resource,
			ICustomListener listener, ImsShowDel imsShowDel) {
		m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = list0;
		m_listener = listener;
		m_imsShowDel = imsShowDel;
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity id) {
		// An id of -1 selects the fast hide. A panel that is already detached, or no panel at all,
		// is left alone.
		if (null != m_viewContent) {
			if (m_viewContent.getParent() != null) {
				if("-1".equals(id.getId())){
					CMTool.hideToolsFast(m_Context, m_viewContent);
				}else {
					CMTool.hideTools(m_Context, m_viewContent);
				}
			}
		}
	}

	public void unregisterEventBus(){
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		final ServerNeedListEntity result = m_listItems.get(position);
		ImageView imageLine = ViewHolder.get(convertView,R.id.imgage_line);
		ImageView image = ViewHolder.get(convertView, R.id.image);
		ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView nameView = ViewHolder.get(convertView, R.id.text_name);
		TextView typeView = ViewHolder.get(convertView, R.id.text_type);
		TextView companyView = ViewHolder.get(convertView, R.id.text_company);
		TextView priceView = ViewHolder.get(convertView, R.id.text_price);
		ImageView moreImage = ViewHolder.get(convertView, R.id.image_more);
		LinearLayout ll_tag = ViewHolder.get(convertView, R.id.layout_tag);
		TextView textTag = ViewHolder.get(convertView, R.id.text_tag);//加急显示
		TextView textTime = ViewHolder.get(convertView, R.id.text_time);//显示截止时间
		
		CheckBox cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
		// Attached before setChecked below, so programmatic changes land on this position's entity
		// and not on the one the recycled row last showed. The same order means setChecked(false)
		// clears m_bSelected when a checked box is hidden.
		cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					m_listItems.get(position).m_bSelected = true;
				} else {
					m_listItems.get(position).m_bSelected = false;  
				}
			}
		});
		if (m_imsShowDel != null) {
			if (m_imsShowDel.m_bIs3Visible) {
				cbDelete.setVisibility(View.VISIBLE);
				cbDelete.setChecked(m_listItems.get(position).m_bSelected);
			} else {
				cbDelete.setChecked(false);
				cbDelete.setVisibility(View.GONE);
			}
		}
		
		// Without a listener the more button is hidden, so showMore, which calls the listener, can
		// only be reached when one was given.
		if (m_listener == null) {
			moreImage.setVisibility(View.GONE);
		} else {
			moreImage.setVisibility(View.VISIBLE);
		}

		// Only the exact string 1 marks an entry urgent; INVISIBLE keeps the tag's space, so the
		// row layout does not shift.
		if("1".equals(result.m_szIsurgent)){
			ll_tag.setVisibility(View.VISIBLE);
		}else{
			ll_tag.setVisibility(View.INVISIBLE);
		}

		nameView.setText(result.m_szTitle);
		// With no second kind the row shows only the first; otherwise it shows both, joined by a
		// full-width colon.
		if(StringUtils.isEmpty(result.m_szKind2)){
			typeView.setText(result.m_szKind1);		
		}else{
			typeView.setText(result.m_szKind1+"："+result.m_szKind2);	
		}

		// 剩余时间换算为天数
		long days = result.m_ulResttime / (60 * 60 * 1000 * 24);
		// The divisor is one day in milliseconds, and integer division truncates toward zero. So
		// 36 hours gives 1, anything strictly between 24 hours ahead and 24 hours past gives 0 and
		// reads as due today, and only a full day past is negative.
		if (0 == days) {
			textTime.setText("今天截止");
		}
		else if (days < 0) {
			textTime.setText("已截止");
		}
		else {
			textTime.setText(days+"天后截止");
		}
		companyView.setText("");
		priceView.setText("￥"+StringUtils.getFormatDouble(result.m_szPrice));

		// Each bind closes the open panel, so a recycled row cannot keep a panel meant for other
		// data.
		EventBus.getDefault().post(new HidePopEntity());

		final View finalConvertView = convertView;
		moreImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(finalConvertView, result, position);
			}
		});

		return convertView;
	}

	/**
	 * Posts the close event before replacing m_viewContent, so the synchronous handler hides the
	 * old panel. The new panel is sized to the screen width minus 90 dp, added to the row and
	 * opened. Tapping text_contact reports code 3 and text_collect reports code 4, each with this
	 * entity and position.
	 */
	private void showMore(View convertView, final ServerNeedListEntity result,
			final int position) {

		EventBus.getDefault().post(new HidePopEntity());

		m_viewContent = m_listContainer.inflate(
				R.layout.list_item_server_need_more, null);
		final int pixWidth = CMTool.getScreenWidth(m_Context)
				- CMTool.Dp2Px(m_Context, 90);
		m_viewContent.setLayoutParams(new ViewGroup.LayoutParams(pixWidth,
				ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_viewContent);

		CMTool.showTools(m_Context, m_viewContent);

		LinearLayout layoutNone = ViewHolder.get(m_viewContent,
				R.id.layout_none);
		TextView textContact = ViewHolder.get(m_viewContent,
				R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_viewContent,
				R.id.text_collect);
		textCollect.setText("取消");
		layoutNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		
		textContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(3, result, position);
			}
		});
		textCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
				m_listener.onCustomListener(4, result, position);
			}
		});
	}
}
