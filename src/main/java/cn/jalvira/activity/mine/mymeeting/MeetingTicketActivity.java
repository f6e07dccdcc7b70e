/*
 * Shows a user's meeting tickets in a pull-to-refresh list and starts sign-in for one of them.
 * Intent extras set the mode: joined meetings (one row per meeting, tapping opens the meeting),
 * ticket list (tapping opens ticket detail) or sign-in (tapping checks the ticket's state before
 * signing in). m_dataTicket is the one list shared by both adapters, the click handler and
 * loadData. Without a QR code, the adapters rebuild it from the application's ticket cache each
 * time getCount runs. With a QR code, loadData replaces it from the server. Sign-in goes through
 * the QR-code request or the camera scanner, and its results are posted on EventBus, whose events
 * here trigger a refresh.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MeetingViewModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 门票二维码列表
 *
 */

public class MeetingTicketActivity extends BaseActivity {
    private MyApplication m_application;

    /**
     * Chooses between MyAdapter and MyAdapters, the list title and where a tapped row leads.
     */
    private boolean m_bIsMeeting;
    private PullRefreshListView m_listMeetingTicket;
    private List<ImsMeeting> m_data;

    private MyAdapter m_adapter;

    private long m_ulMeetingId;
    /**
     * When set, MyAdapters keeps only cached tickets whose meeting base_Id equals this value.
     */
    private String m_MeetingBaseId;
    /**
     * Created in initViews, not initVariables, so no adapter method or loadData callback may run
     * before initViews.
     */
    private List<ImsMeetingTicket> m_dataTicket;
    private MyAdapters m_adapters;

    /**
     * True makes loadData fetch from the server even when the cache already has tickets. A
     * load-more pull sets it false, so that pull only fetches while the cache is empty.
     */
    private boolean m_bIsRefresh = true;
    private boolean m_bIsSigin = false;

    /**
     * When non-empty, loadData asks the server for tickets by this code, the adapters stop
     * rebuilding from the cache, and onSignin signs in directly instead of opening the scanner.
     */
    private String m_szQrCodeNo; // 二维码获取TicketId

    @Override
    protected void initVariables() {
        // A missing boolean extra counts as false and a missing meeting id as -1. The string
        // extras stay null when absent, which StringUtils.isEmpty checks later.
        m_bIsMeeting = getIntent().getBooleanExtra("meeting", false);
        m_bIsSigin = getIntent().getBooleanExtra("sigin", false);
        m_ulMeetingId = getIntent().getLongExtra("meetingid", -1);
        m_MeetingBaseId = getIntent().getStringExtra("meetingbaseid");
        m_szQrCodeNo = getIntent().getStringExtra("qrCodeNo");

        m_application = (MyApplication) this.getApplication();
        m_adapter = new MyAdapter(this);
        m_adapters = new MyAdapters(this);
    }

    /**
     * Receives the ticket posted after a successful QR sign-in (and any other posted ticket) and
     * reloads the list from the server.
     */
    @Subscribe
    public void onEventMainThread(ImsMeetingTicket m) {
        setRefresh();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMeetingTicket = (PullRefreshListView) this.findViewById(R.id.list_meeting_ticket);
        // Both branches start with an empty ticket list, and the adapter's first getCount fills
        // it.
        if (m_bIsMeeting) {
            m_textTitle.setText("我参与的会议");

            m_dataTicket = new ArrayList<ImsMeetingTicket>();
        } else {
            m_textTitle.setText("会议门票");

            m_dataTicket = new ArrayList<ImsMeetingTicket>();

            // Only the ticket-list mode changes the container background.
            this.getViewById(R.id.layout_ticket).
                    setBackgroundColor(getResources().getColor(R.color.background_color));
        }

        // Sign-in titles replace the title set just above. The title depends on whether a QR code
        // came with the intent.
        if (m_bIsSigin) {
            if (!StringUtils.isEmpty(m_szQrCodeNo)) {
                m_textTitle.setText("签到");
            } else {
                m_textTitle.setText("扫码签到");
            }
        }

        // The adapters were created in initVariables, which must therefore run before this method.
        if (m_bIsMeeting) {
            m_listMeetingTicket.setAdapter(m_adapter);
        } else {
            m_listMeetingTicket.setAdapter(m_adapters);
        }

        m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (m_bIsSigin) {
                    final ImsMeetingTicket ticket = m_dataTicket.get(position);

                    // Checks run in order and the first match wins. A signed-in ticket past its
                    // end check shows "completed", and any other ticket past it shows "expired".
                    // Only tickets that pass both checks go on to the sign-in and audit checks
                    // below.
                    if (ticket.isSignin == 1L && CMTool.getCompareToTime(
                            CMTool.getFormatedTimes(ticket.meeting.endTime) / 1000)) {
                        toast("门票已完成！");
                    } else if (CMTool.getCompareToTime(
                            CMTool.getFormatedTimes(ticket.meeting.endTime) / 1000)) {
                        toast("门票已过期！");
                    } else {
                        // Example: isSignin 0 and audit_Status 1 goes to onSignin, audit_Status 2
                        // shows "rejected", and audit_Status 0 shows "wait for review". A ticket
                        // already signed in can still start sign-in again.
                        if (ticket.isSignin == 1L) {
                            onSignin(ticket);
                        } else if (ticket.audit_Status == 1L) {
                            onSignin(ticket);
                        } else if (ticket.audit_Status == 2L) {
                            toast("门票已拒绝！");
                        } else {
                            toast("请等待审核！");
                        }
                    }
                } else {
                    if (m_bIsMeeting) {
                        final ImsMeetingTicket ticket = m_dataTicket.get(position);

                        Intent intent = new Intent(MeetingTicketActivity.this, MeetingDetailActivity.class);
                        // The meeting detail screen gets the meeting's base_Id under the key
                        // "meetingid".
                        intent.putExtra("meetingid", ticket.meeting.base_Id);
                        jumpActivity(intent);
                    } else {
                        final ImsMeetingTicket ticket = m_dataTicket.get(position);

                        Intent intent = new Intent(MeetingTicketActivity.this, MeetingTicketDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole ticket travels as a Parcelable, so the detail screen works on
                        // its own copy, not on this list's object.
                        bundle.putParcelable("meetingticket", ticket);
                        intent.putExtras(bundle);

                        jumpActivity(intent);
                    }
                }
            }
        });

        // A pull-down refresh and a load-more both end in loadData, and differ only in the
        // m_bIsRefresh flag they leave behind.
        m_listMeetingTicket.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;

                loadData();
            }
        });
    }

    /**
     * 取二维码签到
     */
    private void FetchSigninByQrCode(String qrCodeNo, String placeId, String ticketId) {
        // The session id is read at call time, so a session renewed after this screen opened is
        // used.
        String szSessionId = m_application.m_szSessionId;

        MeetingViewModel.GetSigninMeetingTicket(this, UtilHttpRequest.getIMeetingResources()
                .OnSigninByQrCode(szSessionId, qrCodeNo, placeId,
                        ticketId), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                ImsMeetingTicket ticket = (ImsMeetingTicket) object;

                // A successful response can still carry ret "Error". Each error text maps to its
                // own message, and unknown texts fall back to a network-error message.
                if (!StringUtils.isEmpty(ticket.ret) && ticket.ret.equals("Error")) {
                    if (ticket.error.equals("Code Null Error")) {
                        toast("二维码异常,请重试");
                    } else if (ticket.error.equals("TicketId Null Error") || ticket.error.equals("Ticket Error")) {
                        toast("门票异常,请重试");
                    } else if (ticket.error.equals("Code Error")) {
                        toast("二维码无效,请重试");
                    } else {
                        toast("网络异常,请稍后重试");
                    }
                } else {
                    // The signed ticket is posted first, so subscribers such as this activity's
                    // ticket handler can refresh. Then the sign-in result screen opens.
                    EventBus.getDefault().post(ticket);

                    FetchMeetingTicket(ticket);
                }
            }

            @Override
            public void onFailure(String error) {
                // The checks run in order and the first substring match decides the message. For
                // example "creator_error" gives the cannot-scan message, and text matching none of
                // them gives the server-error message.
                if (error == null) return;

                if (error.contains("creator_error")) {
                    toast("无法扫描该活动门票！");
                } else if (error.contains("time_error")) {
                    toast("该活动门票已过期！");
                } else if (error.contains("Error")) {
                    toast("签到失败！");
                } else if (error.contains("Code Error")) {
                    toast("读取门票失败！");
                } else {
                    toast("服务器异常！");
                }
            }
        });
    }

    /**
     * Opens the sign-in result screen with the signed ticket's holder details and ticket id.
     * Meeting id and place id are passed as empty strings because this path signs in by QR code.
     */
    private void FetchMeetingTicket(ImsMeetingTicket it) {
        Intent intent = new Intent(MeetingTicketActivity.this, MeetingCodeSignActivity.class);

        intent.putExtra("name", it.base_Name);
        intent.putExtra("mobile", it.mobile);
        intent.putExtra("email", it.email);
        intent.putExtra("other", it.other);
        intent.putExtra("ticketid", it.base_Id);
        intent.putExtra("addtime", it.base_CreateTime);
        intent.putExtra("meetingid", "");
        intent.putExtra("placeid", "");

        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * With a QR code from the intent, sign-in is requested at once with an empty place id.
     * Otherwise the camera permission is requested and the scanner opens with the ticket id and
     * place id "0".
     */
    private void onSignin(final ImsMeetingTicket mt) {
        if (!StringUtils.isEmpty(m_szQrCodeNo)) {
            FetchSigninByQrCode(m_szQrCodeNo, "", mt.base_Id);

            return;
        }

        PermissionRequest.getPermissionUtil().requestCam(
                this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List<String> grantPermissions) {
                        // Both permission callbacks re-check the real camera permission instead of
                        // trusting which callback fired. Denial shows a settings dialog when the
                        // permission is permanently denied, and a short toast otherwise.
                        if (AndPermission.hasPermission(MeetingTicketActivity.this,
                                Manifest.permission.CAMERA)) {
                            Intent intent = new Intent(MeetingTicketActivity.this, MyScanCodeActivity.class);

                            intent.putExtra("ticketid", mt.base_Id);
                            intent.putExtra("placeid", "0");

                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketActivity.this, grantPermissions)) {
                            AndPermission.defaultSettingDialog(MeetingTicketActivity.this).setTitle("权限申请失败")
                                    .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                    .setPositiveButton("去设置").show();
                        } else {
                            CMTool.toast("您拒绝了打开摄像头的权限");
                        }
                    }

                    @Override
                    public void onFailure(List<String> grantPermissions) {
                        // Same handling as onSuccessful, so a grant reported through the failure
                        // path still opens the scanner.
                        if (AndPermission.hasPermission(MeetingTicketActivity.this,
                                Manifest.permission.CAMERA)) {
                            Intent intent = new Intent(MeetingTicketActivity.this, MyScanCodeActivity.class);

                            intent.putExtra("ticketid", mt.base_Id);
                            intent.putExtra("placeid", "0");

                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketActivity.this, grantPermissions)) {
                            AndPermission.defaultSettingDialog(MeetingTicketActivity.this).setTitle("权限申请失败")
                                    .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                    .setPositiveButton("去设置").show();
                        } else {
                            CMTool.toast("您拒绝了打开摄像头的权限");
                        }
                    }
                });
    }

    /**
     * Sets the flag before loading so loadData always goes to the server, even when the ticket
     * cache is not empty.
     */
    private void setRefresh() {
        m_bIsRefresh = true;

        loadData();
    }

    @Override
    protected void loadData() {
        // Two sources: tickets looked up by QR code straight into m_dataTicket, or the application
        // cache, which the adapters read back through getCount.
        if (!StringUtils.isEmpty(m_szQrCodeNo)) {
            MeetingViewModel.FetchMeetingTicket(UtilHttpRequest.getIMeetingResources()
                            .FetchMeetingTicketByMeeting(m_szQrCodeNo,
                                    m_application.m_szSessionId), new ResultArrayCallBack() {
                        @Override
                        public void onSuccess(List data) {
                            // Clearing before adding replaces the list rather than appending, so a
                            // refresh never duplicates rows.
                            m_dataTicket.clear();
                            m_dataTicket.addAll((List<ImsMeetingTicket>) data);

                            updateSuccessView();
                            m_listMeetingTicket.onComplete();
                            // All tickets arrive in one response, so load-more is turned off after
                            // each success.
                            m_listMeetingTicket.setHasMoreData(false);

                            if (m_bIsMeeting) {
                                m_adapter.notifyDataSetChanged();
                            } else {
                                m_adapters.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            updateSuccessView();

                            if (!error.equals("Empty")) {
                                updateSuccessView();
                            }

                            m_listMeetingTicket.onComplete();
                        }
                    }
            );
        } else {
            // The server is called when the cache is empty or a refresh was asked for. This
            // callback ignores the returned list, because notifyDataSetChanged makes getCount
            // rebuild m_dataTicket from the cache.
            if (m_application.m_IMCImpl.GetMeetingTicket().size() == 0 || m_bIsRefresh) {
                m_application.m_IMCImpl.FetchMeetingTicket(new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List data) {
                        updateSuccessView();
                        m_listMeetingTicket.onComplete();
                        m_listMeetingTicket.setHasMoreData(false);

                        if (m_bIsMeeting) {
                            m_adapter.notifyDataSetChanged();
                        } else {
                            m_adapters.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        updateSuccessView();

                        if (!error.equals("Empty")) {
                            updateSuccessView();
                        }

                        m_listMeetingTicket.onComplete();
                    }
                });
            } else {
                // With cached data and no refresh asked for, only the pull indicator is stopped.
                m_listMeetingTicket.onComplete();
                m_listMeetingTicket.setHasMoreData(false);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    /**
     * Adapter for the joined-meetings mode. getItem returns null and getItemId returns 0, so the
     * click handler reads m_dataTicket by position instead.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Appends cached tickets whose meeting base_Id is not yet in m_dataTicket, so the list
            // holds at most one ticket per meeting. Without a QR code the list is rebuilt from the
            // cache on every call; with one it is left as loadData filled it. Example: a cache with
            // tickets for meetings A, A and B adds the first A and then B, giving a count of 2.
            if (!StringUtils.isEmpty(m_szQrCodeNo)) {
                return m_dataTicket.size();
            }
            m_dataTicket.clear();
            List<ImsMeetingTicket> dataTicket = m_application.m_IMCImpl.GetMeetingTicket();
            for (ImsMeetingTicket ticket : dataTicket) {
                boolean flag = true;
                for (ImsMeetingTicket i : m_dataTicket) {
                    if (ticket.meeting.base_Id.equals(i.meeting.base_Id)) {
                        flag = false;
                    }
                }

                if (flag) {
                    m_dataTicket.add(ticket);
                }
            }

            return m_dataTicket.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_meeting_item, null);
            }

            TextView textMeetingTitle = ViewHolder.get(convertView, R.id.text_meeting_title);
            TextView textAddressTime = ViewHolder.get(convertView, R.id.text_address_time);
            TextView textDownTime = ViewHolder.get(convertView, R.id.text_downtime);
            ImageView imageMeeting = ViewHolder.get(convertView, R.id.image_meeting);
            TextView textPrice = ViewHolder.get(convertView, R.id.text_price);

            ImsMeetingTicket mt = m_dataTicket.get(position);
            textMeetingTitle.setText(mt.meeting.base_Name);
            // Province and city are compared with the 省/市 suffixes removed. Example: province 北京市
            // and city 北京市 both become 北京, so only the province is shown. Province 广东省 and city
            // 广州市 differ, so both are joined.
            String prov = mt.meeting.province.replace("省", "").replace("市", "").trim();
            String city = mt.meeting.city.replace("市", "").trim();

            if (prov.equals(city)) {
                textAddressTime.setText(mt.meeting.province + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(mt.meeting.startTime) / 1000));
            } else {
                textAddressTime.setText(mt.meeting.province + mt.meeting.city + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(mt.meeting.startTime) / 1000));
            }

            // Example: a price of "" or "0", or one containing 免费, shows as free. "50" shows as
            // paid.
            if (StringUtils.isEmpty(mt.meeting.ticketPrice) || mt.meeting.ticketPrice.contains("免费") || mt.meeting.ticketPrice.equals("0")) {
                textPrice.setText("免费");
            } else {
                textPrice.setText("收费");
            }

            // When the check on the ticket deadline returns true, registration shows as closed in
            // red. Otherwise the text comes from getDifferDayTime on the deadline, in blue.
            if (CMTool.getCompareToTime(CMTool.getFormatedTimes(mt.meeting.ticketOvertime) / 1000)) {
                textDownTime.setTextColor(getResources().getColor(R.color.red));
                textDownTime.setText("报名结束");
            } else {
                textDownTime.setText(CMTool.getDifferDayTime(CMTool.getFormatedTimes(mt.meeting.ticketOvertime) / 1000));
                textDownTime.setTextColor(getResources().getColor(R.color.blue));
            }
            // A blank banner shows the placeholder. Otherwise the image URL is requested at 120x80
            // dp, converted to pixels.
            String publishImage = mt.meeting.banner.trim();

            if (!"".equals(publishImage)) {
                ImageLoaderUtil.defaultImage(imageMeeting,
                        m_application.GetUrlImage(publishImage, CMTool.dip2px(120), CMTool.dip2px(80)));
            } else {
                imageMeeting.setImageResource(R.mipmap.image_load);
            }

            return convertView;
        }
    }

    /**
     * Adapter for the ticket-list and sign-in modes. Rows show a status label whose order of
     * checks matches the click handler.
     */
    public class MyAdapters extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolders holder = null;

        public MyAdapters(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // With a QR code the list is left as loadData filled it. Otherwise it is rebuilt from
            // the cache on every getCount call.
            if (StringUtils.isEmpty(m_szQrCodeNo)) {
                m_dataTicket.clear();

                if (!TextUtils.isEmpty(m_MeetingBaseId)) {
                    List<ImsMeetingTicket> tickets = m_application.m_IMCImpl.GetMeetingTicket();

                    for (ImsMeetingTicket t : tickets) {
                        if (t.meeting.base_Id.equals(m_MeetingBaseId)) {
                            m_dataTicket.add(t);
                        }
                    }
                } else {
                    m_dataTicket.addAll(m_application.m_IMCImpl.GetMeetingTicket());
                }
            }

            return m_dataTicket.size();
        }

        public Object getItem(int i) {
            return m_dataTicket.get(i);
        }

        public long getItemId(int i) {
            // The row id is the ticket's m_ulTicketMeetingID field, not its position.
            return m_dataTicket.get(i).m_ulTicketMeetingID;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            // Holders are kept in the view's tag, so a recycled row reuses its looked-up
            // TextViews.
            holder = null;

            if (view == null) {
                holder = new ViewHolders();
                view = this.mInflater.inflate(R.layout.view_meeting_list_item, null);
                holder.m_textMeetingTitle = (TextView) view.findViewById(R.id.text_meeting_title);
                holder.m_textAddress = (TextView) view.findViewById(R.id.text_address);
                holder.m_textTime = (TextView) view.findViewById(R.id.text_time);
                holder.m_textTicket = (TextView) view.findViewById(R.id.text_ticket);
                view.setTag(holder);
            } else {
                holder = (ViewHolders) view.getTag();
            }

            ImsMeetingTicket mt = m_dataTicket.get(i);
            // Null names and addresses are replaced with "" on the shared ticket object itself, so
            // the change persists beyond this row.
            mt.meeting.base_Name = mt.meeting.base_Name == null ? "" : mt.meeting.base_Name;
            mt.meeting.address = mt.meeting.address == null ? "" : mt.meeting.address;

            // In sign-in mode the address field is overwritten with the holder's name and mobile.
            // This also changes the meeting object held in the list.
            if (m_bIsSigin) {
                mt.meeting.address = "姓名：" + mt.base_Name + "  |  手机号：" + mt.mobile;
            }

            holder.m_textMeetingTitle.setText(mt.meeting.base_Name);
            holder.m_textAddress.setText(mt.meeting.address);
            holder.m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(mt.meeting.startTime) / 1000));
            // Example: isSignin 0, an end time that passes the check, and audit_Status 2 show
            // "review rejected" with the reject background. If the end check returns true,
            // "expired" wins over any audit state.
            if (mt.isSignin == 1L && CMTool.getCompareToTime(
                    CMTool.getFormatedTimes(mt.meeting.endTime) / 1000)) { //已完成
                holder.m_textTicket.setText("已完成");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
            } else if (CMTool.getCompareToTime(CMTool.getFormatedTimes(mt.meeting.endTime) / 1000)) {
                holder.m_textTicket.setText("过期票券"); //已过期
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_expired);
            } else if (mt.isSignin == 1L) { //已签到
                holder.m_textTicket.setText("已签到");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
            } else if (mt.audit_Status == 1L) {
                holder.m_textTicket.setText("马上取票");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_get);
            } else if (mt.audit_Status == 2L) { //拒绝
                holder.m_textTicket.setText("审核拒绝");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_regect);
            } else { //审核
                holder.m_textTicket.setText("等待审核");
                holder.m_textTicket.setBackgroundResource(R.mipmap.meeting_ticket_verify);
            }

            return view;
        }

        /**
         * Holds the four TextViews of one row so getView avoids repeated findViewById calls.
         */
        public class ViewHolders {
            public TextView m_textMeetingTitle;
            public TextView m_textAddress;
            public TextView m_textTime;
            public TextView m_textTicket;
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel message) {
        // Only a message equal to "100" reloads the list, and all other messages are ignored.
        if (message.getMsg().equals("100")) {
            setRefresh();
        }
    }

    @Subscribe
    public void onEventMainThread(ImsMeeting meeting) {
        // A meeting event reloads the tickets only when its change flag is set.
        if (meeting.m_bIsChange) {
            setRefresh();
        }
    }
}
