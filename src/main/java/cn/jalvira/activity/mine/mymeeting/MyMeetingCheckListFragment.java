/*
 * Shows the user's meetings awaiting audit, selected with status argument 0, as a paged
 * pull-to-refresh list. ImsMeetingEdit events are only stored when they arrive; onResume reloads
 * the list if a meeting entered or left it, so edits made on other screens are applied when the
 * fragment resumes. The pull listener or onResume sets m_nStartRow, m_nRowCount and m_isRefresh
 * before GetMeetingTicketList builds the request, and the fetch callback reads them to clear or
 * append m_data. Row taps open the management or detail screen depending on audit_Status.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.adapter.MyMeetingCheckListAdapter;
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
 * 待审核
 */
public class MyMeetingCheckListFragment extends BaseFragment {

    private MyApplication m_application;

    /**
     * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
     * is called, so it must not be replaced after initVariables.
     */
    private List<ImsMeetingDetail> m_data;
    private MyMeetingCheckListAdapter m_adapter;
    private PullRefreshListView m_listMyMeeting;
    /**
     * Offset for the next page; it equals the number of rows appended since the last refresh.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with each request; onResume widens it for a single request.
     */
    private int m_nRowCount = 8;
    /**
     * When true, the next response, success or failure, empties m_data first and resets this flag
     * to false.
     */
    private boolean m_isRefresh = true;
    /**
     * Latest edit event not yet handled; a newer event replaces an older one, so onResume acts
     * only on the last.
     */
    private ImsMeetingEdit m_imsMeetingEdit;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<ImsMeetingDetail>();
        m_adapter = new MyMeetingCheckListAdapter((BaseActivity) getActivity(), m_data);
    }

    //更新列表
    @Subscribe
    public void onEventMainThread(ImsMeetingEdit imsMeetingEdit) {
        // 只保存事件，是否刷新数据在onResume中判断
        m_imsMeetingEdit = imsMeetingEdit;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The event is handled once and cleared afterwards, whether or not it concerned this list.
        if (m_imsMeetingEdit != null) {
            if (m_imsMeetingEdit.getNewStatus() == 0) {  // 新的类型 等于待审核的类型
                m_isRefresh = true;
                // One extra row makes room for the meeting that just entered the list; for
                // example, 24 loaded rows give start 0 and count 25.
                m_nRowCount = m_nStartRow > 0 ? m_nStartRow + 1 : m_nRowCount; //如果已显示过，就全部显示
                m_nStartRow = 0;

                loadData();
                // The count was already passed to the request when it was built, so restoring 8
                // only affects later page loads.
                m_nRowCount = 8;
            } else if (m_imsMeetingEdit.getOldStatus() == 0) { //旧的类型 等于待审核的类型
                m_isRefresh = true;
                // A meeting left the list, so the same number of rows is fetched again; for
                // example, 24 loaded rows give count 24.
                m_nRowCount = m_nStartRow > 0 ? m_nStartRow : m_nRowCount; //如果已显示过，就全部显示
                m_nStartRow = 0;

                loadData();
                m_nRowCount = 8;
            }
            m_imsMeetingEdit = null;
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
                // Statuses other than 0 and -1 open MeetingManageNewActivity with the detail
                // parcelled under "meeting". Statuses 0 and -1 fall through to
                // MeetingDetailActivity with the manage flag set.
                if (detail.audit_Status != 0 && detail.audit_Status != -1) {  //不为审核中 与 审核未通过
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
        // The trailing 0 selects the pending list, and the offset and count are read from the
        // fields at this moment.
        Call<List<ImsMeetingDetail>> call = UtilHttpRequest.getIMeetingResources().GetMyMeetingLists(m_nStartRow, m_nRowCount, szSession, 0);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList datas) {
                // The list is cleared only when the response arrives, so the old rows stay visible
                // while the request is running.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                }
                onRefreshComplete();
                setMore(datas);
                // The offset advances only by the rows received; for example, 8 loaded rows plus a
                // page of 5 give 13 and turn load-more off.
                if (!StringUtils.isEmpty(datas)) {
                    m_data.addAll(datas);
                    m_nStartRow = m_nStartRow + datas.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // A failed refresh empties the list, while a failed page load keeps the rows
                // already shown.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
                onRefreshComplete();
                updateSuccessView();

                // When the failure message equals the empty-result code, load-more is turned off,
                // for example after a final page that was exactly full.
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
        // The adapter is null until initVariables runs, hence the check before unregistering it.
        if (m_adapter != null) {
            m_adapter.unregisterEventBus();
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }
}
