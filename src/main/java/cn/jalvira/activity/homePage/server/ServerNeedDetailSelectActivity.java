/*
 * Lets the logged-in organization pick one of its own approved services from a paged,
 * pull-to-refresh list and returns the chosen service's id to the calling screen. Loading starts
 * at row 0 and each successful page moves the start offset forward by the number of rows received.
 * Refreshing resets the offset, and the first page replaces the list instead of adding to it. A
 * page shorter than ten rows turns off further loading.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.ServerListServerSelectAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

public class ServerNeedDetailSelectActivity extends BaseActivity {

    private PullRefreshListView m_listview;

    private ServerListServerSelectAdapter m_adapter;
    private ArrayList<ServerListEntity> m_lists;
    /**
     * Offset of the next row to request; it also tells the callbacks whether the reply is a first
     * page.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with each request and the threshold setMore uses to decide whether more rows
     * may exist.
     */
    private int m_nRowCount = 10;

    private String m_szOrgId = "";
    private String m_sort = "1";


    @Override
    protected void initVariables() {
        // The organization id is the local user's id turned into a string, so the list holds only
        // this user's services.
        m_szOrgId = ((MyApplication) getApplication()).GetLocalUserID() + "";//获取id
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择产品");
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerListServerSelectAdapter(ServerNeedDetailSelectActivity.this,
                m_lists, R.layout.list_item_server_select, null);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchServer();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // Returns the chosen service's base_Id under "serviceId" and closes this screen.
                i.putExtra("serviceId",m_lists.get(position).base_Id);
                setResult(RESULT_OK, i);
                ServerNeedDetailSelectActivity.this.finish();
            }
        });
    }

    private void setRefresh() {
        m_nStartRow = 0;
        FetchServer();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * 请求显示列表(产品与服务)
     */
    private void FetchServer() {
        // Requests rows of this organization's services using the sort value "1" and the status
        // filter "pass", starting at m_nStartRow.
        UtilModel.FetchList(this, UtilHttpRequest.getIServerResource().
                        FetchFwtOrgService(m_szOrgId, m_sort, m_nStartRow, m_nRowCount, "pass"),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList arrayList) {
                        List<ServerListEntity> lists = ServerListEntity.parse(arrayList);
                        // The list is cleared only for a first-page reply, so refreshing replaces
                        // the rows while loading more appends to them.
                        if(m_nStartRow == 0){
                            m_lists.clear();
                        }
                        onRefreshComplete();
                        setMore(lists);
                        if (!StringUtils.isEmpty(lists)) {
                            m_lists.addAll(lists);
                            // For example, a first page of 10 rows moves the offset to 10 and
                            // keeps loading on; a next page of 4 moves it to 14 and turns loading
                            // off.
                            m_nStartRow = m_nStartRow + lists.size();
                        }

                        m_adapter.notifyDataSetChanged();
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String result) {
                        onRefreshComplete();
                        updateSuccessView();
                        // An empty-result reply on the first page empties the list; on any page it
                        // turns off further loading. Other failures only end the refresh
                        // indicator.
                        if (result != null && result.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                            if(m_nStartRow == 0){
                                m_lists.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                            m_listview.setHasMoreData(false);
                            m_listview.setPullLoadEnabled(false);
                        }
                    }
                });
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    private void setMore(List lists) {
        // A null list keeps "has more" on and leaves pull-loading as it was.
        if (lists == null) {
            m_listview.setHasMoreData(true);
            return;
        }
        if (lists.size() >= m_nRowCount) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }
}
