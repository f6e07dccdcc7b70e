/*
 * Lists policy-interpretation search results for the keyword passed in the launching Intent, loads
 * them in pages through pull-to-refresh, and opens NewsInterpretationViewActivity for a tapped
 * row. loadData and pull-down both go through setRefresh, which resets the page to 1 before
 * calling FetchExpert, while pull-up calls FetchExpert directly for the next page. Each successful
 * response appends its rows to m_policyLists, marks the keyword in their names, advances the page
 * and tells the list whether more data may follow.
 */
package cn.jalvira.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.PolicyReadAdapter;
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
 * @描述 政策解读二级模块下的搜索界面
 */
public class SearchInterpretationActivity extends BaseActivity {
    private PullRefreshListView m_listviewmeeting;
    private PolicyReadAdapter m_adapter;
    /**
     * Page number sent to the server, starting at 1 and raised by one after each successful fetch.
     */
    private int m_nStartRow = 1;
    /**
     * Page size; fewer rows than this in a response turns off further pull-up loading.
     */
    private int m_nRowCount = 10;
    private String m_szKey = "";
    private String m_szType = "";
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();

    @Override
    protected void initVariables() {
        m_szKey = getIntent().getStringExtra("key");
        // The adapter receives m_policyLists itself, so FetchExpert mutates that list and then
        // calls notifyDataSetChanged.
        m_adapter = new PolicyReadAdapter(this, m_policyLists);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title is fixed here, since no type is read from the Intent.
        setTitle("政策解读");
        m_listviewmeeting = getViewById(R.id.expert_search);
        m_listviewmeeting.setAdapter(m_adapter);
        //设置下拉刷新监听器
        m_listviewmeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Loads the page m_nStartRow already points to, which FetchExpert advanced after
                // the previous success.
                FetchExpert();
            }
        });

        m_listviewmeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNewsWebDatas experts = m_policyLists.get(i);
                Intent intent = new Intent(SearchInterpretationActivity.this,
                        NewsInterpretationViewActivity.class);
                // Passes the row's BaseId and collection flag with the fixed type 政策解读.
                intent.putExtra("newsid", experts.BaseId);
                intent.putExtra("type", "政策解读");
                intent.putExtra("isCollection", experts.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
    }

    /**
     * 请求网络
     */
    private void setRefresh() {
        // Resetting to page 1 makes FetchExpert clear the old rows when its response arrives.
        m_nStartRow = 1;
        FetchExpert();
    }

    /**
     * 请求网络的数据
     */
    private void FetchExpert() {
        // Same search endpoint as the policy search, but with the field fixed to "ZcRead" and the
        // fourth argument empty.
        PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess()
                .SearchTypeNewses("zhengce", "ZcRead", m_szKey, "", m_nStartRow, m_nRowCount),
                new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        ImsNewsWeb imsNewsWeb = (ImsNewsWeb) object;
                        List<ImsNewsWebDatas> datalist = imsNewsWeb.datas.datas;

                        // Only a page-1 response replaces the list; later pages are appended.
                        if (m_nStartRow == 1) {
                            m_policyLists.clear();
                        }
                        m_policyLists.addAll(datalist);
                        if (!StringUtils.isEmpty(m_szKey)) {
                            // Only the newly appended rows are visited: 10 existing and 10 new
                            // rows give i from 10 to 19, so no name is highlighted twice.
                            for (int i = m_policyLists.size() - datalist.size(); i < m_policyLists.size(); i++) {
                                //关键字加红，然后替换原来的关键字
                                ImsNewsWebDatas datas = m_policyLists.get(i);
                                // Each occurrence of the keyword in Name is swapped for
                                // CMTool.SetRedText's version of it.
                                datas.Name = datas.Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                                m_policyLists.set(i, datas);
                            }
                        }
                        // Advancing only after success means a failed pull-up asks for the same
                        // page again.
                        m_nStartRow += 1;
                        m_adapter.notifyDataSetChanged();
                        onRefreshComplete();
                        updateSuccessView();

                        // For example, a page of 10 rows keeps loading enabled, while 6 rows marks
                        // the end of the results.
                        if (datalist.size() >= m_nRowCount) {
                            m_listviewmeeting.setHasMoreData(true);
                        } else {
                            m_listviewmeeting.setHasMoreData(false);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the message is shown and the indicators stopped, leaving the
                        // list and page number unchanged.
                        CMTool.toast(msg);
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
        m_adapter.unregistEventbus();
    }

    private void onRefreshComplete() {
        // Stops both the refresh and load indicators, because this runs after either kind of
        // request, successful or not.
        m_listviewmeeting.setRefreshing(false);
        m_listviewmeeting.onRefreshComplete();
        m_listviewmeeting.onLoadComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            boolean isCollection = data.getBooleanExtra("isCollection", false);
            String newsID = data.getStringExtra("TechnologyID");
            if (newsID.length() > 0) {
                for (ImsNewsWebDatas imsNews : m_policyLists) {
                    if (imsNews.BaseId.equals(newsID)) {
                        imsNews.m_ulIsCollection = isCollection ? 1 : 0;
                        m_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }
}
