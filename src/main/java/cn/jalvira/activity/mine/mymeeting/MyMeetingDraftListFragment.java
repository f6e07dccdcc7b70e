/*
 * Shows the meetings fetched with status -1 for the current session as a paged, pull-to-refresh
 * list, and lets the user edit, delete or open each entry. GetMeetingTicketList is the one fetch
 * path: pull-down, pull-up, loadData and onResume each set m_nStartRow, m_nRowCount and
 * m_isRefresh first, and its callback uses m_isRefresh to choose between replacing and appending
 * m_data. m_nStartRow doubles as the count of rows already loaded, so appends advance it and
 * deletes step it back to keep the next page offset right. Edit events from the EventBus are only
 * stored, and are applied the next time the fragment resumes.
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
import cn.jalvira.adapter.MyMeetingDrafListAdapter;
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

public class MyMeetingDraftListFragment extends BaseFragment {

    private MyApplication m_application;

    private PullRefreshListView m_listMyMeeting;
    private MyMeetingDrafListAdapter m_adapter;
    private List<ImsMeetingDetail> m_data;
    /**
     * Last edit event received; it is kept until onResume so the reload happens when the list is
     * visible again, then cleared.
     */
    private ImsMeetingEdit m_imsMeetingEdit;

    /** 分页加载数据的起始行 */
    private int m_nStartRow = 0;
    /** 分页加载数据每次加载条目的最大个数 */
    private int m_nRowCount = 8;
    /** 是否刷新 */
    private boolean m_isRefresh = true;

    /**
     * m_data is the same list object the adapter displays, so later code changes it in place and
     * only calls notifyDataSetChanged; replacing the reference would leave the adapter showing the
     * old list.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<>();
        m_adapter = new MyMeetingDrafListAdapter((BaseActivity) getActivity(),m_data, listener);
    }
    /**
     * Only records the event; handling waits for onResume, and a second event before then
     * overwrites the first.
     */
    @Subscribe
    public void onEventMainThread(ImsMeetingEdit imsMeetingEdit){
        m_imsMeetingEdit = imsMeetingEdit;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (m_imsMeetingEdit != null) {
            if (m_imsMeetingEdit.getNewStatus() == -1L) {
                m_isRefresh = true;
                // A meeting entered the -1 status this list requests, so reload from row 0 with
                // one more row than was loaded, keeping the same depth plus the new entry; e.g. 16
                // rows loaded gives a request for 17. With nothing loaded yet the usual 8 is kept.
                m_nRowCount = m_nStartRow > 0 ? m_nStartRow + 1 : m_nRowCount;
                m_nStartRow = 0;
                loadData();
                // The request arguments are read when loadData builds the call, so the page size
                // can go back to 8 at once for later pull-up loads.
                m_nRowCount = 8;
            } else if (m_imsMeetingEdit.getOldStatus() == -1L) {
                m_isRefresh = true;
                // A meeting left the -1 status, so reload exactly the rows already loaded; e.g. 16
                // loaded gives a request for 16, which now holds one entry fewer.
                m_nRowCount = m_nStartRow > 0 ? m_nStartRow : m_nRowCount;
                m_nStartRow = 0;
                loadData();
                m_nRowCount = 8;
            }
            // Cleared so a later resume without a new event does not reload again.
            m_imsMeetingEdit = null;
        }
    }
    /**
     * Callbacks from the adapter's row buttons: id 1 opens the draft for editing, id 2 asks for
     * confirmation before deleting; other ids are ignored.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int id, Object o, int position) {
            switch (id){
                case 1:
                    ImsMeetingDetail meetingNew = (ImsMeetingDetail) o;

                    Intent intent = new Intent(getActivity(), MyMeetingPostMeetingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", meetingNew);
                    intent.putExtra("isDraf", true);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除会议");
                    builder.setMessage("删除该会议？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            ImsMeetingDetail meeting = (ImsMeetingDetail) o;
                            // Deletion only starts from the confirm button; cancel just closes the
                            // dialog.
                            deleteMeeting(meeting);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                    break;
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) getViewById(R.id.list_meeting_ticket);
        // Pull-down restarts from row 0 and replaces the list; pull-up keeps m_nStartRow and
        // appends the next page.
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                loadData();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-2"));
                ImsMeetingDetail meetingNew = m_data.get(i);
                // Audit status 0 or -1 opens the detail screen in manage mode with only the id;
                // any other status opens the management screen, which also gets the whole meeting
                // as a parcel.
                if(meetingNew.audit_Status == 0||meetingNew.audit_Status == -1){
                    Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
                    intent.putExtra("meetingid", meetingNew.base_Id);
                    intent.putExtra("manage",true);
                    jumpActivity(intent);
                }else{
                    //管理会议
                    Intent intent = new Intent(getActivity(), MeetingManageNewActivity.class);
                    intent.putExtra("meetingid", meetingNew.base_Id);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meeting", meetingNew);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        GetMeetingTicketList();
    }

    /**
     * Only the XNS_IM / FETCH_MY_MEETING_LIST pair is acted on; every other packet is dropped.
     */
    public void OnC2SReceivedPacket(CmdPacket packet) {
        String xns = packet.GetXns();
        String cmd = packet.GetCmd();

        if (xns.equals("XNS_IM") && cmd.equals("FETCH_MY_MEETING_LIST")) {
            OnFetchMyMeeting(packet);
        }
    }

    /**
     * FETCH_MY_MEETING_LIST
     */
    private void OnFetchMyMeeting(CmdPacket packet) {
        String result = packet.GetAttrib("ret");
        if(result.equals("empty")){
            return;
        }
        ImsMeetingDetail details = new ImsMeetingDetail();
        m_data.add(details);
        m_adapter.notifyDataSetChanged();
    }

    /**
     * 下拉刷新
     */
    private void setRefresh() {
        // 下拉刷新
        m_nStartRow = 0;
        // Setting m_isRefresh makes the fetch callback clear m_data before adding the first page.
        m_isRefresh = true;
        GetMeetingTicketList();
    }

    /**
     * Ends both the pull-down and pull-up indicators, since the callback does not track which
     * gesture started the fetch.
     */
    private void onRefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    /** 获取会议列表 */
    private void GetMeetingTicketList() {
        String sessionid = m_application.m_szSessionId;

        // Requests m_nRowCount rows starting at m_nStartRow with -1 as the status filter; the
        // values are captured here, so later changes to the fields do not affect this request.
        Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(m_nStartRow,m_nRowCount,sessionid,-1);
        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // m_isRefresh is consumed once: the first response after a refresh clears the old
                // rows, and resetting it makes a following pull-up append instead.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                }
                onRefreshComplete();
                // Paging state is decided from the size of this page before it is appended.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_data.addAll(list);
                    // Advancing by the received count makes the next pull-up continue where this
                    // page ended; e.g. 0 plus a page of 8 gives a next request from row 8.
                    m_nStartRow += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String tips) {
                // A failed refresh still clears the old rows, leaving an empty list.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
                onRefreshComplete();
                updateSuccessView();
                // A tips value equal to Cmd.HttpResultEmpty means no rows, so loading more is
                // turned off; other failures leave pull-up as it was.
                if (tips != null && tips.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listMyMeeting.setHasMoreData(false);
                    m_listMyMeeting.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * 根据接口返回值设置更多按钮
     */
    private void setMore(List list) {
        // A null page keeps the more-data flag on but leaves pull-up enablement unchanged.
        if (list == null) {
            m_listMyMeeting.setHasMoreData(true);
            return;
        }
        // A full page suggests more rows exist; e.g. with 8 per page, 8 rows keeps pull-up on and
        // 5 rows turns it off.
        if (list.size() >= m_nRowCount) {
            m_listMyMeeting.setHasMoreData(true);
            m_listMyMeeting.setPullLoadEnabled(true);
        } else {
            m_listMyMeeting.setHasMoreData(false);
            m_listMyMeeting.setPullLoadEnabled(false);
        }
    }


    /** 删除会议 */
    private void deleteMeeting(final ImsMeetingDetail imsMeeting) {
        String sessionid = m_application.m_szSessionId;
        String meetingid = imsMeeting.base_Id;

        Call<Object> call = UtilHttpRequest.getIMeetingResources().deleteMeeting(meetingid,sessionid);
        UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String result = map.get("ret");
                // Only ok removes the row locally; the other results just report the outcome and
                // leave m_data unchanged.
                if (result != null && result.equals("ok")) {
                    // 更新状态
                    if (m_data.remove(imsMeeting)) {
                        // The server list is now one row shorter, so the next page offset moves
                        // back one; e.g. 16 loaded and one deleted continues from 15. Nothing
                        // changes if the object was not in m_data.
                        m_nStartRow--;
                    }
                    toast("会议删除成功！");
                } else if ("already".equals(result)) {
                    toast("会议已删除！");
                } else if ("Null".equals(result)) {
                    toast("会议不存在！");
                } else if ("unable".equals(result)) {
                    toast("该会议不能删除！");
                } else {
                    toast("删除会议失败！");
                }
                m_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(String tips) {
                toast("删除会议失败！");
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds its own EventBus registration, which is released together with the
        // fragment.
        m_adapter.unregisterEventBus();
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    };
}
