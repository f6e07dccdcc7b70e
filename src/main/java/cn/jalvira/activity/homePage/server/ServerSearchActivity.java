/*
 * Searches services for the keyword passed in the Intent's "key" extra and shows the results in a
 * pull-to-refresh list. loadData and pull-to-refresh go through setRefresh, which resets the start
 * row to 1. Pull-to-load fetches with the current start row. Each successful fetch replaces or
 * appends results, marks the keyword in the new names, advances the start row and sets whether
 * more can be loaded. Tapping an item posts HidePopEntity("-1") and opens ServerDetailActivity
 * with the item's BaseId. The adapter is unregistered from EventBus in onDestroy.
 */
package cn.jalvira.activity.homePage.server;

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

/**
 * 描述：服务搜索列表
 */
public class ServerSearchActivity extends BaseActivity {


    private PullRefreshListView m_listviewNews;
    private ServerSearchAdapter m_adapter;
    /**
     * Starts at 1 and goes up by one per successful fetch, so it counts pages rather than rows.
     */
    private int m_nStartRow = 1;
    /**
     * Page size sent with each request and also the threshold for whether more data is expected.
     */
    private int m_nRowCount = 10;
    private String m_szKey = "";
    /**
     * Backing list shared with the adapter; it is changed in place so that notifyDataSetChanged
     * shows the updates.
     */
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();
    private boolean m_bCompany = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // The key is sent to the search as given; a missing extra leaves it null, which only the
        // highlighting step checks.
        m_szKey = getIntent().getStringExtra("key");
        m_adapter = new ServerSearchAdapter(this, m_policyLists, R.layout.list_meeting_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务");
        //搜索列表
        m_listviewNews = (PullRefreshListView) getViewById(R.id.expert_search);
        //设置适配器
        m_listviewNews.setAdapter(m_adapter);
        //设置刷新加载控件
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchTechnology();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(ServerSearchActivity.this, ServerDetailActivity.class);
                intent.putExtra("serverid", m_policyLists.get(position).BaseId);
                jumpActivity(intent);
            }
        });
    }

    //设置刷新
    private void setRefresh() {
        //开始刷新
        m_nStartRow = 1;
        //搜索服务
        FetchTechnology();
    }

    //服务列表获取
    private void FetchTechnology() {
        PolicyViewModel.FetchNewsDateils(this
                , UtilHttpRequest.getINewsResourcess().SearchTypeNewses("fuwu", "FwService", m_szKey, "", m_nStartRow, m_nRowCount), new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        ImsNewsWeb Entity = (ImsNewsWeb) obj;
                        List<ImsNewsWebDatas> list = Entity.datas.datas;
                        // A first page replaces the old results, and later pages append to them.
                        if (m_nStartRow == 1) {
                            m_policyLists.clear();
                        }
                        m_policyLists.addAll(list);
                        // Every occurrence of the key in a new name is replaced with the
                        // CMTool.SetRedText(m_szKey) markup.
                        if (!StringUtils.isEmpty(m_szKey)) {
                            // Starts at the first appended item, so names marked on earlier pages
                            // are not marked again; e.g. 10 old plus 10 new items covers indexes
                            // 10 to 19.
                            for (int i = m_policyLists.size() - list.size(); i < m_policyLists.size(); i++) {
                                String str = m_policyLists.get(i).Name;
                                m_policyLists.get(i).Name = str.replace(m_szKey, CMTool.SetRedText(m_szKey));
                            }
                        }
                        // Advances only on success, so a failed load retries the same page.
                        m_nStartRow++;

                        m_adapter.notifyDataSetChanged();
                        onRefreshComplete();
                        updateSuccessView();
                        // A full page, e.g. 10 of 10, allows another load; 7 results turn loading
                        // off.
                        if (list.size() >= m_nRowCount) {
                            //有数据，可以更新
                            m_listviewNews.setHasMoreData(true);
                        } else {
                            m_listviewNews.setHasMoreData(false);
                        }
                    }

                    @Override
                    public void onFailure(String failure) {
                        // The list and start row are left unchanged, and updateSuccessView is not
                        // called.
                        CMTool.toast(failure);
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

    //结束停止刷新
    private void onRefreshComplete() {
        // One helper serves both refresh and load, so it stops every indicator.
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }
}
