/*
 * Shows the user's meetings with audit status 1 as a paged pull-to-refresh list, fetched with
 * GetMyMeetingLists using status argument 1. The pull listener and the ImsMeetingEdit handler set
 * m_nStartRow, m_nRowCount and m_isRefresh before GetMeetingTicketList builds the request. The
 * fetch callback reads the same fields to clear or append m_data and to advance the offset.
 * setMore and the failure branch decide whether pull-to-load stays enabled, and tapping a row
 * opens a management or a detail screen depending on its audit_Status.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.adapter.MyMeetingApproveListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 已审核
 */
public class MyMeetingApproveListFragment extends BaseFragment {

    private MyApplication m_application;
    /**
     * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
     * is called, so it must not be replaced after initVariables.
     */
    private List<ImsMeetingDetail> m_data;
    private MyMeetingApproveListAdapter m_adapter;
    private PullRefreshListView m_listMyMeeting;
    /**
     * Offset for the next page; it equals the number of rows appended since the last refresh.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with each request; the edit handler widens it for a single request.
     */
    private int m_nRowCount = 8;
    /**
     * When true, the next response, success or failure, empties m_data first and resets this flag
     * to false.
     */
    private boolean m_isRefresh = true;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<ImsMeetingDetail>();
        m_adapter = new MyMeetingApproveListAdapter((BaseActivity) getActivity(), m_data);
    }

    //更新列表
    @Subscribe
    public void onEventMainThread(ImsMeetingEdit imsMeetingEdit) {
        // A meeting moved into this list, so the list reloads from row 0 with one extra row:
        // everything already shown plus the new item comes back in one request. For example, 16
        // loaded rows give start 0 and count 17. With nothing loaded, the count stays unchanged.
        if (imsMeetingEdit.getNewStatus() == 1) { //新的类型 等于已审核的类型
            m_isRefresh = true;
            m_nRowCount = m_nStartRow > 0 ? m_nStartRow + 1 : m_nRowCount;
            m_nStartRow = 0;

            loadData();
            // The count was read when the request was built, so restoring 8 here only affects
            // later page loads.
            m_nRowCount = 8;
        } else if (imsMeetingEdit.getOldStatus() == 1) { //旧的类型 等于已审核的类型
            m_isRefresh = true;
            // A meeting left this list, so the same number of rows as before is fetched again; for
            // example, 16 loaded rows give count 16.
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
                // Loading more appends rows, so the callback must not clear the list.
                m_isRefresh = false;
                loadData();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-2"));

                ImsMeetingDetail detail = m_data.get(position);
                // Statuses other than 0 and -1 open MeetingManageNewActivity with the whole detail
                // parcelled under "meeting". Statuses 0 and -1 fall through to
                // MeetingDetailActivity with the manage flag set.
                if (detail.audit_Status != 0 && detail.audit_Status != -1) { //不等于审核中 与 审核未通过
                    Intent intent = new Intent(getActivity(), MeetingManageNewActivity.class);
                    intent.putExtra("meetingid", detail.base_Id);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meeting", detail);
                    intent.putExtras(bundle);

                    jumpActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
                intent.putExtra("meetingid", detail.base_Id);
                intent.putExtra("manage", true);
                jumpActivity(intent);
            }
        });
    }

    //获取数据
    @Override
    protected void loadData() {
        GetMeetingTicketList();
    }

    /**
     * Only a packet with namespace XNS_IM and command FETCH_MY_MEETING_LIST is handled; every
     * other packet is ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket packet) {
        String xns = packet.GetXns();
        String cmd = packet.GetCmd();
        if (xns.equals("XNS_IM")) {

            if (cmd.equals("FETCH_MY_MEETING_LIST")) {
                OnFetchMyMeeting(packet);
                return;
            }
        }
    }

    private void OnFetchMyMeeting(CmdPacket packet) {
        String ret = packet.GetAttrib("ret");
        // A "ret" of "empty" adds nothing; any other value appends one blank ImsMeetingDetail and
        // redraws the list.
        if (ret.equals("empty")) {
            return;
        }
        ImsMeetingDetail detail = new ImsMeetingDetail();
        m_data.add(detail);
        m_adapter.notifyDataSetChanged();
    }

    //刷新数据
    private void setRefresh() {
        // Resetting the offset makes the callback replace the list starting from the first row.
        m_nStartRow = 0;
        m_isRefresh = true;
        GetMeetingTicketList();
    }

    //刷新完成
    private void onRefreshComplete() {
        // Ends both the refresh and the load-more indicators, whichever gesture started the
        // request.
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    //获取会议列表
    private void GetMeetingTicketList() {
        String szSession = MyApplication.m_szSessionId;
        // The trailing 1 selects the audited list, and the offset and count are taken from the
        // fields at this moment.
        Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(m_nStartRow, m_nRowCount, szSession, 1);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList datas) {
                // The list is cleared here rather than when the refresh starts, so the old rows
                // stay visible until the response arrives.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                }
                onRefreshComplete();
                setMore(datas);
                // The offset advances only by the rows actually received, so an empty page leaves
                // it unchanged.
                if (!StringUtils.isEmpty(datas)) {
                    m_data.addAll(datas);
                    m_nStartRow = m_nStartRow + datas.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // A failed refresh still empties the list, while a failed page load keeps what is
                // already shown.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
                onRefreshComplete();
                updateSuccessView();

                // When the failure message equals the empty-result code, load-more is turned off.
                // This covers the case where the previous page was exactly full.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listMyMeeting.setHasMoreData(false);
                    m_listMyMeeting.setPullLoadEnabled(false);
                }
            }
        });
    }

    //判断是否加载更多
    private void setMore(List values) {
        // A null result keeps has-more set but leaves the pull-load setting unchanged.
        if (values == null) {
            m_listMyMeeting.setHasMoreData(true);
        } else if (values.size() >= m_nRowCount) {
            m_listMyMeeting.setHasMoreData(true);
            m_listMyMeeting.setPullLoadEnabled(true);
        } else {
            m_listMyMeeting.setHasMoreData(false);
            m_listMyMeeting.setPullLoadEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's own EventBus registration is released here.
        m_adapter.unregisterEventBus();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }
}
