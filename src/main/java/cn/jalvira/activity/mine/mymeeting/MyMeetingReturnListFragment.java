/*
 * Shows the user's returned meetings in a pull-to-refresh list. The list request uses status 2,
 * and the list is paged by a row offset and a page size. Pull-down and status-change events reset
 * the offset and set m_isRefresh, so the next response replaces the list, while pull-up appends
 * the next page. Each successful fetch advances m_nStartRow by the rows received, and setMore
 * decides whether pull-up stays enabled. Row buttons in the adapter call back into listener to
 * edit, delete or show the return reason, and a successful delete shrinks both the list and the
 * offset.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.adapter.MyMeetingReturnListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.model.ImsMeetingEdit;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyMeetingReturnListFragment extends BaseFragment {
    private MyApplication m_application;
    private PullRefreshListView m_listMyMeeting;
    private MyMeetingReturnListAdapter m_adapter;//退回会议列表的适配器
    private List<ImsMeetingDetail> m_data;//存储退回会议的对象

    /**
     * Offset of the next page, which is the number of rows already loaded; it rises after each
     * successful fetch and drops after each delete.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with each request; the event handler widens it for one reload and then sets
     * it back to 8.
     */
    private int m_nRowCount = 8;
    /**
     * When true, the next response, success or failure, clears m_data before anything is added, so
     * a reload replaces the list rather than appending to it.
     */
    private boolean m_isRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<>();
        m_adapter = new MyMeetingReturnListAdapter(((BaseActivity) getActivity()), m_data, listener);
    }

    @Subscribe
    public void onEventMainThread(ImsMeetingEdit status) {
        // A meeting that has entered status 2 joins this list, so the reload asks for every row
        // already shown plus one: with 16 loaded, m_nRowCount becomes 17 and rows 0 to 16 come
        // back in one call.
        if (status.getNewStatus() == 2L) {
            m_isRefresh = true;
            m_nRowCount = m_nStartRow > 0 ? m_nStartRow + 1 : m_nRowCount;
            m_nStartRow = 0;
            loadData();
            // The request reads the page size inside loadData, so setting it back to 8 right after
            // the call leaves the reload already sent unchanged.
            m_nRowCount = 8;
        } else if (status.getOldStatus() == 2L) {
            m_isRefresh = true;
            // A meeting that has left status 2 drops out of this list, so asking for the same
            // count as before fills the gap with one row from past the old end: with 16 loaded, 16
            // rows from row 0.
            m_nRowCount = m_nStartRow > 0 ? m_nStartRow : m_nRowCount;
            m_nStartRow = 0;
            loadData();
            m_nRowCount = 8;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) getViewById(R.id.list_meeting_ticket);
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes the response append after the rows already held,
                // starting at m_nStartRow.
                m_isRefresh = false;
                loadData();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity with "-2" before opening the detail screen, which gets the
                // meeting id plus the "manage" and "return" extras, both set to true.
                EventBus.getDefault().post(new HidePopEntity("-2"));
                ImsMeetingDetail entity = m_data.get(position);
                Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
                intent.putExtra("meetingid", entity.base_Id);
                intent.putExtra("manage", true);
                intent.putExtra("return", true);
                jumpActivity(intent);

            }
        });

    }

    @Override
    protected void loadData() {
        GetMeetingTicketList();//获取退回会议的列表
    }

    //接受服务器数据
    public void OnC2SReceivedPacket(CmdPacket m_recvPacket) {
        String szXns = m_recvPacket.GetXns();
        String szCmd = m_recvPacket.GetCmd();

        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_MY_MEETING_LIST")) {
                OnFetchMyMeeting(m_recvPacket);
            }
        }

    }

    //获取我的会议
    private void OnFetchMyMeeting(CmdPacket m_recvPacket) {
        // An "empty" result leaves the list untouched.
        String szRet = m_recvPacket.GetAttrib("ret");
        if (szRet.equals("empty")) {
            return;
        }
        ImsMeetingDetail entity = new ImsMeetingDetail();
        m_data.add(entity);
        m_adapter.notifyDataSetChanged();
    }

    private void setRefresh() {
        m_nStartRow = 0;
        m_isRefresh = true;
        GetMeetingTicketList();
    }

    private void onRefreshComplete() {
        // Ends both the pull-down and the pull-up indicators, because either gesture may have
        // started the request.
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    //网络请求，获取会议列表
    private void GetMeetingTicketList() {
        String m_szSessionId = MyApplication.m_szSessionId;
        // The page window comes from the current m_nStartRow and m_nRowCount, and 2 is the same
        // status value the event handler checks.
        Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(m_nStartRow, m_nRowCount, m_szSessionId, 2);
        UtilModel.FetchList(((BaseActivity) getActivity()), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList data) {
                // Only the first response after a refresh clears the list, and it then drops the
                // flag so later pages append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                }
                onRefreshComplete();
                setMore(data);
                if (!StringUtils.isEmpty(data)) {
                    m_data.addAll(data);
                    // Moves the offset past the rows that arrived: after a first page of 8, the
                    // next pull-up asks from row 8.
                    m_nStartRow += data.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String data) {
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
                onRefreshComplete();
                updateSuccessView();
                // When the failure text equals Cmd.HttpResultEmpty, no more rows exist, so
                // load-more is switched off.
                if (data != null && data.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listMyMeeting.setHasMoreData(false);
                    m_listMyMeeting.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * A null page keeps more-data on without touching pull-load. A full page, with size at least
     * m_nRowCount, enables loading more, and a short one, such as 5 of 8, disables it as the end
     * of the list.
     */
    private void setMore(List data) {
        if (data == null) {
            m_listMyMeeting.setHasMoreData(true);
            return;
        }
        if (data.size() >= m_nRowCount) {
            m_listMyMeeting.setHasMoreData(true);
            m_listMyMeeting.setPullLoadEnabled(true);
        } else {
            m_listMyMeeting.setHasMoreData(false);
            m_listMyMeeting.setPullLoadEnabled(false);
        }
    }

    /**
     * 删除会议
     */

    private void deleteMeeting(final ImsMeetingDetail imsMeeting) {
        String m_szSessionId = MyApplication.m_szSessionId;
        String m_szMeetingId = imsMeeting.base_Id;
        Call<Object> call = UtilHttpRequest.getIMeetingResources().deleteMeeting(m_szMeetingId, m_szSessionId);
        UtilModel.FetchMap(((BaseActivity) getActivity()), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                String ret = data.get("ret");
                if (ret != null && ret.equals("ok")) {
                    // Shifting the offset back by one keeps paging aligned: with 8 loaded and one
                    // deleted, the next page starts at row 7, the row that moved up. The offset
                    // drops only when the item was really in m_data, and never below 0.
                    if (m_data.remove(imsMeeting) && m_nStartRow > 0) {
                        m_nStartRow--;
                    }
                    toast("会议删除成功！");

                } else if ("already".equals(ret)) {
                    toast("会议已删除！");

                } else if ("Null".equals(ret)) {
                    toast("会议不存在！");

                } else if ("unable".equals(ret)) {
                    toast("该会议不能删除！");

                } else {
                    toast("删除会议失败！");
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                toast("删除会议失败！");
                m_adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 列表项操作：1 编辑，2 删除，3 查看退回原因
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int action, final Object item, int payload) {
            switch (action) {
                case 1:
                    ImsMeetingDetail imsMeetingRecord = (ImsMeetingDetail) item;
                    Intent intent = new Intent(getActivity(), MyMeetingPostMeetingActivity.class);
                    Bundle bundle = new Bundle();
                    // The edit screen receives the record as a Parcelable under "model", with
                    // isDraf set to false.
                    bundle.putParcelable("model", imsMeetingRecord);
                    intent.putExtra("isDraf", false);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除会议");
                    builder.setMessage("删除该会议？");
                    // The delete request is sent only after the user confirms; cancel just closes
                    // the dialog.
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImsMeetingDetail meeting = (ImsMeetingDetail) item;
                            deleteMeeting(meeting);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                    break;
                case 3:
                    // The reason screen gets the meeting id plus the audit time and audit opinion
                    // already held in the row.
                    ImsMeetingDetail meeting = (ImsMeetingDetail) item;
                    Intent intent1 = new Intent(getActivity(), MeetingReturnReasonActivity.class);
                    intent1.putExtra("meetingid", meeting.base_Id);
                    intent1.putExtra("verifytime", meeting.audit_Time);
                    intent1.putExtra("verifyopinion", meeting.audit_Opinion);
                    jumpActivity(intent1);
                    break;

            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's EventBus subscription when the fragment is destroyed.
        m_adapter.unregisterEventBus();
    }
}
