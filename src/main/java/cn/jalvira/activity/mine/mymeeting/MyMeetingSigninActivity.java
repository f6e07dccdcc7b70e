/*
 * Shows a meeting's registration list in pages of 16, numbering each row and showing its name and
 * formatted creation time. GetMeetingSinginList requests from m_nStartRow and appends each page.
 * On the first page it replaces the list, and it then advances the offset by the rows received.
 * Pull-to-refresh resets the offset to 0, and pull-up continues from it. Tapping a row opens
 * MyMeetingSigninDeatilActivity with that row's ticket. The rl_signlist layout is shown only while
 * the list has rows.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

public class MyMeetingSigninActivity extends BaseActivity {

    private PullRefreshListView m_listMyMeeting;
    private MyAdapter m_adapter;
    private List<ImsMeetingTicket> m_data;
    private int m_nStartRow = 0;
    /**
     * Page size; setMore treats a page of this many rows as a sign that more may follow.
     */
    private int m_nRowCount = 16;
    private String m_ulMeetingID;
    private MyApplication m_application;
    /**
     * Shared by the row click and getView, both of which overwrite it. It holds whichever ticket
     * was last bound or clicked.
     */
    private ImsMeetingTicket m_imsMeetingTicket;
    /**
     * Shown only while at least one row is loaded, hidden when the list is empty.
     */
    private RelativeLayout m_layoutSign;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initVariables() {
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<ImsMeetingTicket>();
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        m_layoutSign = getViewById(R.id.rl_signlist);
        setTitle("\u62a5\u540d\u5217\u8868");
        // onRefresh restarts from row 0 via refreshList; onLoad fetches the next page from the
        // current offset.
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                GetMeetingSinginList();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);

        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The clicked position indexes m_data directly. The ticket is passed as a
                // Parcelable under "meetingticket".
                m_imsMeetingTicket = m_data.get(i);

                Intent intent = new Intent(MyMeetingSigninActivity.this, MyMeetingSigninDeatilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("meetingticket", m_imsMeetingTicket);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });
    }

    private void refreshList() {
        m_nStartRow = 0;
        GetMeetingSinginList();
    }

    @Override
    protected void loadData() {
        GetMeetingSinginList();
    }

    private void RefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The holder caches the three view lookups in the row's tag, so recycled rows skip
            // findViewById.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.list_meeting_member_item, null);

                holder.m_textName = (TextView) view.findViewById(R.id.text_name);
                holder.m_textTime = (TextView) view.findViewById(R.id.text_time);
                holder.m_textTicketid = (TextView) view.findViewById(R.id.text_ticketid);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            m_imsMeetingTicket = m_data.get(i);

            // Left-to-right evaluation adds first and then converts, so position 0 shows "1".
            holder.m_textTicketid.setText(i + 1 + "");
            holder.m_textName.setText(m_imsMeetingTicket.base_Name);
            // The creation time is shown through CMTool.getMeetingTime.
            holder.m_textTime.setText(CMTool.getMeetingTime(m_imsMeetingTicket.base_CreateTime));

            return view;
        }

        private final class ViewHolder {
            public TextView m_textTicketid;
            public TextView m_textName;
            public TextView m_textTime;

        }
    }

    public void OnC2SReceivedPacket(CmdPacket packet) {

        String xns = packet.GetXns();
        String cmd = packet.GetCmd();
        // Only namespace XNS_IM with command FETCH_MEETING_PEOPLE is handled; other packets are
        // ignored.
        if (xns.equals("XNS_IM") && cmd.equals("FETCH_MEETING_PEOPLE"))
            OnFetchMyMeeting(packet);
    }

    private void OnFetchMyMeeting(CmdPacket packet) {
        // A ret of "empty" adds nothing. Otherwise a newly constructed ticket is appended and the
        // list redrawn.
        String m_szRet = packet.GetAttrib("ret");
        if (m_szRet.equals("empty"))
            return;
        ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket();
        m_data.add(imsMeetingTicket);

        m_adapter.notifyDataSetChanged();
    }

    private void GetMeetingSinginList() {

        // The session ID is read from the application object at request time, along with the
        // current offset and page size.
        String m_szSessionId = m_application.m_szSessionId;
        MeetingViewModel.FechMeetingSigninList(this, UtilHttpRequest.getIMeetingResources().
                FechMeetingSiginList(m_nStartRow, m_nRowCount, m_ulMeetingID, m_szSessionId), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Reads m_nStartRow when the response arrives, not when the request was built. A
                // first-page response replaces the list.
                if (m_nStartRow == 0) {
                    m_data.clear();
                }

                m_data.addAll(list);

                if (!StringUtils.isEmpty(m_data)) {
                    setTitle("\u62a5\u540d\u5217\u8868(" + m_data.get(0).count + ")");
                    m_layoutSign.setVisibility(View.VISIBLE);
                } else {
                    setTitle("\u62a5\u540d\u5217\u8868");
                    m_layoutSign.setVisibility(View.GONE);
                }

                setMore(list);
                // Advances by the rows received: two full pages take the offset from 0 to 16 to
                // 32.
                m_nStartRow += list.size();
                m_listMyMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String szError) {
                updateSuccessView();
                RefreshComplete();
                // The empty-result code while at offset 0 clears the list. At a later offset the
                // rows already shown stay.
                if (szError != null && szError.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nStartRow == 0) {
                        m_data.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    RefreshComplete();
                }
            }
        });
    }

    /**
     * A null list leaves pull-up untouched and marks more data. A page of 16 keeps pull-up loading
     * on, while a shorter one, e.g. 7 rows, turns it off as the last page.
     */
    private void setMore(List itemList) {
        if (itemList == null) {
            m_listMyMeeting.setHasMoreData(true);
            return;
        }
        if (itemList.size() >= m_nRowCount) {
            m_listMyMeeting.setHasMoreData(true);
            m_listMyMeeting.setPullLoadEnabled(true);
        } else {
            m_listMyMeeting.setHasMoreData(false);
            m_listMyMeeting.setPullLoadEnabled(false);
        }
    }

}
