/*
 * Shows either service listings or organisations, fixed at construction by the isOrg flag, and
 * getCount and getView read the matching list. Each row has a delete checkbox that writes its
 * state back to the row's entity. The box is shown when the shared ImsShowDel object's flag for
 * that mode is set. Each row also has a more button that opens an action panel. Panels are opened
 * and closed through HidePopEntity events that this adapter both posts and receives, so it stays
 * registered until unregisterEventBus is called.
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
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerCollectListAdapter extends BaseAdapter {
	private Context m_Context; // 运行上下文
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource; // 列表资源文件
	private List<ServerListEntity> m_listItems; // serverEntity数据集合
	private ICustomListener m_listener;
	private ImsShowDel m_imsShowDel;
	private List<ServerOrgEntity> m_orgList;
	/**
	 * The most recently opened action panel; earlier panels are no longer referenced, so only this
	 * one can be hidden by an event.
	 */
	private View m_viewContent;
	/**
	 * Chooses which list getCount and getView read; the first constructor leaves it false and
	 * fills only m_listItems, the second fills only m_orgList and takes the flag from its caller.
	 */
	private boolean m_bIsOrg;

	public MyServerCollectListAdapter(Context context,
									  List<ServerListEntity> list0, int resource,
									  ICustomListener listener, ImsShowDel imsShowDel) {
		m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = list0;
		m_listener = listener;
		m_imsShowDel = imsShowDel;
		// EventBus refuses a second registration of the same instance, so registration is checked
		// first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public MyServerCollectListAdapter(Context context,
									  List<ServerOrgEntity> list, int resource, boolean isOrg,
									  ICustomListener listener, ImsShowDel imsShowDel) {
		m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listener = listener;
		m_orgList = list;
		m_bIsOrg = isOrg;
		m_imsShowDel = imsShowDel;
		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onEventMainThread(HidePopEntity id) {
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

	/**
	 * Must be called when the adapter is discarded; until then the default EventBus holds a
	 * reference to it and keeps delivering events.
	 */
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		if (m_bIsOrg) {
			return m_orgList.size();
		} else {
			return m_listItems.size();
		}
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
		ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
		ImageView image = ViewHolder.get(convertView, R.id.image);
		ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
		TextView nameView = ViewHolder.get(convertView, R.id.text_name);
		TextView typeView = ViewHolder.get(convertView, R.id.text_type);
		TextView companyView = ViewHolder.get(convertView, R.id.text_company);
		TextView priceView = ViewHolder.get(convertView, R.id.text_price);
		ImageView moreImage = ViewHolder.get(convertView, R.id.image_more);

		CheckBox cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
		
		
		
		
		if (m_bIsOrg) {
			// Set before setChecked below, so the programmatic check state is written to this
			// position's entity rather than to the one the recycled view showed before.
			cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						m_orgList.get(position).isCheck = true;
					} else {
						m_orgList.get(position).isCheck = false;
					}
				}
			});
			
			if (m_imsShowDel != null) {
				if (m_imsShowDel.m_bIs1Visible) {
					cbDelete.setVisibility(View.VISIBLE);
					cbDelete.setChecked(m_orgList.get(position).isCheck);
				} else {
					// If the recycled box was checked, this fires the new listener and clears
					// isCheck for this position, so leaving delete mode drops the selections of
					// bound rows.
					cbDelete.setChecked(false);
					cbDelete.setVisibility(View.GONE);
				}
			}
			
			
			final ServerOrgEntity result = m_orgList.get(position);
			nameView.setText(result.baseName);
			if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
				typeView.setText("主营：");
			} else {
				typeView.setText("主营：" + result.org_ScopeBussiness + "等");
			}

			// Truncates rather than rounds: a rate of 0.956 becomes 95.6, then 95, shown as 95%.
			companyView.setText("好评率：" + (int) (result.rate_Reputation * 100)
					+ "%");
			priceView.setVisibility(View.GONE);
			ImageLoaderUtil.defaultImage(image, result.image);
			// Every bind closes the open action panel, so a recycled row cannot keep a panel
			// opened for different data.
			EventBus.getDefault().post(new HidePopEntity());
			final View finalConvertView = convertView;
			moreImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});

		} else {
			
			cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						m_listItems.get(position).m_bSelected = true;
					} else {
						m_listItems.get(position).m_bSelected = false;
					} 
				}
			});
			// Same rule as the organisation branch, but using m_bSelected and the second
			// visibility flag.
			if (m_imsShowDel != null) {
				if (m_imsShowDel.m_bIs2Visible) {
					cbDelete.setVisibility(View.VISIBLE);
					cbDelete.setChecked(m_listItems.get(position).m_bSelected);
				} else {
					cbDelete.setChecked(false);
					cbDelete.setVisibility(View.GONE);
				}
			}
			
			
			final ServerListEntity result = m_listItems.get(position);
			nameView.setText(result.baseName);
			
			
			
			
			if (result.kindFirst != null) {
				typeView.setText(result.kindFirst.base_Name);
			} else {
				typeView.setText("");
			}
			
			companyView.setText(result.agencyName);
			priceView.setText("￥ " + result.money + "起");
			ImageLoaderUtil.defaultImage(image, result.image);

			EventBus.getDefault().post(new HidePopEntity());
			final View finalConvertView = convertView;
			moreImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});
		}

		return convertView;
	}

	/**
	 * Sizes the panel to the screen width minus 90 dp: with a 1080 px screen and Dp2Px returning
	 * 270, the panel is 810 px wide. The row's root must be a ViewGroup for the addView cast.
	 * Tapping text_contact reports code 3 to the listener and text_collect reports code 4, each
	 * with this entity and position.
	 */
	private void showMore(View convertView, final ServerListEntity result,
			final int position) {
		// Posted before m_viewContent is reassigned; the default EventBus delivers synchronously,
		// so the handler hides the previous panel, not the new one.
		EventBus.getDefault().post(new HidePopEntity());
		m_viewContent = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		final int pixWidth = CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90);
		m_viewContent.setLayoutParams(new ViewGroup.LayoutParams(pixWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) convertView).addView(m_viewContent);

		CMTool.showTools(m_Context, m_viewContent);

		LinearLayout layoutNone = ViewHolder
				.get(m_viewContent, R.id.layout_none);
		TextView textContact = ViewHolder
				.get(m_viewContent, R.id.text_contact);
		TextView textCollect = ViewHolder.get(m_viewContent, R.id.text_collect);
		textCollect.setText("取消");

		// Tapping the panel's empty area only closes it.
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

	/**
	 * Same steps as the listing overload, but passes the organisation entity to the listener.
	 */
	private void showMore(View convertView, final ServerOrgEntity result,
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
