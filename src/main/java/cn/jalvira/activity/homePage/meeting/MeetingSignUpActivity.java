/*
 * Collects sign-up details for one meeting attendee plus any number of extra attendees, and
 * registers each of them in turn. The intent extras supply the meeting data and the ticket-setting
 * JSON, which becomes a list of "label,flag" field specs. That list drives the main attendee's
 * form and every extra attendee block. A phone code is sent over SOAP, read back from incoming
 * SMS, and checked before submission. Submission walks the visible attendees through a chain of
 * callbacks: the shared counter num counts down the remaining extra attendees, and only the last
 * success opens the ticket detail screen.
 */
package cn.jalvira.activity.homePage.meeting;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;


/**
 * Form views are created in code and found by id. The main attendee's fields use ids 1000 + field
 * index. The extra block made on the n-th add click has id n, and its fields use (n + 1) * 1000 +
 * field index.
 */
public class MeetingSignUpActivity extends BaseActivity{

    private MyApplication m_application;

    private Button m_btnEnter;
    private TextView m_textMeetingName;
    private TextView m_textTicketPrice;
    private TextView m_textSellTime;
    private TextView m_textSendCode;
    private EditText m_editCode;

    private String m_szMeetingName;
    private String m_szTicketSetting;
    private String m_szTicketPrice;
    /**
     * Count of people signed up so far. Each added block raises it by one and each cancelled block
     * lowers it by one, and m_ulQuota caps it.
     */
    private long m_ulPeople;
    private long m_ulQuota;
    private long m_ulTicketOverTime;

    private String m_ulMeetingID;
    /**
     * Held as a string because the extra may arrive as either a long or a string. It stays empty
     * until the first successful sign-up supplies one.
     */
    private String m_ulMajorTicketID;
    private LinearLayout m_layoutOther;

    private ImsMeetingTicket m_ImsMeetingTicket;

    /**
     * Each entry is "label,flag", where the flag "y" marks a required field. Indices 0 to 2 are
     * always name, mobile and email, and later entries come from the ticket-setting JSON.
     */
    private List<String> m_dataList;
    private int m_nCount;

    private final String SERVICE_URL = cn.jalvira.utils.Cmd.HttpUrl + "SendMsg/SendMsgWebService.asmx";
    private final String SERVICE_NS = "http://tempuri.org/";
    private final String SEND_CODE = "Send";
    private FutureTask<Object> m_futureTask;

    private SmsObserver m_receiver;
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    /**
     * When this extra is absent, the form pre-fills the local user's data and adds the phone-code
     * row. When it is present, neither happens and the code checks are skipped.
     */
    private String m_szMark;
    /**
     * Number of extra attendee blocks still shown. Cancelling a block lowers it.
     */
    private int m_nClickAddCount = 0;
    /**
     * Number of extra blocks ever created, cancelled ones included. It serves as the id of the
     * newest block and as the upper bound when walking all blocks.
     */
    private int m_nClickAddCountAll = 0;
    /**
     * Number of live extra blocks. Its parity picks the background colour of the next block added.
     */
    private int m_nInsteadSignUpCount = 0;
    private String m_szMobile = "";
    private String m_szCode = "";
    /**
     * The mobile number the last code was sent to. The main attendee's mobile must still match it
     * when the form is submitted.
     */
    private String m_szMobileTemp = "";

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_ImsMeetingTicket = new ImsMeetingTicket();
        m_dataList = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnEnter = getViewById(R.id.button_enter);
        m_textMeetingName = getViewById(R.id.text_meeting_name);
        m_textTicketPrice = getViewById(R.id.text_ticket_price);
        m_textSellTime = getViewById(R.id.text_sell_time);
        m_layoutOther = getViewById(R.id.layout_other);

        m_textTitle.setText("报名信息");
        m_textRight1.setVisibility(View.VISIBLE);
        m_textRight1.setText("代报名");

        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_szMeetingName = getIntent().getStringExtra("meeting_name");
        m_ulQuota = getIntent().getLongExtra("quota", 0);
        m_ulPeople = getIntent().getLongExtra("people", 0);
        m_szTicketPrice = getIntent().getStringExtra("ticket_price");
        m_ulTicketOverTime = getIntent().getLongExtra("ticket_overtime", 0);
        m_szTicketSetting = getIntent().getStringExtra("ticket_setting");
        m_szMark = getIntent().getStringExtra("mark");
        // getLongExtra returns the default -1 when the extra is missing or not stored as a long,
        // so the string form is read instead.
        if (getIntent().getLongExtra("ticket_majorticketid",-1) == -1){
            m_ulMajorTicketID = getIntent().getStringExtra("ticket_majorticketid");
        }else{
            m_ulMajorTicketID = getIntent().getLongExtra("ticket_majorticketid", 0) + "";
        }
        m_dataList = AddData();
        m_textMeetingName.setText(m_szMeetingName.toString());
        // A null, empty or "0" price is shown as free.
        if (m_szTicketPrice == null || m_szTicketPrice.equals("") || m_szTicketPrice.equals("0")) {
            m_textTicketPrice.setText("免费");
        } else {
            m_textTicketPrice.setText("" + m_szTicketPrice);
        }
        m_textSellTime.setText(CMTool.getAllTime(m_ulTicketOverTime));
        m_nCount = m_dataList.size();

        initMeetingDetil();

        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add clicks are capped at 100 live extra blocks.
                if (m_nClickAddCount > 99) {
                    toast("待报名已经点击100次，无法继续添加");
                } else {
                    // The count is raised first and rolled back if the quota is not still above
                    // it. For example, with quota 10 and 8 people the first click gives 9 and adds
                    // a block, while the next gives 10, fails 10 > 10, and returns to 9.
                    m_ulPeople++;
                    if (m_ulQuota > m_ulPeople) {
                        m_nClickAddCount++;
                        m_nClickAddCountAll++;
                        m_nInsteadSignUpCount++;
                        initMeetingMore();
                    }else{
                        m_ulPeople--;
                        toast("报名人数已到上限，不能继续添加");
                    }
                }
            }
        });

        m_btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a check fails or the server replies. This keeps
                // a second tap from starting a parallel sign-up chain.
                m_btnEnter.setEnabled(false);
                // The 1-based attendee number shown in error messages. Hidden blocks are not
                // counted.
                int nInsteadSignUpCount = 1;
                // every block added so far is walked; the cancelled (hidden) ones are skipped
                for (int j = 1; j <= m_nClickAddCountAll + 1; j++) {
                    // additional attendee block j has view id j - 1
                    LinearLayout linearLayout = j > 1 ? (LinearLayout) m_layoutOther.findViewById(j - 1) : null;
                    // Only the first matching branch fires for each field, so a required-but-empty
                    // field is reported before its format is checked.
                    if (j == 1 || (j > 1 && (linearLayout != null && linearLayout.getVisibility() != View.GONE))) {
                        for (int i = 0; i < m_nCount; i++) {
                            String[] szInfo = m_dataList.get(i).split(",");
                            String szName = szInfo[0];
                            EditText editText = (EditText) m_layoutOther.findViewById(j * 1000 + i);
                            if (szInfo[1].equals("y") && editText.getText().toString().trim().equals("")) {
                                toast("第" + nInsteadSignUpCount + "个参会者的" + szName + "信息不能为空，请填写");
                                m_btnEnter.setEnabled(true);
                                return;
                            } else if (i == 1 && !CMTool.getIsMobile(editText.getText().toString().trim())) {
                                toast("第" + nInsteadSignUpCount + "个参会者的手机号有误，请填写正确的手机号！");
                                m_btnEnter.setEnabled(true);
                                return;
                            } else if (m_szMark == null && m_editCode != null && (m_editCode.getText().toString().equals("") || !m_szCode.equals(m_editCode.getText().toString()))) {
                                toast("请填写正确的验证码");
                                m_btnEnter.setEnabled(true);
                                return;
                            } else if (j == 1 && i == 1 && m_szMark == null && !editText.getText().toString().trim().equals(m_szMobileTemp)) {
                                toast("手机号改变，请重新填写手机号和验证码");
                                m_btnEnter.setEnabled(true);
                                return;
                            } else if (i == 2 && !CMTool.getIsEmail(editText.getText().toString().trim())) {
                                toast("第" + nInsteadSignUpCount + "个参会者的邮箱格式有误，请填写正确的邮箱！");
                                m_btnEnter.setEnabled(true);
                                return;
                            } else if (i == 1 && (m_application.m_IMCImpl.GetMeetingTicketMobile(m_ulMeetingID,editText.getText().toString().trim()))) {
                                toast("第" + nInsteadSignUpCount + "个参会者的手机号码已经报名或提交审核，请填写其他手机号报名！");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                        }
                    }else {
                        // A hidden block is cancelled out here, so the increment below leaves the
                        // attendee number unchanged.
                        nInsteadSignUpCount--;
                    }
                    nInsteadSignUpCount += 1;
                }

                // num counts the extra attendees still to be sent after the current one. Starting
                // with num equal to m_nClickAddCount makes the first call joinMeeting(0), which is
                // the main attendee.
                num = m_nClickAddCount;
                joinMeeting(m_nClickAddCount - num);
            }
        });


        m_receiver = new SmsObserver(MeetingSignUpActivity.this, smsHandler);
        getContentResolver().registerContentObserver(SMS_INBOX, true, m_receiver);
    }

    /**
     * Submits one attendee and chains to the next through the callback. With two live extra
     * blocks, num goes 2, 1, 0 and the calls are joinMeeting(0), (1), (2). The success with num at
     * 0 finishes the flow.
     */
    private void joinMeeting(int nIdx) {
        // cancelled blocks stay hidden in the layout: attendee nIdx + 1 is the nIdx-th block still shown
        for (int k = 1; k <= nIdx; k++) {
            // Because nIdx grows inside the loop, the bound moves too. For example, with blocks 1,
            // 2, 3 and block 1 cancelled, joinMeeting(1) skips block 1, ends with nIdx 2, and
            // reads fields 3000 + i.
            if (m_layoutOther.findViewById(k).getVisibility() == View.GONE) {
                nIdx++;
            }
        }
        JSONObject joRegisterEx = new JSONObject();
        // Fields from index 3 on are the ticket-setting extras, sent as one JSON object keyed by
        // their labels.
        for (int i=3; i<m_nCount; i++) {
            String szName = m_dataList.get(i).split(",")[0];
            EditText editText = (EditText) m_layoutOther.findViewById((nIdx + 1) * 1000 + i);
            try {
                joRegisterEx.put(szName,editText.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int i =(nIdx+1)*1000;
        EditText et_realName = (EditText) m_layoutOther.findViewById(i+0);
        EditText et_mobile = (EditText) m_layoutOther.findViewById(i+1);
        EditText et_email = (EditText) m_layoutOther.findViewById(i+2);

        JoinMeeting(et_realName.getText().toString().trim(),
                et_mobile.getText().toString().trim(),
                et_email.getText().toString().trim(),
                joRegisterEx.toString(), m_ulMeetingID, m_ulMajorTicketID, new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        // num was already lowered in JoinMeeting before this callback runs, so the
                        // argument advances to the next attendee.
                        if (num > -1){
                            joinMeeting(m_nClickAddCount - num);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
    }


    /**
     * Registered on the SMS provider URI with descendant notifications in initViews and
     * unregistered in onDestroy. It reads messages only while the READ_SMS permission is held.
     */
    class SmsObserver extends ContentObserver{
        public SmsObserver(Context context ,Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (AndPermission.hasPermission(MeetingSignUpActivity.this, Manifest.permission.READ_SMS)){
                getSmsFromPhone();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(m_receiver);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void JoinMeeting(String szName, String szMobile, String szEmail, String szRegisterEx,
                             String szMeetingID, String szMajortTicketID, final ResultObjectCallBack callBack) {

        // Callers that are not logged in send an empty session id.
        String szSessionID = "";
        if (m_application.IsLogin()) {
            szSessionID = MyApplication.m_szSessionId;
        }
        UtilModel.FetchObject(this, UtilHttpRequest.getIMeetingResources().JoinMeeting(szSessionID, szName, szMobile, szEmail, szRegisterEx, szMeetingID, szMajortTicketID), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                m_ImsMeetingTicket = (ImsMeetingTicket) obj;
                // These two server replies stop the chain and re-enable the button. Attendees sent
                // earlier in the chain keep their tickets.
                if (m_ImsMeetingTicket.ret != null) {
                    if (m_ImsMeetingTicket.ret.equals("Already Join")) {
                        toast("该手机号已报名！");
                        m_btnEnter.setEnabled(true);
                        return;
                    }
                    else if (m_ImsMeetingTicket.ret.equals("Time Out")) {
                        toast("会议报名已截止！");
                        m_btnEnter.setEnabled(true);
                        return;
                    }
                }
                // num at 0 means this was the last attendee. Its ticket is stored, the meeting is
                // posted on EventBus with its change flag set, and the detail screen opens with
                // the major ticket id.
                if (num == 0) {
                m_btnEnter.setEnabled(true);
                m_application.m_IMCImpl.AddMeetingTicket(m_ImsMeetingTicket);
                m_ImsMeetingTicket.m_imsMeeting.m_bIsChange = true;
                EventBus.getDefault().post(m_ImsMeetingTicket.m_imsMeeting);
                Intent intent = new Intent(MeetingSignUpActivity.this, MeetingTicketDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("meetingticket", m_ImsMeetingTicket);
                intent.putExtras(bundle);
                intent.putExtra("issignup", true);
                intent.putExtra("major",szMajortTicketID);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else {
                    // the first successful sign-up becomes the major ticket of the following ones
                    if (TextUtils.isEmpty(m_ulMajorTicketID) && num == m_nClickAddCount && (m_ulMajorTicketID == null || m_ulMajorTicketID.equals(""))) {
                        m_ulMajorTicketID = m_ImsMeetingTicket.base_Id;
                    }
                    m_application.m_IMCImpl.AddMeetingTicket(m_ImsMeetingTicket);
                    num--;
                    callBack.onSuccess(m_ImsMeetingTicket);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                m_btnEnter.setEnabled(true);
                if (errorMessage != null) {
                    if (errorMessage.equals("Already Join")) {
                        toast("该手机号已报名！");
                    }
                    else if (errorMessage.equals("Time Out")) {
                        toast("会议报名已截止！");
                    }
                    else {
                        toast("报名失败，请稍后重试！");
                    }
                }
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sign_up;
    }

    /**
     * Only FETCH_MEETING_TICKET packets in the XNS_IM namespace are handled, and all other packets
     * are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String szXns = cmdPacket.GetXns();
        String szCmd = cmdPacket.GetCmd();
        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_MEETING_TICKET")) {
                FetchMeetingTicket(cmdPacket);
            }
        }
    }

    private void FetchMeetingTicket(CmdPacket cmdPacket) {
        // The packet fills the shared m_ImsMeetingTicket in place. The ticket is then stored and
        // announced before the detail screen opens by ticket id.
        m_application.m_IMCImpl.PopCmdPacketToImsMeetingTicket(cmdPacket, m_ImsMeetingTicket);

        m_application.m_IMCImpl.AddMeetingTicket(m_ImsMeetingTicket);
        m_ImsMeetingTicket.m_imsMeeting.m_bIsChange = true;
        EventBus.getDefault().post(m_ImsMeetingTicket.m_imsMeeting);
        Intent intent = new Intent(this, MeetingTicketDetailActivity.class);
        intent.putExtra("meetingticketid", m_ImsMeetingTicket.m_ulTicketID);
        intent.putExtra("issignup", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Builds the field specs. The three fixed required fields come first, then one "key,value"
     * entry for each key of the ticket-setting JSON, where the value is the required flag. If
     * parsing fails, the entries added before the failure are kept.
     */
    private List<String> AddData() {
        List<String> dataList = new ArrayList<>();
        dataList.add("姓名,y");
        dataList.add("手机,y");
        dataList.add("邮箱,y");

        if (StringUtils.isEmpty(m_szTicketSetting)) {
            return dataList;
        }

        try {
            JSONObject json = new JSONObject(m_szTicketSetting);
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = json.getString(key);
                dataList.add(key + "," + value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataList;
    }

    private void initMeetingDetil () {
        // Builds the main attendee's form. Each field gets a label row and then an EditText. When
        // m_szMark is null, the mobile field is followed by the code row, which sets m_editCode
        // and m_textSendCode.
        for (int i =0; i<m_nCount; i++) {
            View viewSignUp = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up, null);
            TextView textTitle = (TextView) viewSignUp.findViewById(R.id.text_title);
            TextView textGrade = (TextView) viewSignUp.findViewById(R.id.text_grade);
            View viewLine = viewSignUp.findViewById(R.id.view_line);
            if (i == 0) {
                viewLine.setVisibility(View.GONE);
            }else {
                viewLine.setVisibility(View.VISIBLE);
            }
            String[] szInfo = m_dataList.get(i).split(",");
            final String szName = szInfo[0];
            String szNameMark = szInfo[1];
            textTitle.setText(szName);
            if (szNameMark.equals("y")){
                textGrade.setText("（必填）");
            }else {
                textGrade.setText("（选填）");
            }

            m_layoutOther.addView(viewSignUp);

            EditText editText = new EditText(this);
            // field ids are (attendee number) * 1000 + field index; the first attendee is number 1
            editText.setId(i+1000);
            editText.setTextSize(14);
            editText.setBackgroundResource(R.color.white);
            editText.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            editText.setPadding(CMTool.dip2px(12), 0, 0, 0);
            if (i == 0 && m_szMark == null) {
                // Name, a valid mobile and email are pre-filled from the local user only when no
                // mark extra was given.
                editText.setText(m_application.GetLocalUserInfo().m_szRealName);
            }
            if (i == 1){
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                if (m_szMark == null && CMTool.getIsMobile(m_application.GetLocalUserInfo().m_szMobile)) {
                    editText.setText(m_application.GetLocalUserInfo().m_szMobile);
                }
            }
            if (i == 2){
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (m_szMark == null) {
                    editText.setText(m_application.GetLocalUserInfo().m_szEmail);
                }
            }
            if (szName.equals("手机")) {
                editText.setHint("请填写手机号");
            }else {
                editText.setHint("请填写" + szName);
            }

            m_layoutOther.addView(editText);

            if (i == 1 && m_szMark == null){
                View viewMobile = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_moblie_verify,null);
                m_editCode = (EditText) viewMobile.findViewById(R.id.edit_code);
                m_textSendCode = (TextView) viewMobile.findViewById(R.id.text_sendcode);
                m_textSendCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CMTool.CheckNetwork(MeetingSignUpActivity.this)) {
                            toast("当前网络不可用，请检查网络设置");
                            return;
                        }
                        OnSendCode(SEND_CODE);
                    }
                });
                m_layoutOther.addView(viewMobile);
            }
        }
    }

    private void OnSendCode(String szMethodName) {
        // Id 1001 is the main attendee's mobile field, which is field index 1 of attendee 1.
        m_szMobile = ((EditText)m_layoutOther.findViewById(1001)).getText().toString().trim();
        if (!CMTool.getIsMobile(m_szMobile)) {
            toast("请填写正确的手机号");
            return;
        }
        if ((m_application.m_IMCImpl.GetMeetingTicketMobile(m_ulMeetingID,m_szMobile))) {
            toast("该参会者的手机号码已经报名或提交审核，请填写其他手机号报名！");
            return;
        }
        // The number is remembered so a later edit of the mobile field can be detected at
        // submission.
        m_szMobileTemp = m_szMobile;
        // Yields a zero-padded four-digit code from 0000 to 9999. For example, 37 becomes "0037".
        m_szCode = String.format("%04d", new SecureRandom().nextInt(10000));
        // The SOAP call runs on its own thread through the FutureTask. The send link stays
        // unclickable until the result arrives or the countdown ends.
        m_futureTask = new FutureTask<Object>(new CallSendCode(szMethodName));
        new Thread(m_futureTask).start();
        m_textSendCode.setClickable(false);

        PermissionRequest.getPermissionUtil().requestReceiveSms(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List permissions) {

            }

            @Override
            public void onFailure(List permissions) {

            }
        });

        // A second thread waits for the send result. A reply containing "success" starts the
        // 60-second countdown, and anything else, including an exception, makes the link clickable
        // again.
        new Thread(){
            @Override
            public void run() {
                while (!m_futureTask.isDone()) {

                }
                try {
                    Looper.prepare();
                    String szRet = (String)m_futureTask.get();
                    if (szRet.contains("success")) {
                        toast("验证码已发送至您的手机，请注意查收");
                        new UpdateUITask().execute();
                    }
                    else {
                        toast("发送失败");
                        m_textSendCode.setClickable(true);
                    }

                } catch (Exception e) {
                    toast("发送失败");
                    m_textSendCode.setClickable(true);
                    e.printStackTrace();
                }
                finally {
                    Looper.loop();
                }
            }
        }.start();
    }

    /**
     * Reads only the newest message received in the last ten minutes. If its body carries the same
     * marker text that CallSendCode puts into the outgoing message, CMTool.getNum's result goes
     * into the code field.
     */
    public void getSmsFromPhone(){
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body"};

        // messages of the last ten minutes
        String where = "date >  "  + (System.currentTimeMillis() - 10*60*1000);
        Cursor cur = cr.query( SMS_INBOX, projection, where, null, "date desc" );

        if (null == cur)
            return;

        if (cur.moveToNext()) {
            String body = cur.getString( cur.getColumnIndex( "body" ) );
            if (body != null && body.contains("示例平台")){
                if (m_editCode != null) {
                    m_editCode.setText(CMTool.getNum(body));
                }
            }
        }
    }

    public Handler smsHandler = new Handler() {
    };

    private void initMeetingMore() {

        // Builds one extra attendee block with the same field specs as the main form. Its id is
        // the current m_nClickAddCountAll, and its background alternates by the parity of the live
        // block count.
        final LinearLayout lineLayout = (LinearLayout)LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_instead, null);
        lineLayout.setId(m_nClickAddCountAll);
        if (m_nInsteadSignUpCount % 2 != 0) {
            lineLayout.setBackgroundResource(R.color.background_color);
            lineLayout.setTag(R.color.background_color);
        }else {
            lineLayout.setBackgroundResource(R.color.white);
            lineLayout.setTag(R.color.white);
        }
        View lineView = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up_line, null);
        lineLayout.addView(lineView);

        // Captured so that the cancel handler hides this block and only touches blocks created
        // after it.
        final int nLocation = m_nClickAddCountAll;
        final int nStart = nLocation + 1;
        for (int i = 0; i < m_nCount; i++) {
            View viewSignUpMore = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up, null);

            TextView textTitle = (TextView) viewSignUpMore.findViewById(R.id.text_title);
            TextView textGrade = (TextView) viewSignUpMore.findViewById(R.id.text_grade);
            TextView textCancel = (TextView) viewSignUpMore.findViewById(R.id.text_cancel);
            View viewLine = viewSignUpMore.findViewById(R.id.view_line);

            // Each field row gets this handler, but only row 0 shows its cancel link. Cancelling
            // hides the block rather than removing it, so block ids and field ids stay stable.
            textCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    m_nInsteadSignUpCount--;
                    m_ulPeople--;
                    m_layoutOther.findViewById(nLocation).setVisibility(View.GONE);

                    // swap the alternating backgrounds of the blocks after the removed one
                    for (int i = nStart; i <= m_nClickAddCountAll; i++) {
                        // Hidden blocks are skipped so that only the visible ones alternate their
                        // colours.
                        if (m_layoutOther.findViewById(i).getVisibility() == View.GONE){
                            continue;
                        }
                        // The tag records the white colour for white blocks, and any other tag
                        // means the shaded background. Each later visible block swaps to the other
                        // colour.
                        if (Integer.parseInt(m_layoutOther.findViewById(i).getTag().toString()) == R.color.white){
                            m_layoutOther.findViewById(i).setBackgroundResource(R.color.background_color);
                            m_layoutOther.findViewById(i).setTag(R.color.red);
                        } else {
                            m_layoutOther.findViewById(i).setBackgroundResource(R.color.white);
                            m_layoutOther.findViewById(i).setTag(R.color.white);
                        }
                    }

                    m_nClickAddCount--;
                }
            });
            if (i == 0) {
                viewLine.setVisibility(View.GONE);
                textCancel.setVisibility(View.VISIBLE);


            }else {
                viewLine.setVisibility(View.VISIBLE);
                textCancel.setVisibility(View.GONE);
            }


            String[] szInfo = m_dataList.get(i).split(",");
            final String szName = szInfo[0];
            String szNameMark = szInfo[1];

            textTitle.setText(szName);
            if (szNameMark.equals("y")){
                textGrade.setText("（必填）");
            }else {
                textGrade.setText("（选填）");
            }
            lineLayout.addView(viewSignUpMore);

            EditText editText = new EditText(this);
            editText.setId((nLocation+1)*1000 + i);
            editText.setTextSize(14);
            editText.setBackgroundResource(R.color.transparent);
            if ( i == 1) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            if (i == 2) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            editText.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            editText.setPadding(20, 10, 0, 0);
            editText.setHint("请填写"+szName);
            lineLayout.addView(editText);
        }
        m_layoutOther.addView(lineLayout);
    }

    private class UpdateUITask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            // Publishes 60, 59 and so on down to 1, one second apart. The link then reads its
            // initial label and becomes clickable again.
            int second = 60;
            while (second !=0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(String.valueOf(second));
                second--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            m_textSendCode.setClickable(true);
            m_textSendCode.setText("点击获取");
            m_layoutOther.invalidate();
            super.onPostExecute(o);
        }
        @Override
        protected void onProgressUpdate(String... values) {
            m_textSendCode.setText(String.format("重新获取(%s)", values[0]));
            if (values[0].equals("9")) {
                m_layoutOther.invalidate();
            }
            super.onProgressUpdate(values);
        }
    }

    private class CallSendCode implements Callable<Object> {
        String m_szSendCode = "";

        public CallSendCode(String szSendCode) {
            m_szSendCode = szSendCode;
        }
        @Override
        public Object call() throws Exception {
            String jsonObjString = "";
            // Sends the code as a JSON string inside a SOAP 1.2 request in .NET style. The content
            // carries m_szCode and the marker text that getSmsFromPhone looks for.
            HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
            ht.debug = true;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);

            JSONObject json = new JSONObject();
            try {
                json.put("UserType", 0);
                json.put("SendUserId", m_application.m_IMCImpl.GetLocalUserID());
                json.put("SendTime", "");
                json.put("ReceivePhoneNumber", m_szMobile);
                json.put("PlatForm", "Android");
                json.put("Content", "验证码："+m_szCode+"【示例平台】");

                jsonObjString = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SoapObject request = new SoapObject(SERVICE_NS, m_szSendCode);
            request.addProperty("jsonString", jsonObjString);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            ht.call(SERVICE_NS+m_szSendCode, envelope);
            // The first property of the response body is returned as text, and "0" is returned
            // when there is no response. The caller looks only for "success" in it.
            if (envelope.getResponse() != null) {
                SoapObject response =  (SoapObject) envelope.bodyIn;
                return response.getProperty(0).toString();
            }
            else {
                return "0";
            }
        }
    }

    /**
     * Remaining extra attendees to submit after the current request. JoinMeeting lowers it on each
     * success, and 0 marks the last one.
     */
    int num =0;
}
