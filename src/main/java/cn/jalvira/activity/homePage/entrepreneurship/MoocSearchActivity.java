/*
 * Calls SearchTypeNewses with "peixun", "PxCourse" and the key from the launching intent, and
 * pages the hits into a pull-to-refresh list. loadData and a pull-down both go through setRefresh,
 * which resets m_nStartRow to 1 before FetchMooc; a pull-up calls FetchMooc directly with the
 * current m_nStartRow. Each successful reply clears the list only when on row 1, then appends the
 * page and rewrites the key in the new names with CMTool.SetRedText. It then advances m_nStartRow.
 * Tapping a hit opens MoocActivity with that hit's BaseId under "id".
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
import cn.jalvira.model.ImsNewsWebContent;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MoocSearchActivity  extends BaseActivity {

    /**
     * m_nStartRow is sent as the start-row argument and goes up by one after every successful
     * page, so it reads 1, 2, 3 on successive loads; m_nRowCount is both the requested page size
     * and the threshold for whether more data exists.
     */
    private int m_nStartRow = 1, m_nRowCount = 10;
    private String              m_szKey               = "";
    private ServerSearchAdapter m_adapter;
    private PullRefreshListView m_listview;
    private List<ImsNewsWebDatas> m_moocLists = new ArrayList<>();
    private boolean m_bCompany = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_szKey = getIntent().getStringExtra("key");
        // The adapter shares m_moocLists by reference, so FetchMooc only mutates the list and
        // calls notifyDataSetChanged; this must run before initViews, which hands m_adapter to the
        // list view.
        m_adapter = new ServerSearchAdapter(this, m_moocLists, R.layout.list_meeting_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("慕课");
        m_listview = getViewById(R.id.expert_search);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchMooc();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any subscriber to HidePopEntity on the default EventBus receives "-1" before the
                // detail screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                Intent it = new Intent(MoocSearchActivity.this, MoocActivity.class);
                it.putExtra("id",m_moocLists.get(position).BaseId);
                jumpActivity(it);
            }
        });
    }
    private void setRefresh() {
        m_nStartRow = 1;
        FetchMooc();
    }
    /**
     * 搜索课程
     */
    private void FetchMooc() {
        PolicyViewModel.FetchNewsDateils(this,
                UtilHttpRequest.getINewsResourcess().SearchTypeNewses("" +
                        "peixun", "PxCourse", m_szKey, "", m_nStartRow, m_nRowCount), new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        ImsNewsWebContent webContent = ((ImsNewsWeb) t).datas;
                        List<ImsNewsWebDatas> list = webContent.datas;

                        // Row 1 means a fresh load or a pull-down, so earlier results are dropped;
                        // any later row appends to them.
                        if (m_nStartRow == 1)
                            m_moocLists.clear();
                        m_moocLists.addAll(list);
                        if (!StringUtils.isEmpty(m_szKey)) {
                            // The loop starts at the first item of this page, so names already
                            // rewritten on earlier pages are not wrapped again; String.replace
                            // changes every occurrence of the key in a name.
                            for (int i = m_moocLists.size() - list.size(); i < m_moocLists.size(); i++)
                                m_moocLists.get(i).Name = m_moocLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                        m_nStartRow++;
                        m_adapter.notifyDataSetChanged();
                        onRefreshComplete();
                        updateSuccessView();
                        // A full page of 10 or more means another pull-up may find data; a short
                        // page, e.g. 7 items, switches load-more off.
                        if (list.size() >= m_nRowCount)
                            m_listview.setHasMoreData(true);
                        else
                            m_listview.setHasMoreData(false);
                    }

                    @Override
                    public void onFailure(String msg) {
                        CMTool.toast(msg);
                        // m_nStartRow is left unchanged on failure, so the next pull-up asks for
                        // the same row again.
                        onRefreshComplete();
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
        m_adapter.unregistEventBus();
    }

    /**
     * Ends both the pull-down and the pull-up indicator, since the same fetch serves both gestures
     * and either may be in progress.
     */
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
