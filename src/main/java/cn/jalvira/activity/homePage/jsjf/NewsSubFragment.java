/*
 * Shows a pull-to-refresh, paged list of policy-interpretation news, using an inner adapter that
 * renders each row and a per-row "more" panel for adding the item to favorites. Paging works like
 * this: setRefresh resets the offset and switches to replace mode, load-more appends, and each
 * success advances m_nStartRow by the rows received. The fragment and MyAdapter share
 * m_interpretationList and m_application. The adapter reads the list to draw rows and writes the
 * collection flag back after a favorite succeeds. Open panels are closed through EventBus: a
 * posted HidePopEntity reaches the adapter's subscriber, which hides the current panel. The
 * adapter registers itself when it is built, and the fragment unregisters it in onDestroy.
 */
package cn.jalvira.activity.homePage.jsjf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class NewsSubFragment extends BaseFragment {
	private LinearLayout m_layoutHead;
	private ImageView m_lineHead;
	private PullRefreshListView m_listView;

	private MyAdapter m_adapter;

	/**
	 * Filter values sent with each request and passed to the detail screen; they all start empty.
	 */
	private String m_szPlace = "";
	private String m_szDepartment = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	private String m_szType = "";
	private int m_nStartRow = 0;
	/**
	 * Page size of 8; a shorter page ends load-more.
	 */
	private int m_nRowCount = 8;

	/**
	 * Decides whether onSuccess replaces or appends to m_interpretationList.
	 */
	private boolean m_bIsRefresh = false;
	private boolean m_bIsVisible = false;

	private List<ImsNews> m_interpretationList;
	private MyApplication m_application;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		if (m_interpretationList == null) {
			m_interpretationList = new ArrayList<>();
		}
		m_adapter = new MyAdapter(getActivity());
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
		m_lineHead = (ImageView) getViewById(R.id.line_head);
		// The header and its divider line are hidden for this list.
		m_layoutHead.setVisibility(View.GONE);
		m_lineHead.setVisibility(View.GONE);

		m_listView = (PullRefreshListView) getViewById(R.id.list_news);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// After a failed first refresh the offset is still 0, so load-more acts as a
				// refresh and replaces the list; otherwise it appends at the current offset.
				m_bIsRefresh = m_nStartRow == 0;
				FetchTypeNews();
			}
		});
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				//发布消息通知其他view
				EventBus.getDefault().post(new HidePopEntity("-1"));

				// Position indexes m_interpretationList, the same list getView reads.
				ImsNews interpretation = m_interpretationList.get(position);
				Intent intent = new Intent(getActivity(), JsjfInterpretationViewActivity.class);
				intent.putExtra("newsid", interpretation.m_szNewsID);
				intent.putExtra("type", "政策解读");
				// The current filter values go along with the id so the detail screen receives the
				// same context.
				intent.putExtra("place", m_szPlace);
				intent.putExtra("department", m_szDepartment);
				intent.putExtra("province", m_szProvince);
				intent.putExtra("city", m_szCity);
				intent.putExtra("isCollection", interpretation.m_ulIsCollection);

				jumpActivity(intent);
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	private void setRefresh() {
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchTypeNews();
	}

	private void FetchTypeNews() {
		INewsResource iNewsResource = UtilHttpRequest.getINewsResources();
		// The category is fixed, the filters come from the fields above, and the offset and page
		// size drive paging.
		Call<List<ImsNews>> call = iNewsResource.FetchJsjfNewsRead("政策解读", m_szType, m_szPlace, m_szDepartment,
				m_szProvince, m_szCity, m_szDistrict, m_nStartRow, m_nRowCount, MyApplication.m_szSessionId, "", "1");
		PolicyViewModel.FetchNewsInterpretations((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				if (m_bIsRefresh) {
					m_interpretationList.clear();
				}
				m_interpretationList.addAll(list);
				// E.g. offset 8 plus 8 rows gives 16, and since 8 >= 8, more data stays enabled.
				m_nStartRow = m_nStartRow + list.size();
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();

				if (list.size() >= m_nRowCount) {
					m_listView.setHasMoreData(true);
				} else {
					m_listView.setHasMoreData(false);
				}
			}

			@Override
			public void onFailure(String errorType) {
				updateSuccessView();
				onRefreshComplete();

				// Only the empty-result error clears the list, and only on a refresh while the
				// page is visible.
				if (errorType != null && errorType.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					//避免空布局时对listview布局操作
					if (m_bIsVisible && m_bIsRefresh) {
						m_interpretationList.clear();
						m_adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Ends the pull-down and the load-more indicators together.
	 */
	private void onRefreshComplete() {
		m_listView.setRefreshing(false);
		m_listView.onRefreshComplete();
		m_listView.onLoadComplete();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//VIEW显示与隐藏
		if (isVisibleToUser) {
			//设置已显示
			m_bIsVisible = true;
		} else {
			//设置已隐藏
			m_bIsVisible = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_adapter.unregistEventbus();
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_news_list;
	}

	//自定义BASEADAPTER
	public class MyAdapter extends BaseAdapter {

		/**
		 * Inflates the "more" panel in showMore; rows are inflated through LayoutInflater.from
		 * instead.
		 */
		private LayoutInflater m_listContainer;
		private Context context;
		/**
		 * The most recently shown "more" panel; the subscriber hides it only while it is still
		 * attached to a parent.
		 */
		private View content;

		public MyAdapter(Context context) {
			m_listContainer = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			// From here on, onEventMainThread receives every posted HidePopEntity until
			// unregistEventbus is called.
			EventBus.getDefault().register(this);
		}

		//EventBus反订阅，在页面销毁时调用
		public void unregistEventbus() {
			EventBus.getDefault().unregister(this);
		}

		//接收HidePopEntity实例
		@Subscribe
		public void onEventMainThread(HidePopEntity hidePopEntity) {
			// The id "-1", posted when a row is tapped, uses the fast hide; a HidePopEntity
			// without that id uses the normal hide.
			if (content != null && content.getParent() != null) {
				if ("-1".equals(hidePopEntity.getId())) {//收缩显示框
					CMTool.hideToolsFast(context, content);
				} else {
					CMTool.hideTools(context, content);
				}
			}
		}

		@Override
		public int getCount() {
			return m_interpretationList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ImsNews result = m_interpretationList.get(position);
			// Each call inflates a fresh row, so finalConvertView can be captured by the click
			// listener and later receive the panel in showMore.
			final View finalConvertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_interpretation_news_item, null);

			TextView textName = ViewHolder.get(finalConvertView, R.id.text_name);
			TextView textReleaseTime = ViewHolder.get(finalConvertView, R.id.text_release_time);
			ImageView imageDetail = ViewHolder.get(finalConvertView, R.id.image_detail);
			ImageView imageMore = ViewHolder.get(finalConvertView, R.id.image_more);

			// A row is pinned when either sort value is positive; e.g. m_policySort 0 and m_szSort
			// 3 gives a pinned row.
			boolean isTop = (result.m_policySort > 0 || result.m_szSort > 0);
			String szTitle = result.m_szTitle;
			if (isTop) {
				// The leading space is the character the ImageSpan covers (range 0 to 1), which
				// draws the pin icon before the title.
				String szFront = " ";
				SpannableString spannableString = new SpannableString(szFront + szTitle);

				int nStrLen = spannableString.length();
				Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_read_top);
				// ImageSpan sizes the icon from the drawable's bounds, so they are set to its
				// intrinsic size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(imgSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				textName.setText(spannableString);
			} else {
				// Only unpinned titles get the fallback text and HTML parsing; pinned titles are
				// shown as plain text.
				if (szTitle == null) {
					szTitle = "暂无";
				}
				textName.setText(Html.fromHtml(szTitle));
			}

			//将其它pop隐藏
			EventBus.getDefault().post(new HidePopEntity());

			//显示更多
			imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row view, item and position are captured per row for the panel.
					showMore(finalConvertView, result, position);
				}
			});

			ImageLoaderUtil.defaultImage(imageDetail, result.m_szPolicypic, R.mipmap.ic_policy_default);
			textReleaseTime.setText(String.format("%s", CMTool.getNewsFormatedTime(result.m_ulDate)));
			return finalConvertView;
		}

		//点击"更多"显示操作栏（收藏）
		private void showMore(View layoutInclude, final ImsNews result, final int position) {
			EventBus.getDefault().post(new HidePopEntity());//调用eventbus

			// Each tap inflates a new panel and overwrites content, so the EventBus subscriber can
			// reach only the latest panel.
			content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
			// Width is the screen width minus CMTool.Dp2Px(context, 90); e.g. a 1080-pixel screen
			// with Dp2Px returning 270 gives 810. The height fills the row.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					CMTool.getScreenWidth(context) -//动态设置pop宽高
							CMTool.Dp2Px(context, 90.0F),
					ViewGroup.LayoutParams.MATCH_PARENT);
			content.setLayoutParams(layoutParams);
			((ViewGroup) layoutInclude).addView(content);

			CMTool.showTools(context, content);
			LinearLayout layoutGray = (LinearLayout) ViewHolder.get(content, R.id.layout_none);
			TextView textContact = (TextView) ViewHolder.get(content, R.id.text_contact);
			TextView textCollect = (TextView) ViewHolder.get(content, R.id.text_collect);

			// The contact action is hidden, so collecting is the only action offered.
			textContact.setVisibility(View.GONE);
			textCollect.setText("收藏");

			// Tapping the gray area posts a HidePopEntity without an id, closing the panel with
			// the normal hide.
			layoutGray.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
				}
			});

			textCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					if (m_application.IsLogin()) {
						// Only an uncollected item (flag 0) sends a request; the flag turns to 1
						// later, in AddFavorite's success callback, which refreshes the list
						// again.
						if (result.m_ulIsCollection == 0) {
							AddFavorite((BaseActivity) getActivity(), m_application.GetLocalUserID() + "", result.m_szNewsID, position);
						} else {
							toast("已收藏");
						}
						notifyDataSetChanged();

					} else {
						// Logged-out users are sent to the login screen without the "mark" extra.
						Intent intent = new Intent(getActivity(), LoginActvity.class);
						((BaseActivity) getActivity()).jumpActivity(intent);
					}
				}
			});
		}

		/**
		 * Checks login again before sending the request. On success it sets the flag at the row
		 * index captured when the panel opened and refreshes the list; on failure it does nothing.
		 */
		private void AddFavorite(final BaseActivity baseActivity, String userId, String favoritesId, final int position) {
			if (m_application.IsLogin()) {
				PolicyViewModel.AddFavorite(baseActivity, UtilHttpRequest.getINewsResources().AddReadFavorites(userId, favoritesId), new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						toast("收藏成功");
						ImsNews departPolicy = m_interpretationList.get(position);
						departPolicy.m_ulIsCollection = 1;
						m_adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errorType) {
					}
				});

			} else {
				Intent intent = new Intent(baseActivity, LoginActvity.class);
				// The "mark" extra of "login" is sent only on this path.
				intent.putExtra("mark", "login");
				baseActivity.startActivity(intent);
				baseActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}
}
