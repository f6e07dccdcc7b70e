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

    private PullRefreshListView m_listviewNews;
    private TechnologySearchAdapter m_adapter;
    /**
     * Advances by one per loaded page, so it acts as a page number; 1 is the first page.
     */
    private int m_nStartRow = 1;
    private int m_nRowCount = 10;

    private String m_szKey = "";
    private String m_szType = "";

    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables()
    {
        m_szKey = getIntent().getStringExtra("key");
        // The adapter holds m_policyLists itself; the last argument differs from the requirement
        // search.
        m_adapter = new TechnologySearchAdapter(SearchSupplyActivity.this, m_policyLists, R.layout.list_top_news_item,false, true);
    }

    @Override
    protected void initViews( final Bundle savedInstanceState )
    {
        setTitle("技术供应");
        m_listviewNews = (PullRefreshListView) getViewById(R.id.expert_search);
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
                FetchExpert();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The position indexes m_policyLists directly, the same list the adapter shows.
                ImsNewsWebDatas policy = m_policyLists.get(position);
                Intent intentNews = new Intent(SearchSupplyActivity.this, TechnologyViewActivity.class);
                intentNews.putExtra("technologyid", policy.BaseId);
                intentNews.putExtra("technologytype", "supply");
                intentNews.putExtra("isCollection", policy.m_ulIsCollection);
                // The detail page's result is handled in onActivityResult below, which updates the
                // collection flag.
                startActivityForResult(intentNews,0);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh()
    {
        // Going back to page 1 makes the next success replace the list instead of appending to it.
        m_nStartRow = 1;
        FetchExpert();
    }


    private void FetchExpert()
    {
        PolicyViewModel.FetchNewsDateils(SearchSupplyActivity.this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses("jishu", "JsSupply", m_szKey, "", m_nStartRow,m_nRowCount), new ResultObjectCallBack()
        {
            @Override
            public void onSuccess(Object obj)
            {
                ImsNewsWeb imsNewsWeb = (ImsNewsWeb) obj;
                List<ImsNewsWebDatas> datas = imsNewsWeb.datas.datas;
                // The first page replaces earlier results; later pages are appended.
                if(m_nStartRow == 1)
                {
                    m_policyLists.clear();
                }
                m_policyLists.addAll(datas);
                // Only the rows of the page just added are processed.
                if(!StringUtils.isEmpty(m_szKey))
                {
                    for (int i = m_policyLists.size() - datas.size(); i < m_policyLists.size(); i++)
                    {
                        m_policyLists.get(i).Name = m_policyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // The page number only advances on success, so after a failure the next load
                // repeats the same page.
                m_nStartRow = m_nStartRow + 1;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A page with fewer than 10 rows stops paging; exactly 10 still allows one more
                // load.
                if(datas.size() >= m_nRowCount)
                    m_listviewNews.setHasMoreData(true);
                else
                    m_listviewNews.setHasMoreData(false);
            }

            @Override
            public void onFailure(String msg)
            {
                CMTool.toast(msg);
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
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }
    /**
     * Copies the collect state chosen on the detail page back into the matching row, so the list
     * shows it without a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the detail page finished without setting a result.
        if(data != null){
            boolean isCollect = data.getBooleanExtra("isCollection",false);
            String strTechnologyID = data.getStringExtra("TechnologyID");
            // Assumes the TechnologyID extra is present whenever data is returned; an empty ID
            // skips the update.
            if(strTechnologyID.length() > 0){
                for(ImsNewsWebDatas techinfo : m_policyLists){
                    // Only the first row with that BaseId is updated, and it is stored as 1 or 0.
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
