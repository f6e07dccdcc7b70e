/*
 * Lists technology requirement items with their title, info type, optional cooperation type and
 * deadline date. Each row has a "more" overlay whose single "修改" action opens one of three edit
 * screens, chosen by the item's m_szType. The chosen screen receives the model as a Parcelable,
 * together with draft=false and approve=true extras. Overlays are hidden through HidePopEntity
 * events on the default EventBus, to which the constructor subscribes the adapter, so
 * unregisterEventBus must be called when the list is done with it.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.mytechnology.FindPatentActivity;
import cn.jalvira.activity.mine.mytechnology.FindServiceActivity;
import cn.jalvira.activity.mine.mytechnology.FindTechnologyActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMyRequireApproveAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private List<TechnologyModel> m_listItems;
	/**
	 * Holds only the latest overlay opened by showMore; earlier ones cannot be hidden through
	 * onEventMainThread once it is replaced.
	 */
	private View m_Content; // 遮罩view

	public TechMyRequireApproveAdapter(Context context,
			List<TechnologyModel> listItems, int resource) {
		this.m_Context = context;

		// 创建视图容器并设置上下文
		this.m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;

		this.m_listItems = listItems;

		// The check avoids EventBus's error when a subscriber is registered a second time.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	// 收到隐藏弹出层的消息
	@Subscribe
	public void onEventMainThread(HidePopEntity hidePopEntity) {
		// Does nothing when no overlay has been opened or the current one is not attached to a
		// row; the id "-1" picks the fast hide, and any other id the normal one.
		if (m_Content != null && m_Content.getParent() != null) {
			// 如果返回id是-1，快速隐藏掉m_content
			if ("-1".equals(hidePopEntity.getId())) {
				CMTool.hideToolsFast(m_Context, m_Content);
			} else {
				CMTool.hideTools(m_Context, m_Content);
			}
		}
	}
	
	/**
	 * Without this call, the default EventBus keeps a reference to the adapter and its Context.
	 */
	public void unregisterEventBus() {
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
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		final TechnologyModel result = m_listItems.get(position);

		TextView text_name = ViewHolder.get(convertView, R.id.text_name);
		TextView text_type = ViewHolder.get(convertView, R.id.text_type);
		TextView text_trading = ViewHolder.get(convertView, R.id.text_trading);
		TextView text_time = ViewHolder.get(convertView, R.id.text_time);
		ImageView image_more = ViewHolder.get(convertView, R.id.image_more);

		text_name.setText(result.m_szTitle);
		text_type.setText(result.m_szInfoType);
		// The GONE branch matters for recycled rows, which would otherwise keep showing an earlier
		// item's cooperation type.
		if (!StringUtils.isEmpty(result.m_szCooperationType)  && result.m_szCooperationType.length() > 0) {
			text_trading.setText(result.m_szCooperationType);
			text_trading.setVisibility(View.VISIBLE);
		} else {
			text_trading.setVisibility(View.GONE);
		}
		// The deadline is stored in seconds, and multiplying by 1000L gives milliseconds as a
		// long; for example, 86400 becomes 86400000.
		text_time.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000L));
		
		// Posting on every bind hides an open overlay whenever rows are rebound.
		EventBus.getDefault().post(new HidePopEntity());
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
	 * The layout and placement match the overlay used elsewhere: it is screen width minus 90 dp
	 * wide and appended to the row, which must be a ViewGroup.
	 */
	private void showMore(View convertView, final TechnologyModel result,
			final int position) {
		EventBus.getDefault().post(new HidePopEntity());
		
		m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context,  90), ViewGroup.LayoutParams.MATCH_PARENT));
		(( ViewGroup)convertView).addView(m_Content);
		CMTool.showTools(m_Context, m_Content);
		final LinearLayout layout_none = ViewHolder.get(m_Content,  R.id.layout_none);
		final TextView text_contact = ViewHolder.get(m_Content, R.id.text_contact);
		final TextView text_collect = ViewHolder.get(m_Content, R.id.text_collect);
		// Only the first button is used here, relabelled, and the collect button is hidden.
		text_contact.setText("修改");
		text_collect.setVisibility(View.GONE);
		layout_none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		text_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new HidePopEntity());
				// m_szType must not be null for the equals calls. Any value other than the three
				// listed strings only hides the overlay.
				String szType = result.m_szType;
				if(szType.equals("我找专利")) {
					Intent intent = new Intent(m_Context,FindPatentActivity.class);
					intent.putExtra("draft",false);
					intent.putExtra("approve",true);
					Bundle bundle = new Bundle();
					// The model travels as a Parcelable, so the target screen gets a copy built
					// from the parcel, not this list's object.
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					// Starting the activity through the Context requires it to be an Activity, and
					// the cast that follows requires a BaseActivity.
					m_Context.startActivity(intent);
					((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}else if(szType.equals("我找技术")) {
					Intent intent = new Intent(m_Context,FindTechnologyActivity.class);
					intent.putExtra("draft",false);
					intent.putExtra("approve",true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}else if(szType.equals("我找服务")) {
					Intent intent = new Intent(m_Context,FindServiceActivity.class);
					intent.putExtra("draft",false);
					intent.putExtra("approve",true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", result);
					intent.putExtras(bundle);
					m_Context.startActivity(intent);
					((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		});
	}
}
