/*
 * Loads the current user's services for one status, ten at a time, into a pull-to-refresh list,
 * using the "type" argument to pick the status filter sent to the server. m_index is the running
 * offset: setRefresh zeroes it, each successful fetch advances it by the rows received, and a
 * delete or take-down steps it back by one. Row buttons in the adapter report back through
 * listener with a flag, which opens an edit, detail or reason screen or asks to confirm a delete
 * or state change. An edit that returns RESULT_OK reloads the list from the start.
 */
package cn.jalvira.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.mine.mymeeting.MeetingReturnReasonActivity;
import cn.jalvira.adapter.MyServerIssueServerListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerListFragment extends BaseFragment {
    /**
     * Offset of the next row to request; it equals the number of rows loaded so far, less any
     * removed locally.
     */
    private int m_index = 0;
    private PullRefreshListView m_listview;
    /**
     * True when the pending fetch should replace the list rather than append to it.
     */
    private boolean m_isRefresh = true;
    private ArrayList<ServerListEntity> m_lists;
    private MyServerIssueServerListAdapter m_adapter;
    private String m_type = "";
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_type = getArguments().getString("type");
        m_application = (MyApplication) getActivity().getApplication();
        m_lists = new ArrayList<ServerListEntity>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new MyServerIssueServerListAdapter(getActivity(), m_lists, R.layout.list_item_server_like, listener, m_type);
        m_listview.setAdapter(m_adapter);
        // Pull-down restarts from offset 0, while pull-up keeps the offset and appends.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                FetchFwtOrgService();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item taps open the detail screen by the row's base_Id, the same screen that flag
                // 3 opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent;
                intent = new Intent(getActivity(), ServerDetailActivity.class);
                intent.putExtra("inVis", true);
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

    /**
     * Maps the page's "type" to the status value sent as serverType: "1" and "5" both give "-1",
     * "2" gives "0", "3" gives "1" and "4" gives "2". Any other type sends an empty string.
     */
    public void FetchFwtOrgService() {
        String serverType = "";
        if ("1".equals(m_type)) {
            serverType = "-1";
        } else if ("2".equals(m_type)) {
            serverType = "0";
        } else if ("3".equals(m_type)) {
            serverType = "1";
        } else if ("4".equals(m_type)) {
            serverType = "2";
        } else if ("5".equals(m_type)) {
            serverType = "-1";
        }
        // The page size 10 here must match the 10 in setMore, which treats a shorter page as the
        // last one.
        Call<List<ServerListEntity>> call = UtilHttpRequest.getIServerResource().FetchMyFwtservice(m_index, 10, "0", "", "", "", "", "", "", "", serverType, m_application.GetLocalUserID());
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // The list is cleared only when the reply arrives, so old rows stay visible during
                // a refresh. For example, with two pages loaded (m_index 20), a pull-down makes
                // setRefresh set m_index to 0; the reply's 10 rows then replace all 20 and m_index
                // becomes 10.
                if (m_isRefresh) {
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String result) {
                onRefreshComplete();
                updateSuccessView();
                // An empty-result code means there is nothing more to load, so paging stops. If it
                // was the first request (m_index 0), the list is emptied so an emptied status
                // shows no stale rows. Other failures leave rows and paging as they are.
                if (result != null && result.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                    if (m_index == 0) {
                        m_lists.clear();
                    }
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchFwtOrgService();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null list marks more data but leaves pull-to-load as it was. A page of 10 or more enables
     * loading more, and fewer disables it; for example, a reply of 7 rows turns off the load
     * footer.
     */
    private void setMore(List list) {
        if (list == null) {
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
     * Flag 1 edits the item and waits for request 1000, 2 confirms and deletes, 3 opens detail, 4
     * confirms and sends state "-1", and 5 shows the audit opinion. positionTemp is saved first
     * because the delete and update callbacks remove the row at that position after the network
     * reply.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int flag, Object data, int position) {
            positionTemp = position;
            final ServerListEntity entity = (ServerListEntity) data;
            switch (flag) {
                case 1:
                    Intent intent = new Intent(getActivity(), MyServerIssueServerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("item", entity);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1000);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case 2:
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setTitle("确定删除？");
                    builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteMyservice(entity.base_Id);
                        }
                    });
                    builder2.setNegativeButton("取消", null);
                    builder2.show();
                    break;
                case 3:
                    Intent intent2 = new Intent(getActivity(), ServerDetailActivity.class);
                    intent2.putExtra("inVis", true);
                    intent2.putExtra("isCollect", true);
                    intent2.putExtra("id", m_lists.get(position).base_Id);
                    jumpActivity(intent2);
                    break;
                case 4:
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                    builder3.setTitle("确定下架？");
                    builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateMyService(entity.base_Id, "-1");
                        }
                    });
                    builder3.setNegativeButton("取消", null);
                    builder3.show();
                    break;
                case 5:
                    Intent intent3 = new Intent(getActivity(), MeetingReturnReasonActivity.class);
                    intent3.putExtra("verifyopinion", ((ServerListEntity) data).audit_Opinion);
                    jumpActivity(intent3);
                    break;
            }
        }
    };
    /**
     * Row index of the last adapter action, read later by the delete and update callbacks.
     */
    private int positionTemp = -1;

    private void DeleteMyservice(String szId) {
        Call<Object> call = UtilHttpRequest.getIServerResource().DeleteMyservice(MyApplication.m_szSessionId, szId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String ret = map.get("ret");
                    if (ret.equals("ok")) {
                        // Removing a row also lowers m_index so the next load-more offset matches
                        // the shorter list on the server. With 20 loaded and one deleted, the next
                        // page starts at 19 and no row is skipped.
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    } else if (ret.equals("exist")) {
                        toast("提交失败");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    private void updateMyService(String szId, String szState) {
        Call<Object> call = UtilHttpRequest.getIServerResource().UpdateService(MyApplication.m_szSessionId, szId, szState);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String ret = map.get("ret");
                    if (ret.equals("ok")) {
                        toast("提交成功");
                        // A state change to "-1" also drops the row from this status list and
                        // steps the offset back the same way as a delete.
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    } else if (ret.equals("exist")) {
                        toast("提交失败");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 1000, the edit screen opened by flag 1, triggers a full
        // reload; cancels and other requests change nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1000:
                        setRefresh();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_adapter.unregisterEventBus();
    }
}
