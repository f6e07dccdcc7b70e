/*
 * Runs a form that creates or edits a meeting listing and sends it to the meeting service, either
 * for review or as a draft. When the launching intent carries a "model" extra, the form is filled
 * from it and every later edit is also copied into that object; otherwise the form starts empty
 * with the user's phone number filled in. Each text row opens an editor screen for a result, each
 * time row opens a wheel picker dialog, and the poster row runs pick or capture, then crop, then
 * compress and upload. The upload's returned URL is required before sending. addMeeting checks the
 * displayed values, makes both action rows unclickable and calls AddMeeting; on an OK reply it
 * posts the edited model on EventBus and closes the screen.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IMeetingResource;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.model.ImsMeetingEdit;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.FileAccessor;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UploadFileUtil;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.vendor.timeutils.ScreenInfo;
import cn.jalvira.vendor.timeutils.WheelMain;
import cn.jalvira.view.dealhead.ModifyAvatarDialog;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyMeetingPostMeetingActivity extends BaseActivity
        {

    		/**
    		 * Request codes for the three image steps. They differ from the field editor codes (1
    		 * to 13 and 99), so onActivityResult can handle camera, gallery and crop results apart
    		 * from field edits.
    		 */
    		private static final int RESULT_CAMERA_IMAGE=17185;			//拍照
    	    private static final int RESULT_LOAD_IMAGE=4660;			    //相册
    		private static final int RESULT_CROP_IMAGE = 1000; 			//裁剪
    	    /**
    	     * Output file handed to the camera by getImageFromCamera and read back when the camera
    	     * result arrives, then passed to crop. It stays null until a capture has been started.
    	     */
    	    private String m_capturePath = null;

    		/**
    		 * Used only to read the locally stored user info that supplies the default signup
    		 * phone for a new meeting.
    		 */
    		private MyApplication		m_application;				 	//Application
    		/**
    		 * Non-null means an existing meeting is being edited. In that case initViews fills the
    		 * form from it, every editor result is copied into it, and addMeeting writes times and
    		 * status into it and posts it on success. Null means a new meeting.
    		 */
    		private ImsMeetingDetail    m_model;				 	//传过来的单项资源
    		/**
    		 * Created only on the edit path and holds the status the meeting had on arrival.
    		 * addMeeting adds the new status and the model to it before posting it.
    		 */
    		private ImsMeetingEdit      m_meetingEdit;
    		/**
    		 * Shown in place of the poster image while uploadImage is running.
    		 */
    		private ProgressBar 		m_progressHead;					//上传
    		private RelativeLayout 		m_layoutType,					//type选择框
    									m_layoutName,					//name选择框
    									m_layoutLocation,				//location选择框
    									m_layoutSpecificLocation,		//layout_specific_location选择框
    									m_layoutPoster,					//layout_poster选择框
    									m_layoutStarttime,				//layout_starttime选择框
    									m_layoutEndtime,				//layout_endtime选择框
    									m_layoutHost,					//layout_host选择框
    									m_layoutHostPerson,				//layout_host_person选择框
    									m_layoutUndertake,				//layout_undertake选择框
    									m_layoutSignupTelephone,		//layout_signup_telephone选择框
    									m_layoutIsopen,					//layout_isopen选择框
    									m_layoutIsshow,					//layout_isshow选择框
    									m_layoutIsLogin,  				//layout_login选择框
    									m_layoutNumber,					//layout_number选择框
    									m_layoutTicketname,				//layout_ticketname选择框
    									m_layoutTiketprice,				//layout_tiketprice选择框
    									m_layoutSelltikettime,			//layout_selltikettime选择框
    									m_layoutSignupEndtime,			//layout_signup_endtime选择框
    									m_layoutNoticeTelephone,		//layout_notice_telephone选择框
    									m_layoutEmail,					//layout_email选择框
    									m_layoutMeetingContent;			//layout_meetingcontent选择框

    		private LinearLayout 		m_layoutSubmit ,
    									m_layoutSave;					//提交、保存草稿
    		
    		private TextView 			m_textType,						//type
    									m_textName,						//name
    									m_textLocation,					//location
    									m_textSpecificLocation,			//layout_specific_location
    									m_textStarttime,				//layout_starttime
    									m_textEndtime,					//layout_endtime
    									m_textHost,						//layout_host
    									m_textHostPerson,				//layout_host_person
    									m_textUndertake,				//layout_undertake
    									m_textSignupTelephone,			//layout_signup_telephone
    									m_textNumber,					//layout_number
    									m_textTicketName,				//layout_ticketname
    									m_textTiketPrice, 				//layout_tiketprice
    									m_textSelltiketTime,			//layout_selltikettime
    									m_textSignupEndtime,			//layout_signup_endtime
    									m_textNoticeTelephone,			//layout_notice_telephone
    									m_textEmail,					//layout_email
    									m_textMeetingContent;			//layout_meetingcontent

    		/**
    		 * Each toggle icon's selected state is its only value: addMeeting sends 1 when it is
    		 * selected and 0 otherwise.
    		 */
    		private ImageView 			m_viewPoster,					// 图片
    									m_imageIsopen,					// 是否公开图标
    									m_imageIsshow,					//是否显示报名按钮图标
    									m_imageIsLogin;					//是否只能登录用户报名图标

    		/**
    		 * Rebuilt each time a time-picker dialog opens. The dialog's confirm button reads this
    		 * field, so it refers to the picker of the most recently opened dialog.
    		 */
    		private WheelMain 			m_wheelMain;

    		private String[]            m_szTypes;

    		//编辑后的值----------------------
    		private String          m_szSetName = "",		// 会议名称
    							    m_szSetLocation = "",
    							    m_szSetSpecificLocation = "",
    							    m_szSetHost = "",
    							    m_szSetHostPerson = "",
    							    m_szSetUndertake = "",
    							    m_szSetSignupTelephone = "",
    							    m_szSetNumber = "",
    							    m_szSetTicketname = "",
    							    m_szSetNoticeTelephone = "",
    							    m_szSetTiketprice = "",
    							    m_szSetEmail = "",
    							    m_szSetMeetingcontent = "";
    		/**
    		 * Category constant from SetTypeActivity; it is passed to that screen as the current
    		 * choice and replaced by its result. The m_szSet* strings above play the same role for
    		 * the text editors: each is sent as SET_TEXT when its row is opened and replaced by
    		 * the text that comes back.
    		 */
    		private short			m_sSetType = 0;//会议分类
    	

    		/**
    		 * Destination file of the latest crop request; a successful crop result uploads this
    		 * file.
    		 */
    		private String          m_sdcardTempFile = "";
    	    /**
    	     * Path that is actually uploaded: the compressed copy, or the original when
    	     * compression throws. It is also used for the local preview after a successful upload.
    	     */
    	    private String   	    m_filePathStr = "";

    	    /**
    	     * Server URL of the uploaded poster. addMeeting refuses to send while it is null or
    	     * empty, and a rejected upload resets it to empty.
    	     */
    	    private String          m_imsgeUrl = "";
    	    /**
    	     * Meeting id sent to AddMeeting. It is taken from the model's base_Id when editing and
    	     * left empty for a new meeting.
    	     */
    	    private String          m_ulMeetingId = "";
    	    /**
    	     * Set only after a draft request has been sent, and cleared when the request fails.
    	     */
    	    private boolean         m_bIsSaving = false;

    		@Override
    		protected void onDestroy() {
    			super.onDestroy();
    		}
		
    		/**
    		 * Reads the "model" extra. initViews branches on whether it is null, and m_meetingEdit
    		 * exists only when it is not.
    		 */
    		@Override
    		protected void initVariables() {

    			m_szTypes = new String[]{
    					"互联网","知识产权","两化融合","管理体系","人才培养","财税咨询","科技服务","其他"
    			};
    			
         		m_application  = (MyApplication) getApplication();
    			m_model = (ImsMeetingDetail) getIntent().getParcelableExtra("model");  // 传过来的单项资源
    			if ( m_model != null )
    			{
    				m_meetingEdit = new ImsMeetingEdit();
    				m_meetingEdit.setOldStatus(m_model.audit_Status);
    			}
    		}

    		@Override
    		protected void initViews(Bundle savedInstanceState) {
    			// setTvRight1 labels the title-bar button whose clicks arrive in action_Right1.
    			setTitle("发布会议");
    			setTvRight1("提交");

    			m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
    			m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
    			m_layoutLocation = (RelativeLayout) findViewById(R.id.layout_location);
    			m_layoutSpecificLocation = (RelativeLayout) findViewById(R.id.layout_specific_location);
    			m_layoutPoster = (RelativeLayout) findViewById(R.id.layout_poster);
    			m_layoutStarttime = (RelativeLayout) findViewById(R.id.layout_starttime);
    			m_layoutEndtime = (RelativeLayout) findViewById(R.id.layout_endtime);
    			m_layoutHost = (RelativeLayout) findViewById(R.id.layout_host);
    			m_layoutHostPerson = (RelativeLayout) findViewById(R.id.layout_host_person);
    			m_layoutUndertake = (RelativeLayout) findViewById(R.id.layout_undertake);
    			m_layoutSignupTelephone = (RelativeLayout) findViewById(R.id.layout_signup_telephone);
    			m_layoutIsopen = (RelativeLayout) findViewById(R.id.layout_isopen);
    			m_layoutIsshow = (RelativeLayout) findViewById(R.id.layout_isshow);
    			m_layoutIsLogin = (RelativeLayout) findViewById(R.id.layout_islogin);
    			m_layoutNumber = (RelativeLayout) findViewById(R.id.layout_number);
    			m_layoutTicketname = (RelativeLayout) findViewById(R.id.layout_ticketname);
    			m_layoutTiketprice = (RelativeLayout) findViewById(R.id.layout_tiketprice);
    			m_layoutSelltikettime = (RelativeLayout) findViewById(R.id.layout_selltikettime);
    			m_layoutSignupEndtime = (RelativeLayout) findViewById(R.id.layout_signup_endtime);
    			m_layoutNoticeTelephone = (RelativeLayout) findViewById(R.id.layout_notice_telephone);
    			m_layoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
    			m_layoutMeetingContent = (RelativeLayout) findViewById(R.id.layout_meetingcontent);

    			m_textType = (TextView) findViewById(R.id.text_type);
    			m_textName = (TextView) findViewById(R.id.text_name);
    			m_textLocation = (TextView) findViewById(R.id.text_location);
    			m_textSpecificLocation = (TextView) findViewById(R.id.text_specific_location);
    			m_viewPoster =(ImageView) findViewById(R.id.view_poster);
    			m_textStarttime = (TextView) findViewById(R.id.text_starttime);
    			m_textEndtime = (TextView) findViewById(R.id.text_endtime);
    			m_textHost = (TextView) findViewById(R.id.text_host);
    			m_textHostPerson = (TextView) findViewById(R.id.text_host_person);
    			m_textUndertake = (TextView) findViewById(R.id.text_undertake);
    			m_textSignupTelephone = (TextView) findViewById(R.id.text_signup_telephone);
    			m_imageIsopen = (ImageView) findViewById(R.id.image_isopen);
    			m_imageIsshow = (ImageView) findViewById(R.id.image_isshow);
    			m_imageIsLogin = (ImageView) findViewById(R.id.image_islogin);

    			// Defaults for a new meeting: public, showing the signup button, and not limited
    			// to logged-in users. The edit path overwrites all three from the model in
    			// UpdatePatentInfo.
    			m_imageIsopen.setSelected(true);
    			m_imageIsshow.setSelected(true);
    			m_imageIsLogin.setSelected(false);

    			m_textNumber = (TextView) findViewById(R.id.text_number);
    			m_textTicketName = (TextView) findViewById(R.id.text_ticketname);
    			m_textTiketPrice = (TextView) findViewById(R.id.text_tiketprice);
    			m_textSelltiketTime = (TextView) findViewById(R.id.text_selltikettime);
    			m_textSignupEndtime = (TextView) findViewById(R.id.text_signup_endtime);
    			m_textNoticeTelephone = (TextView) findViewById(R.id.text_notice_telephone);
    			m_textEmail = (TextView) findViewById(R.id.text_email);
    			m_textMeetingContent = (TextView) findViewById(R.id.text_meetingcontent);

    			m_layoutSave = (LinearLayout) getViewById(R.id.layout_save);
    			m_layoutSubmit = (LinearLayout) getViewById(R.id.layout_submit);
    			m_progressHead = (ProgressBar)findViewById(R.id.header_uploading);

    		     // Both branches end by calling InitListeners; on the edit path it is called at
    		     // the end of UpdatePatentInfo, after the fields are filled.
    		     if (m_model != null)
    		     {
    		    	 UpdatePatentInfo();
    		     }
    		     else
    		     {
    		    	InitListeners();

    		    	//取默认的手机号
    		    	ImsUserInfo imsUserInfo2 = m_application.GetLocalUserInfo();
    		    	if ( !StringUtils.isEmpty(imsUserInfo2.m_szMobile)){
    		    		m_textSignupTelephone.setText(imsUserInfo2.m_szMobile);
    		    	}else if ( !StringUtils.isEmpty(imsUserInfo2.m_szTelephone)){
    		    		m_textSignupTelephone.setText(imsUserInfo2.m_szTelephone);
    		    	}
    		     }
    		}

    		@Override
    		protected void loadData() {
    			updateSuccessView();
    		}

    		/**
    		 * Wires every row. Text rows start an editor for a result under a distinct request
    		 * code, passing the current m_szSet* value, and onActivityResult matches that code to
    		 * update the field. Time rows open the picker on their text view, the three toggles
    		 * flip their icon, and the poster row opens the image source dialog.
    		 */
    		private void InitListeners(){
    			m_layoutType.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, SetTypeActivity.class);
    					 intent.putExtra("SET_TYPE",m_sSetType);
    					 // Request code 1 is handled in onActivityResult by reading the
    					 // SET_PATENT_TYPE extra.
    					 startActivityForResult(intent, 1);
    					 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutName.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_MEETING_NAME);
    					 intent.putExtra("SET_TEXT",m_szSetName);
    					 startActivityForResult(intent, 2);
    					 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutLocation.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MyMeetingSetlocationActivity.class);
    					 intent.putExtra("SET_TEXT",m_szSetLocation);
    					 // Code 13. The returned text is expected in the form of three
    					 // comma-separated parts, which addMeeting splits and sends as separate
    					 // arguments and which the edit path stores as province, city and
    					 // district.
    					 startActivityForResult(intent, 13);
    					 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutSpecificLocation.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_SPCIFIC_LOCATION);
    					 intent.putExtra("SET_TEXT",m_szSetSpecificLocation);
    					 startActivityForResult(intent, 3);
    					 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutPoster.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View arg0) {
    					// Of the three choices, doGoToDefault only closes the dialog, while
    					// doGoToImg and doGoToPhone request permissions before starting their
    					// activity.
    					ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(MyMeetingPostMeetingActivity.this, true) {
    						@Override
    						public void doGoToDefault() {
    							dismiss();//隐藏窗口

    						}

    						@Override
    						public void doGoToImg() {
    							dismiss();//隐藏窗口

    							// Both callbacks check the permission again and act on its current
    							// state. The gallery therefore opens whenever read access is held,
    							// whichever callback the request ends in.
    							PermissionRequest.getPermissionUtil().requestExternalStorge(MyMeetingPostMeetingActivity.this, new PermissionRequest.PermissionCallback() {
    								@Override
    								public void onSuccessful(List<String> grantedPermissions) {
    									if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
    										//相册
    										Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    										// The result arrives under RESULT_LOAD_IMAGE and is
    										// resolved to a file path before cropping.
    										MyMeetingPostMeetingActivity.this.startActivityForResult(intent, RESULT_LOAD_IMAGE);
    										MyMeetingPostMeetingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    									} else {
    										CMTool.toast("您拒绝了读取权限");
    									}
    								}

    								@Override
    								public void onFailure(List<String> grantedPermissions) {
    									if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
    										//相册
    										Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    										MyMeetingPostMeetingActivity.this.startActivityForResult(intent, RESULT_LOAD_IMAGE);
    										MyMeetingPostMeetingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    									} else {
    										CMTool.toast("您拒绝了读取权限");
    									}
    								}
    							});
    						}

    						@Override
    						public void doGoToPhone() {
    							dismiss();//隐藏窗口

    							// Capturing needs both camera and storage write permission,
    							// because the photo is written to a file. When a permission was
    							// permanently denied, the user is shown the library's settings
    							// dialog instead of a toast.
    							PermissionRequest.getPermissionUtil().requestCamStorge(MyMeetingPostMeetingActivity.this, new PermissionRequest.PermissionCallback() {
    								@Override
    								public void onSuccessful(List<String> grantedPermissions) {
    									if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.CAMERA) && AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    										//拍照
    										MyMeetingPostMeetingActivity.this.getImageFromCamera();
    										MyMeetingPostMeetingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    									} else if(AndPermission.hasAlwaysDeniedPermission(MyMeetingPostMeetingActivity.this, grantedPermissions)) {
    										AndPermission.defaultSettingDialog(MyMeetingPostMeetingActivity.this)
    												.setTitle("权限申请失败")
    												.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
    												.setPositiveButton("去设置")
    												.show();
    									} else {
    										CMTool.toast("您拒绝了打开摄像头的权限");
    									}
    								}

    								@Override
    								public void onFailure(List<String> grantedPermissions) {
    									if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.CAMERA) && AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    										//拍照
    										MyMeetingPostMeetingActivity.this.getImageFromCamera();
    										MyMeetingPostMeetingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    									} else if(AndPermission.hasAlwaysDeniedPermission(MyMeetingPostMeetingActivity.this, grantedPermissions)) {
    										AndPermission.defaultSettingDialog(MyMeetingPostMeetingActivity.this)
    												.setTitle("权限申请失败")
    												.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
    												.setPositiveButton("去设置")
    												.show();
    									} else {
    										CMTool.toast("您拒绝了打开摄像头的权限");
    									}
    								}
    							});
    						}

    					};

    					modifyAvatarDialog.show();// 显示窗口

    					// Both spans cover indexes 0 to 5, the full length of the five-character
    					// title, so changing the title text means changing these bounds too.
    					AlignmentSpan.Standard alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
    					AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(25, true);

    					SpannableStringBuilder builder = new SpannableStringBuilder();
    					builder.append("请选择图片");
    					builder.setSpan(alignmentSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    					builder.setSpan(textSizeSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    					modifyAvatarDialog.setTitle(builder);
    					modifyAvatarDialog.show();// 显示窗口
    				}
    			});
    			m_layoutStarttime.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					// The picked time is written back as text into m_textStarttime, and
    					// addMeeting parses that text again when sending.
    					getTime(m_textStarttime);
    				}
    			});
    			m_layoutEndtime.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					getTime(m_textEndtime);
    				}
    			});
    			m_layoutHostPerson.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_HOST_PERSON);
    					 intent.putExtra("SET_TEXT",m_szSetHostPerson);
    				     startActivityForResult(intent, 99);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutHost.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_HOST);
    					 intent.putExtra("SET_TEXT",m_szSetHost);
    				     startActivityForResult(intent, 4);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutUndertake.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_UNDERTAKE);
    					 intent.putExtra("SET_TEXT",m_szSetUndertake);
    				     startActivityForResult(intent, 5);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    				}
    			});
    			m_layoutSignupTelephone.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_SIGNUP_TELEPHONE);
    					 intent.putExtra("SET_TEXT",m_szSetSignupTelephone);
    				     startActivityForResult(intent, 6);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			// The three toggles keep no separate field; the ImageView's selected state is read
    			// directly when sending.
    			m_layoutIsopen.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 if ( m_imageIsopen.isSelected())
    					 {
    						 m_imageIsopen.setSelected(false);
    					 }else
    					 {
    						 m_imageIsopen.setSelected(true);
    					 }
    				}
    			});
    			m_layoutIsshow.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					if ( m_imageIsshow.isSelected())
   					 	{
    						m_imageIsshow.setSelected(false);
   					 	}else
   					 	{
   					 		m_imageIsshow.setSelected(true);
   					 	}
    				}
    			});
    			m_layoutIsLogin.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					if ( m_imageIsLogin.isSelected())
   					 	{
    						m_imageIsLogin.setSelected(false);
   					 	}else
   					 	{
   					 		m_imageIsLogin.setSelected(true);
   					 	}
    				}
    			});
    			m_layoutNumber.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_NUMBER);
    					 intent.putExtra("SET_TEXT",m_szSetNumber);
    				     startActivityForResult(intent, 7);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutTicketname.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_TIKET_NAME);
    					 intent.putExtra("SET_TEXT",m_szSetTicketname);
    				     startActivityForResult(intent, 8);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutTiketprice.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_TIKETPRICE);
    					 intent.putExtra("SET_TEXT",m_szSetTiketprice);
    				     startActivityForResult(intent, 9);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutSelltikettime.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					getTime(m_textSelltiketTime);
    				}
    			});
    			m_layoutSignupEndtime.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					getTime(m_textSignupEndtime);
    				}
    			});
    			m_layoutNoticeTelephone.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_NOTICE_TELEPHONE);
    					 intent.putExtra("SET_TEXT",m_szSetNoticeTelephone);
    				     startActivityForResult(intent, 10);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutEmail.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_EMAIL);
    					 intent.putExtra("SET_TEXT",m_szSetEmail);
    				     startActivityForResult(intent, 11);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});
    			m_layoutMeetingContent.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					 Intent intent = new Intent(MyMeetingPostMeetingActivity.this, MymeetingSetTextActivity.class);
    					 intent.putExtra("SET_TYPE",MymeetingSetTextActivity.SET_MEETING_CONTENT);
    					 intent.putExtra("SET_TEXT",m_szSetMeetingcontent);
    				     startActivityForResult(intent, 12);
    				     overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    				}
    			});

    			m_layoutSubmit.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					// Submits for review with status 0. The return value is ignored, unlike
    					// the Save row, which records it in m_bIsSaving.
    					addMeeting(0);
    				}
    			});
    			m_layoutSave.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					// A second tap while a draft request is pending only shows a toast. The
    					// flag is set only when addMeeting passed every check and sent the
    					// request, so a form that fails a check can be saved again at once.
    					if ( ! m_bIsSaving )
    					{
    						if ( addMeeting(-1))
    						{
    							m_bIsSaving = true;
    						}
    					}else{
    						toast("正在保存，请稍后。。。");
    					}
    				}
    			});
    		}

    	    /**
    	     * Sends the form with nStatus as the audit status: 0 from the submit actions and -1
    	     * from Save. It returns false after the first failed check, with a toast naming the
    	     * field; otherwise it returns true right after issuing the request.
    	     */
    	    private boolean addMeeting(int nStatus)
    	    {
    			 String szLocation = m_textLocation.getText().toString();
    			 // Java's split drops trailing empty strings, so "a,b,c" gives 3 parts but "a,b,"
    			 // gives 2 and is rejected below.
    			 String[] vSplit = szLocation.split(",");
    			 // getTime gives epoch milliseconds, or 0 for unparsable text; dividing by 1000
    			 // turns that into seconds. An unset field therefore stays 0 and fails its check
    			 // below.
    			 long lStartTime = getTime(m_textStarttime.getText().toString()) / 1000;
    			 long lEndTime   = getTime(m_textEndtime.getText().toString())/ 1000;
    			 long lSellTicketTime = getTime(m_textSelltiketTime.getText().toString())/ 1000;
    			 long lSignupEndTime   = getTime(m_textSignupEndtime.getText().toString())/ 1000;
    			 long lCurTime = new Date().getTime()/ 1000;
    	
    			 // These writes happen before the checks, so the model keeps the displayed times
    			 // and the new status even when a check below returns false.
    			 if ( m_model != null )
    			 {
    				 m_model.startTime = m_textStarttime.getText().toString(); 
    				 m_model.endTime = m_textEndtime.getText().toString();
    				 m_model.ticketSelltime = m_textSelltiketTime.getText().toString();
    				 m_model.ticketOvertime = m_textSignupEndtime.getText().toString();

    				 m_model.audit_Status = nStatus;
    			 }
    			 //判断输入内容完整程度，并且允许保存
    			 if ( m_textType.getText().toString().equals("") ){
     	 			 toast("请选择会议分类");
    				 return false;
    		 	 }else if ( m_textName.getText().toString().equals("")){
    		 		toast("请输入会议名称");
    	 			return false;
    		 	 }else if ( vSplit.length != 3 ){       //区域
    		 		toast("请正确选择会议地点");
    		 		return false;
    		 	 }else if ( m_textSpecificLocation.getText().toString().equals("")  ){
    		 		toast("请输入会议详细地址");
    	 			return false;
    		 	 }else if ( m_imsgeUrl == null || m_imsgeUrl.equals("")) {
    		 		toast("请上传会议宣传海报");
    	 			return false;
    		 	 }else if ( lStartTime==0 || lStartTime < lCurTime ) {
    			 toast("请正确选择会议开始时间");
    			 return false;
    		 	 }else if ( lEndTime==0 || lEndTime < lCurTime || lEndTime < lStartTime ) {
    		 		toast("请正确选择会议结束时间");
    	 			return false;
    		 	 }else if ( m_textHost.getText().toString().equals("")  ){
    		 		toast("请输入主办单位");
    	 			return false;
    		 	 }else if ( lSignupEndTime==0 || lSignupEndTime < lCurTime || lSignupEndTime > lStartTime ) {
    		 		toast("请正确选择会议报名截止时间");
    	 			return false;
    		 	 }else if ( lSellTicketTime==0 || lSellTicketTime < lCurTime || lSellTicketTime > lSignupEndTime ) {
        		 toast("请正确选择会议报名开始时间");
     			 return false;
        	 	 }else if ( m_textNumber.getText().toString().equals("")  ){           
 		 			toast("请输入会议限定人数");
 		 			return false;
 		 	 	 }else if ( m_textNoticeTelephone.getText().toString().equals("")  ){             

 		 			toast("请输入通知手机号码");
 		 			return false;
 		 	 	 }else if ( m_textEmail.getText().toString().equals("")) {
 		 			toast("请输入通知邮箱"); 

 		 			return false;
 		 	 	 }else if ( m_textMeetingContent.getText().toString().equals("")  ){             
 		 			toast("请输入会议介绍");
 		 			return false;
 		 	 	 } 

    			 // Both buttons are disabled while the request is in flight to prevent duplicate
    			 // posts. Both are re-enabled on failure.
    			 m_layoutSubmit.setClickable(false);
    			 m_layoutSave.setClickable(false);


    			 IMeetingResource iMeetingResource = UtilHttpRequest.getIMeetingResources();
       	    	 // Arguments are positional and must follow the AddMeeting declaration order. The
       	    	 // description sent is the raw m_szSetMeetingcontent, not the displayed text, and
       	    	 // the toggles are turned into 1 or 0.
       	    	 UtilModel.FetchMap(this,iMeetingResource.AddMeeting(MyApplication.m_szSessionId,m_ulMeetingId,
       	    			 m_textType.getText().toString(),
	   				     m_textName.getText().toString(),
	   				        vSplit[0],
	   				        vSplit[1],
	   				        vSplit[2],
	   				     m_textSpecificLocation.getText().toString(),
	   				     lStartTime,
	    			 	 lEndTime,
	    			     m_textHost.getText().toString(),
	    			     m_textHostPerson.getText().toString(),
	    			     m_textUndertake.getText().toString(),
	    			     m_imsgeUrl,
	    			     m_textNumber.getText().toString(),
	    			     m_szSetMeetingcontent,
	    			     m_textTicketName.getText().toString(),
	    			     m_textTiketPrice.getText().toString(),
	    			     lSellTicketTime,
	    			     lSignupEndTime,
	    			     "",
	    			     m_textSignupTelephone.getText().toString(),
	    			     m_imageIsopen.isSelected() ? 1: 0,
	    			     m_imageIsshow.isSelected() ? 1: 0,
	    			     m_imageIsLogin.isSelected() ? 1: 0,
	    			     m_textNoticeTelephone.getText().toString(),
	    			     m_textEmail.getText().toString(),
	    			     nStatus
	   ),new ResultStringCallBack(){

				@Override
				public void onSuccess(Map<String, String> map) {
					// Only a "ret" value of exactly "OK" counts as success. A missing key or any
					// other value takes the failure branch, which makes the buttons clickable
					// again.
					String szRet = map.get("ret");
					if ( szRet!= null && szRet.equals("OK"))
					{
						if (nStatus ==0 ){
							toast("已成功提交审核");
						}else{
							toast("已成功保存草稿");
						}

						// Subscribers receive the edited model itself and, on the edit path, a
						// record holding the old and new status with the model, before this screen
						// finishes.
						if ( m_model != null )
    				 	{
							 m_model.m_bIsChange = true;

							 EventBus.getDefault().post(m_model);

							 if ( m_meetingEdit != null )
							 {
								 // audit_Status was set to nStatus at the start of addMeeting, so
								 // the new status is 0 for a submission and -1 for a draft.
								 m_meetingEdit.setNewStatus(m_model.audit_Status);
								 m_meetingEdit.setImsMeeting(m_model);
								 EventBus.getDefault().post(m_meetingEdit);
							 }
    				 	}
						finish();
					}else{
						// Both buttons are re-enabled here.
						m_layoutSubmit.setClickable(true);
						m_layoutSave.setClickable(true);
						m_bIsSaving = false;
						toast("提交失败，请稍候重试");
					}
				}

				@Override
				public void onFailure(String msg) {
					// A transport failure resets the same state as a rejected reply, so the user
					// can send again.
					m_layoutSubmit.setClickable(true);
					m_layoutSave.setClickable(true);
					m_bIsSaving = false;
					toast("提交失败，请稍候重试");
				}

			});

    	    	// Returns true once the request is sent, not when it succeeds. The draft guard is
    	    	// cleared if the server later rejects the save.
    	    	return true;
    	    }
		
    		@Override
    		public void action_Right1(View v)
    		{
    	    	// Title-bar button; it sends for review the same way as the Submit row.
    	    	addMeeting(0);
    		}
		
    		// 解析失败时返回0
    		public static long getTime(String user_time) {
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    			long time = 0;
    			try {
    				time = sdf.parse(user_time).getTime();
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}

    			return time;
    		}

    		/**
    		 * Opens a wheel picker seeded from the view's current text, or from the current time
    		 * when the view is empty, and on confirm writes the picker's text into the view. If
    		 * the current text cannot be parsed, the exception is swallowed and initDateTimePicker
    		 * is skipped.
    		 */
    		private void getTime(final TextView timeView) {

    			View timepickerview = LayoutInflater.from(this).inflate(
    					R.layout.timepicker, null);
    			ScreenInfo screenInfo = new ScreenInfo(this);
    			m_wheelMain = new WheelMain(timepickerview, true);
    			m_wheelMain.screenheight = screenInfo.getHeight();


    			try {
    				Calendar calendar = Calendar.getInstance();
    				if ( !StringUtils.isEmpty(timeView))
    				{
    					calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(StringUtils.getEditText(timeView)));
    				}
    				int year = calendar.get(Calendar.YEAR);
    				int month = calendar.get(Calendar.MONTH);
    				int day = calendar.get(Calendar.DATE);
    				int hour = calendar.get(Calendar.HOUR_OF_DAY);
    				int mins = calendar.get(Calendar.MINUTE);
    				m_wheelMain.initDateTimePicker(year, month, day,hour,mins);
    			} catch (Exception e) {

    			}
    			// The confirmed text has to follow "yyyy-MM-dd HH:mm", because addMeeting parses
    			// it again with that pattern and treats anything else as unset. Cancel leaves the
    			// view unchanged.
    			new AlertDialog.Builder(this)
    			.setTitle("选择时间")
    			.setView(timepickerview)
    			.setPositiveButton("确定",
    					new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog,
    								int which) {
    							String sTime = m_wheelMain.getTime();
      							timeView.setText(sTime);

    						}
    					})
    				.setNegativeButton("取消",
    						new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog,
    									int which) {

    							}
    						}).show();
    		}

    		//点击拍照启动系统相机
    		protected void getImageFromCamera() {

    			// Requires mounted external storage because the camera writes its photo to a file
    			// under CMTool.PIC_DIR, named by the current time in milliseconds; the directory
    			// is created first if it is missing.
    			String storageState = Environment.getExternalStorageState();
    			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
    				Intent cameIntent = new Intent(
    						MediaStore.ACTION_IMAGE_CAPTURE);
    				String storageDirectory = null;

    				storageDirectory = CMTool.PIC_DIR;
    				File storageDir = new File(storageDirectory);
    				if (!storageDir.exists()) {
    					storageDir.mkdirs();
    				}
    				m_capturePath = CMTool.PIC_DIR + "/"
    						+ System.currentTimeMillis() + ".jpg";
    				// With EXTRA_OUTPUT set, the camera branch of onActivityResult does not look
    				// at the returned intent; it crops the file at m_capturePath.
    				cameIntent.putExtra(
    						android.provider.MediaStore.EXTRA_OUTPUT,
    						Uri.fromFile(new File(m_capturePath)));
    				cameIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);//高质量
    				startActivityForResult(cameIntent, RESULT_CAMERA_IMAGE);
    			} else {
    				toast("请确认已经插入SD卡");
    			}
    		}

    	
    	    /**
    	     * Copies the model into both the m_szSet* values, which serve as editor starting text,
    	     * and the visible rows, then wires the listeners. A missing category, or a name
    	     * outside the eight listed, leaves the type row empty and m_sSetType at 0, so
    	     * addMeeting will ask for a category.
    	     */
    	    private void UpdatePatentInfo()
    	    {
    	    	m_ulMeetingId = m_model.base_Id;
    	    	
    	    	if ( m_model.category != null && !StringUtils.isEmpty(m_model.category.base_Name)){
    	    		if ( m_model.category.base_Name.equals("互联网"))
    	    		{
    	    			m_textType.setText("互联网");
    	    			m_sSetType = SetTypeActivity.SET_INTERNET;
    	    		}else if ( m_model.category.base_Name.equals("知识产权"))
    	    		{
    	    			m_textType.setText("知识产权");
    	    			m_sSetType = SetTypeActivity.SET_INTELLECTUAL_PROPERTY;
    	    		}else if ( m_model.category.base_Name.equals("两化融合"))
    	    		{
    	    			m_textType.setText("两化融合");
    	    			m_sSetType = SetTypeActivity.SET_INTEGRATION;
    	    		}else if ( m_model.category.base_Name.equals("管理体系"))
    	    		{
    	    			m_textType.setText("管理体系");
    	    			m_sSetType = SetTypeActivity.SET_MANAGEMENT_SYSTEM;
    	    		}else if ( m_model.category.base_Name.equals("人才培养"))
    	    		{
    	    			m_textType.setText("人才培养");
    	    			m_sSetType = SetTypeActivity.SET_TALENTS_TRAINING;
    	    		}else if ( m_model.category.base_Name.equals("财税咨询"))
    	    		{
    	    			m_textType.setText("财税咨询");
    	    			m_sSetType = SetTypeActivity.SET_TAX_CONSULTING;
    	    		}else if ( m_model.category.base_Name.equals("科技服务"))
    	    		{
    	    			m_textType.setText("科技服务");
    	    			m_sSetType = SetTypeActivity.SET_TECHNOLOGY_SERVICE;
    	    		}else if ( m_model.category.base_Name.equals("其他"))
    	    		{
    	    			m_textType.setText("其他");
    	    			m_sSetType = SetTypeActivity.SET_OTHER;
    	    		}
    	    	
    	    	}
    	  		m_szSetName = m_model.base_Name;
    		    // Location is kept as three parts joined by commas, the form that addMeeting
    		    // splits and checks.
    		    m_szSetLocation = m_model.province + "," + m_model.city + "," + m_model.district;

    		    m_szSetSpecificLocation = m_model.address;
    		    
    		    m_szSetHost             = m_model.sponsor;
    		    m_szSetHostPerson       = m_model.sponsorPerson;
    		    m_szSetUndertake        = m_model.organizer;
    		    m_szSetSignupTelephone  = m_model.phones;
    		    // quota is numeric, and prefixing "" turns it into text; for example 50 becomes
    		    // "50".
    		    m_szSetNumber           = ""+m_model.quota;
    		    m_szSetTicketname       = m_model.ticketType;
    		    m_szSetTiketprice       = m_model.ticketPrice;
    		    
    		    
    		    m_szSetNoticeTelephone  = m_model.reviewPhone;
			    m_szSetEmail            = m_model.reviewEmail;
    		    m_szSetMeetingcontent   = m_model.brief;
    		    
			    
    		    m_textName.setText(m_model.base_Name);
    		    m_textLocation.setText(m_model.province + "," + m_model.city + "," + m_model.district);
    		    m_textSpecificLocation.setText(m_model.address );
    		    m_textStarttime.setText(  CMTool.getAllTimeMinutes(CMTool.getFormatedTimes(m_model.startTime)));
    		    m_textEndtime.setText( CMTool.getAllTimeMinutes(CMTool.getFormatedTimes(m_model.endTime)));
    		    m_textHost.setText(m_model.sponsor );
    		    m_textHostPerson.setText(m_model.sponsorPerson );
    		    m_textUndertake.setText(m_model.organizer  );
    		    m_textSignupTelephone.setText( m_model.phones);
    		    m_textNumber.setText(""+m_model.quota);
    		    m_textTicketName.setText(m_model.ticketType );	
    		    m_textTiketPrice.setText(m_model.ticketPrice );

    	    	// The sale start is shown only when it is present and positive after conversion to
    	    	// seconds; otherwise the row stays empty and has to be picked before sending.
    	    	// Dividing and then multiplying by 1000 drops the sub-second part, for example
    	    	// 1500 ms becomes 1000 ms.
    	    	if ( !StringUtils.isEmpty(m_model.ticketSelltime))
    		    {
    		    	long lTime = CMTool.getFormatedTimes(m_model.ticketSelltime) / 1000;
    		    	if ( lTime > 0)
    		    		m_textSelltiketTime.setText( CMTool.getAllTimeMinutes(lTime * 1000));
    		    }
    	    	
    	    	//是否公开，是否显示报名按钮，登录才能报名
    	    	m_imageIsopen.setSelected( m_model.isOpen?true:false);
    	    	// isShowJoinBtn is numeric and only the value 1 selects the icon, while isOpen and
    	    	// isLoginSignUp are booleans.
    	    	m_imageIsshow.setSelected( m_model.isShowJoinBtn == 1?true:false );
    	    	m_imageIsLogin.setSelected( m_model.isLoginSignUp?true:false);

    	    			
    	    	m_textSignupEndtime.setText( CMTool.getAllTimeMinutes(CMTool.getFormatedTimes(m_model.ticketOvertime)) );
    	    	m_textNoticeTelephone.setText(m_model.reviewPhone );
    	    	m_textEmail.setText(m_model.reviewEmail );
    	    	// The display text is rendered from HTML, while m_szSetMeetingcontent keeps the
    	    	// raw brief that gets passed to the editor and sent.
    	    	m_textMeetingContent.setText(Html.fromHtml(m_model.brief));
    	    	
    	    	// The existing banner counts as an uploaded poster, so an edit can be sent without
    	    	// uploading a new image.
    	    	m_imsgeUrl = m_model.banner;
    	    	ImageLoaderUtil.defaultImage(m_viewPoster, this.m_imsgeUrl); 
    	    	
    	    	InitListeners();
    	    		
    	    }
    	    /**
    	     * A result code of 100 from any child screen opens the login screen and closes this
    	     * one, before any other handling. The field results form one else-if chain keyed by
    	     * request code that acts only on RESULT_OK with data. Each branch writes the returned
    	     * text to its m_szSet* value, to its row and, when editing, to its model field.
    	     */
    	    @Override
    	    protected void onActivityResult(int requestCode, int resultCode,
    	        Intent intentData) {
    	    							//退出登录
    	    	if ( resultCode == 100 )
    	    	{
    	    		Intent it = new Intent(MyMeetingPostMeetingActivity.this,LoginActvity.class);
    	    		startActivity(it);
    	    		finish();
    	    		
    	    	}
    	    	else if(requestCode == 2 && resultCode == RESULT_OK)		//from  会议名称
    			{
    				if ( null != intentData) {
	    				m_szSetName = intentData.getStringExtra("SET_TEXT");
	    					
	    				m_textName.setText(m_szSetName);
	    				if ( m_model != null )
	    					m_model.base_Name = m_szSetName;
    				}
    			}else if(requestCode == 3 && resultCode == RESULT_OK)		//from  详细地址
    			{
    				if ( null != intentData)
    				{
    					m_szSetSpecificLocation = intentData.getStringExtra("SET_TEXT");
    					m_textSpecificLocation.setText(m_szSetSpecificLocation);
    					if ( m_model != null )
    						m_model.address = m_szSetSpecificLocation;
    				}
    			}else if(requestCode == 4 && resultCode == RESULT_OK)		//from  主办单位
    			{
    				if ( null != intentData)
    				{
    					m_szSetHost = intentData.getStringExtra("SET_TEXT");
    					m_textHost.setText(m_szSetHost);
    					if ( m_model != null )
    						m_model.sponsor = m_szSetHost;
    				}
    			} else if(requestCode == 99 && resultCode == RESULT_OK)		//from  主办单位联系人
    			{
    				if ( null != intentData)
    				{
    					m_szSetHostPerson = intentData.getStringExtra("SET_TEXT");
    					m_textHostPerson.setText(m_szSetHostPerson);
						if ( m_model != null)
							m_model.sponsorPerson = m_szSetHostPerson;
    				}
    			}
    			else if(requestCode == 5 && resultCode == RESULT_OK)		//from  承办单位
    			{
    				if ( null != intentData)
    				{
    					m_szSetUndertake = intentData.getStringExtra("SET_TEXT");
    					m_textUndertake.setText(m_szSetUndertake);
    					if ( m_model != null )
    						m_model.organizer = m_szSetUndertake;
    				}
    			}else if(requestCode == 6 && resultCode == RESULT_OK)		//from  会议报名电话
    			{
    				if ( null != intentData)
    				{
    					m_szSetSignupTelephone = intentData.getStringExtra("SET_TEXT");
    					m_textSignupTelephone.setText(m_szSetSignupTelephone);
						if ( m_model != null )
							m_model.phones = m_szSetSignupTelephone;
    				}
    			}else if(requestCode == 7 && resultCode == RESULT_OK)		//from  会议限定人数
    			{
    				if ( null != intentData)
    				{
    					m_szSetNumber = intentData.getStringExtra("SET_TEXT");
    					m_textNumber.setText(m_szSetNumber);
						if ( m_model != null )
						{
							try
							{
								// A non-numeric entry keeps the old quota in the model while the
								// row shows the new text; for example "abc" leaves quota
								// unchanged.
								m_model.quota = Integer.parseInt(m_szSetNumber);
							}
							catch(Exception ex)
							{
								
							}
						}
    				}
    			}else if(requestCode == 8 && resultCode == RESULT_OK)		//from  票务名称
    			{
    				if ( null != intentData)
    				{
    					m_szSetTicketname = intentData.getStringExtra("SET_TEXT");
    					m_textTicketName.setText(m_szSetTicketname);
    					if ( m_model != null )
    						m_model.ticketType = m_szSetTicketname;
    				}
    			}else if(requestCode == 9 && resultCode == RESULT_OK)		//from  会议票价
    			{
    				if ( null != intentData)
    				{
    					m_szSetTiketprice = intentData.getStringExtra("SET_TEXT");
    					m_textTiketPrice.setText(m_szSetTiketprice);
    					if ( m_model != null )
    						m_model.ticketPrice = m_szSetTiketprice;
    				}
    			}else if(requestCode == 10 && resultCode == RESULT_OK)		//from  通知手机号码
    			{
    				if ( null != intentData)
    				{
    					m_szSetNoticeTelephone = intentData.getStringExtra("SET_TEXT");
    					m_textNoticeTelephone.setText(m_szSetNoticeTelephone);
    					if ( m_model != null )
    						m_model.reviewPhone = m_szSetNoticeTelephone;
    				}
    			}else if(requestCode == 11 && resultCode == RESULT_OK)		//from  通知邮箱
    			{
    				if ( null != intentData)
    				{
    					m_szSetEmail= intentData.getStringExtra("SET_TEXT");

    					m_textEmail.setText(m_szSetEmail);
    					if ( m_model != null )
    						m_model.reviewEmail = m_szSetEmail;
    				}
    			}else if(requestCode == 12 && resultCode == RESULT_OK)		//from  会议介绍
    			{
    				if ( null != intentData)
    				{
    					m_szSetMeetingcontent= intentData.getStringExtra("SET_TEXT");
    					m_textMeetingContent.setText(Html.fromHtml(m_szSetMeetingcontent));
    					if ( m_model != null )
    						m_model.brief = m_szSetMeetingcontent;
    				}
    			}else if(requestCode == 13 && resultCode == RESULT_OK)		//from  会议地点
    			{
    				if ( null != intentData)
    				{
    					m_szSetLocation = intentData.getStringExtra("SET_TEXT");
    					m_textLocation.setText(m_szSetLocation);

    					if ( m_model != null )
    					{

	    					// The model's address parts change only when the text splits into
	    					// exactly three parts.
	    					String[] vSplit = m_szSetLocation.split(",");
	    					if ( vSplit.length ==3 )
	    					{
	    						m_model.province = vSplit[0] ;
	    						m_model.city     = vSplit[1] ;
	    						m_model.district = vSplit[2] ;
	    					}
    					}
    				}
    			}else if(requestCode == 1 && resultCode == RESULT_OK)		// from 会议分类
    	    	{
    				if ( intentData != null )
    				{	
    					// -1 is used when the extra is absent; the row text changes only when the
    					// value equals one of the listed constants.
    					m_sSetType = intentData.getShortExtra("SET_PATENT_TYPE",(short)-1);
    	
    	    			if ( m_sSetType == SetTypeActivity.SET_INTERNET )
    	    			{
    	    				m_textType.setText("互联网");
    	    			}else if (  m_sSetType == SetTypeActivity.SET_INTELLECTUAL_PROPERTY )
    	    			{
    	    				m_textType.setText("知识产权");
    	    			}else if (  m_sSetType == SetTypeActivity.SET_INTEGRATION )
    	    			{
    	    				m_textType.setText("两化融合");
    	    			}else if (  m_sSetType == SetTypeActivity.SET_MANAGEMENT_SYSTEM )
    	    			{
    	    				m_textType.setText("管理体系");
    	    			}else if (  m_sSetType == SetTypeActivity.SET_TALENTS_TRAINING )
    	    			{
    	    				m_textType.setText("人才培养");
    	    			}else if (  m_sSetType == SetTypeActivity.SET_TAX_CONSULTING )
    	    			{
    	    				m_textType.setText("财税咨询");
    	    			}else if (  m_sSetType == SetTypeActivity.SET_TECHNOLOGY_SERVICE )
    	    			{
    	    				m_textType.setText("科技服务");
    	    			}else if (  m_sSetType == SetTypeActivity.SET_OTHER )
    	    			{
    	    				m_textType.setText("其他");
    	    			}

    					if ( m_model != null && m_model.category != null )
    					{
    						m_model.category.base_Name = m_sSetType + "";
    					}
    				}
    	    	}

        	    //拍照
        		if (requestCode == RESULT_CAMERA_IMAGE
        		        && resultCode == RESULT_OK) {
        			// This image chain is separate from the field chain above, but the request
        			// codes do not overlap, so a given result is handled by at most one branch.
        			// The capture path is non-empty only after getImageFromCamera has run.
        			if (m_capturePath != null && m_capturePath.length() > 0) {
        				crop(m_capturePath);
        			}
        		}else if ((requestCode == RESULT_LOAD_IMAGE) && (resultCode == RESULT_OK)	&& (null != intentData)) {//相册
        			ContentResolver cr = this.getContentResolver();
        			Uri uri = intentData.getData();
        			String name = null;

        			// Resolves the content URI to a file path through the DATA column. An empty
        			// cursor shows a toast and nothing is cropped. When there is no cursor, the
        			// URI's path is accepted only if it ends in .jpg, .jpeg, .png or .gif, so
        			// /a/b.png is taken but /a/b.bmp is not.
        			String[] projection = { MediaStore.Images.Media.DATA };
        			Cursor cursor = cr.query(uri, projection, null, null, null);
        			if (cursor != null) {
        				if (cursor.moveToFirst()) {
        					int columnIndex = cursor
        							.getColumnIndexOrThrow(projection[0]);
        					name = cursor.getString(columnIndex);
        				} else {

        					toast("云相册相片不能选取");
        				}
        				cursor.close();
        			} else {
        				if (uri != null) {
        					String path = uri.getPath();
        					if (path != null
        							&& (path.endsWith(".jpg")
        									|| path.endsWith(".jpeg") || path
        									.endsWith(".png")
        									|| path.endsWith(".gif"))) {
        						name = path;
        					} else {

        						toast("相片格式不支持");
        					}
        				} else {
        					toast("相片不能选取");
        				}
        			}

        			if (name != null && !name.equals("")) {
        				crop(name);
        			}
        		}else if(requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK	&& null != intentData) {
        			// The crop was told to write to m_sdcardTempFile, so that path is uploaded
        			// rather than anything from the returned intent.
        			if(!StringUtils.isEmpty(m_sdcardTempFile))
	    				uploadImage(m_sdcardTempFile);
        		}
    	    }

		/**
		 * Starts the system crop activity on the given file path with a 460:340 aspect and a
		 * 230x170 output; each output value is half its aspect value, so the ratio matches. A
		 * fresh output path named by the current time is stored in m_sdcardTempFile for the
		 * RESULT_CROP_IMAGE handler.
		 */
		private void crop(String uriStr) {
			Uri mUri = Uri.parse("file:///" + uriStr);
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(mUri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 460);
			intent.putExtra("aspectY", 340);
			intent.putExtra("outputX", 230);// output":裁切后保存的图片大小
			intent.putExtra("outputY", 170);
			m_sdcardTempFile = CMTool.PIC_DIR + "/"
					+ System.currentTimeMillis() + ".jpg";

			intent.putExtra("output",
					Uri.parse("file:///" + m_sdcardTempFile));
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_CROP_IMAGE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

    	    //压缩图片并上传到.net服务器上
    	    private void uploadImage( String filePath)
    	    {
    			// If compression throws, the original file is uploaded instead.
    			try {
    				m_filePathStr = FileAccessor.getSmallPicture(filePath);
    			} catch (Exception ex) {
    				System.out.println("压缩图片错误：" + ex.toString());
    				m_filePathStr = filePath;
    				ex.printStackTrace();
    			}
    	    	
    			// While the upload runs, the poster is hidden behind the progress bar and its row
    			// cannot be clicked, so a second pick cannot start. Each of the callback paths
    			// below restores all three.
    			m_viewPoster.setVisibility(View.INVISIBLE);
    			m_progressHead.setVisibility(View.VISIBLE);
    			m_layoutPoster.setClickable(false);

    			UploadFileUtil.UploadDotNetImage( m_filePathStr,"meeting", "images/custom", new ResultMapCallBack() {


    				@Override
    				public void onSuccess(Map<String, Object> map)
    				{
    					try
    					{
    						// The flag is compared as text, so a missing key becomes "null" and is
    						// treated as a rejected upload.
    						if ( "true".equals(map.get("IsSucess") + ""))
    						{

    							m_imsgeUrl = map.get("NetFile") + "";
    							m_viewPoster.setVisibility(View.VISIBLE);
    							m_progressHead.setVisibility(View.GONE);
    							m_layoutPoster.setClickable(true);
    							// The preview shows the local file that was just uploaded rather
    							// than loading the returned NetFile URL.
    							ImageLoaderUtil.defaultImage(m_viewPoster, "file:///" + m_filePathStr);
    							if ( m_model != null )
    								m_model.banner = m_imsgeUrl;
    						}else
    						{
    							m_viewPoster.setVisibility(View.VISIBLE);
    							m_progressHead.setVisibility(View.GONE);
    							m_layoutPoster.setClickable(true);

    							// A rejected upload clears any earlier poster URL, so addMeeting
    							// will ask for a poster again. A transport failure or an exception
    							// below leaves the earlier URL in place.
    							m_imsgeUrl = "";
    							toast(map.get("ErrorMsg")+ "");
    						}
    						System.out.println("imsgeUrl:"+m_imsgeUrl);
    					}catch(Exception ex) {
    						m_viewPoster.setVisibility(View.VISIBLE);
    						m_progressHead.setVisibility(View.GONE);
    						m_layoutPoster.setClickable(true);

    						toast("上传失败");
    					}
    				}

    				@Override
    				public void onFailure(String msg) {
    					m_viewPoster.setVisibility(View.VISIBLE);
    					m_progressHead.setVisibility(View.GONE);
    					m_layoutPoster.setClickable(true);

    					toast("上传失败");
    				}
    			});  

    	    }
    	    
			/**
			 * Layout that has to contain every view id looked up in initViews.
			 */
			@Override
			public int getMainLayout() {
                return R.layout.activity_my_meeting_post_meeting;
			}
}
