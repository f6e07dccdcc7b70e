/*
 * Runs a keyword search for organizations, using the "key" extra, and lists the results a page at
 * a time in m_investOrgLists through ServerSearchAdapter. m_nStartRow counts pages from 1 and
 * advances after each successful load; a refresh resets it to 1, so the next result replaces the
 * list. Tapping a row posts HidePopEntity("-1") on EventBus and opens InvestOrgActivity with the
 * row's BaseId.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.ServerSearchAdapter;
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

public class InvestOrgSearchActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    /**
     * A page number rather than a row offset: it starts at 1 and rises by one per successful load,
     * so after two loads it is 3.
     */
    private int m_nStartRow = 1;
    /**
     * Page size sent with each request, and also the threshold for whether more data exists.
     */
    private int m_nRowCount = 10;
    private String m_szKey = "";
    private ServerSearchAdapter m_adapter;
    private List<ImsNewsWebDatas> m_investOrgLists = new ArrayList<>();
    private boolean m_bCompany = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Null if the intent carries no "key" extra.
        m_szKey = getIntent().getStringExtra("key");
        m_adapter = new ServerSearchAdapter(this, m_investOrgLists, R.layout.list_meeting_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("慕课");
        m_listview = (PullRefreshListView) getViewById(R.id.expert_search);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchInvestOrg();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(InvestOrgSearchActivity.this,InvestOrgActivity.class);
                intent.putExtra("id",m_investOrgLists.get(i).BaseId);
                jumpActivity(intent);
            }
        });
    }

    private void setRefresh() {
        m_nStartRow = 1;
        FetchInvestOrg();

    }

    /**
     * Queries with fixed category strings plus the keyword, asking for page m_nStartRow of
     * m_nRowCount rows.
     */
    private void FetchInvestOrg() {
        PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses
                ("jinrong", "JrOrganization",m_szKey, "", m_nStartRow, m_nRowCount), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                ImsNewsWeb web = (ImsNewsWeb) object;
                List datas = web.datas.datas;
                // Page 1 replaces the earlier results; later pages are appended.
                if (m_nStartRow == 1) {
                    m_investOrgLists.clear();
                }
                m_investOrgLists.addAll(datas);
                if (!StringUtils.isEmpty(m_szKey)){
                    for (int i = m_investOrgLists.size() - datas.size(); i < m_investOrgLists.size(); i++) {
                        // The keyword inside each Name is replaced by CMTool.SetRedText's version
                        // of it. The loop runs over the rows of the page just added.
                        m_investOrgLists.get(i).Name = m_investOrgLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                m_nStartRow += 1;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page keeps loading on: 10 rows sets has-more, while 6 rows ends it.
                if (datas.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure the indicators stop and the message is shown; the list and the page
                // counter stay unchanged.
                onRefreshComplete();
                CMTool.toast(message);
            }
        });

    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's event bus registration.
        m_adapter.unregistEventBus();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }
}
