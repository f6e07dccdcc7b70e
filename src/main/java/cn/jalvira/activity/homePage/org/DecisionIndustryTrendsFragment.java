/*
 * Shows a paged list of industry-trend news for the user's followed province, filtered by a search
 * string. A pull-to-refresh resets the start row and replaces the list. Loading more appends the
 * next page from the current offset. Tapping an item opens NewsViewActivity, and its result
 * updates the item's collection flag.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.adapter.MyDecisionFragmentAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class DecisionIndustryTrendsFragment extends BaseFragment {
    private PullRefreshListView m_listviewNews;
    private MyDecisionFragmentAdapter m_adapter;
    /**
     * Offset of the next page. It advances by the number of rows each successful response returns.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A full page is taken to mean more data may exist.
     */
    private int m_nRowCount = 10;
    /**
     * When true, the next successful response replaces the list instead of being appended to it.
     */
    private boolean m_bIsRefresh = true;
    private List<ImsNews> m_decisionList;
    private MyApplication m_application;
    /**
     * Tracked through setUserVisibleHint. It only decides whether an empty response clears the
     * list.
     */
    private boolean m_isVisible = false;
    private String m_szSearch = "";

    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // The adapter is built on this same list instance, so clear and addAll on it show up after
        // notifyDataSetChanged.
        if (m_decisionList == null) {
            m_decisionList = new ArrayList<>();
        }

        m_adapter = new MyDecisionFragmentAdapter((BaseActivity) getActivity(), m_decisionList,
                R.layout.list_top_news_item, false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getViewById(R.id.layout_head).setVisibility(View.GONE);

        m_listviewNews = getViewById(R.id.list_news);
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_nStartRow and appends the results.
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });

        m_listviewNews.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));

                ImsNews imsNews = m_decisionList.get(position);
                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                intent.putExtra("web_newsid", imsNews.m_ulWebNewsID + "");
                intent.putExtra("type", "政策快讯");
                intent.putExtra("place", imsNews.m_szPlace);
                intent.putExtra("department", imsNews.m_szDepartment);
                intent.putExtra("province", imsNews.m_szProvince);
                intent.putExtra("city", imsNews.m_szCity);
                intent.putExtra("isCollection", imsNews.m_ulIsCollection);
                // Request code 0. The collection flag is synced in onActivityResult.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }


    private void setRefresh() {
        // Takes the search text from the host activity, which must be a DecisionSupportActivity.
        m_szSearch = ((DecisionSupportActivity) getActivity()).m_szSearch;
        m_nStartRow = 0;
        m_bIsRefresh = true;

        FetchTypeNews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isCollection = data.getBooleanExtra("isCollection", false);

        long ulNewsIDTemp = data.getLongExtra("newsid",  0);
        // A missing or zero "newsid" leaves the list unchanged. Otherwise the first item with that
        // ID gets the returned flag as 1 or 0.
        if (ulNewsIDTemp > 0) {
            for (ImsNews news : m_decisionList) {
                if (news.m_ulNewsID == ulNewsIDTemp) {
                    news.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Subscribe
    public void onEventMainThread(final EventBaseModel event) {
        // Only events of type -1 carry a new search string. The refresh is posted through a
        // Handler instead of run inside the event callback.
        if (event.getType() == -1) {
            m_szSearch = event.getMsg();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setRefresh();
                    reloadData();
                }
            });
        }
    }

    /**
     * 产业动态新闻
     */
    private void FetchTypeNews() {
        String szProvince = m_application.m_myConcernKeysModel.m_szProvince;
        String szCategory = "产业动态";
        Call<Object> fetch = UtilHttpRequest.getIOrgResource()
                .FetchDecisionList(MyApplication.m_szSessionId, szProvince,
                        szCategory, m_szSearch, m_nStartRow, m_nRowCount);

        UtilModel.FetchList(((BaseActivity) getActivity()), fetch, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList resultList) {
                List<ImsNews> tempList = ImsNews.parse(resultList);

                if (m_bIsRefresh) {
                    m_decisionList.clear();
                }

                m_decisionList.addAll(tempList);
                // For example, a first full page moves the offset from 0 to 10, so the next load
                // starts at row 10.
                m_nStartRow += tempList.size();

                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A page of 10 rows keeps load-more enabled; a page of 7 turns it off.
                if (tempList.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                onRefreshComplete();
                updateSuccessView();

                if (errorMsg != null) {
                    // An empty-result code clears the list only for a refresh while the fragment
                    // is visible. An empty load-more keeps what is already shown.
                    if (errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_isVisible) {
                            if (m_bIsRefresh) {
                                m_decisionList.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * One fetch serves both refresh and load-more, so all three indicators are reset.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_isVisible = true;
        } else {
            m_isVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_adapter != null) {
            m_adapter.unregisterEventBus();
        }
    }
}
