/*
 * Shows a pull-to-refresh list of policy search results for a keyword and type taken from the
 * launching Intent, and opens a detail screen for a tapped row. initVariables maps the type to a
 * search field and builds the adapter over m_policyLists; loadData remaps the type and calls
 * setRefresh, which resets paging and calls FetchPolicys. Each successful fetch appends one page
 * to m_policyLists, highlights the keyword in the new names, advances the page counter and tells
 * the list whether another pull-up load may be made. Collection flags returned from the detail
 * screen arrive in onActivityResult and are written into the matching row.
 */
package cn.jalvira.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.NewsSearchWebAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @描述 政策搜索界面
 */
public class PolicySearchActivity extends BaseActivity {
    private PullRefreshListView m_listviewNews;
    private NewsSearchWebAdapter m_adapter;
    private List<ImsNews> m_policyList = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1; setRefresh resets it to 1 and each successful
     * FetchPolicys adds 1.
     */
    private int m_nStartRow = 1;
    /**
     * Page size; a response shorter than this is treated as the last page.
     */
    private int m_nRowCount = 10;
    private String m_szKey = "";
    private String m_szType = "";
    /**
     * Search field derived from m_szType in initVariables; only 申报快讯 selects a non-empty value.
     */
    private String m_szField = "";
    /**
     * Rows shown by m_adapter; this list is handed to the adapter in initVariables, so rows are
     * changed in place and notifyDataSetChanged follows each change.
     */
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();

    @Override
    protected void initVariables() {
        m_szKey = getIntent().getStringExtra("key");
        m_szType = getIntent().getStringExtra("type");
        // Any type other than 申报快讯 leaves m_szField at its empty default.
        if (!TextUtils.isEmpty(m_szType)) {
            if (m_szType.equals("申报快讯")) m_szField = "ShenBao";
            if (m_szType.equals("最新政策")) m_szField = "";
            if (m_szType.equals("政策资讯")) m_szField = "";
        }
        m_adapter = new NewsSearchWebAdapter(this, m_policyLists, R.layout.list_top_news_item,
                false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_szType);
        m_listviewNews = getViewById(R.id.list_news);
        m_listviewNews.setAdapter(m_adapter);

        //设置下拉刷新监听器
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchPolicys();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNewsWebDatas datas = m_policyLists.get(i);
                Intent intent = new Intent(PolicySearchActivity.this, NewsViewActivity.class);
                // BaseId and the collection flag go to NewsViewActivity; the location-related
                // extras are sent empty.
                intent.putExtra("newsid", datas.BaseId);
                intent.putExtra("type", m_szType);
                intent.putExtra("place", "");
                intent.putExtra("department", "");
                intent.putExtra("province", "");
                intent.putExtra("city", "");
                intent.putExtra("isCollection", datas.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
    }

    /**
     * @描述 刷新列表设置搜索刷新列表数据
     */
    private void setRefresh(){
        m_nStartRow = 1;
        FetchPolicys();
    }

    /**
     * @描述 申报请求数据
     */
    private void FetchPolicys() {
        // Requests page m_nStartRow of m_nRowCount rows from the "zhengce" search, filtered by
        // m_szField and m_szKey, with the fourth argument left empty.
        PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess()
                .SearchTypeNewses("zhengce", m_szField, m_szKey, "", m_nStartRow, m_nRowCount),
                new ResultObjectCallBack() {
             @Override
             public void onSuccess(Object object) {
                 ImsNewsWeb imsNewsWeb = (ImsNewsWeb) object;
                 List<ImsNewsWebDatas> datasl = imsNewsWeb.datas.datas;
                 // Page 1 means a refresh, so old rows are dropped before the new page is
                 // appended.
                 if (m_nStartRow == 1) m_policyLists.clear();
                 m_policyLists.addAll(datasl);

                 if (!StringUtils.isEmpty(m_szKey)) {
                     // Loops only over the rows just appended: with 10 old rows and 10 new, i runs
                     // from 10 to 19, so earlier rows are not wrapped a second time.
                     for (int i = m_policyLists.size() - datasl.size(); i < m_policyLists.size(); i++) {
                         //关键字加红，然后替换原来的关键字
                         ImsNewsWebDatas datas = m_policyLists.get(i);
                         // Every occurrence of the keyword in Name is replaced with the text
                         // CMTool.SetRedText returns for it.
                         datas.Name = datas.Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                         m_policyLists.set(i, datas);
                     }
                 }

                 // The page only advances on success, so a failed pull-up retries the same page.
                 m_nStartRow++;
                 m_adapter.notifyDataSetChanged();
                 onRefreshComplete();
                 updateSuccessView();
                  // A full page of 10 rows keeps pull-up loading available; a page of, say, 7 rows
                  // means the end was reached.
                  if (datasl.size() >= m_nRowCount) m_listviewNews.setHasMoreData(true);
                  else m_listviewNews.setHasMoreData(false);

             }
             @Override
             public void onFailure(String msg) {
                 // On failure the rows and m_nStartRow stay as they were; only the message is
                 // shown and the indicators stopped.
                 CMTool.toast(msg);
                 onRefreshComplete();
             }
         }
        );
    }

    /**
     * @描述 政策请求数据
     */
    private void FetchPolicy() {
        PolicyViewModel.FetchTypeNews(this, UtilHttpRequest.getINewsResource().SearchTypeNews
                        (m_nStartRow, m_nRowCount, m_szKey, m_szType),
                new ResultArrayCallBack() {
             @Override
             public void onSuccess(List list) {
                 if (m_nStartRow == 0) m_policyList.clear();
                 m_policyList.addAll(list);

                 if (!StringUtils.isEmpty(m_szKey)) {
                     for (int i = m_policyList.size() - list.size(); i < m_policyList.size(); i++) {
                         //关键字加红，然后替换原来的关键字
                         ImsNews news = m_policyList.get(i);
                         news.m_szTitle = news.m_szTitle.replace(m_szKey, CMTool.SetRedText(m_szKey));
                         m_policyList.set(i, news);
                     }
                 }

                 m_nStartRow += list.size();
                 m_adapter.notifyDataSetChanged();
                 onRefreshComplete();
                 updateSuccessView();
                  if (list.size() >= m_nRowCount) m_listviewNews.setHasMoreData(true);
                  else m_listviewNews.setHasMoreData(false);
             }

             @Override
             public void onFailure(String msg) {
                 onRefreshComplete();
                 updateSuccessView();
                 if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                     if (m_nStartRow == 0) m_policyList.clear();
                     m_listviewNews.setHasMoreData(false);
                     m_listviewNews.setPullLoadEnabled(false);
                 }
                 onRefreshComplete();
             }
         }
        );
    }

    /**
     * @描述 刷新完成
     */
    private void onRefreshComplete() {
        // Clears both the pull-down and pull-up indicators, since this runs after either kind of
        // request.
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    protected void loadData() {
        // Changes m_szType only: 最新政策 becomes 政策快讯 and 政策资讯 becomes empty, while other types are
        // kept; m_szField, already set in initVariables, is not touched here.
        switch (m_szType) {
            case "最新政策":
                m_szType = "政策快讯";
                break;
            case "政策资讯":
                m_szType = "";
                break;
        }
        setRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a result Intent there is no collection change to apply.
        if (data == null) {
            return;
        }
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        String newsID = data.getStringExtra("newsid");
        // NewsViewActivity returns the id as a String; an absent id matches nothing.
        if (newsID != null) {
            for (ImsNewsWebDatas datas : m_policyLists) {
                // BaseId is compared through String.valueOf, and the loop stops at the first
                // matching row.
                if (newsID.equals(String.valueOf(datas.BaseId))) {
                    // true maps to 1; false or a missing extra maps to 0.
                    datas.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_policy_search;
    }
}
