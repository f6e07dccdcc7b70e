/*
 * Lists decision-support news for one fixed category string, fetched page by page for the user's
 * province and the search text in DecisionSupportActivity. loadData and pull-down call setRefresh,
 * which resets the offset and sets the refresh flag so the response replaces the list; pull-up
 * clears the flag and appends the next page. The adapter renders m_decisionList itself, so
 * in-place changes are followed by notifyDataSetChanged. A row tap opens NewsViewActivity for a
 * result whose collection flag is written back to the matching item, and an EventBus event of type
 * -1 triggers a new search.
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
import cn.jalvira.interfaces.IOrgResource;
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

public class DecisionPolicyFragment extends BaseFragment
{
    private PullRefreshListView m_listviewNews;
    private List<ImsNews> m_decisionList;
    private MyDecisionFragmentAdapter m_adapter;
    /**
     * Offset of the next page; it returns to 0 on refresh and grows by each response's row count.
     */
    private int m_nStartRow = 0;
    /**
     * Rows requested per page; a response this long keeps load-more enabled.
     */
    private int m_nRowCount = 10;
    /**
     * Chooses replace (true) or append (false) for the next response.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Tracks setUserVisibleHint; used only in the empty-result branch.
     */
    private boolean m_isVisible = false;

    /**
     * Search text for requests, reloaded from the host activity by setRefresh.
     */
    private String m_szSearch = "";

    private MyApplication m_application;

    @Override
    public int getMainLayout()
    {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initViews(Bundle arg0)
    {
        View layout = getViewById(R.id.layout_head);
        layout.setVisibility(View.GONE);

        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
        // Depends on initVariables having already created m_adapter.
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                setRefresh();
            }

            @Override
            public void onLoad()
            {
                // Appending: the offset is left as is so the server returns the following page.
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
            {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                int index = position;
                // The row position indexes m_decisionList directly.
                ImsNews model = m_decisionList.get(index);

                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                intent.putExtra("web_newsid", model.m_ulWebNewsID + "");
                intent.putExtra("type", "政策快讯");
                intent.putExtra("place", model.m_szPlace);
                intent.putExtra("department", model.m_szDepartment);
                intent.putExtra("province", model.m_szProvince);
                intent.putExtra("city", model.m_szCity);
                intent.putExtra("isCollection", model.m_ulIsCollection);
                // The detail screen's reply arrives in onActivityResult with request code 0.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh() {
        // Only a DecisionSupportActivity host works here; other hosts fail the cast.
        m_szSearch = ((DecisionSupportActivity) getActivity()).m_szSearch;
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    @Override
    protected void initVariables()
    {
        m_application = (MyApplication) getActivity().getApplication();

        // Reusing an existing list keeps the adapter bound to the same instance.
        if (m_decisionList == null)
        {
            m_decisionList = new ArrayList<ImsNews>();
        }

        m_adapter = new MyDecisionFragmentAdapter((BaseActivity) getActivity(), m_decisionList, R.layout.list_top_news_item, false);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);
        boolean _isCollection = data.getBooleanExtra("isCollection", false);
        // newsid 0, the default, means nothing to update; otherwise the first item with that
        // m_ulNewsID takes the returned flag as 1 or 0.
        long _newsid = data.getLongExtra("newsid", 0);
        if (_newsid > 0)
        {
            // Sync the collection state of the viewed news item
            for(ImsNews model : m_decisionList)
            {
                if(model.m_ulNewsID==_newsid)
                {
                    model.m_ulIsCollection = _isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData()
    {
        setRefresh();
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel event)
    {
        // Type -1 carries the new search text in its message.
        if (event.getType() == -1)
        {
            m_szSearch = event.getMsg();
            // Deferred to a later looper pass; reloadData runs before setRefresh, and setRefresh
            // rereads the search text from the activity.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    reloadData();
                    setRefresh();
                }
            });
        }
    }

    private void FetchTypeNews()
    {
        // Province is read from the application model on every fetch.
        String _szProvince = m_application.m_myConcernKeysModel.m_szProvince;
        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        // Same parameter order as the other decision lists: session, province, category, search,
        // offset, page size.
        Call<Object> call = iOrgResource.FetchDecisionList(MyApplication.m_szSessionId, _szProvince, "政策快讯", m_szSearch, m_nStartRow, m_nRowCount);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList rows)
            {
                List<ImsNews> _list = ImsNews.parse(rows);
                // A refresh empties the list first so the first page stands alone.
                if (m_bIsRefresh)
                {
                    m_decisionList.clear();
                }

                m_decisionList.addAll(_list);
                // Example: offset 20 plus a 10-row page gives 30, and setHasMoreData(true) since
                // 10 reaches the page size.
                m_nStartRow += _list.size();

                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();

                if (_list.size() >= m_nRowCount)
                {
                    m_listviewNews.setHasMoreData(true);
                }
                else
                {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg)
            {
                // Failure also ends the indicators and shows the success view.
                onRefreshComplete();
                updateSuccessView();
                // An empty result clears rows only for a visible refresh; load-more and other
                // errors leave the list unchanged.
                if(msg!=null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if(m_isVisible && m_bIsRefresh) {
                        m_decisionList.clear();
                        m_adapter.notifyDataSetChanged();

                    }
                }
            }
        });
    }

    /**
     * Stops both the refresh and the load indicators, whichever started the request.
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
    public void onDestroy()
    {
        super.onDestroy();
        // Guards against destruction before the adapter exists.
        if(m_adapter!=null)
        {
            m_adapter.unregisterEventBus();
        }
    }

}
