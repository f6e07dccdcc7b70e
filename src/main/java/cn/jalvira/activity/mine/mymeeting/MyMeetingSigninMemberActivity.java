/*
 * Shows a paged list of meeting attendees, either those not yet signed in or those who signed in,
 * loaded from the server through MeetingViewModel. Intent extras pick the mode, the meeting and
 * the number of days, and initVariables must run before initViews because initViews reads m_signin
 * and m_days and attaches m_adapter. Refresh resets the row offset and reloads, while pull-to-load
 * asks for the next page from the current offset. The success callback merges rows into
 * m_dataNoSign, which both the adapter and the item click read, then posts a message so the
 * handler can put the row count in the title. In the signed-in mode with several days, a
 * right-hand action opens a popup whose choice is stored in m_nDay and triggers a reload.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.BaseStringPopUpWindowAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ImsMeetingSignIn;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

public class MyMeetingSigninMemberActivity extends BaseActivity {

    private PullRefreshListView m_listMyMeeting;
    private MyAdapter m_adapter;
    private MyApplication m_application;
    /**
     * Collects models decoded from incoming command packets by OnFetchMyMeeting; the list itself
     * reads m_dataNoSign.
     */
    private List<ImsMeetingSignIn> m_data;
    /**
     * Offset of the next page to request: set to 0 by refreshList and advanced by the size of each
     * page received.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with each request, and the threshold setMore uses to decide whether more rows
     * may follow.
     */
    private int m_nRowCount = 16;

    private String m_ulMeetingID;

    private String m_ulPlaceID;

    /**
     * Rows shown by the adapter in both modes, despite the name.
     */
    private List<ImsMeetingTicket> m_dataNoSign;

    private TextView m_textTimeName;

    /**
     * Set from the "noSignin" extra; true shows unsigned attendees with their audit time, false
     * shows signed attendees with their sign-in time.
     */
    private boolean m_signin;

    /**
     * Number of meeting days, 1 when the extra is absent; the day filter is offered only when this
     * exceeds 1.
     */
    private int m_days;

    /**
     * Zero-based day picked in the filter popup, -1 until one is chosen; sent with the signed-in
     * request and passed to the popup adapter.
     */
    private int m_nDay = -1;

    /**
     * Container shown only while the list has rows.
     */
    private RelativeLayout m_layoutSign;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                if (m_signin) {
                    setTitle("未签到列表(" + m_dataNoSign.get(0).count + ")");
                } else {
                    setTitle("签到列表(" + m_dataNoSign.get(0).count + ")");
                }
            } else if (msg.what == 102) {
                if (m_signin) {
                    setTitle("未签到列表");
                } else {
                    setTitle("签到列表");
                }
            }
        }
    };

    /**
     * Caches the three text views of a recycled row, so findViewById runs only when a row is first
     * inflated.
     */
    private final class ViewHolder {
        public TextView m_textName;
        public TextView m_textTime;
        public TextView m_textTicketid;
    }


    /**
     * Adapter over m_dataNoSign. getItem returns null and getItemId returns 0, so the click
     * handler indexes the list directly.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_dataNoSign.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_meeting_member_item, null);
                holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textTicketid = (TextView) convertView.findViewById(R.id.text_ticketid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImsMeetingTicket mModel = m_dataNoSign.get(position);
            // Shows a one-based row number: position 0 displays "1".
            holder.m_textTicketid.setText((position + 1) + "");
            holder.m_textName.setText(mModel.base_Name);
            // Picks the time that matches the column header set in initViews: audit time for
            // unsigned rows, sign-in time otherwise.
            if (m_signin) {
                holder.m_textTime.setText(CMTool.getMeetingTime(mModel.audit_Time));
            } else {
                holder.m_textTime.setText(CMTool.getMeetingTime(mModel.signinTime));
            }
            return convertView;
        }
    }

    private void refreshList() {
        // Resetting the offset makes the success callback clear the old rows instead of appending
        // to them.
        m_nStartRow = 0;
        GetMeetingSinginMemberList();
    }

    private void getVariableFromOtherView() {

        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");
        m_signin = getIntent().getBooleanExtra("noSignin", false);
        // Defaults to 1, which hides the day filter.
        m_days = getIntent().getIntExtra("days", 1);
    }

    @Override
    protected void initVariables() {
        getVariableFromOtherView();
        m_data = new ArrayList<ImsMeetingSignIn>();
        m_dataNoSign = new ArrayList<ImsMeetingTicket>();
        m_application = ((MyApplication) this.getApplication());
        m_adapter = new MyAdapter(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        m_textTimeName = getViewById(R.id.text_timename);
        m_layoutSign = getViewById(R.id.rl_signlist);
        if (m_signin) {
            setTitle("未签到列表");
            m_textTimeName.setText("审核时间");
        } else {
            setTitle("签到列表");
            m_textTimeName.setText("签到时间");
            // The filter button appears only in the signed-in mode, because only that request
            // carries a day.
            if (m_days > 1) {
                setShowRight1(true);
                setTvRight1("筛选");
            }
        }

        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                // Loads the next page from the current offset without resetting it, so the new
                // rows are appended.
                GetMeetingSinginMemberList();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes m_dataNoSign by the click position and passes that ticket to the detail
                // screen as a parcelable extra.
                ImsMeetingTicket itemData = m_dataNoSign.get(position);
                Intent intent = new Intent(MyMeetingSigninMemberActivity.this, MyMeetingSigninDeatilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("meetingticket", itemData);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    public void action_Right1(View v) {
        // Builds one label per day, "第1天" to "第N天"; picking entry i stores i in m_nDay, so the
        // first day is 0, and reloads from the first row.
        List<BasePopUpWindowModel> dayList = new ArrayList<BasePopUpWindowModel>();
        for (int i = 0; i < m_days; i++) {
            BasePopUpWindowModel model = new BasePopUpWindowModel();
            model.m_szName = "第" + (i + 1) + "天";
            dayList.add(model);
        }
        ShowPopupWindowWithoutICON(v, dayList, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_nDay = position;
                refreshList();
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    public void OnC2SReceivedPacket(CmdPacket oPkt) {
        String szXns = oPkt.GetXns();
        String szCmd = oPkt.GetCmd();
        // Only the XNS_IM namespace is handled, and both commands go to the same handler.
        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_MEETING_SIGNIN")) {
                OnFetchMyMeeting(oPkt);
            } else if (szCmd.equals("FETCH_MEETING_MEMBER_LIST")) {
                OnFetchMyMeeting(oPkt);
            }
        }
    }

    private void OnFetchMyMeeting(CmdPacket oPkt) {
        // A "ret" of "empty" ends without adding anything; otherwise the packet is decoded into a
        // new model and appended to m_data.
        String szRet = oPkt.GetAttrib("ret");
        if (szRet.equals("empty"))
            return;
        else {
            ImsMeetingSignIn model = new ImsMeetingSignIn();
            m_application.m_IMCImpl.PopCmdPacketToImsMeetingSignin(oPkt, model);
            m_data.add(model);
        }
    }

    private void GetMeetingSinginMemberList() {
        String m_szUserId = MyApplication.m_szSessionId;
        // Picks the endpoint by mode. The unsigned request takes the meeting id, offset, page
        // size, "0" and "", while the signed request adds the place id, the session id and the
        // selected day.
        MeetingViewModel.GetMyMeetingNoSinginMemberList(this, (m_signin) ? UtilHttpRequest.getIMeetingResources().GetMyMeetingNoSinginMemberList(m_ulMeetingID, m_nStartRow, m_nRowCount, "0", "")
                : UtilHttpRequest.getIMeetingResources().GetMyMeetingSinginMemberList(m_nStartRow, m_nRowCount, m_ulMeetingID, m_ulPlaceID, m_szUserId, m_nDay), new ResultArrayCallBack<ImsMeetingTicket>() {
            @Override
            public void onSuccess(List<ImsMeetingTicket> data) {
                // Clears only for the first page, so a refresh replaces the rows and a load
                // appends to them.
                if (m_nStartRow == 0) {
                    m_dataNoSign.clear();
                }
                m_dataNoSign.addAll(data);

                if (!StringUtils.isEmpty(m_dataNoSign)) {
                    m_layoutSign.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(101);
                } else {
                    m_layoutSign.setVisibility(View.GONE);
                    handler.sendEmptyMessage(102);
                }
                setMore(data);
                // Advances the offset by the rows received: two full pages of 16 move it from 0 to
                // 32.
                if (!StringUtils.isEmpty(data)) {
                    m_nStartRow += data.size();
                }
                m_listMyMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String strData) {
                // On failure the rows and the offset stay as they were; only the pull indicator is
                // stopped.
                m_listMyMeeting.onComplete();
                updateSuccessView();
            }
        });
    }

    private void setMore(List data) {
        // A null page keeps "has more" on and leaves pull-load as it was. A full page (16 or more
        // rows) keeps loading enabled, and a shorter page ends it.
        if (data == null) {
            m_listMyMeeting.setHasMoreData(true);
        } else {
            if (data.size() >= m_nRowCount) {
                m_listMyMeeting.setHasMoreData(true);
                m_listMyMeeting.setPullLoadEnabled(true);
            } else {
                m_listMyMeeting.setHasMoreData(false);
                m_listMyMeeting.setPullLoadEnabled(false);
            }
        }
    }

    private PopupWindow m_popupWindow;

    /**
     * 弹出按天筛选的窗口
     *
     * @param v
     */
    public void ShowPopupWindowWithoutICON(View v, List<BasePopUpWindowModel> m_data, final AdapterView.OnItemClickListener mItemClickListener) {
        // The layout is measured before display so that its child views have sizes.
        LinearLayout baseView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_popupwindow_more, null);
        ImageView image_arrow = (ImageView) baseView.findViewById(R.id.image_arrow);
        ListView list_popup = (ListView) baseView.findViewById(R.id.list_popup);
        baseView.measure(0, 0);
        // Right margin that puts the arrow under the centre of the anchor: with a screen 1080
        // wide, an anchor right edge of 1040 and an anchor width of 80, it is 1080 − 1040 + 40 =
        // 80.
        int x_offest = CMTool.getWindowsWidth(this) - v.getRight() + v.getWidth() / 2;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image_arrow.getLayoutParams();
        layoutParams.rightMargin = x_offest;
        image_arrow.setLayoutParams(layoutParams);

        list_popup.setAdapter(new BaseStringPopUpWindowAdapter(this, m_data, R.layout.list_item_map_popupwindow, m_nDay));
        // Created at half the screen width, then resized to fill the screen so the
        // semi-transparent background covers everything behind the list.
        m_popupWindow = new PopupWindow(baseView, CMTool.getWindowsWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives touches and key events while it is shown.
        m_popupWindow.setFocusable(true);
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
//        默认视图
        m_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
//        窗口居中
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int x = wm.getDefaultDisplay().getWidth() / 2 - m_popupWindow.getWidth() / 2;
        int y = m_layoutTitle.getHeight() + m_popupWindow.getHeight() / 2;
        // 适配7.0 添加位置偏移
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT == 25) {
                m_popupWindow.setHeight(((WindowManager) m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - location[1] - v.getHeight());
            }
            m_popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, location[1] + v.getHeight() + y);
        } else {
            m_popupWindow.showAsDropDown(v, x, 0);
        }
        // Tapping the backdrop outside the list closes the popup.
        baseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });

        list_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before forwarding the choice, so the popup is already closed when the
                // caller reloads the list.
                m_popupWindow.dismiss();
                mItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }


    @Override
    public int getMainLayout() {
        // Layout that must contain list_meeting_ticket, text_timename and rl_signlist, which
        // initViews looks up.
        return R.layout.activity_meeting_ticket;
    }

}
