/*
 * Shows the user's published demands filtered by the "type" argument, with pull-to-refresh and
 * load-more paging of 10 items. setRefresh resets the offset m_index and calls FetchMydemand,
 * whose callback either replaces or appends to m_lists, the list the adapter also holds. Row
 * buttons report back through listener with an action code; delete and take-down remove the row
 * stored in positionTemp when the server replies "ok", and decrement m_index so the next page
 * offset stays aligned. A RESULT_OK return from the edit screen reloads from the start.
 */
package cn.jalvira.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.mine.mymeeting.MeetingReturnReasonActivity;
import cn.jalvira.adapter.MyServerIssueNeedListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * @描述：我的需求列表
 */
public class MyNeedListFragment extends BaseFragment {
    private MyApplication m_application;
    /**
     * Passed by reference to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<ServerNeedListEntity> m_lists;
    private MyServerIssueNeedListAdapter m_adapter;
    private PullRefreshListView m_listview;
    /**
     * Start offset of the next page; grows by each page's size and drops by one for each row
     * removed locally.
     */
    private int m_index = 0;
    /**
     * True when the next successful fetch should replace the list rather than append to it.
     */
    private boolean m_isRefresh = true;
    /**
     * Tab code that FetchMydemand maps to a server state; it is also passed to the adapter.
     */
    private String m_type ="";

    /**
     * Handles adapter row actions by code: 1 opens MyServerIssueNeedActivity for edit with request
     * 1000, 2 confirms and deletes, 3 opens the detail view, 4 confirms and sets the state to
     * "cancel", 5 shows the audit reason. position is stored in positionTemp first, because the
     * delete and take-down callbacks remove that row later.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object object, int position) {
            positionTemp = position;
            final ServerNeedListEntity result = ((ServerNeedListEntity) object);
            switch (type){
                case 1:
                    Intent intent = new Intent(getActivity(), MyServerIssueNeedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("item", result);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,1000);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("确定删除？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteMydemand(result.m_szUid);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    break;
                case 3:
                    Intent intent2 = new Intent(getActivity(), ServerNeedDetailActivity.class);
                    intent2.putExtra("isGone", true);
                    intent2.putExtra("isCollect", true);
                    // Unlike the other cases, this reads the id from m_lists by position rather
                    // than from the passed object.
                    intent2.putExtra("id", m_lists.get(position).m_szUid);
                    jumpActivity(intent2);
                    break;
                case 4:
                    AlertDialog.Builder x_builder = new AlertDialog.Builder(getActivity());
                    x_builder.setTitle("确定下架？");
                    x_builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateMydemand(result.m_szUid,"cancel");
                        }
                    });
                    x_builder.setNegativeButton("取消", null);
                    x_builder.show();
                    break;
                case 5:
                    Intent intent3 = new Intent(getActivity(), MeetingReturnReasonActivity.class);
                    intent3.putExtra("verifyopinion",result.m_szAuditContent);
                    jumpActivity(intent3);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initVariables() {
        m_type=getArguments().getString("type");
        m_application = (MyApplication) getActivity().getApplication();
        m_lists = new ArrayList<ServerNeedListEntity>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new MyServerIssueNeedListAdapter(getActivity(), m_lists, R.layout.list_item_server_need_issue,listener,m_type);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_index and turns m_isRefresh off, so the next page is appended.
                m_isRefresh = false;
                FetchMydemand();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks open the same detail screen as action 3, after posting a
                // HidePopEntity with "-1" to EventBus.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(getActivity(), ServerNeedDetailActivity.class);
                intent.putExtra("isGone", true);
                intent.putExtra("isCollect", true);
                intent.putExtra("id", m_lists.get(position).m_szUid);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * 获取我的需求列表
     */
    public void FetchMydemand() {
        // A type outside "1" to "5" leaves state empty.
        String state = "";
        if ("1".equals(m_type)) {
            state = "save";
        }else if ("2".equals(m_type)) {
            state = "submit";
        }else if ("3".equals(m_type)) {
            state = "pass";
        }else if ("4".equals(m_type)) {
            state = "back";
        }else if ("5".equals(m_type)) {
            state = "cancel";
        }
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // The page size of 10 here matches the threshold in setMore: a page shorter than 10
        // switches load-more off.
        Call<Object> result = iServerResource.FetchMydemand(
                m_application.m_szSessionId,
                m_index,
                10,
                state);
        UtilModel.FetchList((BaseActivity) getActivity(), result, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList strArr) {
                // The clear waits for the response, so old rows stay visible while a refresh is in
                // flight.
                if (m_isRefresh) {
                    m_lists.clear();
                }
                List<ServerNeedListEntity> list = ServerNeedListEntity.parse(strArr);
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // m_index advances by the rows received: two full pages give 20, and the next
                    // load asks from offset 20.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String strErrorMsg) {
                onRefreshComplete();
                updateSuccessView();
                // A message equal to Cmd.HttpResultEmpty means no rows: on the first page the list
                // is emptied, and on any page load-more is turned off. Other failures only stop
                // the spinners.
                if (strErrorMsg != null
                        && strErrorMsg.equals(String
                        .valueOf(Cmd.HttpResultEmpty))) {
                    //清空列表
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

    /**
     * Resets paging to offset 0 and marks the next result to replace the list; used on pull, first
     * load and return from editing.
     */
    public void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchMydemand();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null list keeps hasMoreData true without touching pull-load; 10 or more enables load-more,
     * fewer disables it, so a page of 7 ends paging.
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
     * 删除需求
     */
    private void DeleteMydemand(String demand_Id) {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<Object> result = iServerResource.DeleteMydemand(
                m_application.m_szSessionId,
                demand_Id);
        UtilModel.FetchMap((BaseActivity) getActivity(), result, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mapList) {
                // A null map is ignored without any message.
                if (mapList == null) {
                } else {
                    String szResult = mapList.get("ret");
                    if (szResult.equals("ok")) {
                        // Removes the row from the last listener call and decrements m_index so
                        // the offset matches the server after the delete: with 20 loaded and one
                        // deleted, the next load starts at 19.
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    } else if (szResult.equals("exist")) {
                        toast("提交失败");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            // Delete failures show nothing and leave the list as it is.
            @Override
            public void onFailure(String strErrorMsg) {

            }
        });
    }

    /**
     * Set by listener before either confirm dialog opens; stays -1 until the first row action.
     */
    private int positionTemp = -1;
    //下架需求
    private void updateMydemand(String demand_Id,String States) {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<Object> result = iServerResource.UpdateDemand(
                m_application.m_szSessionId,
                demand_Id,
                States);
        UtilModel.FetchMap((BaseActivity) getActivity(), result, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mapList) {
                if (mapList == null) {
                } else {
                    String szResult = mapList.get("ret");
                    if (szResult.equals("ok")) {
                        toast("下架成功");
                        // A successful take-down removes the row and adjusts m_index the same way
                        // as a delete.
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    } else if (szResult.equals("exist")) {
                        toast("下架失败");
                    } else {
                        toast("下架失败");
                    }
                }
            }

            @Override
            public void onFailure(String strErrorMsg) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK reply is handled, and only request 1000, the edit screen, triggers a
        // reload from offset 0.
        if (resultCode != getActivity().RESULT_OK) {
            return;
        }
        //发布需求
        if (requestCode == 1000) {
            setRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's EventBus registration is released together with the fragment.
        m_adapter.unregisterEventBus();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }
}
