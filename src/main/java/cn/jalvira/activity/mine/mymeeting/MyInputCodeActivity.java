/*
 * Checks in a meeting ticket by its typed number, or hands off to camera scanning. The meeting and
 * place ids come from intent extras and are forwarded unchanged to both paths. A typed number is
 * sent with the session id. A reply whose ret is "Error" only shows a toast; any other reply
 * passes the ticket details to MeetingCodeSignActivity and this screen finishes. The right header
 * action asks for camera permission and opens MyScanCodeActivity when it is held.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.camera.CameraManager;
import cn.jalvira.viewModel.MeetingViewModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class MyInputCodeActivity extends BaseActivity{
	private MyApplication m_application;
	private Button m_btnScan;
	private EditText m_editText;
	private String m_ulMeetingID;
	private String m_ulPlaceID;
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_ticket_sign;
	}

	@Override
	protected void initVariables() {
		// The camera manager is initialised here so it is ready before the scan screen is opened.
		CameraManager.init(this.getApplication());
		m_application = (MyApplication) this.getApplication();	
		// Both ids are read as strings and are null when the extra is missing.
		m_ulMeetingID = getIntent().getStringExtra("meetingid");
		m_ulPlaceID=getIntent().getStringExtra("placeid");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_btnScan = (Button) this.findViewById(R.id.button_scan);
		m_editText = (EditText) this.findViewById(R.id.text_ticket_no);
		setTitle("输入票号");
		setTvRight1("扫一扫");
		setShowRight1(true);
		m_btnScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					// 输入票号签到
					String szTicketName = m_editText.getText().toString().trim();
					// The text is trimmed first, so input made only of spaces counts as empty and
					// is rejected.
					if(szTicketName.equals("")){
						toast("票号不能为空");
					}else{
						FetchSigninMeetingTicket(szTicketName, m_ulPlaceID, m_ulMeetingID);
					}
			}
		});
	}

	@Override
	public void action_Right1(View v) {
		 // Both callbacks run the same checks, so the outcome depends on whether the camera
		 // permission is actually held, not on which callback fires.
		 PermissionRequest.getPermissionUtil().requestCam(this, new PermissionRequest.PermissionCallback() {
             @Override
             public void onSuccessful(List permissions) {
                 if (AndPermission.hasPermission(MyInputCodeActivity.this, Manifest.permission.CAMERA)) {
                     Intent intent = new Intent(MyInputCodeActivity.this,MyScanCodeActivity.class);
                     intent.putExtra("meetingid", m_ulMeetingID);
                     intent.putExtra("placeid", m_ulPlaceID);
                     startActivity(intent);
                     finish();
                     MyInputCodeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                 } else if (AndPermission.hasAlwaysDeniedPermission(MyInputCodeActivity.this, permissions)){
                     AndPermission.defaultSettingDialog(MyInputCodeActivity.this)
                             .setTitle("权限申请失败")
                             .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                             .setPositiveButton("去设置").show();
                 } else {
                     CMTool.toast("您拒绝了打开摄像头的权限");
                 }
             }

             @Override
             public void onFailure(List permissions) {
                 if (AndPermission.hasPermission(MyInputCodeActivity.this, Manifest.permission.CAMERA)) {
                     Intent intent = new Intent(MyInputCodeActivity.this,MyScanCodeActivity.class);
                     intent.putExtra("meetingid", m_ulMeetingID);
                     intent.putExtra("placeid", m_ulPlaceID);
                     startActivity(intent);
                     finish();
                     MyInputCodeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                 } else if (AndPermission.hasAlwaysDeniedPermission(MyInputCodeActivity.this, permissions)){
                     AndPermission.defaultSettingDialog(MyInputCodeActivity.this)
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
	protected void loadData() {
		// Nothing needs to be fetched on open, so the content view is shown immediately.
		updateSuccessView();
		
	}
	
	
	private void FetchSigninMeetingTicket(String szTicketCode,String szPlaceID,String szMeetingID){
		MeetingViewModel.GetSigninMeetingTicket(
				this,
				UtilHttpRequest.getIMeetingResources().GetSigninMeetingTicket(
						m_application.m_szSessionId,
						szTicketCode,
						szPlaceID,
						szMeetingID),
				new ResultObjectCallBack() {

					@Override
					public void onSuccess(Object object) {
						ImsMeetingTicket ticket  = (ImsMeetingTicket)object;
						// A missing or empty ret, or any value other than "Error", is treated as a
						// successful sign-in.
						if(!StringUtils.isEmpty(ticket.ret)&&ticket.ret.equals("Error")){
							toast("签到失败，输入信息有误！");
						}else{
							FetchMeetingTicket(ticket);
						}
						
					}

					@Override
					public void onFailure(String e) {
						// The failure text is matched by substring in this order. Text that
						// matches none of the three cases shows no message.
						if(e.contains("creator_error")){
							toast("无法验证该活动门票！");
						}else if(e.contains("time_error")){
							toast("该活动门票已过期！");
						}else if(e.contains("Error")){
							toast("签到失败！");
						}
					}
				});
	}
	
	
	/**
	 * Forwards the ticket's holder details, id and creation time, together with the meeting and
	 * place ids, to the sign-in confirmation screen.
	 */
	private void FetchMeetingTicket(ImsMeetingTicket ticket){
		Intent intent = new Intent(MyInputCodeActivity.this,MeetingCodeSignActivity.class);
		intent.putExtra("name",ticket.base_Name );
		intent.putExtra("mobile",ticket.mobile );
		intent.putExtra("email", ticket.email);
		intent.putExtra("other",ticket.other );
		intent.putExtra("ticketid",ticket.base_Id );
		intent.putExtra("addtime", ticket.base_CreateTime);
		intent.putExtra("meetingid", m_ulMeetingID);
		intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        MyInputCodeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // Finishing here means pressing back from the confirmation screen skips this input screen.
        finish();
	}
	
}
