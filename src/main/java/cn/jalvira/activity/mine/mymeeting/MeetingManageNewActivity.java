/*
 * Shows a management screen for one meeting passed in through the "meeting" extra: a header with
 * banner, name and creation time, six count tiles, and buttons that open the statistics, sign-up,
 * edit, sign-in list, QR code and scanner screens. loadData requests the meeting detail first.
 * Only when that returns a non-null detail are days and ticketSetting copied onto the shared
 * m_imsMeeting and the counts fetched, so later clicks pass the refreshed values. Any child screen
 * started with REQUEST_REFRESH triggers a new count fetch when it returns, and the scanner opens
 * only after the camera permission check in scan().
 */
package cn.jalvira.activity.mine.mymeeting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.meeting.MeetingSignUpActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.MeetingViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MeetingManageNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used for every child screen started for result; onActivityResult refetches the
     * counts whenever a result with this code comes back, whatever the result code.
     */
    public static final int REQUEST_REFRESH = 100;

    private TextView m_tvCreateTime;
    private TextView m_tvTitle;
    private ImageView m_ivBander;

    /**
     * Count tiles filled by FetchNumber; when a tile is tapped, its current text is passed on as
     * "num".
     */
    private TextView m_tv1;
    private TextView m_tv2;
    private TextView m_tv3;
    private TextView m_tv4;
    private TextView m_tv5;
    private TextView m_tv6;

    /**
     * Captions of tiles 5 and 6; FetchNumber switches them between today's wording and wording
     * built from the meeting end date.
     */
    private TextView m_tv55;
    private TextView m_tv66;

    /**
     * Clickable containers of the six count tiles; each opens the statistics screen with its own
     * type, 1 to 6.
     */
    private LinearLayout m_ll1;
    private LinearLayout m_ll2;
    private LinearLayout m_ll3;
    private LinearLayout m_ll4;
    private LinearLayout m_ll5;
    private LinearLayout m_ll6;

    private LinearLayout m_lLSiteRegistration;
    private LinearLayout m_lLManageSignIn;
    private LinearLayout m_lLScan;
    private LinearLayout m_lLEdit;
    private LinearLayout m_LManage;
    private LinearLayout m_lLQRCode;

    /**
     * Meeting received from the launching screen; every request and intent reads its base_Id, and
     * FetchMeeting overwrites its days and ticketSetting in place.
     */
    private ImsMeetingDetail m_imsMeeting;

    private boolean m_bPlace = true;

    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        Intent intent = getIntent();
        // initViews reads banner and base_Name from this object straight away, so the launching
        // intent must carry a "meeting" parcelable.
        m_imsMeeting = intent.getParcelableExtra("meeting");
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_manage_new;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Title reads "Manage meeting".
        setTitle("管理会议");
        ScrollView scrollviewMeetingManage = findViewById(R.id.meeting_manage_scrollview);

        LinearLayout titleTrandparent = findViewById(R.id.title_trandparent);
        m_lLSiteRegistration = findViewById(R.id.ll_site_registration);
        m_lLManageSignIn = findViewById(R.id.ll_manage_sign_in);
        m_lLQRCode = findViewById(R.id.ll_qr_code);
        m_lLEdit = findViewById(R.id.ll_edit);
        m_LManage = findViewById(R.id.ll_manage);
        m_lLScan = findViewById(R.id.ll_scan);

        m_ll6 = findViewById(R.id.ll_6);
        m_tv6 = findViewById(R.id.tv_6);

        m_ll5 = findViewById(R.id.ll_5);
        m_tv5 = findViewById(R.id.tv_5);

        m_ll4 = findViewById(R.id.ll_4);
        m_tv4 = findViewById(R.id.tv_4);

        m_ll3 = findViewById(R.id.ll_3);
        m_tv3 = findViewById(R.id.tv_3);

        m_ll2 = findViewById(R.id.ll_2);
        m_tv2 = findViewById(R.id.tv_2);

        m_ll1 = findViewById(R.id.ll_1);
        m_tv1 = findViewById(R.id.tv_1);
        m_tv55 = findViewById(R.id.tv_5_5);
        m_tv66 = findViewById(R.id.tv_6_6);

        LinearLayout layoutCommentContent = findViewById(R.id.layout_comment_content);

        RelativeLayout tvStaffManage = findViewById(R.id.tv_staff_manage);

        m_tvCreateTime = findViewById(R.id.tv_create_time);
        m_tvTitle = findViewById(R.id.tv_title);
        m_ivBander = findViewById(R.id.iv_bander);
        // The placeholder shows until ImageLoaderUtil.defaultImage loads the banner URL, which is
        // also kept as the view's tag.
        m_ivBander.setImageResource(R.mipmap.image_load);
        String szImageUrl = m_imsMeeting.banner;
        m_ivBander.setTag(szImageUrl);
        ImageLoaderUtil.defaultImage(m_ivBander, szImageUrl);
        m_tvTitle.setText(m_imsMeeting.base_Name);
        // The creation time is converted by getFormatedTimes and divided by 1000 before getDayTime
        // formats it; long division drops any remainder.
        m_tvCreateTime.setText(CMTool.getDayTime(CMTool.getFormatedTimes(m_imsMeeting.base_CreateTime) / 1000));
        // All twelve clickable containers share onClick, which dispatches on the view id.
        m_ll1.setOnClickListener(this);
        m_ll2.setOnClickListener(this);
        m_ll3.setOnClickListener(this);
        m_ll4.setOnClickListener(this);
        m_ll5.setOnClickListener(this);
        m_ll6.setOnClickListener(this);

        m_lLScan.setOnClickListener(this);
        m_LManage.setOnClickListener(this);
        m_lLEdit.setOnClickListener(this);
        m_lLQRCode.setOnClickListener(this);
        m_lLManageSignIn.setOnClickListener(this);
        m_lLSiteRegistration.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Counts are not requested here: FetchMeeting calls FetchNumber only after the detail
        // arrives, so the statistics intents carry fresh days and ticketSetting.
        FetchMeeting();
    }

    /**
     * Requests the statistics map for this meeting by base_Id and writes six counts into the
     * tiles; onActivityResult also calls it to refresh after a child screen returns.
     */
    private void FetchNumber() {
        UtilModel.FetchMap(MeetingManageNewActivity.this, UtilHttpRequest.getIMeetingResources().FetchMeetingStatistical(m_imsMeeting.base_Id + ""), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Appending "" turns each map value into a String for parseInt, so every key read
                // here must hold a whole number in decimal form.
                int nSigninCount = Integer.parseInt(map.get("totalSigninCount") + "");
                int nSignupCount = Integer.parseInt(map.get("signupcount") + "");
                int nInvitationCount = Integer.parseInt(map.get("invitationCount") + "");
                int nInvitationUnSignupCount = Integer.parseInt(map.get("invitationUnSignupCount") + "");
                int nUnSigninCount = Integer.parseInt(map.get("checkcount") + "");
                int nTodayCRCodeScanCount = Integer.parseInt(map.get("todaysignincount") + "");
                int nTodayUnSigninCount = Integer.parseInt(map.get("todayunsignincount") + "");
                // The leading "" means a missing key yields the text "null", which fails the "1"
                // test below and keeps the today captions.
                String meetingover = "" + map.get("meetingover");

                // Tile mapping: 1 invitations, 2 sign-ups, 3 invited but not signed up, 4 the
                // checkcount value, 5 and 6 the today sign-in and not-signed-in counts.
                m_tv1.setText(nInvitationCount + "");
                m_tv2.setText(nSignupCount + "");
                m_tv3.setText(nInvitationUnSignupCount + "");
                m_tv4.setText(nUnSigninCount + "");
                m_tv5.setText(nTodayCRCodeScanCount + "");
                m_tv6.setText(nTodayUnSigninCount + "");
                // When meetingover is "1", the captions become the end date in month-day form
                // followed by "signed in" and "not signed in". If getTime cannot parse endTime, it
                // returns an empty string and only the suffix remains.
                if (meetingover.equals("1")) {
                    m_tv55.setText(getTime(m_imsMeeting.endTime) + "签到");
                    m_tv66.setText(getTime(m_imsMeeting.endTime) + "未签到");
                } else {
                    // Otherwise the captions read "signed in today" and "not signed in today".
                    m_tv55.setText("今日签到");
                    m_tv66.setText("今日未签到");
                }


            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure every tile shows 0, while captions 5 and 6 keep their previous text.
                m_tv1.setText(0 + "");
                m_tv2.setText(0 + "");
                m_tv3.setText(0 + "");
                m_tv4.setText(0 + "");
                m_tv5.setText(0 + "");
                m_tv6.setText(0 + "");
            }
        });

    }

    /**
     * Converts timestamp text made of an English month abbreviation, day, comma, year and a
     * 12-hour time with AM or PM into the Chinese month-day form M月d日; returns an empty string
     * when parsing fails.
     */
    public String getTime(String str) {

        // Locale.ENGLISH lets the MMM month abbreviation and the AM/PM marker parse whatever the
        // device language; single-letter h, m and s accept one or two digits.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(str);
            // The output keeps only month and day, dropping the year and time of day.
            SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日");
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loads the full meeting detail. A non-null result copies only days and ticketSetting into
     * m_imsMeeting, then fetches the counts and calls updateSuccessView. A null result does
     * neither, and a failure calls updateSuccessView without fetching counts.
     */
    private void FetchMeeting() {
        MeetingViewModel.FetchMeetingDetail(MeetingManageNewActivity.this, UtilHttpRequest.getIMeetingResources().FetchMeetingDetail(m_imsMeeting.base_Id, MyApplication.m_szSessionId), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                ImsMeetingDetail imsMeetingDetail = (ImsMeetingDetail) result;
                if (imsMeetingDetail != null) {
                    m_imsMeeting.days = imsMeetingDetail.days;
                    m_imsMeeting.ticketSetting = imsMeetingDetail.ticketSetting;
                    FetchNumber();
                    updateSuccessView();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                updateSuccessView();
            }
        });

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Every branch except ll_scan builds one explicit intent and starts it for REQUEST_REFRESH
        // with the same slide-in transition, so returning from any of them refreshes the counts.
        switch (view.getId()) {
            // Tiles 1 to 6 open the statistics screen with type equal to the tile number and the
            // tile's current text as num; tiles 1 and 3 send no ticketSetting.
            case R.id.ll_1:
                intent.setClass(MeetingManageNewActivity.this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 1);
                intent.putExtra("num", StringUtils.getEditText(m_tv1));
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_2:
                intent.setClass(MeetingManageNewActivity.this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 2);
                intent.putExtra("num", StringUtils.getEditText(m_tv2));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_3:
                intent.setClass(MeetingManageNewActivity.this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 3);
                intent.putExtra("num", StringUtils.getEditText(m_tv3));
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_4:
                intent.setClass(MeetingManageNewActivity.this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 4);
                intent.putExtra("num", StringUtils.getEditText(m_tv4));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_5:
                intent.setClass(MeetingManageNewActivity.this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 5);
                intent.putExtra("num", StringUtils.getEditText(m_tv5));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_6:
                intent.setClass(MeetingManageNewActivity.this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 6);
                intent.putExtra("num", StringUtils.getEditText(m_tv6));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_site_registration:
                // Registration counts as closed when the meeting is missing, when getCompareToTime
                // reports true for the ticket deadline, or when quota <= people. For example,
                // quota 50 with people 50 shows the toast "Registration has stopped!" and opens
                // nothing, while people 49 opens the sign-up screen.
                if (null == m_imsMeeting || CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime)) || m_imsMeeting.quota <= m_imsMeeting.people) {
                    toast("已停止报名！");
                    return;
                }
                intent.setClass(MeetingManageNewActivity.this, MeetingSignUpActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("meeting_name", m_imsMeeting.base_Name);
                intent.putExtra("quota", m_imsMeeting.quota);
                intent.putExtra("people", m_imsMeeting.people);
                intent.putExtra("ticket_price", m_imsMeeting.ticketPrice);
                // The deadline from getFormatedTimes is divided by 1000L, so this extra is a long.
                intent.putExtra("ticket_overtime", CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000L);
                intent.putExtra("ticket_setting", m_imsMeeting.ticketSetting);
                intent.putExtra("mark", "continue");
                intent.putExtra("ticket_majorticketid", "1");
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_edit:
                intent.setClass(MeetingManageNewActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("manage", true);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_manage:
                // Type 7 reuses the statistics screen, taking its num from tile 6's text.
                intent.setClass(MeetingManageNewActivity.this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 7);
                intent.putExtra("num", StringUtils.getEditText(m_tv6));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_manage_sign_in:
                intent.setClass(MeetingManageNewActivity.this, MyMeetingSiginListActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                // The sign-in list gets placeid "-1", while the scanner opened from scan() gets
                // "0".
                intent.putExtra("placeid", "-1");
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_qr_code:
                intent.setClass(MeetingManageNewActivity.this, MyMeetingScanCodeActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_scan:
                // Scanning goes through the permission flow and is launched with startActivity, so
                // returning from it does not refresh the counts.
                scan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so a child screen closed without a result still causes
        // a refetch.
        if (requestCode == REQUEST_REFRESH) {
            FetchNumber();
        }

    }

    /**
     * Asks for the camera through PermissionRequest. Both callbacks re-check the permission with
     * AndPermission, so the scanner opens whenever the camera is actually granted, even if the
     * request reported failure.
     */
    private void scan() {
        PermissionRequest.getPermissionUtil().requestCam(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List strings) {
                if (AndPermission.hasPermission(MeetingManageNewActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MeetingManageNewActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("meetingid", m_imsMeeting.base_Id);
                    intent.putExtra("placeid", "0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageNewActivity.this, strings)) {
                    // If the user chose to be never asked again, only the system settings can
                    // grant the camera, so a dialog titled "Permission request failed" offers "Go
                    // to settings"; otherwise a toast says the camera was refused.
                    AndPermission.defaultSettingDialog(MeetingManageNewActivity.this).setTitle("权限申请失败").setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!").setPositiveButton("去设置").show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }

            @Override
            public void onFailure(List strings) {
                // Same checks as onSuccessful, in the same order, with the same outcomes.
                if (AndPermission.hasPermission(MeetingManageNewActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MeetingManageNewActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("meetingid", m_imsMeeting.base_Id);
                    intent.putExtra("placeid", "0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageNewActivity.this, strings)) {
                    AndPermission.defaultSettingDialog(MeetingManageNewActivity.this).setTitle("权限申请失败").setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!").setPositiveButton("去设置").show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }
        });
    }
}
