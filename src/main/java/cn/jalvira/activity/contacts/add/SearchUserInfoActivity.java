/*
 * Shows another user's profile, fetched by user id, and for a pending friend or group-join request
 * also lets the local user accept, reject or ignore it, reporting the outcome to the caller
 * through a result code and extras. initVariables reads the launch extras and registers the
 * activity as a packet listener of the application, and onDestroy unregisters it. initViews wires
 * every button and picks which action bar is visible from the to-do flag, the request state and
 * the friendship check. loadData requests the user's info, and each returned packet goes through
 * OnC2SReceivedPacket into OnFetchUserBaseInfo, which fills m_imsUserInfo and the views. Until
 * that happens m_imsUserInfo is null, so the chat, add-friend and QR handlers do nothing.
 */
package cn.jalvira.activity.contacts.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.BigImageViewActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SearchUserInfoActivity extends BaseActivity implements IPacketNotify {
	/**
	 * Id of the user being shown, from the "userid" extra (0 if absent); it is used for the info
	 * fetch and the friendship check, and as the requester id in accept and reject calls.
	 */
	private long m_ulUserID;
	/**
	 * Id from the "uid" extra; it is used only by onIgnore, both as the request argument and as
	 * the returned "uid" extra.
	 */
	private long m_ulUID;
	/**
	 * Group id from the "groupid" extra; it is only sent or returned when m_sType is 4.
	 */
	private long m_groupID;
	/**
	 * Request state from the "state" extra: 1 or 3 shows the friend or non-friend bar, 2 or 4
	 * shows a disabled rejected label, and any other value shows the accept/reject/ignore bar.
	 */
	private long m_ulState;
	/**
	 * Request kind: 0 is a friend request and 4 a group-join request; for any other value the
	 * accept, reject and ignore handlers send nothing or close nothing.
	 */
	private short m_sType;
	private MyApplication m_application;

	private TextView m_textNickName;
	private TextView m_textTheme;
	private TextView m_textLocation;
	private TextView m_textAddress;

	private TextView m_textMobile;
	private TextView m_textTelephone;
	private TextView m_textEmail;
	private RoundImageView m_userHeader;
	private TextView m_btnChat;
	private TextView m_btnVideo;
	private TextView m_btnVoice;
	private TextView m_btnOnlyChat;
	private TextView m_btnAddFriend;
	private Button m_btnAccept;
	private Button m_btnReject;
	private Button m_btnIgnore;
	/**
	 * Stays null until a user-info packet is handled, and is replaced whole on each such packet.
	 */
	private ImsUserInfo m_imsUserInfo;
	private TextView m_textTime;
	private ImageView m_imgScan;
	private boolean m_bIsToDo;
	/**
	 * Set when the QR dialog opens and cleared by its dismiss listener, so repeated taps cannot
	 * stack dialogs.
	 */
	private boolean m_isShowDlg = false;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();

		m_ulUserID = getIntent().getLongExtra("userid", 0);
		m_ulUID = getIntent().getLongExtra("uid", 0);
		m_groupID = getIntent().getLongExtra("groupid", 0);
		// Lets the application push packets to OnC2SReceivedPacket; the matching removal is in
		// onDestroy, and without it the application would keep a reference to the finished
		// activity.
		m_application.AddPacketNotifyListener(this);
		m_bIsToDo = getIntent().getBooleanExtra("istodo", false);
		m_ulState = getIntent().getLongExtra("state", 0);
		m_sType = getIntent().getShortExtra("type", (short) 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_textNickName = (TextView) findViewById(R.id.text_nickname);
		m_textTheme = (TextView) findViewById(R.id.text_theme);
		m_textLocation = (TextView) findViewById(R.id.text_all_address);
		m_textAddress = (TextView) findViewById(R.id.text_address);
		m_textMobile = (TextView) findViewById(R.id.text_mobile);
		m_textTelephone = (TextView) findViewById(R.id.text_telephone);
		m_textEmail = (TextView) findViewById(R.id.text_mail);
		m_userHeader = (RoundImageView) findViewById(R.id.image_header);
		m_imgScan = getViewById(R.id.image_scan);
		m_textTime = getViewById(R.id.text_last_on);
		m_btnChat = getViewById(R.id.btn_chat);
		m_btnVideo = getViewById(R.id.btn_face_chat);
		m_btnVoice = getViewById(R.id.btn_voice_chat);
		m_btnOnlyChat = getViewById(R.id.btn_only_chat);
		m_btnAddFriend = getViewById(R.id.btn_add_friend);
		m_btnAccept = (Button) findViewById(R.id.btn_accept);
		m_btnReject = (Button) findViewById(R.id.btn_reject);
		m_btnIgnore = (Button) findViewById(R.id.btn_ignore);

		// Builds a card with the user's account, nickname, real name, avatar and a QR code, and
		// shows it in a cancelable dialog.
		m_imgScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_isShowDlg && m_imsUserInfo != null) {
					LayoutInflater factory = LayoutInflater.from(SearchUserInfoActivity.this);
					View myView = factory.inflate(R.layout.scan_dialog, null);
					ImageView imgScan = (ImageView) myView.findViewById(R.id.image_scan);
					ImageView userHeader = (ImageView) myView.findViewById(R.id.view_header);
					TextView textAccount = getViewById(myView, R.id.text_account);
					TextView textNickName = getViewById(myView, R.id.text_nickname);
					TextView textRealName = getViewById(myView, R.id.text_real_name);

					if (m_imsUserInfo != null) {
						ImageLoaderUtil.setHeader(userHeader, m_imsUserInfo);
						textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
						textNickName.setText("昵称：" + m_imsUserInfo.m_szNickName);
						textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
					}
					// The QR bitmap is cached per user id under the picture directory; if the file
					// exists it is decoded from there, otherwise it is generated, saved and shown,
					// so later openings reuse the file.
					String filePath = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user",
							m_imsUserInfo.m_ulUserID, "scan");
					if (new File(filePath).exists()){
						imgScan.setImageBitmap(BitmapFactory.decodeFile(filePath));
					}else {
						try {
							Bitmap bitmap = CMTool.Create2DCode(SearchUserInfoActivity.this, "http://app.qrhost.example/?userid=" + m_imsUserInfo.m_ulUserID);
							CMTool.saveUserBitmap(bitmap, m_imsUserInfo.m_ulUserID);
							imgScan.setImageBitmap(bitmap);
						} catch (WriterException e) {
							e.printStackTrace();
						}
					}
					Dialog dialog = new AlertDialog.Builder(SearchUserInfoActivity.this).create();
					dialog.show();
					m_isShowDlg = true;
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);//点击外部可以取消
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							m_isShowDlg = false;
						}
					});

					// The custom view is put on the dialog's window after show(), replacing the
					// default AlertDialog content.
					Window window = dialog.getWindow();
					window.setContentView(myView);
				}
			}
		});

		m_btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//同意添加好友
				if (m_sType == 0){
					// The second argument 1 means accept (the reject handler sends 0); the
					// response is a list of packet strings.
					Call<Object> call = UtilHttpRequest.getIToDoResource().friendResult(m_ulUserID + "", 1, m_application.GetLocalUserInfo().m_szNickName, MyApplication.m_szSessionId);
					UtilModel.FetchList(SearchUserInfoActivity.this, call, new ResultArrayCallBackNew() {
						@Override
						public void onSuccess(ArrayList m_arrayList) {
							if (m_arrayList.size() > 0) {
								// Each returned packet is fed to the IM core so local friend data
								// updates before the contacts list is told to refresh. A non-empty
								// reply counts as success and finishes with result code 1.
								for (int i = 0; i < m_arrayList.size(); i++) {
									String temp = (String) m_arrayList.get(i);
									CmdPacket packet = new CmdPacket();
									packet.SetString(temp);
									m_application.m_IMCImpl.OnC2SReceivedPacket(packet);
								}
								//通知通讯录刷新好友列表
								EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
								Intent data = new Intent();
								data.putExtra("userid", m_ulUserID);
								SearchUserInfoActivity.this.setResult(1, data);
								finish();
							} else {
								CMTool.toast("系统异常，请重试！");
							}
						}

						@Override
						public void onFailure(String error) {
							CMTool.toast("系统异常，请重试！");
						}
					});
				//同意加入群组
			}else if (m_sType == 4){
				// A group join is accepted with decision 1. Success needs "ret" equal to "ok" and
				// gives result code 3 with the group and user ids; a missing "ret" throws, and the
				// catch turns that into the same error toast.
				Call<Object> call = UtilHttpRequest.getIToDoResource().joinResult(m_ulUserID + "", m_groupID, "", 1, m_application.GetLocalUserInfo().m_szNickName, "", MyApplication.m_szSessionId);
				UtilModel.FetchMap(SearchUserInfoActivity.this, call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> m_data) {
						try {
							if (m_data.get("ret").equals("ok")) {
								Intent data = new Intent();
								data.putExtra("groupid", m_groupID);
								data.putExtra("userid", m_ulUserID);
								SearchUserInfoActivity.this.setResult(3, data);
								finish();
								EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
							} else {
								CMTool.toast("系统异常，请重试！");
							}
						} catch (Exception e) {
							CMTool.toast("系统异常，请重试！");
						}
					}

					@Override
					public void onFailure(String err_code) {
						CMTool.toast("系统异常，请重试！");
					}
				});
			}
			}
		});

		m_btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_sType == 0){
					// Rejecting sends decision 0. Here success is an empty reply list, which
					// finishes with result code 2; any returned packet is treated as an error.
					Call<Object> call = UtilHttpRequest.getIToDoResource().friendResult(m_ulUserID + "", 0, m_application.GetLocalUserInfo().m_szNickName, MyApplication.m_szSessionId);
					UtilModel.FetchList(SearchUserInfoActivity.this, call, new ResultArrayCallBackNew() {
						@Override
						public void onSuccess(ArrayList m_arrayList) {
							if (m_arrayList.size() == 0) {
								Intent data = new Intent();
								data.putExtra("userid", m_ulUserID);
								SearchUserInfoActivity.this.setResult(2, data);
								finish();
							} else {
								CMTool.toast("系统异常，请重试！");
							}
						}

						@Override
						public void onFailure(String error) {
							CMTool.toast("系统异常，请重试！");
						}
					});
                //拒绝加群
			}else if (m_sType == 4){
				// A group join is rejected with decision 0; an "ok" reply gives result code 4.
				// Unlike accepting, no group refresh event is posted.
				Call<Object> call = UtilHttpRequest.getIToDoResource().joinResult(m_ulUserID + "", m_groupID, "", 0, m_application.GetLocalUserInfo().m_szNickName, "", MyApplication.m_szSessionId);
				UtilModel.FetchMap(SearchUserInfoActivity.this, call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> m_data) {
						try {
							if (m_data.get("ret").equals("ok")) {
								Intent data = new Intent();
								data.putExtra("groupid", m_groupID);
								data.putExtra("userid", m_ulUserID);
								SearchUserInfoActivity.this.setResult(4, data);
								finish();
							} else {
								CMTool.toast("系统异常，请重试！");
							}
						} catch (Exception e) {
							CMTool.toast("系统异常，请重试！");
						}
					}

					@Override
					public void onFailure(String err_code) {
						CMTool.toast("系统异常，请重试！");
					}
				});
			}
			}
		});

		m_btnIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onIgnore();
			}
		});

		setTitle("联系人信息");
		m_btnChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_imsUserInfo == null) {
					return;
				}
				// Opens a private chat keyed by the user id as a string, then closes this page
				// with the slide animation.
				RongIM.getInstance().startPrivateChat(SearchUserInfoActivity.this, m_imsUserInfo.m_ulUserID + "", m_imsUserInfo.m_szNickName);
				finishPage();
			}
		});
		m_btnVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		m_btnVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		m_btnOnlyChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_imsUserInfo == null) {
					return;
				}
				// Chatting is refused when the shown user is the local user; otherwise it jumps to
				// the contact's page.
				if (m_imsUserInfo.m_ulUserID == m_application.GetLocalUserID()){
					CMTool.toast("不能和自己聊天");
					return;
				}
				CMTool.jumpContact(SearchUserInfoActivity.this, m_imsUserInfo.m_ulUserID);
			}
		});
		m_btnAddFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_imsUserInfo == null) {
					return;
				}
				if (m_imsUserInfo.m_ulUserID == m_application.GetLocalUserID()){
					CMTool.toast("不能添加自己为好友");
					return;
				}
				// Hands the loaded user info to the add-friend form as a parcel, together with
				// type "user".
				Intent intent = new Intent(SearchUserInfoActivity.this, AddFriendInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_imsUserInfo);
				intent.putExtra("type", "user");
				intent.putExtras(bundle);
				jumpActivity(intent);
			}
		});

		// In to-do mode the bars follow m_ulState. Outside it, the accept bar is always hidden and
		// friendship alone decides between the friend and non-friend bars.
		if (m_bIsToDo){
			// 根据待办状态显示对应的操作栏
			if (m_ulState == 1 || m_ulState == 3){
				findViewById(R.id.layout_accept).setVisibility(View.GONE);
				if (m_application.m_IMCImpl.IsMyFriend(m_ulUserID)) {
					findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
					findViewById(R.id.layout_is_friend).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.layout_is_friend).setVisibility(View.GONE);
					findViewById(R.id.layout_not_friend).setVisibility(View.VISIBLE);
				}
			}else if (m_ulState == 2 || m_ulState == 4) {
				findViewById(R.id.layout_accept).setVisibility(View.GONE);
				findViewById(R.id.layout_is_friend).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
				findViewById(R.id.layout_otherchat).setVisibility(View.GONE);
				// A rejected request (state 2 or 4) turns the chat button into a grey,
				// non-clickable rejected label, with the other chat options hidden.
				m_btnChat.setText("已拒绝");
				m_btnChat.setTextColor(getResources().getColor(R.color.tvc3));
				m_btnChat.setBackground(getResources().getDrawable(R.drawable.contact_start_video));
				m_btnChat.setClickable(false);
			}else {
				findViewById(R.id.layout_accept).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
				findViewById(R.id.layout_is_friend).setVisibility(View.GONE);
			}
		}else {
			findViewById(R.id.layout_accept).setVisibility(View.GONE);
			// 判断是否已是好友
			if (m_application.m_IMCImpl.IsMyFriend(m_ulUserID)) {
				findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
				findViewById(R.id.layout_is_friend).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layout_is_friend).setVisibility(View.GONE);
				findViewById(R.id.layout_not_friend).setVisibility(View.VISIBLE);
			}
		}
	}

	/** 处理忽略操作 */
	private void onIgnore(){
		// Marks the request, identified by m_ulUID, as handled.
		Call<Object> call = UtilHttpRequest.getIToDoResource().updateState(MyApplication.m_szSessionId, m_ulUID);
		UtilModel.FetchMap(SearchUserInfoActivity.this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> m_data) {
				String ret = m_data.get("ret");
				// "ret" is null-checked, so a reply without it is ignored rather than thrown. Both
				// request kinds finish with the same result code 7 and the uid. Any other kind,
				// and any failure, leave the page open with no message.
				if (ret != null && ret.equals("ok")) {

					if (m_sType == 0) {
						Intent data = new Intent();
						data.putExtra("uid", m_ulUID);
						SearchUserInfoActivity.this.setResult(7, data);
						finish();
					} else if (m_sType == 4){
						Intent data = new Intent();
						data.putExtra("uid", m_ulUID);
						SearchUserInfoActivity.this.setResult(7, data);
						finish();
					}
				}
			}

			@Override
			public void onFailure(String err_code) {
			}
		});
	}

	@Override
	protected void loadData() {
		// The only data load; everything shown after it depends on the reply reaching
		// OnFetchUserBaseInfo.
		FetchUserBaseInfo(m_ulUserID);
	}

	private void FetchUserBaseInfo(long userId) {
		// The reply strings are converted to packets and sent through OnC2SReceivedPacket, the
		// same path used by packets pushed from the application.
		UtilModel.FetchList(SearchUserInfoActivity.this, UtilHttpRequest.getIUserResource().FetchUserInfo(userId), new ResultArrayCallBackNew() {

			@Override
			public void onSuccess(ArrayList m_arrayList) {
				List<CmdPacket> m_listPacket = CmdPacketToModel.onFetchCmdPacket(m_arrayList);
				// An empty reply means the user does not exist: it shows a toast and closes the
				// page, and the loop below then has nothing to run.
				if (m_listPacket.size() == 0){
					toast("用户不存在");
					finish();
				}
				for (int i = 0; i < m_listPacket.size(); i++) {
					final CmdPacket cmdPacket = m_listPacket.get(i);
					OnC2SReceivedPacket(cmdPacket);
				}
			}
			@Override
			public void onFailure(String error) {
				// On failure only the loaded state is shown, so the fields keep their layout
				// defaults and m_imsUserInfo stays null.
				updateSuccessView();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the listener registration made in initVariables.
		m_application.RemovePacketNotifyListener(this);
	}

	// 处理获取到的用户信息并刷新界面
	private void OnFetchUserBaseInfo(CmdPacket cmdPacket) {
		updateSuccessView();
		m_imsUserInfo = new ImsUserInfo(cmdPacket);
		// The nickname is rendered as HTML, so markup in it is interpreted rather than shown
		// literally.
		m_textNickName.setText(Html.fromHtml(m_imsUserInfo.m_szNickName));
		if (StringUtils.isEmpty(m_imsUserInfo.m_szTheme)) {
			m_textTheme.setVisibility(View.GONE);
		} else {
			m_textTheme.setText(m_imsUserInfo.m_szTheme);
		}
		//最后登录时间
		if (m_imsUserInfo.m_szDate == null || m_imsUserInfo.m_szDate.length() == 0) {
			m_textTime.setText("从未登录");
		}else {
			try {
				// Expects month/day/year, with a two-digit year getting the prefix "20". For
				// example "3/15/24" becomes "2024-3-15", and the lenient "yyyy-MM-dd" parse
				// accepts the single-digit month. The parsed date is then shown as a relative
				// time.
				String[] split = m_imsUserInfo.m_szDate.split("/");
				String str = "";
				String str1 = split[0];
				String str2 = split[1];
				String str3 = split[2];
				if (str3.length() == 2) {
					str3 = "20" + str3;
				}
				str = str3 + "-" + str1 +"-"+ str2;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = sdf.parse(str);
				String recentlyTime = CMTool.getRecentlyTime(d1);
				m_textTime.setText(recentlyTime);
			} catch (ParseException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				m_textTime.setText(m_imsUserInfo.m_szDate);
			}
		}

		// The three region parts are joined without separators; the whole address section is
		// hidden only when the joined text is empty. The detailed address has its own row and is
		// hidden when empty.
		String map_location = m_imsUserInfo.m_szProvince + m_imsUserInfo.m_szCity + m_imsUserInfo.m_szRegion;
		if (StringUtils.isEmpty(map_location)) {
			getViewById(R.id.layout_address).setVisibility(View.GONE);
			m_textAddress.setVisibility(View.GONE);
			m_textLocation.setVisibility(View.GONE);
		} else {
			getViewById(R.id.layout_address).setVisibility(View.VISIBLE);
			m_textAddress.setText(map_location);
			if (StringUtils.isEmpty(m_imsUserInfo.m_szAddress)) {
				m_textLocation.setVisibility(View.GONE);
			} else {
				m_textLocation.setVisibility(View.VISIBLE);
				m_textLocation.setText(m_imsUserInfo.m_szAddress);
			}
		}
		// Each contact field that is empty hides its text, its row and its divider line, so no
		// blank row remains.
		if (StringUtils.isEmpty(m_imsUserInfo.m_szMobile)) {
			m_textMobile.setVisibility(View.GONE);
			getViewById(R.id.layout_mobile).setVisibility(View.GONE);
			getViewById(R.id.mobile_line).setVisibility(View.GONE);
		} else {
			m_textMobile.setText(m_imsUserInfo.m_szMobile);
		}
		if (StringUtils.isEmpty(m_imsUserInfo.m_szTelephone)) {
			m_textTelephone.setVisibility(View.GONE);
			getViewById(R.id.layout_phone).setVisibility(View.GONE);
			getViewById(R.id.tel_line).setVisibility(View.GONE);
		} else {
			m_textTelephone.setText(m_imsUserInfo.m_szTelephone);
		}
		if (StringUtils.isEmpty(m_imsUserInfo.m_szEmail)) {
			m_textEmail.setVisibility(View.GONE);
			getViewById(R.id.layout_mail).setVisibility(View.GONE);
			getViewById(R.id.mail_line).setVisibility(View.GONE);
		} else {
			m_textEmail.setText(m_imsUserInfo.m_szEmail);
		}
		ImageLoaderUtil.setHeader(m_userHeader,
				m_imsUserInfo);
		// The avatar click is wired only here, so the full-size image view can open only after
		// info has loaded; it passes the user id and both photo fields.
		m_userHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchUserInfoActivity.this, BigImageViewActivity.class);
				intent.putExtra("userid", m_imsUserInfo.m_ulUserID);
				intent.putExtra("headerphoto", m_imsUserInfo.m_ulHeaderPhoto);
				intent.putExtra("userheader", m_imsUserInfo.m_ulUserHeader);
				intent.putExtra("isBig",true);
				intent.putExtras(intent);
				jumpActivity(intent);
			}
		});
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
		// Only namespace "XNS_IM" with FETCH_USER_BASEINFO or FETCH_USER_INFO is handled, and both
		// go to the same handler. Every other packet the application pushes is ignored.
		String xns = cmdPacket.GetXns();
		String cmd = cmdPacket.GetCmd();
		if (xns.equals("XNS_IM")) {
			if (cmd.equals("FETCH_USER_BASEINFO")) {
				OnFetchUserBaseInfo(cmdPacket);
			}else if (cmd.equals("FETCH_USER_INFO")){
				OnFetchUserBaseInfo(cmdPacket);
			}
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_search_user_info;
	}

	public void finishPage() {
		finish();
		// The transition override comes right after finish() so the closing uses the slide
		// animation instead of the default.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

}
