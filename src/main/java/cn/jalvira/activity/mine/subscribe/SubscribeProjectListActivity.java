/*
 * Shows the projects or news matched by one subscription as a paged list, loaded by policy ID in
 * pages of 10. Pull-down calls setRefresh, which resets the offset and marks the next response to
 * replace the list, while pull-up keeps the offset so the next page is appended. m_lists and
 * m_clickOnList are the same objects handed to the adapter, so the activity changes them in place
 * and then calls notifyDataSetChanged. Tapping a row records its ID in m_clickOnList and opens
 * NewsViewActivity with the row's web news ID and the filter strings.
 */
package cn.jalvira.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.adapter.MySubscribeNewsListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 订阅列表
 *          1.浏览跳转
 * */
public class SubscribeProjectListActivity extends BaseActivity {

    /**
     * Read from the "policyid" extra, default 0; FetchNewsList sends it as both the first and the
     * last request argument.
     */
    private long                        m_ulPolicyID;
    private long                        m_ulMatchNum;
    private String                      title;
    /**
     * Shared with the adapter by reference, so it is cleared and filled in place and never
     * reassigned.
     */
    private List<ImsNews>               m_lists = new ArrayList<>();
    private MySubscribeNewsListAdapter  m_adapter;
    private PullRefreshListView         m_listview;

    /**
     * These filters keep their empty initial value in this class and are only forwarded as extras
     * when a row is opened.
     */
    private String                      m_szPlace = "";
    private String                      m_szDepartment = "";
    private String                      m_szProvince= "";
    private String                      m_szCity= "";
    private String                      m_szDistrict= "";
    private String                      m_szIndustry= "";
    private String                      m_szField= "";
    private String                      m_szScale= "";

    /**
     * Holds the IDs of tapped rows and is shared with the adapter; tapping the same row twice adds
     * its ID twice.
     */
    private List<String>                m_clickOnList = new ArrayList<>();
    /**
     * Offset of the next page, equal to the number of rows loaded so far: after two full pages it
     * is 20.
     */
    private int                         m_index = 0;
    /**
     * When true, the next successful response clears m_lists before adding rows; the callback
     * resets it to false.
     */
    private boolean                     m_isRefresh = true;

    private MyApplication               m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_newsalert_list;
    }

    @Override
    protected void initVariables() {
        m_ulPolicyID = getIntent().getLongExtra("policyid", 0);
        m_ulMatchNum = getIntent().getLongExtra("matchnum", 0);
        title = getIntent().getStringExtra("title");
        if(!StringUtils.isEmpty(title)){
            setTitle(title);
        }
        m_application = (MyApplication)getApplication();

        // Only a title exactly equal to "项目关注" selects the list_top_news_items layout; any other
        // title, or none, uses list_top_news_item. The null check stops equals from being called
        // on a missing extra.
        if(title != null && title.equals("项目关注")){
            m_adapter = new MySubscribeNewsListAdapter(this, m_lists, R.layout.list_top_news_items, false, m_ulMatchNum, m_clickOnList);
        }else{
            m_adapter = new MySubscribeNewsListAdapter(this, m_lists, R.layout.list_top_news_item, false, m_ulMatchNum, m_clickOnList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView)getViewById(R.id.list_news);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into m_lists.
                ImsNews news = m_lists.get(position);
                // The ID is recorded before notifyDataSetChanged so the adapter redraws with the
                // updated click list.
                m_clickOnList.add(news.m_szNewsID);
                m_adapter.notifyDataSetChanged();

                Intent intent = new Intent(SubscribeProjectListActivity.this, NewsViewActivity.class);
                intent.putExtra("web_newsid", String.valueOf(news.m_ulWebNewsID));
                intent.putExtra("type", "");
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                intent.putExtra("district", m_szDistrict);
                intent.putExtra("industry", m_szIndustry);
                intent.putExtra("field", m_szField);
                intent.putExtra("scale", m_szScale);
                intent.putExtra("isCollection", news.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Loading more leaves m_index unchanged, so the request asks for the rows after
                // those already shown and the result is appended.
                m_isRefresh = false;
                FetchNewsList();
            }
        });
    }

    /**
     * Rewinds to offset 0 and flags replacement; used for both the first load and pull-down.
     */
    private void setRefresh(){
        m_index = 0;
        m_isRefresh = true;
        FetchNewsList();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void FetchNewsList()
    {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();

        PolicyViewModel.GetPolicyNewsList(this, iNewsResource.GetPolicyNewsList("" + m_ulPolicyID, m_application.m_szSessionId, "" + m_index, "" + 10, "" + m_ulPolicyID), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The list is cleared only when a response arrives, so a failed refresh keeps the
                // old rows on screen.
                if(m_isRefresh){
                    m_isRefresh = false;
                    m_lists.clear();
                }

                onRefreshComplete();
                // setMore sees the raw page before it is merged, so its size decides whether
                // another page can exist.
                setMore(list);
                if(!StringUtils.isEmpty(list)){
                    m_lists.addAll(list);
                    // The offset grows by the rows actually returned: a page of 10 after offset 10
                    // gives 20.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMes) {
                updateSuccessView();
                onRefreshComplete();
            }
        });

    }

    /**
     * Stops both the pull-down and pull-up indicators, because one callback serves both
     * directions.
     */
    private void onRefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();

    }

    private void setMore(List<ImsNews> list){
        // A null page keeps "more data" on but leaves the pull-load setting as it was.
        if(list == null){
            m_listview.setHasMoreData(true);
            return;
        }

        // A full page of 10 means more rows may follow. A page of 7 marks the end and turns off
        // pull-up loading.
        if(list.size() >= 10){
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        }else{
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }

    }
}
