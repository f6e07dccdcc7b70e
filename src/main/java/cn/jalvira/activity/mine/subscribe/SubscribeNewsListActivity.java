/*
 * Shows a paged, pull-to-refresh list of policy news for one subscription, or a recommended list
 * when started with subscribetype "recommend". Intent extras read in initVariables choose the
 * request filters and are passed on to the detail screen when a row is clicked. A refresh resets
 * the offset to 0 and sets a flag so the next successful response replaces the list, while
 * load-more appends and moves the offset by the number of items returned. Pages are requested 10
 * at a time, and setMore allows further loading only after a full page arrives. initViews uses the
 * adapter created in initVariables, so it must run after it.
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
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅新闻列表
 */
public class SubscribeNewsListActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    /**
     * Backing list shared by reference with the adapter; callbacks clear or append it in place and
     * then notify the adapter, so it must never be replaced by a new list.
     */
    private List<ImsNews> m_lists = new ArrayList<>();
    private MyApplication m_application;
    private MySubscribeNewsListAdapter m_adapter;

    /**
     * These empty defaults are overwritten in initVariables by getStringExtra, which yields null
     * for any extra the caller did not supply.
     */
    private String m_szPlace = "";
    private String m_szDepartment = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";

    private String m_szIndustry = "";
    private String m_szField = "";
    private String m_szScale = "";

    /**
     * The match number goes to the adapter and the alert ID is sent as the subscription ID; both
     * are 0 when the extras are missing.
     */
    private long
            m_ulMatchNum,
            m_ulAlertID;

    private String m_szType;
    private String m_szFlag; //订阅进来还是推荐进来

    /**
     * IDs of opened news, handed to the adapter at construction; the same ID is added again each
     * time its row is clicked.
     */
    private List<String> m_clickOnList = new ArrayList<>();
    /**
     * Offset of the next page, equal to the number of items appended since the last refresh.
     */
    private int m_nIndex=0;
    /**
     * While true, the next successful response replaces the list instead of appending; it starts
     * true so the first load replaces.
     */
    private boolean m_bIsRefresh = true;//是否为刷新

    @Override
    public int getMainLayout() {
        return R.layout.activity_newsalert_list;
    }


    @Override
    protected void initVariables() {
        m_szPlace = getIntent().getStringExtra("place");
        m_szDepartment = getIntent().getStringExtra("department");

        m_szProvince = getIntent().getStringExtra("province");
        m_szCity = getIntent().getStringExtra("city");
        m_szDistrict = getIntent().getStringExtra("district");

        m_szIndustry = getIntent().getStringExtra("industry");
        m_szField = getIntent().getStringExtra("field");
        m_szScale = getIntent().getStringExtra("scale");

        m_szType = getIntent().getStringExtra("type");

        m_ulMatchNum=getIntent().getLongExtra("matchnum",0);
        m_ulAlertID=getIntent().getLongExtra("alertid",0);
        m_szFlag=getIntent().getStringExtra("subscribetype");

        m_adapter = new MySubscribeNewsListAdapter(this,m_lists,R.layout.list_top_news_item, false, m_ulMatchNum, m_clickOnList);

        m_application=(MyApplication)getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("政策订阅");
        m_listview = (PullRefreshListView) getViewById(R.id.list_news);

        m_listview.setAdapter(m_adapter);

        //条目点击事件
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImsNews imsNews = m_lists.get(position);

                // The ID is recorded before notifyDataSetChanged so the redrawn row already
                // includes it.
                m_clickOnList.add(imsNews.m_szNewsID);

                m_adapter.notifyDataSetChanged();

                Intent intent = new Intent(SubscribeNewsListActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", (imsNews.m_szNewsID));
                intent.putExtra("type","");
                intent.putExtra("place",m_szPlace);
                intent.putExtra("department",m_szDepartment);
                intent.putExtra("province",m_szProvince);
                intent.putExtra("city",m_szCity);
                intent.putExtra("district",m_szDistrict);

                intent.putExtra("industry",m_szIndustry);
                intent.putExtra("field",m_szField);
                intent.putExtra("scale",m_szScale);
                // The current collection flag goes to the detail screen; onActivityResult reads
                // the possibly changed value back.
                intent.putExtra("isCollection",imsNews.m_ulIsCollection);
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
                // m_nIndex is kept, so the request continues after the items already shown.
                m_bIsRefresh = false;
                FetchNewsList();
            }
        });
    }
    /**
     * 刷新
     */
    private void setRefresh(){
        // Example: after three full pages m_nIndex is 30; here it drops to 0 and the next response
        // replaces the list.
        m_nIndex=0;
        m_bIsRefresh = true;
        FetchNewsList();

    }
    @Override
    protected void loadData() {
        setRefresh();
    }

    private void FetchNewsList(){
        // Any other value, including null, loads the subscription list.
        if (m_szFlag!=null&&m_szFlag.equals("recommend")){
            FetchNewsRecommend();
        }else{
            FetchMyNewsAlertList();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data there is nothing to update.
        if (data == null) {
            return;
        }

        boolean isCollection = data.getBooleanExtra("isCollection",false);
        // Matching uses the numeric m_ulNewsID; a missing or zero newsid skips the search, and
        // only the first match is updated.
        long newsId = data.getLongExtra("newsid",0);

        if(newsId>0){
            for(ImsNews imsNews:m_lists){
                if(imsNews.m_ulNewsID==newsId){
                    imsNews.m_ulIsCollection = isCollection?1:0;

                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 获取已定阅消息列表
     */
    private void FetchMyNewsAlertList() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResources();
        //newsAlertid, sessionid, index, count
        String newsAlertid=""+m_ulAlertID;
        PolicyViewModel.GetMyNewsAlertList(this,
                iNewsResource.GetMyNewsAlertList(newsAlertid, MyApplication.m_szSessionId, ""+m_nIndex,"10"),
                new ResultArrayCallBack() {
            @Override
            public void onSuccess(final List result) {
                System.out.println("list:::"+result.size());
                // The list is cleared only when the response arrives, so old rows stay visible
                // until the new page is ready.
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_lists.clear();
                }

                updateSuccessView();
                onRefreshComplete();
                // setMore sees the raw result, so a null result keeps load-more available.
                setMore(result);
                if(!StringUtils.isEmpty(result)){
                    m_lists.addAll(result);
                    // Example: offset 10 and 7 items returned gives 17, and setMore then turns off
                    // load-more because 7 is below 10.
                    m_nIndex=m_nIndex+result.size();

                }
                m_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(String errorMsg) {
                // On failure the list and offset are unchanged, and a pending refresh flag stays
                // true, so the next success still replaces the list.
                updateSuccessView();
                onRefreshComplete();
                if (errorMsg != null) {
                    errorMsg.equals(Cmd.HttpResultEmpty);
                }
            }

        });

    }

    /**
     * 推荐新闻列表
     */
    private void FetchNewsRecommend() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResources();
        // Same paging as the subscription list, but filtered by type, place, department and
        // region.
        PolicyViewModel.GetNewsRecommendList(this,
                iNewsResource.GetNewsRecommendList(""+m_nIndex,"10",m_szType, m_szPlace,m_szDepartment,
                m_szProvince, m_szCity, m_szDistrict), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                updateSuccessView();
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(result);
                if(!StringUtils.isEmpty(result)){
                    m_lists.addAll(result);
                    m_nIndex=m_nIndex+result.size();
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                updateSuccessView();
                onRefreshComplete();
                if (errorMsg != null) {
                    errorMsg.equals(Cmd.HttpResultEmpty);
                }
            }
        });
    }

    //接收c2s数据
    public void OnC2SReceivedPacket(CmdPacket cmd) {
        String szXNS = cmd.GetXns();
        String szCmd = cmd.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_REGION_NEWS_LIST")) {
                OnFetchNewsList(cmd);
            }
        }
    }

    /**
     * 获取政策列表的回报
     * @param cmd
     */
    private void OnFetchNewsList(CmdPacket cmd) {
        // A packet whose ret attribute is "empty" adds nothing.
        if (cmd.GetAttrib("ret").equals("empty")) {
            return;
        }

        ImsNews imsNews = new ImsNews();

        // Each packet fills one new item and appends it without changing m_nIndex or the refresh
        // flag.
        m_application.m_IMCImpl.PopCmdPacketToImsNews(cmd, imsNews);

        m_lists.add(imsNews);
        m_adapter.notifyDataSetChanged();


    }

    /**
     * 刷新加载完成
     */
    private void onRefreshComplete() {
        // One helper ends both the refresh and the load-more indicators, because both fetch paths
        // finish here.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 设置是否加载更多
     */
    private void setMore(List result) {
        // A null result reports more data without changing whether pull-to-load is enabled.
        if (result == null) {
            m_listview.setHasMoreData(true);
            return;
        }

        // 10 matches the requested page size. If the last page holds exactly 10 items, one more
        // load returns fewer and disables loading.
        if (result.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            //刷新时所有数据都加载进来了
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }
}
