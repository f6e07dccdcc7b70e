/*
 * Shows a paged, pull-to-refresh list of news items fetched from a remote service and opens a
 * detail screen when an item is tapped. A refresh resets the row offset to zero and sets
 * m_bIsRefresh, so the success callback replaces the list. A load-more keeps the offset, so
 * results are appended, and each success advances m_nStartRow by the number of rows received. The
 * fragment owns m_declareList and hands it to the adapter in initVariables; initViews attaches
 * m_adapter, so it expects that adapter to exist already. Results returned from the detail screen
 * update an item's collection flag in the same list.
 */
package cn.jalvira.activity.homePage.jsjf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.adapter.MyNewsFragmentAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class NewsJsjfFragment extends BaseFragment {
	private PullRefreshListView m_listviewNews;

	private List<ImsNews> m_declareList;
	private MyNewsFragmentAdapter m_adapter;
	/**
	 * Offset of the next row to request; it grows by each page's size, so after two full pages of
	 * 10 it is 20.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size; a page shorter than this tells the list view there is no more data.
	 */
	private int m_nRowCount = 10;

	/**
	 * Tells the fetch callback whether to replace (true) or append to m_declareList.
	 */
	private boolean m_bIsRefresh = true;
	/**
	 * Updated by setUserVisibleHint; an empty-result reply clears the list only while this is
	 * true.
	 */
	private boolean m_isVisible = false;
	private boolean m_isFinished = false;//是否已触发onDestroy

	private MyApplication m_application;
	private Context mContext;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_isFinished = false;

		m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
		m_listviewNews.setAdapter(m_adapter);
		m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load-more keeps the current m_nStartRow and clears the refresh flag, so the
				// callback appends instead of replacing; after a failed refresh (offset 0) it replaces.
				m_bIsRefresh = m_nStartRow == 0;
				FetchTypeNews();
			}
		});
		m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//发布消息通知其他view
				EventBus.getDefault().post(new HidePopEntity("-1"));

				ImsNews news = m_declareList.get(i);

				Intent intent = new Intent(getActivity(), NewsViewActivity.class);
				intent.putExtra("newsid", news.m_szNewsID);
				intent.putExtra("type", "申报快讯");
				intent.putExtra("tiitle", "政策详情");
				// The current collection state goes to the detail screen, and onActivityResult
				// reads the updated value back.
				intent.putExtra("isCollection", news.m_ulIsCollection);
				// Request code 0 is not checked on return; onActivityResult matches the item by
				// news id instead.
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/**
	 * Starts a first-page load: offset 0 in replace mode.
	 */
	private void setRefresh() {
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchTypeNews();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		mContext = getActivity();

		if (m_declareList == null) {
			m_declareList = new ArrayList<>();
		}
		// The adapter receives this same list instance, so clear/addAll become visible after
		// notifyDataSetChanged; assigning a new list to the field would detach it from the
		// adapter.
		m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(), m_declareList, R.layout.list_top_news_item, false);

	}

	//从详情页返回时，根据返回的收藏状态更新集合中对应的新闻
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// A missing extra counts as not collected and is stored as 0.
			boolean isCollection = data.getBooleanExtra("isCollection", false);
			String newsId = data.getStringExtra("newsid");
			if (newsId != null) {
				// Only the first item with a matching id is updated, then the loop stops.
				for (ImsNews news : m_declareList) {
					if (news.m_szNewsID.equals(newsId)) {
						news.m_ulIsCollection = isCollection ? 1 : 0;
						m_adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	private void FetchTypeNews() {
		// Shown for every page request; both callbacks dismiss it.
		CMTool.progressDialogShow(mContext, true);

		INewsResource iNewsResource = UtilHttpRequest.getINewsResources();
		// Only the offset, page size and session id vary; the other arguments are empty strings.
		Call<List<ImsNews>> call = iNewsResource.FetchJsjfNews("", "", "", "", "",
				"", "", m_nStartRow, m_nRowCount, MyApplication.m_szSessionId, "");
		PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				if (m_bIsRefresh) {
					m_declareList.clear();
				}
				m_declareList.addAll(list);
				// E.g. at offset 10, receiving 7 rows gives 17, and since 7 < 10
				// setHasMoreData(false) stops further loading.
				m_nStartRow = m_nStartRow + list.size();
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();

				if (list.size() >= m_nRowCount) {
					m_listviewNews.setHasMoreData(true);
				} else {
					m_listviewNews.setHasMoreData(false);
				}

				CMTool.progressDialogDismiss();
			}

			@Override
			public void onFailure(String errorType) {
				updateSuccessView();
				onRefreshComplete();

				// Only the empty-result error clears the list, and only during a refresh while the
				// page is visible; other errors keep the current rows.
				if (errorType != null && errorType.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					//避免listview从空白页面返回
					if (m_isVisible && m_bIsRefresh) {
						m_declareList.clear();
						m_adapter.notifyDataSetChanged();
					}
				}
				CMTool.progressDialogDismiss();
			}
		});
	}

	/**
	 * Ends the pull-down and the load-more indicators together, whichever one started the fetch.
	 */
	private void onRefreshComplete() {
		m_listviewNews.setRefreshing(false);
		m_listviewNews.onRefreshComplete();
		m_listviewNews.onLoadComplete();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//VIEW显示与隐藏
		if (isVisibleToUser) {
			//设置已显示
			m_isVisible = true;
		} else {
			//设置已隐藏
			m_isVisible = false;
		}
	}

	@Override
	public void onDestroy() {
		m_isFinished = true;
		// Unregisters the adapter from EventBus before the fragment is torn down.
		m_adapter.unregistEventBus();
		super.onDestroy();
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_jsjf_list;
	}
}
