/*
 * Shows a paged, pull-to-refresh list of news of the "政策解读" type, fetched either by the place,
 * department and region filters or, when m_szKey is non-empty, by a keyword search. loadData and
 * pull-down call setRefresh, which resets the row offset and marks the fetch as a refresh so the
 * list is replaced. Pull-up loads keep the offset so results are appended. The inner adapter
 * listens on EventBus for HidePopEntity events to collapse a per-row "more" panel, and that
 * panel's collect action calls AddFavorite. onDestroy unregisters the adapter from EventBus.
 */
package cn.jalvira.activity.homePage.policy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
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

public class NewsInterpretationFragment extends BaseFragment {

	private LinearLayout m_layoutHead;
	private ImageView m_lineHead;

	private PullRefreshListView m_listView;
	private MyAdapter m_adapter;
	/**
	 * Shared by the adapter, the item click handler and the fetch and favorite callbacks;
	 * positions in the list view index into it.
	 */
	private List<ImsNews> m_interpretationList;// 政策列表

	private MyApplication m_application;

	/**
	 * These filter fields are sent with the list request and passed on to the detail activity; all
	 * of them start empty.
	 */
	private String m_szPlace = "";
	private String m_szDepartment = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	private String m_szType = "";
	/**
	 * Offset of the next page. After a first page of 8 rows it becomes 8, so the next pull-up
	 * requests rows starting at 8.
	 */
	private int m_nStartRow = 0;
	private int m_nRowCount = 8;
	/**
	 * True for a reset fetch (the list is cleared on success) and false for a pull-up append.
	 */
	private boolean m_bIsRefresh = false;
	/**
	 * A non-empty key switches FetchTypeNews to the search request and hides the header layout.
	 */
	public String m_szKey = "";
	/**
	 * Kept in step with setUserVisibleHint; an empty-result failure clears the list only while
	 * this is true.
	 */
	private boolean m_bIsVisible = false;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		if (m_szKey.length() > 0) {
			getViewById(R.id.layout_head).setVisibility(View.GONE);
		}
		m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
		m_lineHead = (ImageView) getViewById(R.id.line_head);
		m_layoutHead.setVisibility(View.GONE);
		m_lineHead.setVisibility(View.GONE);
		m_listView = (PullRefreshListView) getViewById(R.id.list_news);
		// m_adapter is created in initVariables, so initVariables must run before this line or the
		// list gets no adapter.
		m_listView.setAdapter(m_adapter);
		m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Keeps m_nStartRow as it is, so the next page is appended after the rows already
				// shown.
				m_bIsRefresh = false;
				FetchTypeNews();
			}
		});

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "-1" id makes the adapter close any open "more" panel with hideToolsFast
				// before the detail screen opens.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				ImsNews news = m_interpretationList.get(position);
				Intent it = new Intent(getActivity(), NewsInterpretationViewActivity.class);
				it.putExtra("newsid", news.m_szNewsID);
				it.putExtra("type", "政策解读");
				it.putExtra("place", m_szPlace);
				it.putExtra("department", m_szDepartment);
				it.putExtra("province", m_szProvince);
				it.putExtra("city", m_szCity);
				it.putExtra("isCollection", news.m_ulIsCollection);
				jumpActivity(it);
			}
		});
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		// Keeps an existing list if the same fragment instance runs initVariables again, so rows
		// already loaded are not dropped.
		if (m_interpretationList == null)
			m_interpretationList = new ArrayList<ImsNews>();
		m_adapter = new MyAdapter(getActivity());
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	private void setRefresh() {
		// Resets the offset to 0 and sets the refresh flag before fetching, so the response
		// replaces the list instead of extending it.
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchTypeNews();
	}

	/**
	 * 获取政策解读列表
	 */
	private void FetchTypeNews() {
		// An empty key uses the filtered type request; otherwise the branch below runs the keyword
		// search with the same offset and page size.
		if (StringUtils.isEmpty(m_szKey)) {
			Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().FetchTypeNewsRead("政策解读", m_szType, m_szPlace,
					m_szDepartment, m_szProvince, m_szCity, m_szDistrict, m_nStartRow, m_nRowCount,MyApplication.m_szSessionId,"");
			PolicyViewModel.FetchNewsInterpretations((BaseActivity)getActivity(), call, new ResultArrayCallBack<ImsNews>() {
				@Override
				public void onSuccess(List<ImsNews> result) {
					// The list is cleared only on a refresh; on a pull-up the new rows are added
					// to what is already there.
					if (m_bIsRefresh)
						m_interpretationList.clear();

					// 设置搜索值变色
					if (!StringUtils.isEmpty(m_szKey)) {
						for (int i = 0; i < result.size(); i++) {
							result.get(i).m_strTitle = result.get(i).m_strTitle.replace(m_szKey,
									CMTool.SetRedText(m_szKey));
						}
					}

					m_interpretationList.addAll(result);
					// Each response advances the offset by its size. For example, 8 + 5 rows gives
					// 13.
					m_nStartRow += result.size();
					m_adapter.notifyDataSetChanged();
					onRefreshComplete();
					updateSuccessView();
					// A full page (8 or more rows) keeps pull-up loading enabled. A shorter page
					// disables it, so a last page of exactly 8 rows leads to one further request.
					if (result.size() >= m_nRowCount) {
						m_listView.setHasMoreData(true);
					} else {
						m_listView.setHasMoreData(false);
					}
				}

				@Override
				public void onFailure(String msg) {
					updateSuccessView();
					onRefreshComplete();
					// The list is cleared only when the failure message equals
					// Cmd.HttpResultEmpty, the fragment is visible and the fetch was a refresh; a
					// failed pull-up keeps the current rows.
					if(msg!=null&&msg.equals(String.valueOf(Cmd.HttpResultEmpty))&&m_bIsVisible&&m_bIsRefresh){
						m_interpretationList.clear();
						m_adapter.notifyDataSetChanged();
					}
				}
			});

		} else {
			Call<Object> call = UtilHttpRequest.getINewsResource().SearchInterpretation(m_nStartRow, m_nRowCount, m_szKey, "政策解读");
			PolicyViewModel.FetchNewsInterpretation((BaseActivity)getActivity(), call, new ResultArrayCallBack<ImsNews>() {
				@Override
				public void onSuccess(List<ImsNews> result) {
					if (m_bIsRefresh)
						m_interpretationList.clear();

					// 设置搜索值变色
					if (!StringUtils.isEmpty(m_szKey)) {
						for (int i = 0; i < result.size(); i++) {
							result.get(i).m_szTitle = result.get(i).m_szTitle.replace(m_szKey,
									CMTool.SetRedText(m_szKey));
						}
					}

					m_interpretationList.addAll(result);
					m_nStartRow += result.size();
					m_adapter.notifyDataSetChanged();
					onRefreshComplete();
					updateSuccessView();
					if (result.size() >= m_nRowCount) {
						m_listView.setHasMoreData(true);
					} else {
						m_listView.setHasMoreData(false);
					}
				}

				@Override
				public void onFailure(String msg) {
					updateSuccessView();
					onRefreshComplete();
					if(msg!=null&&msg.equals(String.valueOf(Cmd.HttpResultEmpty))&&m_bIsVisible&&m_bIsRefresh){
							m_interpretationList.clear();
							m_adapter.notifyDataSetChanged();
					}
				}
			});

		}

	}

	private void onRefreshComplete() {
		// Resets both the pull-down and the pull-up states, whichever one started the fetch.
		m_listView.setRefreshing(false);
		m_listView.onRefreshComplete();
		m_listView.onLoadComplete();
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater m_listContainer;// 视图容器
		private Context context;
		/**
		 * Holds the last panel inflated by showMore; the event handler hides it only while it is
		 * still attached to a parent.
		 */
		View content;

		public MyAdapter(Context context) {
			m_listContainer = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			// Registration happens in the constructor, so every adapter instance must later call
			// unregistEventbus, which onDestroy does.
			EventBus.getDefault().register(this);
		}

		public void unregistEventbus(){
			EventBus.getDefault().unregister(this);
		}

		@Subscribe
		public void onEventMainThread(HidePopEntity popEntity) {
			if (content != null && content.getParent() != null) {
				// The "-1" id, posted before opening a detail screen, takes the fast hide; any
				// other id uses the normal hide.
				if("-1".equals(popEntity.getId())){
					CMTool.hideToolsFast(context, content);
				}else{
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
			final ImsNews imsNews = m_interpretationList.get(position);
			final View finalConvertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_interpretation_news_item,
					null);
			TextView textName = (TextView) ViewHolder.get(finalConvertView, R.id.text_name);
			TextView releaseTime = (TextView) ViewHolder.get(finalConvertView, R.id.text_release_time);
			ImageView imageDetail = (ImageView) ViewHolder.get(finalConvertView, R.id.image_detail);
			ImageView imageMore = ViewHolder.get(finalConvertView, R.id.image_more);

			boolean isTopFlag = false;
			// An item counts as pinned when either m_policySort or m_szSort is positive.
			if (imsNews.m_policySort >0 || imsNews.m_szSort>0) {
				isTopFlag = true;
			}else{
				isTopFlag = false;
			}
			String str = imsNews.m_szTitle;
			// A null title shows "暂无" on every row.
			if (str == null) str = "暂无";
			if (isTopFlag) {
				// A one-space placeholder at index 0 that the ImageSpan covers (span range 0 to
				// 1), so the top icon appears in front of the title.
				String mark = " ";
				SpannableString ss = new SpannableString(TextUtils.concat(mark, Html.fromHtml(str)));
				Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_read_top);
				// The drawable is given its intrinsic size as bounds so that the ImageSpan has
				// dimensions to draw with.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				textName.setText(ss);
			} else {
				textName.setText(Html.fromHtml(str));
			}
			// Binding any row posts a hide event, so an open "more" panel collapses whenever the
			// list redraws.
			EventBus.getDefault().post(new HidePopEntity());
			imageMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, imsNews, position);
				}
			});
			// 设置新闻图片
			ImageLoaderUtil.defaultImage(imageDetail, imsNews.m_szPolicypic, R.mipmap.ic_policy_default);

			releaseTime.setText(String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate)));
			return finalConvertView;
		}

		/**
		 * Posts a hide event first so a previously open panel closes, then adds a new panel into
		 * the row view. The row view v must be a ViewGroup for addView to work.
		 */
		private void showMore(View v, final ImsNews result, final int position) {
			EventBus.getDefault().post(new HidePopEntity());
			content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
			// Width is the screen width minus 90dp.
			content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(context) - CMTool.Dp2Px(context, 90f), ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup) v).addView(content);
			CMTool.showTools(context,content);
			LinearLayout ll_layout = ViewHolder.get(content, R.id.layout_none);

			TextView textShare = ViewHolder.get(content, R.id.text_contact);
			TextView textCollection = ViewHolder.get(content, R.id.text_collect);

			textShare.setVisibility(View.GONE);
			textCollection.setText("收藏");
			// Tapping the panel's empty area just closes the panel.
			ll_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
				}
			});
			textCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					// A logged-in user with an uncollected item triggers AddFavorite; an item
					// already collected only shows a toast; a user who is not logged in is sent to
					// the login screen.
					if (m_application.IsLogin()) {
						if (result.m_ulIsCollection == 0) {
							AddFavorite((BaseActivity) getActivity(),  m_application.GetLocalUserID() + "",
									result.m_szNewsID, position);

						} else {
							toast("已收藏");
						}
						notifyDataSetChanged();
					} else {
						Intent it = new Intent(getActivity(), LoginActvity.class);
						((BaseActivity) getActivity()).jumpActivity(it);
					}

				}
			});
		}

	}

	/**
	 * Checks the login state again. On success it sets the item's m_ulIsCollection to 1, so a
	 * later collect tap shows "已收藏". If not logged in, it opens the login screen with the "mark"
	 * extra and a slide animation.
	 */
	private void AddFavorite(final BaseActivity context, String nUserID, String nNewsID, final int itemPosition) {
		if (m_application.IsLogin()) {

			Call<Object> call = UtilHttpRequest.getINewsResources().AddReadFavorites(nUserID, nNewsID);
			PolicyViewModel.AddFavorite(context,call,new ResultStringCallBack(){
				@Override
				public void onSuccess(Map<String, String> response) {
					toast("收藏成功");
					m_interpretationList.get(itemPosition).m_ulIsCollection=1;
					m_adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String msg) {

				}
			});


		} else {
			Intent it = new Intent(context, LoginActvity.class);
			it.putExtra("mark","login");
			context.startActivity(it);
			context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			m_bIsVisible = true;
		} else {
			m_bIsVisible = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the adapter registered in its constructor from EventBus, so it no longer
		// receives HidePopEntity events once the fragment is destroyed.
		m_adapter.unregistEventbus();
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_news_list;
	}
}
