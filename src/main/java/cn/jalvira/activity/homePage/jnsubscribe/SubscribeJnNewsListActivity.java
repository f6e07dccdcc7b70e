/*
 * Lists the news that match one policy subscription, given by the region and type intent extras,
 * in a pull-to-refresh list. A header shows the subscription label and a match count. A refresh,
 * from loadData or a pull-down, resets the paging offset and requests both the count and the first
 * page of ten. A pull-up requests the next page from the current offset and appends it. m_nIndex
 * and m_bIsRefresh are shared between these calls, and the list callback uses them to decide
 * whether to replace or append. Tapping a row opens NewsViewActivity for that news ID.
 */
package cn.jalvira.activity.homePage.jnsubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.adapter.MyNewsAlertAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.PolicyCount;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EmptyUtils;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 我的订阅的新闻列表
 */
public class SubscribeJnNewsListActivity extends BaseActivity {
    private PullRefreshListView m_listview;
    private MyApplication m_application;

    private BaseAdapter m_adapter;
    private List<ImsNews> m_lists = new ArrayList<>();

    private View m_Header;
    private LinearLayout m_lLCount,m_lLEmpty;
    private TextView m_tvNum;
    /**
     * Count passed in by the caller, shown until FetchNewsCount returns a fresh value.
     */
    private long m_totalCount;

    private String id, type, region="";
    /**
     * Collects the IDs of tapped news items in tap order, duplicates included.
     */
    private List<String> m_clickOnList=new ArrayList<>();
    /**
     * Offset of the next page: the number of items loaded since the last refresh.
     */
    private int m_nIndex=0;
    /**
     * When true, the next successful list response replaces m_lists instead of appending to it.
     */
    private boolean m_bIsRefresh=true;
    private Context mContext;

    @Override
    protected void initVariables() {
         mContext=this;
        region = getIntent().getStringExtra("region");
        type = getIntent().getStringExtra("type");
        m_totalCount = getIntent().getLongExtra("totalCount", 0);
        // The adapter wraps m_lists itself, so changes to the list appear after
        // notifyDataSetChanged.
        m_adapter = new MyNewsAlertAdapter(this, m_lists, R.layout.list_top_news_item_new, false,type);
        m_application = (MyApplication) getApplication();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_newsalert_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的政策订阅");
        updateSuccessView();
        m_listview = (PullRefreshListView) getViewById(R.id.list_news);
        m_lLEmpty= (LinearLayout) getViewById(R.id.ll_empty);
        m_Header = createView();
        m_listview.addHeaderView(m_Header);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so rows are shifted by one: position 3 maps to
                // m_lists index 2.
                if (position == 0) {
                    return;
                }
                ImsNews imsNews = m_lists.get(position - 1);
                m_clickOnList.add(imsNews.m_szNewsID);
                m_adapter.notifyDataSetChanged();
                Intent intent = new Intent(SubscribeJnNewsListActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", imsNews.m_szNewsID);
                intent.putExtra("type", "申报快讯");
                intent.putExtra("tiitle", "惠企政策");
                intent.putExtra("place", "");
                intent.putExtra("department", "");
                intent.putExtra("province", "");
                intent.putExtra("city", "");
                intent.putExtra("isCollection", imsNews.m_ulIsCollection);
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
                // Loading more keeps the current items and offset and skips the count request.
                m_bIsRefresh = false;
                FetchMyNewsAlertList();
            }
        });
    }

    /**
     * The offset and flag are reset before fetching, so the first page replaces the old items
     * rather than being appended at a stale offset.
     */
    private void setRefresh() {
        m_nIndex=0;
        m_bIsRefresh=true;
        FetchNewsList();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private View createView() {
        View v = LayoutInflater.from(this).inflate(R.layout.view_head_my_subscribe_list_new, null);
        TextView tvName = (TextView) getViewById(v, R.id.tv_name);
        TextView tvType = (TextView) getViewById(v, R.id.tv_1);
        m_lLCount = (LinearLayout) getViewById(v, R.id.ll_count);
        m_tvNum = (TextView) getViewById(v, R.id.tv_num);
        m_tvNum.setText(m_totalCount + "");
        // An empty type or 全部 means every type, and the name shows the region. Otherwise the name
        // shows at most the first two characters of the type (ABCD gives AB), and the second label
        // joins region and type with a hyphen.
        if (StringUtils.isEmpty(type) || type.equals("全部")) {
            tvName.setText(region);
            tvType.setText(region + "-" + "全部类型");
        } else {
            if (type.length() >= 2) {
                tvName.setText(type.substring(0, 2));
            } else {
                tvName.setText(type);
            }
            tvType.setText(region + "-" + type);
        }
        return v;
    }

    //每次刷新
    private void FetchNewsList() {
        // Only the list callbacks dismiss the progress dialog; the count request does not touch
        // it.
        CMTool.progressDialogShow(mContext, true);
        FetchNewsCount();
        FetchMyNewsAlertList();
    }

    private void FetchNewsCount() {
        Call<PolicyCount> call =UtilHttpRequest.getINewsResources().FetchNewsListCountByType(region,type);
        PolicyViewModel.FetchNewsDateils((BaseActivity) mContext, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object mResultObject) {
                PolicyCount policyCount= (PolicyCount) mResultObject;
                if (EmptyUtils.isNotEmpty(policyCount)) {
                    // A zero count prints 0; an empty result or a failed request keeps the old
                    // number.
                    m_tvNum.setText(policyCount.getCountByTR()==0?"0":policyCount.getCountByTR()+"");
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    //获取用户所订阅的列表Single
    private void FetchMyNewsAlertList() {
        // An empty type or 全部 is sent as an empty string; ten items are requested, starting at
        // m_nIndex.
        String alertType = !StringUtils.isEmpty(type) && !type.equals("全部") ? type : "";
        PolicyViewModel.GetMyNewsAlertList(this, UtilHttpRequest
                .getINewsResources().getAlertNewsList(alertType,region,m_nIndex,10, m_application.m_szSessionId), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List mResultObject) {
                CMTool.progressDialogDismiss();
                System.out.println("list:::"+mResultObject.size());
                // The flag is cleared on the first replacing response, so later pages append.
                if (m_bIsRefresh){
                    m_bIsRefresh=false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // setMore gets the raw page, so the page size alone decides whether more can be
                // loaded.
                setMore(mResultObject);
                if (!StringUtils.isEmpty(mResultObject)) {
                    m_lists.addAll(mResultObject);
                    // Advance the offset by what arrived: with offset 10 and a page of 10 items,
                    // the next load asks from 20.
                    m_nIndex+=mResultObject.size();
                }

                // An empty list after a response also zeroes the header count and shows the empty
                // view.
                if (StringUtils.isEmpty(m_lists)) {
                    m_tvNum.setText("0");
                    m_lLEmpty.setVisibility(View.VISIBLE);
                } else {
                    m_lLEmpty.setVisibility(View.GONE);
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String e) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                // On failure the loaded items stay, and the empty view appears only if nothing has
                // been loaded.
                if (StringUtils.isEmpty(m_lists)) {
                    m_tvNum.setText("0");
                    m_lLEmpty.setVisibility(View.VISIBLE);
                } else {
                    m_lLEmpty.setVisibility(View.GONE);
                }
                if (e!=null){
                    if (e.equals(Cmd.HttpResultEmpty)){
                    }
                }
            }
        });
    }

    public void OnC2SReceivedPacket(CmdPacket packet) {
        String xns = packet.GetXns();
        String cmd = packet.GetCmd();
        // Only the FETCH_REGION_NEWS_LIST command in the XNS_IM namespace is handled; other
        // packets are ignored.
        if ((xns.equals("XNS_IM") && cmd.equals("FETCH_REGION_NEWS_LIST"))) {
            OnFetchNewsList(packet);
        }
    }

    private void OnFetchNewsList(CmdPacket packet) {
        String ret = packet.GetAttrib("ret");
        // An empty reply adds nothing.
        if (ret.equals("empty")) {
            return;
        }
        ImsNews imsNews=new ImsNews();
        m_application.m_IMCImpl.PopCmdPacketToImsNews(packet,imsNews);
        // The packet's news is appended to m_lists without changing m_nIndex.
        m_lists.add(imsNews);
    }

    /**
     * One call ends both the pull-down and pull-up states, because the same callback serves
     * refresh and load-more.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A page of ten or more items enables loading more, while a shorter one, for example 7 items,
     * ends paging. A null list only sets hasMoreData and leaves pull-load as it was.
     */
    private void setMore(List list) {
    if (list==null){
        m_listview.setHasMoreData(true);
        return;
    }
        if (list.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

}
