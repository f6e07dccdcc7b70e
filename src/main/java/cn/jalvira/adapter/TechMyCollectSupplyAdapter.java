/*
 * Backs a list of technology items, showing each item's HTML title and view count, an optional
 * delete checkbox, and a per-row "more" overlay with contact and collect actions. The constructor
 * registers the adapter on the default EventBus, and every HidePopEntity posted from binding,
 * opening an overlay or tapping in one hides whichever overlay m_content holds. m_flag picks the
 * collect button's mode: it either removes the favorite and drops the item from the list, or adds
 * it with an optimistic flag that a failed request reverts. unregistEventBus must be called when
 * the list is done with the adapter.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ImsTechnologyInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMyCollectSupplyAdapter extends BaseAdapter {
	/**
	 * Must be a BaseActivity, because the constructor, the login jump and the favorite calls cast
	 * it.
	 */
	private Context m_Context;
	private MyApplication m_application;
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private List<ImsTechnologyInfo> m_listItems;

	/**
	 * Holds only the most recently opened overlay; each showMore overwrites it, so only that one
	 * can be hidden through onEventMainThread.
	 */
	private View m_content; // 遮罩view
	/**
	 * When null, getView leaves the checkbox's visibility and checked state as the row last had
	 * them.
	 */
	private ImsShowDel m_showDel;

	/**
	 * True makes the collect button read "取消" and remove the favorite; false makes it read "收藏"
	 * and add one.
	 */
	private boolean m_flag;
	
	public TechMyCollectSupplyAdapter(Context context,
									  List<ImsTechnologyInfo> listItems, int resource, boolean flag, ImsShowDel showDel) {
		this.m_flag = flag;
		this.m_Context = context;

		m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();

		// 创建视图容器并设置上下文
		this.m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;

		this.m_listItems = listItems;
		this.m_showDel = showDel;

		// EventBus refuses to register the same subscriber twice, so the check keeps construction
		// from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	// 收到隐藏弹出层的消息
	@Subscribe
	public void onEventMainThread(HidePopEntity hidePopEntity) {
		// Does nothing when no overlay has been opened yet or the current one is not attached to a
		// row.
		if (m_content != null && m_content.getParent() != null) {
			// 如果返回id是-1，快速隐藏掉m_content
			if ("-1".equals(hidePopEntity.getId())) {
				CMTool.hideToolsFast(m_Context, m_content);
			} else {
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}

	/**
	 * Until this is called, the default EventBus keeps a reference to the adapter and, through it,
	 * to the activity.
	 */
	public void unregistEventBus() {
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

		final LinearLayout layout_news = ViewHolder.get(convertView,
				R.id.layout_news);
		final TextView text_name = ViewHolder.get(convertView, R.id.text_name);
		final ImageView image_recommend = ViewHolder.get(convertView,
				R.id.image_recommend);
		final TextView text_release = ViewHolder.get(convertView,
				R.id.text_release);
		final CheckBox cb_delete = ViewHolder.get(convertView, R.id.cb_delete);
		final ImageView image_technology_help = ViewHolder.get(convertView,
				R.id.image_technology_help);
		final ImageView image_more = ViewHolder.get(convertView,
				R.id.image_more);
		final TextView text_viewcount = ViewHolder.get(convertView,
				R.id.text_viewcount);
		
		// The listener for this position is set before the setChecked calls below. A recycled row
		// therefore writes the restored state to the current item, not to the item it showed
		// before. When the box is hidden, setChecked(false) clears m_bSelected for this item if
		// the box had been checked.
		cb_delete
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

		if (m_showDel != null) {
			if (m_showDel.m_bIs2Visible) {
				cb_delete.setVisibility(View.VISIBLE);
				cb_delete.setChecked(m_listItems.get(position).m_bSelected);
			} else {
				cb_delete.setChecked(false);
				cb_delete.setVisibility(View.GONE);
			}
		}
		// The help image is cleared and hidden and the news layout shown on every bind, so a
		// recycled row starts from the same state.
		image_technology_help.setImageBitmap(null);
		layout_news.setVisibility(View.VISIBLE);
		image_technology_help.setVisibility(View.GONE);

		final ImsTechnologyInfo result = m_listItems.get(position);
		text_name.setText(Html.fromHtml(result.m_szTitle));
		text_viewcount.setText("浏览量："+result.m_ulViewCount);
		
		// Because this is posted on every bind, any open overlay is hidden when rows are rebound,
		// for example after notifyDataSetChanged.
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
	 * Hides any earlier overlay, then inflates a new one into the row. The new overlay is screen
	 * width minus 90 dp wide; with a 1080 px screen and 90 dp converting to 270 px, that gives 810
	 * px. It is added as the row's last child and animated in.
	 */
	private void showMore(View convertView, final ImsTechnologyInfo result,
			final int position) {
		// Posted before m_content is replaced, because afterwards the old overlay could no longer
		// be reached.
		EventBus.getDefault().post(new HidePopEntity());

		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context,  90), ViewGroup.LayoutParams.MATCH_PARENT));
		(( ViewGroup)convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);
		final LinearLayout layout_none = ViewHolder.get(m_content, R.id.layout_none);
		final TextView text_contact = ViewHolder.get(m_content,R.id.text_contact);
		final TextView text_collect = ViewHolder.get(m_content, R.id.text_collect);
		text_contact.setText("联系我");
		if(m_flag){
			text_collect.setText("取消");
		}else{
			text_collect.setText("收藏");
		}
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
				// A logged-in user tapping their own item gets no action; a logged-out user is
				// sent to the login screen.
				if (m_application.IsLogin()) {
					long ulUserId = result.m_ulUserID;
					if (ulUserId == m_application.GetLocalUserID())
						return;
					CMTool.jumpContact((Activity) m_Context, ulUserId);
				} else {
					Intent intent = new Intent((BaseActivity) m_Context,
							LoginActvity.class);
					((BaseActivity) m_Context).jumpActivity(intent);
				}
			}
		});
		text_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new HidePopEntity());
				// In remove mode no login check is made before the request.
				if (m_flag) {
					// 取消收藏
					deleteFavorite((BaseActivity) m_Context,
							result.m_szTechnologyID, position);
				} else {
					if (m_application.IsLogin()) {
						// Marked collected before the request returns, so repeated taps show
						// "已收藏". The failure callback sets it back, so the user can try again.
						if (result.m_ulIsCollection == 0) {
							result.m_ulIsCollection = 1;
							// 收藏
							addFavorite((BaseActivity) m_Context,
									result.m_szTechnologyID, position);
						} else {
							CMTool.toast("已收藏");
						}
						// The rebind also posts HidePopEntity from getView, which hides any open
						// overlay.
						notifyDataSetChanged();
					} else {
						Intent intent = new Intent((BaseActivity) m_Context,
								LoginActvity.class);
						((BaseActivity) m_Context).jumpActivity(intent);
					}
				}
			}
		});
	}

	// 收藏
	private void addFavorite(BaseActivity baseActivity,
			final String szTechnologyID, final int position) {
		ITechnologyResource technologyResources = UtilHttpRequest
				.getITechnologyResources();
		// The callbacks index m_listItems by the position captured when the overlay was opened.
		TechnologyViewModel.AddFavorite(baseActivity,
				technologyResources.AddFavoriteTechnologySupply(
						MyApplication.m_szSessionId, szTechnologyID, "cg"),
				new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> maps) {
						// Confirms the value the click handler already set optimistically.
						m_listItems.get(position).m_ulIsCollection = 1;
						CMTool.toast("收藏成功");
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(String failureInfo) {
						// Reverts the optimistic flag so that the next tap sends the request
						// again.
						m_listItems.get(position).m_ulIsCollection = 0;
						notifyDataSetChanged();
					}
				});
	}

	// 取消收藏
	private void deleteFavorite(BaseActivity baseActivity,
			String szTechnologyID, final int position) {
		ITechnologyResource technologyResources = UtilHttpRequest
				.getITechnologyResources();
		// The item is captured by reference, so the success path removes this object even if
		// positions shift before the response arrives.
		final ImsTechnologyInfo item = m_listItems.get(position);
		TechnologyViewModel.DeleteFavorite(null,
				technologyResources.DeleteFavoriteTechnologySupply(
						szTechnologyID, MyApplication.m_szSessionId),
				new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> maps) {
						item.m_ulIsCollection = 0;
						// Removing the item lowers getCount, and notifyDataSetChanged redraws the
						// shorter list.
						m_listItems.remove(item);
						CMTool.toast("收藏已取消");
						notifyDataSetChanged();
					}

					// On failure the item stays in the list and its flag is unchanged.
					@Override
					public void onFailure(String failureInfo) {
					}
				});
	}
}
