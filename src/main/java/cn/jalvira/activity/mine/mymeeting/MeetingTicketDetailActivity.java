/*
 * Shows one meeting ticket: the meeting and attendee details, a QR code built from the ticket
 * code, and a timeline of submission, audit, sign-in and completion. The ticket comes from the
 * launching intent, else from the in-memory ticket cache in m_IMCImpl, else from a server fetch.
 * loadData draws it through TicketDetail, InitMeetingTicketDetil and updateSuccessView, and the
 * first two re-read the cache before drawing. Sign-in starts a camera scan screen; results arrive
 * as an EventBus ticket or a command packet, and both update the cached ticket list. Rejected
 * tickets open an edit screen whose result resets the timeline to awaiting audit.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IMeetingResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.viewModel.UtilModel;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 会议票券详情
 * 详情页面，未审核：隐藏二维码
 * 审核完成后可以看到二维码
 */
public class MeetingTicketDetailActivity extends BaseActivity implements View.OnClickListener {
    private MyApplication m_application;
    private ImsMeetingTicket m_imsMeetingTicket;
    /**
     * True when the screen was opened for a sign-up ticket; such tickets hide the QR area and post
     * their meeting over EventBus when the user backs out.
     */
    private boolean m_bIsSignup;
    /**
     * Numeric ticket id, read in initVariables only when no ticket object came with the intent,
     * and overwritten from the edit screen's result.
     */
    private long  m_ulMeetingTicketID;
    /**
     * String ticket id used as the cache lookup key, the server fetch key, the edit screen's extra
     * and part of the cached QR bitmap file name.
     */
    private String m_ticketBaseId;

    private ImageView m_imageScan;
    private TextView m_textCode;
    private Button m_btnSingin;

    private TextView m_textMeetTitle;
    private TextView m_textOrganizer;
    private TextView m_textTime;
    private TextView m_textAddress;

    private ImageView m_imageMoreDetailOpen;
    private ImageView m_imageMoreDetailClose;
    private LinearLayout m_layoutMoreDetail;
    private ImageView m_imageSubmit;
    private  TextView m_textSubmitTimeLine;
    private ImageView m_imageCheck;
    private TextView m_textLineCheck;
    private ImageView m_imageSignIn;
    private TextView m_textLineSignIn;
    private ImageView m_imageCheckComplete;

    private TextView m_textSubmit;
    private TextView m_textSubmitTime;

    private RelativeLayout m_layoutUnverifyInfor;
    private ImageView m_imageUnverify;
    private TextView m_textVerifyInfor;
    private TextView m_textVerifyTime;
    private TextView m_textSignIn;
    private TextView m_textSignInTime;
    private TextView m_textComplete;
    private TextView m_textCompleteTime;

    private TextView m_textName;
    private TextView m_textMobile;
    private TextView m_textEmail;
    private TextView m_textTicketType;
    private TextView m_textTicketPrice;
    private TextView m_textTicketTime;
    private LinearLayout m_layoutTicketTail;
    private TextView m_textTicketState;

    /**
     * Guards SigninMeetingTciket so that only the first successful sign-in packet replaces the
     * cached ticket; later successes only show the toast.
     */
    private int m_nScanCount = 0;//入场次数
    private static final int TRANSLATE_NUMBER = 100;//跳转会议编辑界面
    /**
     * Tracks whether the detail section is expanded, so the layout row can toggle it; the two
     * arrow icons set it directly.
     */
    private boolean m_bOpened = false;

    /**
     * Resolves the ticket before the views exist: a parcelable extra wins, otherwise the ticket is
     * looked up in the cache by the numeric id. A cache miss leaves m_imsMeetingTicket null, which
     * makes loadData fetch it from the server by m_ticketBaseId.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_bIsSignup = getIntent().getBooleanExtra("issignup",false);
        m_imsMeetingTicket = getIntent().getParcelableExtra("meetingticket");
        if(m_imsMeetingTicket != null){
            m_ulMeetingTicketID = m_imsMeetingTicket.m_ulTicketID;
            m_ticketBaseId = m_imsMeetingTicket.base_Id;
        }else{
            m_imsMeetingTicket = new ImsMeetingTicket();
            m_ticketBaseId = getIntent().getStringExtra("meetingticketbaseid");
            m_ulMeetingTicketID = getIntent().getLongExtra("meetingticketid",0);
            m_imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketInfoLong(m_ulMeetingTicketID);
        }
    }

    /**
     * Binds every view and sets the click listeners; sign-up tickets hide the QR section here,
     * before any ticket data is drawn.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_imageScan = (ImageView)findViewById(R.id.image_scan);
        m_textCode = (TextView)findViewById(R.id.text_code);
        m_btnSingin = (Button)findViewById(R.id.btn_signin);
        m_btnSingin.setOnClickListener(this);
        m_textMeetTitle = (TextView)findViewById(R.id.text_title);
        m_textOrganizer = (TextView)findViewById(R.id.text_organizer);
        m_textTime = (TextView)findViewById(R.id.text_time);
        m_textAddress = (TextView)findViewById(R.id.text_address);

        m_imageMoreDetailOpen = (ImageView)findViewById(R.id.image_more_detail_open);
        m_imageMoreDetailOpen.setOnClickListener(this);
        m_imageMoreDetailClose = (ImageView)findViewById(R.id.image_more_detail_close);
        m_imageMoreDetailClose.setOnClickListener(this);
        m_layoutMoreDetail = (LinearLayout)findViewById(R.id.layout_more_detail);
        m_imageSubmit = (ImageView)findViewById(R.id.image_submit);
        m_textSubmitTimeLine = (TextView)findViewById(R.id.text_submit_time_line);
        m_imageCheck = (ImageView)findViewById(R.id.image_check);
        m_textLineCheck = (TextView)findViewById(R.id.text_line_check);
        m_imageSignIn = (ImageView)findViewById(R.id.image_sign_in);
        m_textLineSignIn = (TextView)findViewById(R.id.text_line_sign_in);
        m_imageCheckComplete = (ImageView)findViewById(R.id.image_check_complete);

        m_textSubmit = (TextView)findViewById(R.id.text_submit);
        m_textSubmitTime = (TextView)findViewById(R.id.text_submit_time);

        m_layoutUnverifyInfor = (RelativeLayout)findViewById(R.id.layout_unverify_infor);
        m_imageUnverify = (ImageView)findViewById(R.id.image_unverify);
        m_textVerifyInfor = (TextView)findViewById(R.id.text_verify_infor);
        m_textVerifyTime = (TextView)findViewById(R.id.text_verify_time);
        m_textSignIn = (TextView)findViewById(R.id.text_sign_in);
        m_textSignInTime = (TextView)findViewById(R.id.text_sign_in_time);
        m_textComplete = (TextView)findViewById(R.id.text_complete);
        m_textCompleteTime = (TextView)findViewById(R.id.text_complete_time);

        findViewById(R.id.layout_more_detail_open).setOnClickListener(this);
        m_textName = (TextView)findViewById(R.id.text_name);
        m_textMobile = (TextView)findViewById(R.id.text_mobile);
        m_textEmail = (TextView)findViewById(R.id.text_email);
        m_textTicketType = (TextView)findViewById(R.id.text_ticket_type);
        m_textTicketPrice = (TextView)findViewById(R.id.text_ticket_price);
        m_textTicketTime = (TextView)findViewById(R.id.text_expire_time);
        m_layoutTicketTail = (LinearLayout)findViewById(R.id.layout_ticket_tail);
        m_textTicketState = (TextView)findViewById(R.id.text_ticket_state);

        if(m_bIsSignup){//报名票券，不显示二维码
            getViewById(R.id.layout_scan).setVisibility(View.GONE);
            getViewById(R.id.down_code_line).setVisibility(View.GONE);
        }

        m_textTitle.setText("会议票券");
        setShowRight1(true);
        setTvRight1("会议");
    }

    /**
     * Right title button opens the meeting's detail page, keyed by the meeting's base id; it does
     * nothing while no ticket has been resolved.
     */
    @Override
    public void action_Right1(View v) {
        if(m_imsMeetingTicket == null){
            return;
        }
        Intent intent = new Intent(MeetingTicketDetailActivity.this, MeetingDetailActivity.class);
        intent.putExtra("meetingbaseid",m_imsMeetingTicket.meeting.base_Id);
        jumpActivity(intent);
    }

    /**
     * With no ticket yet, the server fetch draws the page when it returns; otherwise the page is
     * drawn at once from the ticket in hand.
     */
    @Override
    protected void loadData() {
        if(m_imsMeetingTicket==null){
            FetchTicket();//通过门票id，获取门票信息
        }else {
            TicketDetail();
            InitMeetingTicketDetil();
            updateSuccessView();
        }
    }

    /**
     * Receives a ticket posted on the EventBus and copies its sign-in flag and time into the
     * cached entry with the same base id, stopping at the first match.
     */
    @Subscribe
    public void onEventMainThread(ImsMeetingTicket imsMeetingTicket){
        List<ImsMeetingTicket> list = m_application.m_IMCImpl.GetMeetingTicket();//跟新门票列表里面的数据
        for (int i=0;i<list.size();i++){
            ImsMeetingTicket meetingTicket = list.get(i);
            if(meetingTicket.base_Id.equals(imsMeetingTicket.base_Id)){
                    meetingTicket.isSignin = imsMeetingTicket.isSignin;
                    meetingTicket.signinTime = imsMeetingTicket.signinTime;
                break;
            }
        }
        // The cache is updated before loadData because TicketDetail and InitMeetingTicketDetil
        // replace the current ticket with whatever GetMeetingTicketInfo returns when that is
        // non-null.
        this.m_imsMeetingTicket = imsMeetingTicket;
        loadData();
    }

    /**
     * Fills the meeting, attendee and price fields and the QR image. It first re-reads the ticket
     * from the cache by base id and keeps the current object only if the cache has none.
     */
    private void TicketDetail(){
        ImsMeetingTicket ticket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_imsMeetingTicket.base_Id);//重新获取数据，刷新页面

        if (ticket != null){
            m_imsMeetingTicket = ticket;
        }

        m_textCode.setText("NO.:" + m_imsMeetingTicket.code);
        m_textMeetTitle.setText(m_imsMeetingTicket.meeting.base_Name);
        m_textOrganizer.setText(m_imsMeetingTicket.meeting.sponsor);
        // Each time string comes from getFormatedTimes divided by 1000 and passed to getAllTime;
        // endTime is computed here but shown only in the expiry field further down.
        String startTime = CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.startTime) / 1000);
        String endTime = CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime) / 1000);
        m_textTime.setText(startTime);
        m_textAddress.setText(m_imsMeetingTicket.meeting.address);

        m_textName.setText(m_imsMeetingTicket.base_Name);
        m_textMobile.setText(m_imsMeetingTicket.mobile);
        m_textEmail.setText(m_imsMeetingTicket.email);
        m_textTicketType.setText(m_imsMeetingTicket.meeting.ticketType);


        // Null, empty and "0" prices all show the free label; anything else, for example "50" or
        // "0.00", is shown as the raw string.
        if(m_imsMeetingTicket.meeting.ticketPrice == null || m_imsMeetingTicket.meeting.ticketPrice.equals("") || m_imsMeetingTicket.meeting.ticketPrice.equals("0")){
            m_textTicketPrice.setText("免费");
        }else{
            m_textTicketPrice.setText(""+m_imsMeetingTicket.meeting.ticketPrice);
        }
        m_textTicketTime.setText(endTime);

        // When the meeting's end time has passed, the ticket tail switches to the other-status
        // background and the expired label; otherwise the layout's default state stays.
        if(CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime)/1000)){//判断会议是否结束
            m_layoutTicketTail.setBackgroundResource(R.mipmap.meeting_ticket_bg_other_statu);
            m_textTicketState.setText("票券已过期");
        }

        // The QR bitmap is cached on disk as PIC_DIR/ticket/<base id>-ticketscan.bmp, so it is
        // encoded once per ticket and decoded from the file on later visits.
        String ticketPath = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "ticket", m_ticketBaseId, "ticketscan");
        if (new File(ticketPath).exists()) {
            Bitmap ticketBitmap = BitmapFactory.decodeFile(ticketPath);
            m_imageScan.setImageBitmap(ticketBitmap);
        } else {
            try {
                // With an empty ticket code no bitmap is made or saved and the image stays as it
                // was; a WriterException from encoding is only printed.
                if(!StringUtils.isEmpty(m_imsMeetingTicket.code)){
                    String ticketUrl = "http://app.meeting.example/?ticketcode=" + m_imsMeetingTicket.code;
                    Bitmap bitmap = CMTool.Create2DCode(this,ticketUrl);
                    CMTool.saveTicketBitmap(bitmap,m_ticketBaseId);
                    m_imageScan.setImageBitmap(bitmap);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests the camera permission and opens the scan screen with this ticket's base id and
     * place id "0".
     */
    private void onSignin() {//点击扫码签到
        PermissionRequest.getPermissionUtil().requestCam(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List permissions) {
                // Both callbacks run the same check on whether CAMERA is actually granted, so the
                // outcome depends on the real permission state, not on which callback fired:
                // granted opens the scanner, permanently denied offers a settings dialog, anything
                // else shows a toast.
                if (AndPermission.hasPermission(MeetingTicketDetailActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MeetingTicketDetailActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("ticketid", m_imsMeetingTicket.base_Id);
                    intent.putExtra("placeid","0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketDetailActivity.this, permissions)) {
                    AndPermission.defaultSettingDialog(MeetingTicketDetailActivity.this)
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                            .setPositiveButton("去设置").show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }

            @Override
            public void onFailure(List permissions) {
                if (AndPermission.hasPermission(MeetingTicketDetailActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MeetingTicketDetailActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("ticketid", m_imsMeetingTicket.base_Id);
                    intent.putExtra("placeid","0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketDetailActivity.this, permissions)) {
                    AndPermission.defaultSettingDialog(MeetingTicketDetailActivity.this)
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                            .setPositiveButton("去设置").show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The detail section has three toggles: the open and close arrows force their own state,
        // while the layout row flips it based on m_bOpened. Each path sets both arrows and the
        // section together, so they stay consistent.
        switch (v.getId()){
            case R.id.btn_signin://扫码签到
                onSignin();
                break;
            case R.id.image_more_detail_close:
                m_imageMoreDetailOpen.setVisibility(View.VISIBLE);
                m_imageMoreDetailClose.setVisibility(View.GONE);
                m_layoutMoreDetail.setVisibility(View.GONE);
                m_bOpened = false;
                break;
            case R.id.image_more_detail_open:
                m_imageMoreDetailOpen.setVisibility(View.GONE);
                m_imageMoreDetailClose.setVisibility(View.VISIBLE);
                m_layoutMoreDetail.setVisibility(View.VISIBLE);
                m_bOpened = true;
                break;
            case R.id.layout_more_detail_open://更多
                if(!m_bOpened){
                    m_imageMoreDetailOpen.setVisibility(View.GONE);
                    m_imageMoreDetailClose.setVisibility(View.VISIBLE);
                    m_layoutMoreDetail.setVisibility(View.VISIBLE);
                    m_bOpened = true;
                }else{
                    m_imageMoreDetailOpen.setVisibility(View.VISIBLE);
                    m_imageMoreDetailClose.setVisibility(View.GONE);
                    m_layoutMoreDetail.setVisibility(View.GONE);
                    m_bOpened = false;
                }
                break;
        }
    }

    /**
     * Dispatches server packets by namespace and command; only the IM namespace's sign-in command
     * is handled, and every other packet is ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String xns = cmdPacket.GetXns();
        String cmd = cmdPacket.GetCmd();

        if(xns.equals("XNS_IM")){
            if(cmd.equals("SIGNIN_MEETING_TICKET"))SigninMeetingTciket(cmdPacket);
        }
    }

    /**
     * On "ok" the first time, a new ticket is built from the packet, the current ticket is removed
     * from the cached list and the new one inserted at index 0. List.remove removes nothing if no
     * element equals the current ticket, but the insert still happens.
     */
    private void SigninMeetingTciket(CmdPacket cmdPacket){
        String ret = cmdPacket.GetAttrib("ret");

        if (ret.equals("ok")){
            if(m_nScanCount == 0){
                ImsMeetingTicket meetingTicket = new ImsMeetingTicket();
                m_application.m_IMCImpl.PopCmdPacketToImsMeetingTicket(cmdPacket,meetingTicket);
                m_application.m_IMCImpl.GetMeetingTicket().remove(m_imsMeetingTicket);
                m_application.m_IMCImpl.GetMeetingTicket().add(0,meetingTicket);
                m_nScanCount++;
            }
            toast("签到成功");
        } else {
            toast("签到失败");
        }
    }

    /**
     * Fetches the ticket by base id with the session id. An empty result leaves the page undrawn;
     * on success the first ticket is added to the cache before drawing, so the cache re-reads in
     * the draw methods find it.
     */
    private void FetchTicket() {
        IMeetingResource resource = UtilHttpRequest.getIMeetingResources();

        UtilModel.FetchList(this,resource.FetchTicket(m_ticketBaseId, MyApplication.m_szSessionId),new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList PacketArray) {
                List<ImsMeetingTicket> list = CmdPacketToModel.onFetchMeetingTicket(PacketArray);
                if(list.isEmpty()){
                    return;
                }
                m_imsMeetingTicket = list.get(0);
                m_application.m_IMCImpl.AddMeetingTicket(m_imsMeetingTicket);//将当前的门票添加到门票列表
                // Runs InitMeetingTicketDetil before TicketDetail, the reverse of loadData; both
                // re-read the cache, so each draws from the ticket just added.
                InitMeetingTicketDetil();
                TicketDetail();
                updateSuccessView();
            }

            @Override
            public void onFailure(String ErrorString) {
                // A failure with a null or empty message shows nothing; only a non-empty message
                // triggers the retry toast.
                if(ErrorString != null && ErrorString.length()>0){
                    toast("获取门票异常，请稍候重试！");
                }
            }
        });
    }

    /**
     * Draws the progress timeline from audit_Status and sign-in state, then greys it all out if
     * the meeting has ended. The layout's tag holds "1" only when the ticket is rejected and the
     * meeting is still running, and the click listener below opens the edit screen only on that
     * tag.
     */
    private void InitMeetingTicketDetil() {
        ImsMeetingTicket ticket;
        ticket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_ticketBaseId);//重新获取数据，刷新页面

        if (ticket != null){
            m_imsMeetingTicket = ticket;
        }

        m_textSubmitTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.base_CreateTime)/1000));

        long auditStatus = m_imsMeetingTicket.audit_Status;
        // Status 0, waiting: the QR section and the sign-in button are hidden, so an unaudited
        // ticket shows no scannable code.
        if(auditStatus == 0){//未审核
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
            m_textVerifyInfor.setText("等待审核");
            m_imageCheck.setImageResource(R.mipmap.image_uncheck);
            m_textVerifyTime.setText("");
            m_imageUnverify.setVisibility(View.GONE);
            getViewById(R.id.layout_scan).setVisibility(View.GONE);
            getViewById(R.id.down_code_line).setVisibility(View.GONE);
            m_layoutUnverifyInfor.setTag("0");
            m_btnSingin.setVisibility(View.GONE);
        }else if(auditStatus == 1){//审核通过
            m_imageCheck.setImageResource(R.mipmap.image_check);
            m_textVerifyInfor.setText("审核通过");
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc0));
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));
            m_textVerifyTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.audit_Time)/1000));
            m_layoutUnverifyInfor.setTag("0");

            // The sign-in step and completion step only light up when isSignin is 1; for an
            // approved but not signed-in ticket the sign-in button's visibility is left as the
            // layout set it.
            if(m_imsMeetingTicket.isSignin == 1){//已经签到
                m_imageSignIn.setImageResource(R.mipmap.image_check);
                m_textSignIn.setText("签到");
                m_btnSingin.setVisibility(View.VISIBLE);
                m_textSignIn.setTextColor(getResources().getColor(R.color.tvc0));
                m_textSignInTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.signinTime)/1000));
                m_textLineSignIn.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));

                // Signed in and the meeting over: the completion step is filled with the meeting
                // end time and the sign-in button is hidden again.
                if(CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime)/1000)){
                    m_textComplete.setText("完成");
                    m_btnSingin.setVisibility(View.GONE);
                    m_textComplete.setTextColor(getResources().getColor(R.color.tvc0));
                    m_imageCheckComplete.setImageResource(R.mipmap.image_check);
                    m_textCompleteTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime)/1000));
                }
            }
        }else if(auditStatus ==2){//审核未通过。
            m_imageCheck.setImageResource(R.mipmap.image_check_reject);
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.red));
            m_textVerifyInfor.setText("审核未通过，请点击修改");
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));
            m_textVerifyTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.audit_Time)/1000));

            m_imageScan.setVisibility(View.GONE);
            m_textCode.setVisibility(View.GONE);
            getViewById(R.id.down_code_line).setVisibility(View.GONE);
            m_imageUnverify.setVisibility(View.VISIBLE);
            m_layoutUnverifyInfor.setTag("1");
            m_btnSingin.setVisibility(View.GONE);
        }

        // Applies after the status branch and overrides it: when the meeting has ended every step
        // is greyed, the tag is reset to "0" and the button hidden. A rejected ticket for an ended
        // meeting can therefore no longer be edited.
        if(CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime)/1000)){
            m_imageSubmit.setImageResource(R.mipmap.image_uncheck);
            m_textSubmitTimeLine.setBackgroundColor(getResources().getColor(R.color.gray_line));
            m_textSubmit.setTextColor(getResources().getColor(R.color.tvc9));

            m_imageCheck.setImageResource(R.mipmap.image_uncheck);
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.gray_line));
            // Audit and sign-in times are redrawn only when present; a null time leaves whatever
            // the status branch wrote.
            if(m_imsMeetingTicket.audit_Time != null){
                m_textVerifyTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.audit_Time)/1000));
            }

            m_imageSignIn.setImageResource(R.mipmap.image_uncheck);
            m_textLineSignIn.setBackgroundColor(getResources().getColor(R.color.gray_line));
            m_textSignIn.setTextColor(getResources().getColor(R.color.tvc9));
            if(m_imsMeetingTicket.signinTime != null){
                m_textSignInTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.signinTime)/1000));
            }

            m_imageCheckComplete.setImageResource(R.mipmap.image_uncheck);
            m_textComplete.setTextColor(getResources().getColor(R.color.tvc9));

            m_layoutUnverifyInfor.setTag("0");
            m_btnSingin.setVisibility(View.GONE);
        }

        // The listener is set again on every redraw; it reads the tag at click time, so later
        // redraws change its behaviour without re-registering.
        m_layoutUnverifyInfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_layoutUnverifyInfor.getTag().equals("1")){
                    Intent intent = new Intent(MeetingTicketDetailActivity.this,MeetingEditActivity.class);
                    // The edit screen receives the string base id under the "meetingticketid" key
                    // and is started with TRANSLATE_NUMBER as the request code.
                    intent.putExtra("meetingticketid",m_ticketBaseId);
                    startActivityForResult(intent,TRANSLATE_NUMBER);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * The request code is not checked, so any child returning RESULT_OK with data resets the audit
     * step to waiting, hides the QR and code, clears the edit tag and posts an EventBaseModel. A
     * cancelled result or null data leaves the page unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null){
            // Reads the returned id as a long with default 0; the page is not redrawn from it
            // here.
            m_ulMeetingTicketID = data.getLongExtra("meetingticketid",0);
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
            m_textVerifyInfor.setText("等待审核");
            m_imageCheck.setImageResource(R.mipmap.image_uncheck);
            m_textVerifyTime.setText("");
            m_imageUnverify.setVisibility(View.GONE);

            m_imageScan.setVisibility(View.GONE);
            m_textCode.setVisibility(View.GONE);
            getViewById(R.id.down_code_line).setVisibility(View.GONE);

            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.gray_line));
            m_layoutUnverifyInfor.setTag("0");

            EventBus.getDefault().post(new EventBaseModel("100"));
        }
    }

    /**
     * For sign-up tickets the ticket's meeting object is posted over the EventBus before the
     * normal back handling, so it is sent only when a ticket was resolved.
     */
    @Override
    public void onBtnCancel() {
        if(m_bIsSignup && m_imsMeetingTicket != null){//报名票券，返回前发送会议数据
            EventBus.getDefault().post(m_imsMeetingTicket.m_imsMeeting);
        }
        super.onBtnCancel();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket_detail;
    }
}
