/*
 * Shows one pageable list of news items in a pull-to-refresh list and opens the detail screen when
 * an item is tapped. The "type", "category" and "key" arguments decide which request FetchNews
 * builds. setRefresh restarts from row 0 and replaces the list, while a pull-up load keeps the
 * current offset and appends. mNewsList is shared by the adapter, the click handler and the result
 * handler, and each change to it is followed by notifyDataSetChanged. When the detail screen
 * returns, the matching item's collection flag is updated in place.
 */
package cn.jalvira.activity.homePage.news;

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
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 新闻信息
 */
public class NewFragment extends BaseFragment {
    private MyApplication mApplication;
    private PullRefreshListView mListviewNews;
    private MyNewsFragmentAdapter mAdapter;
    private List<ImsNews> mNewsList;
    /**
     * Offset of the next page to request. It grows by the number of rows actually received, not by
     * mRowCount.
     */
    private int mStartRow = 0;
    /**
     * Page size. A page shorter than this tells the list there is no more data.
     */
    private int mRowCount = 10;
    /**
     * Chooses whether onSuccess replaces the list (refresh) or appends to it (load more).
     */
    private boolean mIsRefresh = true;
    private String m_szType = "";        //类别
    private String m_szCategory = "";    //新闻类别
    private String m_szTitle = "";    //新闻名称//为了搜索

    @Override
    protected void initVariables() {
        mApplication = (MyApplication) getActivity().getApplication();
        if (mNewsList == null) {
            mNewsList = new ArrayList<ImsNews>();
        }
        // Arguments are read without a null check, so the fragment must be created with a Bundle,
        // as NewsActivity does.
        m_szType = getArguments().getString("type");
        m_szCategory = getArguments().getString("category");
        m_szTitle = getArguments().getString("key");
        // A null or empty category falls back to "新闻动态". This keeps m_szCategory non-null for the
        // equals check in FetchNews.
        if (StringUtils.isEmpty(m_szCategory))
            m_szCategory = "新闻动态";
        mAdapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(),
                mNewsList, R.layout.list_top_news_item, false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mListviewNews = getViewById(R.id.list_news);
        mListviewNews.setAdapter(mAdapter);
        mListviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // mStartRow is left as is, so the request asks for the rows after those already
                // shown.
                mIsRefresh = false;
                FetchNews();
            }
        });
        mListviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a hide event for any open popup before leaving the screen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNews tempNewsModel = mNewsList.get(position);
                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                intent.putExtra("newsid", tempNewsModel.m_szNewsID);
                intent.putExtra("type", "");
                intent.putExtra("isCollection", tempNewsModel.m_ulIsCollection);
                // The detail screen's result comes back to onActivityResult, which copies its
                // collection state onto the list item.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing extra reads as false, so the item's flag becomes 0. Only the first item whose
        // ID matches is updated.
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        String strid = data.getStringExtra("newsid");
        if (strid != null) {
            for (ImsNews newsModel : mNewsList) {
                if (newsModel.m_szNewsID.equals(strid)) {
                    newsModel.m_ulIsCollection = isCollection ? 1 : 0;
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void setRefresh() {
        mStartRow = 0;
        mIsRefresh = true;
        FetchNews();
    }

    private void FetchNews() {
        // Later assignments override earlier ones. For example, type "部门动态" replaces this with
        // FetchJNNews(mStartRow, 10, "部门动态", "部门动态"), and category "搜索" overrides both.
        Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().FetchJNNews(mStartRow, mRowCount, m_szCategory, m_szType);
        if (!StringUtils.isEmpty(m_szType))
            call = UtilHttpRequest.getINewsResources().FetchJNNews(mStartRow, mRowCount, m_szType, m_szType);
        // Search mode ignores type and queries by the "key" argument.
        if (m_szCategory.equals("搜索"))
            call = UtilHttpRequest.getINewsResources().SearchAllNews(mStartRow, mRowCount, m_szTitle);

        PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List resultList) {
                if (mIsRefresh) {
                    mNewsList.clear();
                }
                mNewsList.addAll(resultList);
                // Paging example: a refresh returning 10 rows sets mStartRow to 10. A following
                // load returning 4 appends them and sets it to 14.
                mStartRow += resultList.size();
                mAdapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page (10 of 10) keeps load-more enabled. The 4-row page above disables
                // it.
                if (resultList.size() >= mRowCount) {
                    mListviewNews.setHasMoreData(true);
                } else {
                    mListviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                updateSuccessView();
                onRefreshComplete();
                // Only the empty-result code clears the list, and only on refresh. Other failures
                // keep the rows already shown.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (mIsRefresh) {
                        mNewsList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 列表刷新事件
     */
    private void onRefreshComplete() {
        // Ends both the refresh and the load-more indicators, since this is called after either
        // kind of request.
        mListviewNews.setRefreshing(false);
        mListviewNews.onRefreshComplete();
        mListviewNews.onLoadComplete();
    }

    @Override
    public void onDestroy() {
        // Unregisters the adapter from the event bus before the fragment is torn down.
        mAdapter.unregistEventBus();
        super.onDestroy();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_news;
    }
}
