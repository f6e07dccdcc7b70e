/*
 * Shows a paged list of people for one meeting and lets the user check several and sign them in
 * together. Rows come from GetMyMeetingNoSinginMemberList in pages of m_nRowCount, filtered by the
 * typed name, and m_nStartRow tracks the offset of the next page. Pull-to-refresh and every search
 * edit reload from row 0, while pull-up appends the next page. The right title button sends one
 * sign-in request per checked row's code. Only the request issued last reports success and posts
 * message 100, and the handler then reloads the list. Tapping a row opens
 * MyMeetingSigninDeatilActivity with that row's ticket.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

public class MyMeetingSiginListActivity extends BaseActivity {

    /**
     * Pull-to-refresh list: its onRefresh calls refreshList and its onLoad calls
     * GetMeetingSinginList, which continues from m_nStartRow.
     */
    private PullRefreshListView m_listMyMeeting;
    private MyAdapter m_adapter;

    private EditText m_editSearch;
    /**
     * Backing list for the adapter, click handlers and selection scan. The checked state lives on
     * each item's isCheck field, so clearing the list also drops the selection.
     */
    private List<ImsMeetingTicket> m_data;
    /**
     * Offset of the next page to request. refreshList sets it to 0, and each successful page moves
     * it past the rows received, e.g. two full pages of 30 leave it at 60.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 30;
    /**
     * Name filter sent as the last query argument. An empty string stands for no filter.
     */
    private String m_szName = "";
    private String m_ulMeetingID;
    private String m_ulPlaceID;
    /**
     * Rebuilt from scratch on every press of the right button, so it holds only the current
     * selection.
     */
    private ArrayList<String> m_listSelectID;
    private MyApplication m_application;

    // Message 100 reloads the list after the last selected sign-in succeeded
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are passed to the superclass and otherwise ignored.
            if (msg.what == 100){
                refreshList();
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initVariables() {
        // Both IDs come from the launching Intent. getStringExtra yields null when the extra is
        // absent.
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<ImsMeetingTicket>();
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);

        m_editSearch = (EditText) getViewById(R.id.edit_search);

        // Base title. After each successful load, GetMeetingSinginList appends the first item's
        // count in parentheses.
        setTitle("\u7ba1\u7406\u5458\u4ee3\u7b7e\u5230");
        setShowRight1(true);
        // Shows the right title button; tapping it runs action_Right1.
        setTvRight1("\u73b0\u573a\u7b7e\u5230");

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

                // The clicked position indexes m_data directly. The ticket travels as a Parcelable
                // under "meetingticket".
                ImsMeetingTicket imsMeetingTicket = m_data.get(i);

                Intent intent = new Intent(MyMeetingSiginListActivity.this, MyMeetingSigninDeatilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("meetingticket", imsMeetingTicket);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });

        // Every completed edit re-queries the server from row 0, so each keystroke costs one
        // request.
        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims the text and removes every inner space too, so "a b" searches as "ab".
                String strName = editable.toString().trim().replace(" ", "");
                if (StringUtils.isEmpty(strName)) {
                    m_szName = "";
                } else {
                    m_szName = strName;
                }
                refreshList();
            }
        });
    }

    @Override
    public void action_Right1(View view) {
        // Gathers the code of every checked row in list order.
        m_listSelectID = new ArrayList<String>();
        for (int o = 0; o < m_data.size(); o++) {
            if (m_data.get(o).isCheck) {
                m_listSelectID.add(m_data.get(o).code);
            }
        }
        // With no codes, the else branch only shows a prompt toast and sends no request.
        if (!StringUtils.isEmpty(m_listSelectID)) {
            for (int i = 0; i < m_listSelectID.size(); i++) {
                // Passes true only for the last index. With three codes, indices 0 and 1 get false
                // and index 2 gets true, so a single success toast and reload follow.
                FetchSigninMeetingTicket(m_listSelectID.get(i), i == (m_listSelectID.size() - 1) ? true : false);
            }

        } else {
            toast("\u8bf7\u9009\u62e9\u7b7e\u5230\u4eba\u5458\uff01");
        }

    }

    /**
     * Signs in one member by code, sending the session ID, place ID and meeting ID. flag marks the
     * request whose success should toast and reload.
     */
    private void FetchSigninMeetingTicket(String m_psnid, final boolean flag) {
        String m_szSessionId = m_application.m_szSessionId;
        MeetingViewModel.GetSigninMeetingTicket(this, UtilHttpRequest.getIMeetingResources().
                GetSigninMeetingTicket(m_szSessionId, m_psnid, m_ulPlaceID, m_ulMeetingID), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object t) {
                ImsMeetingTicket imsMeetingTicket = (ImsMeetingTicket) t;
                // A body whose ret is "Error" counts as a failure even though the call succeeded.
                // It toasts and returns before any reload.
                if (!StringUtils.isEmpty(imsMeetingTicket.ret) && imsMeetingTicket.ret.equals("Error")) {
                    toast("\u7b7e\u5230\u5931\u8d25\uff0c\u4fe1\u606f\u6709\u8bef\uff01");
                    return;
                } else {
                    if (flag) {
                        toast("\u7b7e\u5230\u6210\u529f\uff01");

                        handler.sendEmptyMessage(100);
                    }
                }
            }

            @Override
            public void onFailure(String szError) {
                // Checks the error text for each marker in turn with case-sensitive contains. Text
                // matching none of them produces no toast.
                if (szError.contains("creator_error")) {
                    toast("\u65e0\u6cd5\u9a8c\u8bc1\u8be5\u6d3b\u52a8\u95e8\u7968\uff01");
                } else if (szError.contains("time_error")) {
                    toast("\u8be5\u6d3b\u52a8\u95e8\u7968\u5df2\u8fc7\u671f\uff01");
                } else if (szError.contains("Error")) {
                    toast("\u7b7e\u5230\u5931\u8d25\uff01");
                }
            }
        });
    }

    /**
     * Resets paging before fetching, so the success callback replaces m_data instead of appending.
     */
    private void refreshList() {
        m_nStartRow = 0;
        GetMeetingSinginList();
    }

    @Override
    protected void loadData() {
        GetMeetingSinginList();
    }

    /**
     * Clears the refreshing flag and ends both the pull-down and pull-up indicators.
     */
    private void RefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sigin_ticket;
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private ImsMeetingTicket m_itemInfo = null;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int i) {
            return m_data.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = mInflater.inflate(R.layout.list_meeting_sign_item, null);
            }

            ImageView imageCheck = ViewHolder.get(view, R.id.image_check);
            TextView textName = ViewHolder.get(view, R.id.text_name);
            TextView textTime = ViewHolder.get(view, R.id.text_time);


            final ImsMeetingTicket m_imsMeetingTicket = m_data.get(i);

            // A new listener is set on each bind and captures the item at this position, so a
            // recycled row toggles the item it now shows.
            imageCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeState(m_imsMeetingTicket);
                }
            });

            textName.setText(m_imsMeetingTicket.base_Name);
            // The second text view displays the ticket's mobile field.
            textTime.setText(m_imsMeetingTicket.mobile);

            // The selected state of the image draws the checkbox mark.
            imageCheck.setSelected(m_imsMeetingTicket.isCheck);
            return view;
        }

        /**
         * Flips the item's checked flag and redraws all rows so the image matches.
         */
        public void changeState(ImsMeetingTicket m_imsMeetingTicket) {

            m_imsMeetingTicket.isCheck = !m_imsMeetingTicket.isCheck;
            m_itemInfo = m_imsMeetingTicket;
            notifyDataSetChanged();
        }
    }

    /**
     * Only packets with namespace XNS_IM and command FETCH_MEETING_PEOPLE are acted on; all others
     * are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket packet) {

        String xns = packet.GetXns();
        String cmd = packet.GetCmd();
        if (xns.equals("XNS_IM") && cmd.equals("FETCH_MEETING_PEOPLE"))
            OnFetchMyMeeting(packet);
    }

    private void OnFetchMyMeeting(CmdPacket packet) {

        // A ret of "empty" adds nothing. Any other value appends a newly constructed ticket and
        // redraws.
        String m_szRet = packet.GetAttrib("ret");
        if (m_szRet.equals("empty"))
            return;

        ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket();
        m_data.add(imsMeetingTicket);
        m_adapter.notifyDataSetChanged();
    }

    private void GetMeetingSinginList() {

        // Snapshots the offset so the callback clears and advances relative to the page actually
        // requested, even if m_nStartRow changed meanwhile.
        final int nStartRow = m_nStartRow;
        retrofit2.Call<List<ImsMeetingTicket>> requestData = UtilHttpRequest.getIMeetingResources().GetMyMeetingNoSinginMemberList(m_ulMeetingID, nStartRow, m_nRowCount, "0", m_szName);

        MeetingViewModel.FechMeetingSigninList(this, requestData, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {

                // Only a first-page response replaces the list; later pages are appended.
                if (nStartRow == 0){
                    m_data.clear();
                }

                m_data.addAll(list);

                if (!StringUtils.isEmpty(m_data)) {
                    setTitle("\u7ba1\u7406\u5458\u4ee3\u7b7e\u5230(" + m_data.get(0).count + ")");

                } else {
                    setTitle("\u7ba1\u7406\u5458\u4ee3\u7b7e\u5230");
                }

                setMore(list);
                // Set from the snapshot rather than incremented: a 30-row page requested at offset
                // 30 leaves the offset at 60.
                m_nStartRow = nStartRow + list.size();
                m_listMyMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String szError) {
                updateSuccessView();
                RefreshComplete();
                // The empty-result code on the first page clears the list, so a search with no
                // matches shows no rows. On a later page the rows already shown are kept.
                if (szError != null && szError.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (nStartRow == 0) {
                        m_data.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    RefreshComplete();
                }
            }
        });
    }

    /**
     * A null list leaves pull-up loading untouched and marks more data. A full page of 30 or more
     * keeps pull-up loading on, while a shorter page, e.g. 12 rows, turns it off as the last page.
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
