/*
 * Shows a paged, pull-to-refresh list of service entries for the id passed in the "id" extra,
 * fetched ten at a time. m_index is the offset for the next request. setRefresh resets it to 0 and
 * raises m_isRefresh so that the next successful response replaces the list, while pull-to-load
 * keeps the offset so the results are appended. The adapter shares m_lists and reports row actions
 * through listener, which either opens a contact or adds a favorite.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ServerListServerAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyServerRepplyServerListActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    private ArrayList<ServerListEntity> m_lists;
    private ServerListServerAdapter m_adapter;
    /**
     * The number of entries appended since the last refresh, sent as the offset of the next page.
     */
    private int m_index = 0;
    /**
     * While true, the next successful response clears m_lists before adding its entries. A failed
     * request leaves it set.
     */
    private boolean m_isRefresh = true;
    private String m_Id = "";

    @Override
    protected void initVariables() {
        m_Id = getIntent().getStringExtra("id");
        m_lists = new ArrayList<>();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("申请的服务列表");
        m_listview = getViewById(R.id.list_view);
        // The adapter works on the same m_lists instance, so changes to the list need
        // notifyDataSetChanged to appear.
        m_adapter = new ServerListServerAdapter(this, m_lists, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes the next page append to the list instead of replacing
                // it.
                m_isRefresh = false;
                FetchFwttender();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity with "-1" on EventBus before opening the detail screen for
                // the tapped row's base_Id.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(MyServerRepplyServerListActivity.this, ServerDetailActivity.class);
                intent.putExtra("isCollect", true);
                intent.putExtra("id", m_lists.get(position).base_Id);
                jumpActivity(intent);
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
        // The adapter unregisters its EventBus subscription when this screen is destroyed.
        m_adapter.unregistEventBus();
    }

    public void FetchFwttender() {
        IServerResource resource = UtilHttpRequest.getIServerResource();
        UtilModel.FetchList(this, resource.FetchFwttender(m_Id, m_index, 10), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jSONArray) {
                List<ServerListEntity> entities = ServerListEntity.parse(jSONArray);
                // Only the first successful response after a refresh clears the list. The flag is
                // reset here so that later pages append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // setMore sees the raw parse result. For example, 7 entries turn off load-more.
                // With 10 entries it stays on, and m_index moves from 0 to 10 for the next page.
                setMore(entities);

                // Only a non-empty page is appended and moves m_index forward.
                if (!StringUtils.isEmpty(entities)) {
                    m_lists.addAll(entities);
                    m_index += entities.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMsg) {
                onRefreshComplete();
                updateSuccessView();
                // The Cmd.HttpResultEmpty code means no more data. On the first page (m_index 0)
                // the list is also emptied, and load-more is switched off either way. Any other
                // failure keeps the current list and paging state.
                if (null != errorMsg && errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_index == 0) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }


    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchFwttender();
    }

    /**
     * Ends both the refresh and load-more indicators, whichever of the two started the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null list keeps hasMoreData true but does not change pull-load. A page of 10 or more
     * enables loading more, and a shorter page disables it.
     */
    private void setMore(List list) {
        if (null == list) {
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

    /**
     * Requires a login first. A "ret" of "ok" or "exist" shows a message, while any other reply
     * and any failure pass without feedback.
     */
    private void AddFavorite(String id) {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            IServerResource resource = UtilHttpRequest.getIServerResource();
            UtilModel.FetchMap(this, resource.AddFavorite(id, "service", ((MyApplication) getApplication()).m_szSessionId), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (null != map) {
                        String value = map.get("ret");
                        if (value.equals("ok")) {
                            toast("收藏成功");
                        } else if (value.equals("exist")) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        }
    }


    /**
     * Type 3 opens the contact screen for id_Creator, which Long.valueOf parses, so it must be
     * numeric. Type 4 adds base_Id to favorites. All other types are ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object object, int position) {
            switch (type) {
                case 3:
                    ServerListEntity entity4 = (ServerListEntity) object;
                    CMTool.jumpContact(MyServerRepplyServerListActivity.this, Long.valueOf(entity4.id_Creator));
                    break;
                case 4:
                    ServerListEntity entity3 = (ServerListEntity) object;
                    AddFavorite(entity3.base_Id);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only request code 1000 returning RESULT_OK reloads the list from the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            setRefresh();
        }
    }
}
