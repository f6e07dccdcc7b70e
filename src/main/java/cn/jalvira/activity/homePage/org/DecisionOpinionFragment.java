/*
 * Shows a paged, pull-to-refresh list of decision-support news for one fixed category string,
 * filtered by the user's province and by the search text held in the hosting
 * DecisionSupportActivity. loadData and pull-down both go through setRefresh, which resets the
 * offset and marks the request as a refresh so the response replaces the list; pull-up keeps the
 * offset and appends. m_decisionList is the same instance the adapter displays, so each change to
 * it is followed by notifyDataSetChanged. Tapping a row opens NewsViewActivity for a result, and
 * the returned collection flag is copied back onto the matching item.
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

public class DecisionOpinionFragment extends BaseFragment
{
    private PullRefreshListView m_listviewNews;
    private List<ImsNews> m_decisionList;
    private MyDecisionFragmentAdapter m_adapter;
    /**
     * Server offset of the next page: reset to 0 on refresh and advanced by the number of rows
     * each successful response adds.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent to the server, and also the threshold that decides whether more data may
     * exist.
     */
    private int m_nRowCount = 10;
    /**
     * True when the next response should replace the list, false when it should be appended; it is
     * set before each FetchTypeNews call.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Mirrors setUserVisibleHint and is read only when deciding whether an empty result clears the
     * list.
     */
    private boolean m_isVisible = false;

    /**
     * Search text sent with each request; setRefresh overwrites it from the host activity.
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
        // The shared news-list layout has a head section that this list does not use.
        View layout = getViewById(R.id.layout_head);
        layout.setVisibility(View.GONE);

        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
        // m_adapter is built in initVariables, so this relies on initVariables having run first.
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
                // Load more keeps m_nStartRow, so the next page is appended after the current
                // rows.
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
                // The click position is used unchanged as the index into m_decisionList.
                ImsNews model = m_decisionList.get(index);

                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                // The web news id is passed as a string, while isCollection is passed as the
                // model's numeric flag.
                intent.putExtra("web_newsid", model.m_ulWebNewsID + "");
                intent.putExtra("type", "政策快讯");
                intent.putExtra("place", model.m_szPlace);
                intent.putExtra("department", model.m_szDepartment);
                intent.putExtra("province", model.m_szProvince);
                intent.putExtra("city", model.m_szCity);
                intent.putExtra("isCollection", model.m_ulIsCollection);
                // Request code 0; the detail screen's reply is handled in onActivityResult.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh()
    {
        // The cast requires the host to be DecisionSupportActivity; any other host throws
        // ClassCastException.
        m_szSearch = ((DecisionSupportActivity) getActivity()).m_szSearch;
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    @Override
    protected void initVariables()
    {
        m_application = (MyApplication) getActivity().getApplication();

        // An existing list is kept, so the adapter and the fragment keep sharing one instance.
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
        // A missing newsid defaults to 0 and skips the sync. Example: newsid 42 with isCollection
        // true sets m_ulIsCollection to 1 on the first item whose m_ulNewsID is 42, then stops.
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
        // Type -1 marks a search event whose message is the new search text.
        if (event.getType() == -1)
        {
            m_szSearch = event.getMsg();
            // Runs the refresh on a later pass of the current thread's looper; inside setRefresh
            // the search text is read again from DecisionSupportActivity.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    setRefresh();
                    reloadData();
                }
            });
        }
    }

    private void FetchTypeNews()
    {
        // The province comes from the application's concern-keys model on every request.
        String _szProvince = m_application.m_myConcernKeysModel.m_szProvince;
        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        // Sends the session id, province, fixed category, search text, offset and page size.
        Call<Object> call = iOrgResource.FetchDecisionList(MyApplication.m_szSessionId, _szProvince, "他山之石", m_szSearch, m_nStartRow, m_nRowCount);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList rows)
            {
                List<ImsNews> _list = ImsNews.parse(rows);
                // On refresh the old rows are dropped before adding, so the first page replaces
                // rather than extends the list.
                if (m_bIsRefresh)
                {
                    m_decisionList.clear();
                }

                m_decisionList.addAll(_list);
                // Example: a refresh returning 10 rows sets the offset to 10; a following load
                // returning 4 rows makes it 14.
                m_nStartRow += _list.size();

                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();

                // A full page means more rows may follow; a short page, such as the 4 above, turns
                // load-more off.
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
                // Indicators are stopped and the success view shown even when the request fails.
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code clears the list, and only for a refresh while the
                // fragment is visible; other failures and empty load-more pages keep the current
                // rows.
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
     * Ends both the refresh and the load-more indicators, since either gesture may have started
     * the request.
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
        // The null check covers a fragment destroyed before initVariables built the adapter.
        if(m_adapter!=null)
        {
            m_adapter.unregisterEventBus();
        }
    }

}
