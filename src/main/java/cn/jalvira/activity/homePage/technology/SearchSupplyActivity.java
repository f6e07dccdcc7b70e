/*
 * Shows a pull-to-refresh list of technology supply results for the keyword in the "key" extra,
 * and opens the detail screen for a tapped row. setRefresh resets the page counter to 1 and
 * fetches; pulling up fetches the next page. Each success clears or extends m_supplyLists, which
 * the adapter shares, then highlights the keyword in the new rows and advances the counter. When
 * the detail screen returns a result, onActivityResult copies its collection flag back onto the
 * matching row, so the list reflects favourites changed there.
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
 * <p> 技术供应搜索  按关键字查找技术供应的Activity
 */

public class SearchSupplyActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    private TechnologySearchAdapter m_adapter;
    /**
     * Incremented by one after each successful page. Set back to 1 only by setRefresh.
     */
    private int m_nStartRow = 1;
    private int m_nRowCount = 10;

    private String m_szKey = "";
    private String m_szType = "";

    private List<ImsNewsWebDatas> m_supplyLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables()
    {
        // The keyword used both as the request filter and as the text highlighted in names.
        m_szKey = getIntent().getStringExtra("key");
        // The adapter holds m_supplyLists itself; the last argument differs from the requirement
        // search.
        m_adapter = new TechnologySearchAdapter(SearchSupplyActivity.this, m_supplyLists, R.layout.list_top_news_item,false, true);
    }

    @Override
    protected void initViews( final Bundle savedInstanceState )
    {
        setTitle("技术供应");
        m_listview = (PullRefreshListView) getViewById(R.id.expert_search);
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
                // The position indexes m_supplyLists directly, the same list the adapter shows.
                ImsNewsWebDatas technology = m_supplyLists.get(position);
                Intent intent = new Intent(SearchSupplyActivity.this, TechnologyViewActivity.class);
                // The fixed type "supply" and the row's collection flag travel with the id.
                // Request code 0 routes the answer to onActivityResult below.
                intent.putExtra("technologyid", technology.BaseId);
                intent.putExtra("technologytype", "supply");
                intent.putExtra("isCollection", technology.m_ulIsCollection);
                startActivityForResult(intent,0);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh()
    {
        // Clearing is deferred to onSuccess, so a failed refresh still shows the previous rows.
        m_nStartRow = 1;
        FetchTechnology();
    }


    private void FetchTechnology()
    {
        PolicyViewModel.FetchNewsDateils(SearchSupplyActivity.this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses("jishu", "JsSupply", m_szKey, "", m_nStartRow,m_nRowCount), new ResultObjectCallBack()
        {
            @Override
            public void onSuccess(Object obj)
            {
                ImsNewsWeb imsNewsWeb = (ImsNewsWeb) obj;
                List<ImsNewsWebDatas> datas = imsNewsWeb.datas.datas;
                // 1 means the response answers a refresh, so older rows are dropped before the new
                // ones are added.
                if(m_nStartRow == 1)
                {
                    m_supplyLists.clear();
                }
                m_supplyLists.addAll(datas);
                // Only the rows of the page just added are processed.
                if(!StringUtils.isEmpty(m_szKey))
                {
                    // Starts at the first index of the page just appended. With 10 rows already
                    // shown and a 7-row page, size is 17 and the loop covers indexes 10 to 16.
                    for (int i = m_supplyLists.size() - datas.size(); i < m_supplyLists.size(); i++)
                    {
                        m_supplyLists.get(i).Name = m_supplyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // Not advanced in onFailure, so a retry requests the same page.
                m_nStartRow = m_nStartRow + 1;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // 10 or more rows keep load-more enabled; fewer mark the end of the data.
                if(datas.size() >= m_nRowCount)
                    m_listview.setHasMoreData(true);
                else
                    m_listview.setHasMoreData(false);
            }

            @Override
            public void onFailure(String msg)
            {
                CMTool.toast(msg);
                // Ends the pull indicators; the list and page counter are left as they were.
                onRefreshComplete();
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

    private void onRefreshComplete()
    {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as from leaving the detail screen with the back key, leaves the list
        // unchanged.
        if(data != null){
            boolean isCollect = data.getBooleanExtra("isCollection",false);
            String strTechnologyID = data.getStringExtra("TechnologyID");
            // Any non-null result must carry a TechnologyID string; an empty id skips the search.
            if(strTechnologyID.length() > 0){
                // Only the first row whose BaseId matches is updated before the loop stops. Its
                // flag becomes 1 if collected and 0 otherwise, the same field sent out as
                // "isCollection" when the row was opened.
                for(ImsNewsWebDatas techinfo : m_supplyLists){
                    if(techinfo.BaseId.equals(strTechnologyID)){
                        techinfo.m_ulIsCollection = isCollect?1L:0L;
                        m_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
