/*
 * Shows a management screen for one meeting that arrives in the launch intent: its banner, name
 * and creation time, plus rows that open the sign-up, signed-in, not-signed-in, staff and scan
 * screens. Each time the screen resumes, it starts two requests, one for the meeting's place list
 * and one for its detail. Every returned place becomes an inflated row whose buttons open a camera
 * scanner (after a camera permission check) or a member list for that place; an empty list instead
 * yields one default main-venue row. The detail request only refreshes the day count on the shared
 * meeting object, and later intents read that count. The title-bar right button opens on-site
 * registration unless registration has closed, and a meeting-change event closes the screen.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.meeting.MeetingSignUpActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.model.MeetingPlaceEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.MeetingViewModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description:管理会议
 */
public class MeetingManageActivity extends BaseActivity {
    /**
     * Kept so that the detail request can pass the application's session id.
     */
    private MyApplication m_application;
    private TextView m_textTitle;
    private TextView m_textCreatTime;
    private ImageView m_imageBander;                //封面
    private Button m_btnDetail;                     //详情
    private RelativeLayout m_layoutSignup;            //待签到
    private RelativeLayout m_layoutSignin ;           //已签到
    private RelativeLayout m_layoutNoSignin;
    private RelativeLayout m_layoutStaffManage;           //员工管理
    private RelativeLayout m_layoutChart;

    private LinearLayout m_layoutCommentContent;
    /**
     * Meeting shown on this screen, read from the "meeting" extra; every handler reads its id from
     * here, and FetchMeeting overwrites its days field.
     */
    private ImsMeetingDetail m_imsMeeting;
    /**
     * Reset to true at the start of each place-list fetch and set to false once a place row or the
     * default row has been built; the failure callback only builds the default row while it is
     * still true.
     */
    private boolean m_bPlace=true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_meeting_manage;
    }

    /**
     * Must run before initViews, because initViews dereferences m_imsMeeting without a null check,
     * so the launching intent has to carry a "meeting" parcelable.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_imsMeeting=getIntent().getParcelableExtra("meeting");

    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("管理会议");
        setShowRight1(true);
        setTvRight1("现场报名");
        m_imageBander=findViewById(R.id.image_bander);
        // Shows the placeholder image first, so the banner is not blank while the URL image loads.
        m_imageBander.setImageResource(R.mipmap.image_load);
        String szUrl=m_imsMeeting.banner;
        m_imageBander.setTag(szUrl);
        m_textTitle=findViewById(R.id.text_title);
        m_textCreatTime=findViewById(R.id.text_create_time);
        ImageLoaderUtil.defaultImage(m_imageBander,szUrl);
        m_textTitle.setText(m_imsMeeting.base_Name);
        // The formatted create time is divided by 1000 before it reaches getDayTime, so a raw
        // value of 1,500,000 is passed as 1,500.
        m_textCreatTime.setText(CMTool.getDayTime(CMTool.getFormatedTimes(m_imsMeeting.base_CreateTime)/1000));
        m_btnDetail=findViewById(R.id.btn_detail);
        m_btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingManageActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingid",m_imsMeeting.base_Id);
                // The "manage" flag tells the detail screen that it was opened from the management
                // screen.
                intent.putExtra("manage",true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });
        m_layoutStaffManage=findViewById(R.id.tv_staff_manage);
        m_layoutSignup=findViewById(R.id.rl_signup);
        m_layoutSignin=findViewById(R.id.rl_signin);
        m_layoutNoSignin=findViewById(R.id.rl_no_signin);
        m_layoutChart=findViewById(R.id.rl_chart);
        // The staff row and the sign-up row start the same list screen with identical meeting id
        // and days extras.
        m_layoutStaffManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingManageActivity.this, MeetingSignListActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingManageActivity.this, MeetingSignListActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSigninMemberActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                // A place id of "-1" asks for members across the whole meeting rather than one
                // place; the per-place rows pass real ids instead.
                intent.putExtra("placeid", "-1");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutNoSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target screen as the signed-in row, but with the noSignin flag set and
                // without the days extra.
                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSigninMemberActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("placeid", "-1");
                intent.putExtra("noSignin", true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingScanCodeActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutCommentContent=findViewById(R.id.layout_comment_content);
    }
    /**
     * Left empty because both requests run from onResume, so they also refresh after returning
     * from any child screen.
     */
    @Override
    protected void loadData() {

    }

    /**
     * 全局广播接收机制
     * 修改会议内容，通知广播
     * @param imsMeeting
     */

    @Subscribe
    public void onEventMainThread(ImsMeeting imsMeeting) {
        // Only change events close the screen; other ImsMeeting events are ignored.
        if (!imsMeeting.m_bIsChange) return;
        finish();
    }

    /**
     * Rebuilds the place rows inside m_layoutCommentContent from the server list; any earlier rows
     * are removed before new ones are added, so repeated resumes do not duplicate them.
     */
    private void FetchMeetingPlaceList() {
        m_bPlace = true;
        MeetingViewModel.FechMeetingPlaceList(this,UtilHttpRequest.getIMeetingResources().FechMeetingPlaceList(m_imsMeeting.base_Id), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // An empty list is sent to this callback's own onFailure with "Empty", which is
                // the one message that builds the default main-venue row.
                if (list.size()==0){ //会议会场列表为空
                    onFailure("Empty");
                    return;
                }
                updateSuccessView();
                m_layoutCommentContent.removeAllViews();
                // Each OnFetchMeetingPlace call appends one row in list order and sets m_bPlace to
                // false.
                for (int i = 0; i< list.size(); ++i) {
                    MeetingPlaceEntity meetingPlaceEntity = (MeetingPlaceEntity) list.get(i);
                    OnFetchMeetingPlace(meetingPlaceEntity);
                }
            }

            @Override
            public void onFailure(String msg) {
                updateSuccessView();
                 // Rows are cleared on every failure, so a failure whose message lacks "Empty"
                 // leaves the container empty.
                 m_layoutCommentContent.removeAllViews();
                if (m_bPlace){  //会议会场为空
                    if (msg.contains("Empty")){
                        m_bPlace =false;
                        View headerView=LayoutInflater.from(MeetingManageActivity.this).inflate(R.layout.view_meeting_place_list,null);
                        final TextView textMeetingPlace=headerView.findViewById(R.id.text_meeting_place);
                        Button btnDigg=headerView.findViewById(R.id.btn_digg_more);
                        Button btnPopicon=headerView.findViewById(R.id.btn_popicon);
                        String szMeetingPlace="主会场";
                        textMeetingPlace.setText(szMeetingPlace);
                        // The default row scans with place id "0", while its list button below
                        // uses "-1".
                        btnPopicon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PermissionRequest.getPermissionUtil().requestCam(MeetingManageActivity.this, new PermissionRequest.PermissionCallback() {
                                    @Override
                                    public void onSuccessful(List<String> grantedPermissions) {
                                        // Both permission callbacks check the actual CAMERA state
                                        // again, so the scanner opens whenever the permission is
                                        // now held, whichever callback fired.
                                        if (AndPermission.hasPermission(MeetingManageActivity.this, Manifest.permission.CAMERA)) {
                                            //处理事件
                                            Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                                            intent.putExtra("meetingid",m_imsMeeting.base_Id);
                                            intent.putExtra("placeid", "0");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                        } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, grantedPermissions)) {
                                            AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                                    .setTitle("权限申请失败")
                                                    .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                                    .setPositiveButton("去设置")
                                                    .show();
                                        } else
                                            CMTool.toast("您拒绝了打开摄像头的权限");

                                    }

                                    @Override
                                    public void onFailure(List<String> denyPermissions) {
                                        // Same decision as onSuccessful, applied to the denied
                                        // list.
                                        if (AndPermission.hasPermission(MeetingManageActivity.this, Manifest.permission.CAMERA)) {
                                            //处理事件
                                            Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                                            intent.putExtra("meetingid",m_imsMeeting.base_Id);
                                            intent.putExtra("placeid", "0");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                        } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, denyPermissions)) {
                                            AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                                    .setTitle("权限申请失败")
                                                    .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                                    .setPositiveButton("去设置")
                                                    .show();
                                        } else
                                            CMTool.toast("您拒绝了打开摄像头的权限");
                                    }
                                });


                            }
                        });
                        btnDigg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The default row opens MyMeetingSiginListActivity for the whole
                                // meeting, unlike the per-place rows, which open
                                // MyMeetingSigninMemberActivity.
                                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSiginListActivity.class);
                                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                                intent.putExtra("placeid", "-1");
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        });
                        // Tagged with 0 rather than a MeetingPlaceEntity, which marks it as the
                        // default row.
                        headerView.setTag(0);
                        m_layoutCommentContent.addView(headerView);
                    }
                }
            }
        });
    }
    /**
     * Fetches the meeting detail with the session id, but copies back only days; name, quota and
     * other fields keep their values from the intent.
     */
    private void FetchMeeting(){
        MeetingViewModel.FetchMeetingDetail(this,UtilHttpRequest.getIMeetingResources().FetchMeetingDetail(m_imsMeeting.base_Id,m_application.m_szSessionId), new ResultObjectCallBack() {

            @Override
            public void onSuccess(Object obj) {

                ImsMeetingDetail imsMeeting=(ImsMeetingDetail)obj;
                // A null result is skipped, so days keeps its previous value; failures are ignored
                // entirely.
                if (imsMeeting!=null){
                    m_imsMeeting.days=imsMeeting.days;
                    updateSuccessView();
                }
            }

            @Override
            public void onFailure(String msg) {

            }

        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both requests start on every resume, so counts and places reflect changes made in
        // screens opened from here.
        FetchMeetingPlaceList();
        FetchMeeting();
    }

    @Override
    public void action_Right1(View view) {

        // Registration counts as closed when the meeting is missing, when getCompareToTime returns
        // true for the formatted ticket deadline, or when people has reached quota; for example,
        // quota 100 with people 100 shows the toast.
        if (m_imsMeeting==null||CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime))||m_imsMeeting.quota<= m_imsMeeting.people){
            toast("已停止报名！");
        }else {
            Intent intent = new Intent(MeetingManageActivity.this, MeetingSignUpActivity.class);
            intent.putExtra("meetingid", m_imsMeeting.base_Id);
            intent.putExtra("meeting_name", m_imsMeeting.base_Name);
            intent.putExtra("quota", m_imsMeeting.quota);
            intent.putExtra("people",m_imsMeeting.people);
            intent.putExtra("ticket_price",m_imsMeeting.ticketPrice);
            // The deadline is divided by 1000L before it is passed, so the value travels as a
            // long, 1000 times smaller than getFormatedTimes returned.
            intent.putExtra("ticket_overtime", CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000L);
            intent.putExtra("ticket_setting", m_imsMeeting.ticketSetting);
            // The "mark" and "ticket_majorticketid" extras are fixed values on every launch from
            // this screen.
            intent.putExtra("mark", "continue");
            intent.putExtra("ticket_majorticketid", "1");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        }

    }
    /**
     * Only matches an XNS_IM packet with the FETCH_MEETING_PLACE command, and nothing in this
     * class calls it.
     */
    public void OnC2SReceivedPacket(CmdPacket packetData) {
        String xns= packetData.GetXns();
        String cmd= packetData.GetCmd();
        if (xns.equals(("XNS_IM"))){
            if (cmd.equals("FETCH_MEETING_PLACE")){
            }
        }
    }
    /**
     * Builds and appends one row for a single place; its scan button and member button both carry
     * this place's id.
     */
    private void OnFetchMeetingPlace(final MeetingPlaceEntity meetingPlaceEntity){
        String ulPlaceID = "0";
        m_bPlace=false;
        ulPlaceID = meetingPlaceEntity.base_Id;
        String szMeetingPlace =meetingPlaceEntity.name;
        // The id is copied into a final local so that the anonymous listeners below can capture
        // it.
        final String placeID = ulPlaceID;
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_meeting_place_list, null);
        final TextView textMeetingPlace = headerView.findViewById(R.id.text_meeting_place);
        Button btnDigg = headerView.findViewById(R.id.btn_digg_more);
        Button btnPopicon = headerView.findViewById(R.id.btn_popicon);
        textMeetingPlace.setText(szMeetingPlace);
        btnPopicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequest.getPermissionUtil().requestCam(MeetingManageActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List<String> grantedPermissions) {
                        if (AndPermission.hasPermission(MeetingManageActivity.this, Manifest.permission.CAMERA)) {
                            //处理事件
                            Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                            intent.putExtra("meetingid", m_imsMeeting.base_Id);
                            intent.putExtra("placeid", placeID);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, grantedPermissions)) {
                            AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                    .setPositiveButton("去设置")
                                    .show();
                        } else
                            CMTool.toast("您拒绝了打开摄像头的权限");

                    }

                    @Override
                    public void onFailure(List<String> denyPermissions) {
                        if (AndPermission.hasPermission(MeetingManageActivity.this, Manifest.permission.CAMERA)) {
                            //处理事件
                            Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                            intent.putExtra("meetingid", m_imsMeeting.base_Id);
                            intent.putExtra("placeid", placeID);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, denyPermissions)) {
                            AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                    .setPositiveButton("去设置")
                                    .show();
                        } else
                            CMTool.toast("您拒绝了打开摄像头的权限");
                    }
                });


            }
        });
        btnDigg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Per-place rows open the member list filtered by this place's id, unlike the "-1"
                // used for whole-meeting lists.
                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSigninMemberActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("placeid", placeID);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Tagged with its entity, which tells real place rows apart from the default row tagged 0.
        headerView.setTag(meetingPlaceEntity);
        m_layoutCommentContent.addView(headerView);
    }

}
