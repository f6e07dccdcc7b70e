/*
 * Shows a pull-to-refresh list of technology requirement results for the keyword passed in the
 * "key" extra, and opens the detail screen for a tapped row. loadData and the pull-down gesture
 * both go through setRefresh, which resets the page counter to 1 before calling FetchTechnology.
 * Pulling up calls FetchTechnology directly for the next page. Each successful response either
 * replaces or extends m_requireLists, which the adapter shares. It then advances the page counter
 * and tells the list whether another page may exist.
 */
package cn.jalvira.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.TechnologySearchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <p> 技术需求搜索  按关键字查找技术需求的Activity
 */

public class SearchRequrieActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    private TechnologySearchAdapter m_adapter;
    /**
     * Grows by one per successful fetch, not by m_nRowCount. After the first load it is 2, so it
     * counts requests rather than rows.
     */
    private int m_nStartRow = 1;
    /**
     * Sent as the size of each request, and also the threshold used to decide whether more data
     * may exist.
     */
    private int m_nRowCount = 10;

    private String m_szKey = "";
    private String m_szType = "";

    private List<ImsNewsWebDatas> m_requireLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables()
    {
        // Read once, so every page of this screen is requested and highlighted with the same
        // keyword.
        m_szKey = getIntent().getStringExtra("key");
        // The adapter holds m_requireLists itself, so changing that list and calling
        // notifyDataSetChanged is enough to redraw.
        m_adapter = new TechnologySearchAdapter(SearchRequrieActivity.this, m_requireLists, R.layout.list_top_news_item, false, false);
    }

    @Override
    protected void initViews( final Bundle savedInstanceState )
    {
        setTitle("技术需求");
        m_listview = (PullRefreshListView) getViewById(R.id.expert_search);
        // m_adapter must already exist here; it is created in initVariables.
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                setRefresh();
            }

            @Override
            public void onLoad()
            {
                FetchTechnology();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The position indexes m_requireLists directly, the same list the adapter shows.
                ImsNewsWebDatas technology = m_requireLists.get(position);
                Intent intent = new Intent(SearchRequrieActivity.this, TechnologyViewActivity.class);
                // The detail screen receives the row id, the fixed type "require" and the row's
                // current collection flag.
                intent.putExtra("technologyid", technology.BaseId);
                intent.putExtra("technologytype", "require");
                intent.putExtra("isCollection", technology.m_ulIsCollection);
                startActivityForResult(intent,0);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh()
    {
        // Resetting to 1 makes the next successful response clear the list instead of appending.
        // The list is cleared only in onSuccess, so a failed refresh keeps the old rows.
        m_nStartRow = 1;
        FetchTechnology();
    }


    private void FetchTechnology()
    {
        // Refresh and load-more share this one request; only m_nStartRow differs between them.
        PolicyViewModel.FetchNewsDateils(SearchRequrieActivity.this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses("jishu", "JsDemand", m_szKey, "", m_nStartRow,m_nRowCount), new ResultObjectCallBack()
        {
            @Override
            public void onSuccess(Object obj)
            {
                ImsNewsWeb imsNewsWeb = (ImsNewsWeb) obj;
                List<ImsNewsWebDatas> datas = imsNewsWeb.datas.datas;
                // m_nStartRow still holds the value that was requested, so 1 here means this
                // response is a fresh first page.
                if(m_nStartRow == 1)
                {
                    m_requireLists.clear();
                }
                m_requireLists.addAll(datas);
                // This only runs when a key was passed. Only the rows of the page just added are
                // processed.
                if(!StringUtils.isEmpty(m_szKey))
                {
                    for (int i = 0; i < datas.size(); i++)
                    {
                        // Replaces every occurrence of the keyword in Name with the text
                        // CMTool.SetRedText returns for it. The objects in datas are the same
                        // references just added to m_requireLists, so the shown rows change too.
                        datas.get(i).Name = datas.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // Advanced only on success, so after a failure the next pull-up asks for the same
                // page again.
                m_nStartRow = m_nStartRow + 1;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page of 10 rows keeps load-more enabled, while a short page such as 7
                // rows turns it off. A final page of exactly 10 rows leaves it on until an empty
                // page arrives.
                if(datas.size() >= m_nRowCount)
                    m_listview.setHasMoreData(true);
                else
                    m_listview.setHasMoreData(false);
            }

            @Override
            public void onFailure(String msg)
            {
                // Stops the indicators without touching the list or the page counter.
                onRefreshComplete();
                CMTool.toast(msg);
            }
        });
    }

    @Override
    protected void loadData()
    {
        setRefresh();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_expert_search;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }

    /**
     * Ends both the pull-down and pull-up indicators, because one request path serves both refresh
     * and load-more.
     */
    private void onRefreshComplete()
    {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
