/*
 * Shows a contact's profile screen built from the ImsUserInfo parcel passed in the launching
 * intent, then refreshes it from a server fetch. The fields from the intent are rendered at once,
 * and a successful fetch replaces m_imsUserInfo and renders again. OnFetchUserBaseInfo is the one
 * render path: it fills every row, hides rows whose data is empty, and re-attaches click handlers
 * that read m_imsUserInfo when clicked. Friend status from the application's IM layer decides
 * which action bar and settings icon appear, and an EventBus "DeleteFriend" event for this user
 * closes the page.
 */
package cn.jalvira.activity.contacts.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.BigImageViewActivity;
import cn.jalvira.activity.contacts.add.AddFriendInfoActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.RoundImageView;
import cn.jalvira.viewModel.UtilModel;

import com.google.zxing.WriterException;

import io.rong.imkit.RongIM;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class UserInfosActivity extends BaseActivity
{
	/**
	 * Cached application object, used for its m_IMCImpl friend lookups in initViews and
	 * action_Right1Image.
	 */
	private MyApplication m_application;
	/**
	 * Raw "stranger" string extra; only the exact value "stranger" blocks the settings screen, and
	 * null or empty leaves the decision to the friend check.
	 */
	private String m_bIsStranger;

	private TextView    m_textNickName;
	private TextView    m_textMobile;
	private RoundImageView m_userHeaderView;
	private TextView m_textChat;
	private TextView m_textFaceChat;
	private TextView m_textVoiceChat;
	private TextView m_textOnlyChat;
	private TextView m_textAddFriend;

	private ImageView m_imgScan;

	private LinearLayout m_layoutFriendChat;
	private LinearLayout m_layoutOnlyChat;
	private LinearLayout m_layoutPhone;
	private LinearLayout m_layoutMobile;
	private TextView m_textTime;
	private TextView m_textType;
	private TextView m_textPhone;
	private TextView m_textTheme;
	private TextView m_textMail;
	private TextView m_textAddress;
	private TextView m_textAlladd;


	/**
	 * The profile being shown, first read from the intent and then overwritten by each fetched
	 * packet; the render code and all click handlers read it.
	 */
	private ImsUserInfo m_imsUserInfo;

	/**
	 * Reads the launch extras; the parcel key "cn.jnxdnenghe.ImsUserInfo" is the same key used
	 * when passing this user on to the settings and add-friend screens.
	 */
	@Override
	protected void initVariables()
    {
		m_application = (MyApplication) getApplication();


		m_bIsStranger = getIntent().getStringExtra("stranger");
		// getExtras() must be non-null here, and initViews dereferences the result without a
		// check, so the intent has to carry this parcel.
		m_imsUserInfo = (ImsUserInfo) getIntent().getExtras().getParcelable("cn.jnxdnenghe.ImsUserInfo");



	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("用户详情");

		m_textNickName       =      (TextView) getViewById(R.id.text_nickname);
		m_textMobile          =     (TextView) getViewById(R.id.text_mobile);
		m_userHeaderView     =   (RoundImageView) getViewById(R.id.image_header);
		m_textChat             =   (TextView) getViewById(R.id.btn_chat);
		m_textFaceChat       =   (TextView) getViewById(R.id.btn_face_chat);
		m_textVoiceChat      =    (TextView) getViewById(R.id.btn_voice_chat);
		m_imgScan             =      (ImageView)getViewById(R.id.image_scan);
		m_layoutMobile         =    (LinearLayout)getViewById(R.id.layout_mobile);
		m_layoutPhone           =   (LinearLayout)getViewById(R.id.layout_phone);

		m_textTime       =   (TextView) getViewById(R.id.text_last_on);
		m_textType       =   (TextView) getViewById(R.id.text_type);
		m_textPhone       =   (TextView) getViewById(R.id.text_phone);
		m_textTheme       =   (TextView) getViewById(R.id.text_theme);
		m_textMail        =   (TextView) getViewById(R.id.text_mail);
		m_textAddress      =   (TextView) getViewById(R.id.text_address);
		m_textAlladd       =   (TextView) getViewById(R.id.text_all_address);

		m_layoutFriendChat  =     (LinearLayout)getViewById(R.id.layout_is_friend);
		m_layoutOnlyChat    =     (LinearLayout)getViewById(R.id.layout_not_friend);
		m_textOnlyChat      =     (TextView) getViewById(R.id.btn_only_chat);
		m_textAddFriend        =     (TextView) getViewById(R.id.btn_add_friend);


		// Non-friends get only the "only chat / add friend" bar; friends get the full chat bar
		// plus the settings icon, which is the only path to action_Right1Image.
		if(!m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)){
			m_layoutOnlyChat.setVisibility(View.VISIBLE);
			m_layoutFriendChat.setVisibility(View.GONE);

		}else{
			setShowRight1Image(true);
			setResourceRight1Image(R.mipmap.icon_info_setting);
			m_layoutOnlyChat.setVisibility(View.GONE);
			m_layoutFriendChat.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_connect_user;
	}

 	/**
 	 * Opens UserInfoSettingActivity for friends; otherwise it shows a toast and does nothing else.
 	 */
 	@Override
	public void action_Right1Image(View v) {
		// 用户设置

		if((!StringUtils.isEmpty(m_bIsStranger)&&m_bIsStranger.equals("stranger")) || !m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID))
		{
			toast("仅好友可进行好友设置！");
		}else{
			Intent intent = new Intent(this,UserInfoSettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_imsUserInfo);
			intent.putExtras(bundle);
			jumpActivity(intent);

		}
	}

	/**
	 * Set when the QR dialog is shown and cleared by its dismiss listener, so repeated taps on the
	 * scan icon cannot stack dialogs.
	 */
	private boolean m_isShowDlg = false;
	
	/**
	 * Builds the QR business-card dialog showing avatar, account, nickname and real name, plus a
	 * QR image for this user.
	 */
	private void showDialog()
	{
		if (!m_isShowDlg)
		{
	        View dialogView = LayoutInflater.from(this).inflate(R.layout.scan_dialog, null);
			final ImageView img_scan = (ImageView) dialogView.findViewById(R.id.image_scan);

			final ImageView user_header = (ImageView) dialogView.findViewById(R.id.view_header);
			final TextView text_account = (TextView) getViewById(dialogView, R.id.text_account);
			final TextView text_nickname = (TextView) getViewById(dialogView, R.id.text_nickname);
			final TextView text_real_name = (TextView) getViewById(dialogView, R.id.text_real_name);

			if(m_imsUserInfo != null){
				ImageLoaderUtil.setHeader(user_header, m_imsUserInfo);
				text_account.setText("账号：" + m_imsUserInfo.m_szUserName);
				text_nickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
				text_real_name.setText("实名：" + m_imsUserInfo.m_szRealName);
			}


			// The QR image is cached per user at PIC_DIR/user/<userID>-scan.bmp; for user 42 that
			// is PIC_DIR/user/42-scan.bmp.
			String QRPath = String.format(CMTool.PIC_DIR+"/%s/%s-%s.bmp", "user", m_imsUserInfo.m_ulUserID, "scan");

			File file = new File(QRPath);

			// A cached file is decoded; otherwise the code is generated, saved for later opens and
			// shown.
			if(file.exists()){
				Bitmap bmp_scan = BitmapFactory.decodeFile(QRPath);
				img_scan.setImageBitmap(bmp_scan);
			} else {
				try {
					final Bitmap bmp_scan = CMTool.Create2DCode(UserInfosActivity.this,"http://app.qrhost.example/?userid="+ m_imsUserInfo.m_ulUserID);
					CMTool.saveUserBitmap(bmp_scan, m_imsUserInfo.m_ulUserID);
					img_scan.setImageBitmap(bmp_scan);
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
			// An empty AlertDialog is used only as a window host for the inflated layout.
			Dialog dialog = new AlertDialog.Builder(this).create();

			dialog.show();
			m_isShowDlg = true; 
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					m_isShowDlg = false;
				}
			});
			
			// The custom view is set on the window after show(), because the AlertDialog sets up
			// its own content when first shown and would replace a view set earlier.
			Window window = dialog.getWindow();
			
			window.setContentView(dialogView);
		}
	}



	/**
	 * Closes the page with the slide animation; overridePendingTransition must follow finish() to
	 * apply to this exit.
	 */
	public void finishPage() {
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}


	/**
	 * Starts the network fetch, then renders right away from the intent data. The fetch callback
	 * renders again later, so the screen is not blank while waiting.
	 */
	@Override
	protected void loadData() {

		if (m_imsUserInfo != null)
		{
			FetchUserBaseInfo(m_imsUserInfo.m_ulUserID);
			OnFetchUserBaseInfo();
		}

	}

	/**
	 * Closes the page when a friend deletion is broadcast for this user; the event data is
	 * compared as a string, so user 42 matches data "42".
	 */
	@Subscribe
	public void onEventMainThread(EventBaseModel modelBase) {
		if(modelBase != null){
			if(modelBase.getMsg() != null && modelBase.getMsg().equals("DeleteFriend")){

				if(modelBase.getData() != null && modelBase.getData().equals("" + m_imsUserInfo.m_ulUserID)){
					//删除好友 关闭页面
					finish();
				}

			}
		}
	}




	/**
	 * Fetches the user's base info. Each returned packet becomes a new ImsUserInfo and triggers a
	 * full re-render, so with several packets the last one wins.
	 */
	private void FetchUserBaseInfo(long userID)
	{
		UtilModel.FetchList(this, UtilHttpRequest.getIUserResource().FetchUserInfo(userID), new ResultArrayCallBackNew() {

			@Override
			public void onSuccess(ArrayList arrayList) {
				List<CmdPacket> packetList = CmdPacketToModel.onFetchCmdPacket(arrayList);

				for (int i = 0; i < packetList.size(); i++)
				{
					CmdPacket packet = packetList.get(i);
					m_imsUserInfo = new ImsUserInfo(packet);

					OnFetchUserBaseInfo();
				}
			}

			// On failure the intent-supplied profile stays on screen; only the loading state is
			// cleared.
			@Override
			public void onFailure(String msg) {
				updateSuccessView();
			}
		});

	}

	/**
	 * Renders m_imsUserInfo into the views and wires every click handler. It runs once from
	 * loadData and again after each fetched packet, so it resets each row's visibility in both
	 * branches instead of assuming a fresh layout.
	 */
	private void  OnFetchUserBaseInfo(){
		updateSuccessView();

		if(m_imsUserInfo != null){
			//用户昵称
			m_textNickName.setText(m_imsUserInfo.m_szNickName);
			//用户电话
			if(StringUtils.isEmpty(m_imsUserInfo.m_szMobile)){
				getViewById(R.id.layout_mobile).setVisibility(View.GONE);
				getViewById(R.id.mobile_line).setVisibility(View.GONE);
			} else {
				getViewById(R.id.layout_mobile).setVisibility(View.VISIBLE);
				getViewById(R.id.mobile_line).setVisibility(View.VISIBLE);
				m_textMobile.setText(m_imsUserInfo.m_szMobile);
			}
			//用户头像

			ImageLoaderUtil.setHeader(m_userHeaderView, m_imsUserInfo);

			//上次登陆时间
			String lasttime = "";

			// m_szDate is parsed as month/day/year with a two-digit year taken as 20xx: "3/7/21"
			// becomes "2021-3-7", which is parsed and shown as a relative time by getRecentlyTime.
			if(m_imsUserInfo.m_szDate != null && m_imsUserInfo.m_szDate.length() != 0){
				try {
					String dateStr[] = m_imsUserInfo.m_szDate.split("/");
					// A date that does not split into exactly three parts leaves the last-online
					// text as it was.
					if(dateStr.length == 3 ){
						String mm = dateStr[0];
						String dd = dateStr[1];
						String yy = dateStr[2].length() == 2 ? "20"+dateStr[2] : dateStr[2];

						String date = yy + "-" + mm + "-" + dd;
						lasttime = CMTool.getRecentlyTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
						m_textTime.setText(lasttime);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					m_textTime.setText(m_imsUserInfo.m_szDate);
				}
			} else {
				// An empty or null date is shown as "never logged in".
				m_textTime.setText("从未登录");
			}
			//用户类型
			m_textType.setText("");
			//用户电话号码
			if(StringUtils.isEmpty(m_imsUserInfo.m_szTelephone)){
				getViewById(R.id.layout_phone).setVisibility(View.GONE);
				getViewById(R.id.tel_line).setVisibility(View.GONE);
			} else {
				getViewById(R.id.layout_phone).setVisibility(View.VISIBLE);
				getViewById(R.id.tel_line).setVisibility(View.VISIBLE);
				m_textPhone.setText(m_imsUserInfo.m_szTelephone);
			}
			//签名
			if(StringUtils.isEmpty(m_imsUserInfo.m_szTheme)){
				m_textTheme.setVisibility(View.GONE);
			} else {
				m_textTheme.setVisibility(View.VISIBLE);
				m_textTheme.setText(m_imsUserInfo.m_szTheme);
			}
			//邮件地址
			if(StringUtils.isEmpty(m_imsUserInfo.m_szEmail)){
				getViewById(R.id.layout_mail).setVisibility(View.GONE);
				getViewById(R.id.mail_line).setVisibility(View.GONE);
			} else {
				getViewById(R.id.layout_mail).setVisibility(View.VISIBLE);
				getViewById(R.id.mail_line).setVisibility(View.VISIBLE);
				m_textMail.setText(m_imsUserInfo.m_szEmail);
			}
			//地区
			String allAddress = m_imsUserInfo.m_szProvince + m_imsUserInfo.m_szCity + m_imsUserInfo.m_szRegion;
			// The region row shows province, city and region concatenated, and is hidden only when
			// that whole string is empty. The detailed address row can appear only under a visible
			// region row.
			if(StringUtils.isEmpty(allAddress)){
				getViewById(R.id.layout_all_address).setVisibility(View.GONE);
				getViewById(R.id.layout_address).setVisibility(View.GONE);
			} else {
				m_textAddress.setText(allAddress);
				getViewById(R.id.layout_address).setVisibility(View.VISIBLE);
				if(StringUtils.isEmpty(m_imsUserInfo.m_szAddress)){
					getViewById(R.id.layout_all_address).setVisibility(View.GONE);
				} else {
					getViewById(R.id.layout_all_address).setVisibility(View.VISIBLE);
					m_textAlladd.setText(m_imsUserInfo.m_szAddress);
				}

			}


			// Listeners are re-set on every render; each handler reads m_imsUserInfo at click
			// time, so it acts on the latest fetched data.
			m_imgScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog();
				}
			});


			// Opens the full-size avatar viewer, passing the user ID and both header-photo fields
			// it needs to locate the image.
			m_userHeaderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfosActivity.this, BigImageViewActivity.class);
					intent.putExtra("userid",m_imsUserInfo.m_ulUserID);
					intent.putExtra("headerphoto",m_imsUserInfo.m_ulHeaderPhoto);
					intent.putExtra("userheader",m_imsUserInfo.m_ulUserHeader);
					intent.putExtra("isBig",true);
					intent.putExtras(intent);
					jumpActivity(intent);
				}
			});
			//打电话
			m_layoutPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is hidden when the number is empty, and this check keeps a stale
					// listener from opening a dialog without a number.
					if(!StringUtils.isEmpty(m_imsUserInfo.m_szTelephone)){
						AlertDialog.Builder builder = new AlertDialog.Builder(UserInfosActivity.this);
						builder.setTitle("提示");
						builder.setMessage("打电话给"+m_imsUserInfo.m_szNickName+"？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_imsUserInfo.m_szTelephone));
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						builder.setCancelable(true);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			});
			
			// Same confirm-and-dial flow as the landline row, using the mobile number.
			m_layoutMobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!StringUtils.isEmpty(m_imsUserInfo.m_szMobile)){

						AlertDialog.Builder builder = new AlertDialog.Builder(UserInfosActivity.this);
						builder.setTitle("提示");
						builder.setMessage("打电话给"+m_imsUserInfo.m_szNickName+"？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_imsUserInfo.m_szMobile));
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						builder.setCancelable(true);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			});
			
			//发送消息
			m_textChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					RongIM.getInstance().startPrivateChat(UserInfosActivity.this, "" + m_imsUserInfo.m_ulUserID, m_imsUserInfo.m_szNickName);
					finishPage();
				}
			});
			//暂无
			m_textFaceChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CMTool.getVideoChatPermission(UserInfosActivity.this))
					{
					}
				}
			});

			//实现暂无
			m_textVoiceChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CMTool.getVoicePermission(UserInfosActivity.this))
					{
					}
				}
			});

			//添加好友聊天
			m_textOnlyChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CMTool.jumpContact(UserInfosActivity.this,m_imsUserInfo.m_ulUserID);

				}
			});
			//申请加入好友
			m_textAddFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfosActivity.this, AddFriendInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_imsUserInfo);
					intent.putExtra("type", "user");
					intent.putExtras(bundle);
					jumpActivity(intent);
				}
			});

		}
	}

}
