/*
 * Displays another user's profile and business card and offers actions on that user. initVariables
 * takes an ImsUserInfo and a numeric user id from the launching intent, and initViews reads both.
 * If the info object is present, loadData fills the views and initViews switches between a full
 * friend layout and a reduced stranger layout. With no info object, the stranger layout is shown
 * and the IM layer is asked to fetch the user's base info by id. Button handlers cover a QR-code
 * dialog, clearing chat history, copying details to the clipboard, importing into the phone's
 * contacts, sending a friend request and opening a chat, while scroll listeners fade the title bar
 * and snap the scroll position once the user lets go.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.UpdateFriendGroupActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.db.DBMgr;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.ObservableScrollView;
import cn.jalvira.view.RoundImageView;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UserCardActivity extends BaseActivity {
	private MyApplication m_app;
	/**
	 * The profile being shown. It may be null when the intent carries none, and the QR click
	 * handler may replace it. Most click handlers and the title-bar scroll listener dereference it
	 * directly.
	 */
	private ImsUserInfo m_imsUserInfo;

	private RoundImageView m_userHeader;
	private TextView m_textRealName;
	private TextView m_textPosition;
	private TextView m_textCompany;
	private TextView m_textMobile;
	private TextView m_textTelephone;
	private TextView m_textEmail;
	private TextView m_textCompanyIndustry;
	private TextView m_textCompanyAddress;
	private TextView m_textTheme;
	private TextView m_textGender;
	private TextView m_textLocation;
	private TextView m_textAddress;

	/**
	 * Card-panel copies of name, mobile, company, position and company address; only the friend
	 * branch of OnFetchUserCard fills them.
	 */
	private TextView m_textCardName;
	private TextView m_textCardMobile;
	private TextView m_textCardCompany;
	private TextView m_textCardPosition;
	private TextView m_textCardAddress;
	private TextView m_textCardShow;


	private RelativeLayout m_layoutUpdateFriendGroup;//朋友管理
	private RelativeLayout m_layoutFriendMore;
	private RelativeLayout m_layoutNoFriendMore;
	private RelativeLayout m_layoutClearChat;//清空聊天记录
	private RelativeLayout m_layoutRemind;//提示层

	private RelativeLayout m_layoutTheme;//来源，社交关系，我部门
	private RelativeLayout m_layoutGender;//性别
	private RelativeLayout m_layoutMobile;//手机
	private RelativeLayout m_layoutAddress;//地址
	private RelativeLayout m_layoutEmail;//邮箱
	private RelativeLayout m_layoutCompany;//公司信息

	private Button m_btnChat;
	private Button m_btnSaveToClipboard;
	private Button m_btnImportToContact;//导入到通信录
	private Button m_btnAdd;//交朋友
	private Button m_btnBack;//返回
	private ImageView m_imageScan;//二维码

	private LinearLayout m_layoutCard;
	private ObservableScrollView scrollview;//名片信息

	private RelativeLayout mainRL;//主layout

	/**
	 * Set only after the user confirms clearing chat history; the back button then reports result
	 * code 100 to the caller.
	 */
	private boolean m_bClearAllData;//清空聊天记录
	/**
	 * Taken from the "userid" extra and 0 when that extra is absent. It drives the QR lookup, the
	 * base-info fetch, and the add-friend fallback when no info object exists.
	 */
	private long m_ulUserId;//用户id
	/**
	 * Keeps a second QR dialog from opening while one is showing; it is cleared on dismiss or when
	 * no user info can be found.
	 */
	private boolean  m_bIsShowScan = false;

	@Override
	protected void initVariables() {
		// Both extras are optional. initViews chooses its layout branch on whether the parcelable
		// arrived, and falls back to the "userid" extra when it did not.
		m_app = (MyApplication) getApplication();
		//判断从哪个页面跳转过来的
		m_imsUserInfo = (ImsUserInfo) getIntent().getParcelableExtra("cn.jnxdnenghe.ImsUserInfo");
		m_ulUserId = getIntent().getLongExtra("userid", 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mainRL = (RelativeLayout) findViewById(R.id.mainRL);
		m_btnBack = (Button) findViewById(R.id.button_back);
		m_userHeader = (RoundImageView) getViewById(R.id.image_head);
		m_textRealName = (TextView) findViewById(R.id.text_name);
		m_textPosition = (TextView) findViewById(R.id.text_position);
		m_textCompany = (TextView) findViewById(R.id.text_company);
		m_textMobile = (TextView) findViewById(R.id.text_mobile);
		m_textTelephone = (TextView) findViewById(R.id.text_phone);
		m_textEmail = (TextView) findViewById(R.id.text_email);
		m_textCompanyIndustry = (TextView) findViewById(R.id.text_company_industry);
		m_textCompanyAddress = (TextView) findViewById(R.id.text_company_address);
		m_textTheme = (TextView) findViewById(R.id.text_theme);
		m_textGender = (TextView) findViewById(R.id.text_gender);
		m_textLocation = (TextView) findViewById(R.id.text_location);
		m_textAddress = (TextView) findViewById(R.id.text_address);

		m_textCardName = (TextView) findViewById(R.id.card_name);
		m_textCardMobile = (TextView) findViewById(R.id.card_mobile);
		m_textCardCompany = (TextView) findViewById(R.id.card_company);
		m_textCardPosition = (TextView) findViewById(R.id.card_position);
		m_textCardAddress = (TextView) findViewById(R.id.card_address);
		m_textCardShow = (TextView) findViewById(R.id.showtext);

		m_btnSaveToClipboard = (Button) findViewById(R.id.btn_save);
		m_btnImportToContact = (Button) findViewById(R.id.btn_import);
		m_btnAdd = (Button) findViewById(R.id.btn_add);
		m_btnChat = (Button) findViewById(R.id.btn_chat);

		m_layoutUpdateFriendGroup = (RelativeLayout) findViewById(R.id.rl_move_friend);
		m_layoutFriendMore = (RelativeLayout) findViewById(R.id.rl_is_friend);
		m_layoutNoFriendMore = (RelativeLayout) findViewById(R.id.rl_no_friend);
		m_layoutClearChat = (RelativeLayout) findViewById(R.id.rl_clear_chat);

		m_layoutCard = (LinearLayout) findViewById(R.id.ll_card);
		m_layoutMobile = (RelativeLayout) findViewById(R.id.rl_mobile);
		m_layoutEmail = (RelativeLayout) findViewById(R.id.rl_email);
		m_layoutCompany = (RelativeLayout) findViewById(R.id.rl_company);
		m_layoutTheme = (RelativeLayout) findViewById(R.id.rl_theme);
		m_layoutGender = (RelativeLayout) findViewById(R.id.rl_gender);
		m_layoutMobile = (RelativeLayout) findViewById(R.id.rl_mobile);
		m_layoutAddress = (RelativeLayout) findViewById(R.id.rl_address);
		m_layoutRemind = (RelativeLayout) findViewById(R.id.rl_remind);


		scrollview = (ObservableScrollView) findViewById(R.id.scrollView1);
		m_imageScan = (ImageView) findViewById(R.id.image_scan);//二维码扫描

		// The title bar starts fully transparent; the scroll listener further down raises the
		// background alpha as the content scrolls up.
		RelativeLayout edit_title=(RelativeLayout)findViewById(R.id.edit_title);
		edit_title.getBackground().setAlpha(0);

		setHiddenTitleView();

		m_imageScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_bIsShowScan){
					m_bIsShowScan = true;
					LayoutInflater inflater = LayoutInflater.from(UserCardActivity.this);
					View view = inflater.inflate(R.layout.scan_dialog, null);
					// These lookups search the inflated dialog layout, not the activity's own view
					// tree.
					ImageView imageScan = (ImageView) getViewById(view, R.id.image_scan);
					RoundImageView imgHeader = (RoundImageView) getViewById(view, R.id.view_header);

					TextView textAccount = (TextView) getViewById(view, R.id.text_account);
					TextView textNickName = (TextView) getViewById(view, R.id.text_nickname);
					TextView textRealName = (TextView) getViewById(view, R.id.text_real_name);

					// Info is re-read from the application by m_ulUserId on every open, replacing
					// the object passed in the intent when the lookup finds it.
					ImsUserInfo fetchedInfo = m_app.GetUserInfo(m_ulUserId);
					if (fetchedInfo != null) {
						m_imsUserInfo = fetchedInfo;
					}
					// If neither the intent nor the application lookup yields a user, the flag is
					// cleared so a later tap can try again, and no dialog opens.
					if (m_imsUserInfo == null) {
						m_bIsShowScan = false;
						return;
					}
					if (m_imsUserInfo != null) {
						ImageLoaderUtil.setHeader(imgHeader, m_imsUserInfo);
						textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
						textNickName.setText("昵称：" + m_imsUserInfo.m_szNickName);
						textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
					}
					// Cached QR image path keyed by the local user and the viewed user: for
					// example local user 1001 viewing 2002 gives PIC_DIR/1001/2002-scan.bmp.
					String headPicture = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp",
							m_app.GetLocalUserID(), m_imsUserInfo.m_ulUserID, "scan");
					File scanIcon = new File(headPicture);
					// A cached bitmap is decoded when present; otherwise a QR bitmap is generated
					// from a string carrying the user id, handed to CMTool.saveUserBitmap and
					// shown.
					if (scanIcon.exists()) {
						imageScan.setImageBitmap(BitmapFactory.decodeFile(headPicture));
					} else {
						try {
							String strContent = "http://app.example/?userid="
									+ m_imsUserInfo.m_ulUserID;
							Bitmap m_bmCode = CMTool.Create2DCode(UserCardActivity.this,strContent);
							CMTool.saveUserBitmap(m_bmCode, m_imsUserInfo.m_ulUserID);
							imageScan.setImageBitmap(m_bmCode);
						} catch (WriterException e) {
							e.printStackTrace();
						}
					}

					// The custom view is put on the window after show(), because an AlertDialog
					// installs its own content when first shown, and that would replace a view set
					// earlier.
					final Dialog scanDialog = new AlertDialog.Builder(UserCardActivity.this).create();
					scanDialog.show();
					// Back-press and outside-touch cancels also end in dismiss, so every way of
					// closing the dialog clears m_bIsShowScan.
					scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							m_bIsShowScan = false;
						}

					});
					scanDialog.setCancelable(true);
					scanDialog.setCanceledOnTouchOutside(true);
					scanDialog.getWindow().setContentView(view);
				}

			}
		});

		//如果不为空
		if (m_imsUserInfo != null) {
			// loadData already sets every row's visibility through OnFetchUserCard. The branch
			// below runs afterwards and its settings are the ones that stay, for example
			// m_textCardShow, which ends up visible for friends.
			loadData();
			//判断是否是朋友
			if (m_app.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
				// Friends get the card panel, QR icon and all detail rows. The clear-chat row and
				// the group-move row stay hidden in every branch.
				m_layoutRemind.setVisibility(View.GONE);
				m_textCardShow.setVisibility(View.VISIBLE);
				m_layoutClearChat.setVisibility(View.GONE);
				findViewById(R.id.card_back).setVisibility(View.VISIBLE);
				findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
				m_imageScan.setVisibility(View.VISIBLE);
				m_layoutMobile.setVisibility(View.VISIBLE);
				m_layoutEmail.setVisibility(View.VISIBLE);
				m_layoutCompany.setVisibility(View.VISIBLE);
				m_layoutTheme.setVisibility(View.VISIBLE);
				m_layoutGender.setVisibility(View.VISIBLE);
				m_layoutAddress.setVisibility(View.VISIBLE);
				findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
				m_layoutCard.setVisibility(View.VISIBLE);
				m_layoutFriendMore.setVisibility(View.VISIBLE);
				m_layoutUpdateFriendGroup.setVisibility(View.GONE);//移动朋友分组
				m_layoutNoFriendMore.setVisibility(View.GONE);
			} else {
				// For non-friends all detail rows and the QR icon are hidden, leaving the reminder
				// layer and the non-friend action area.
				m_layoutClearChat.setVisibility(View.GONE);
				findViewById(R.id.card_back).setVisibility(View.GONE);
				findViewById(R.id.image_scans).setVisibility(View.GONE);
				m_imageScan.setVisibility(View.GONE);
				m_layoutMobile.setVisibility(View.GONE);
				m_layoutEmail.setVisibility(View.GONE);
				m_layoutCompany.setVisibility(View.GONE);
				m_layoutTheme.setVisibility(View.GONE);
				m_layoutGender.setVisibility(View.GONE);
				m_layoutAddress.setVisibility(View.GONE);
				findViewById(R.id.image_scans).setVisibility(View.GONE);
				m_textCardShow.setVisibility(View.VISIBLE);
				m_layoutCard.setVisibility(View.GONE);
				m_layoutRemind.setVisibility(View.VISIBLE);
				m_layoutFriendMore.setVisibility(View.GONE);
				m_layoutUpdateFriendGroup.setVisibility(View.GONE);
				m_layoutNoFriendMore.setVisibility(View.VISIBLE);
			}
		} else {
			//如果为空，获取用户信息并显示
			m_layoutClearChat.setVisibility(View.GONE);
			// With no info object there is nothing to fill, so only the reduced layout is shown,
			// this time with m_textCardShow hidden as well.
			findViewById(R.id.card_back).setVisibility(View.GONE);
			findViewById(R.id.image_scans).setVisibility(View.GONE);
			m_imageScan.setVisibility(View.GONE);
			m_layoutMobile.setVisibility(View.GONE);
			m_layoutEmail.setVisibility(View.GONE);
			m_layoutCompany.setVisibility(View.GONE);
			m_layoutTheme.setVisibility(View.GONE);
			m_layoutGender.setVisibility(View.GONE);
			m_layoutAddress.setVisibility(View.GONE);
			findViewById(R.id.image_scans).setVisibility(View.GONE);
			m_textCardShow.setVisibility(View.GONE);
			m_layoutCard.setVisibility(View.GONE);
			m_layoutRemind.setVisibility(View.VISIBLE);
			m_layoutFriendMore.setVisibility(View.GONE);
			m_layoutUpdateFriendGroup.setVisibility(View.GONE);
			m_layoutNoFriendMore.setVisibility(View.VISIBLE);
			// Requests the user's base info by id. When the intent carried no "userid" extra, the
			// id passed here is 0.
			m_app.m_IMCImpl.FetchUserBaseInfo(m_ulUserId);// 获取用户信息（包括非好友，好友等）
		}

		// Posted so the scroll happens after layout; scrolling before the content is measured
		// would have no effect. 200dp is 600px on a density-3 screen.
		scrollview.post(new Runnable() {

			@Override
			public void run() {
				scrollview.scrollTo(0, CMTool.dip2px(UserCardActivity.this, 200));

			}
		});

		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a confirmed clear, no result is set and the caller gets the default
				// result.
				if (m_bClearAllData) {
					setResult(100);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		m_layoutClearChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserCardActivity.this);
				builder.setTitle("清空聊天记录");
				builder.setMessage("清空与该联系人的所有聊天记录？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// History is removed both through the IM layer and from the local database
						// for the pair (local user, this user). m_imsUserInfo must be non-null
						// here.
						m_app.m_IMCImpl.DeleteAllHistoryWord(m_imsUserInfo.m_ulUserID);
						DBMgr.ClearImsMsg(m_app.GetLocalUserID(), m_imsUserInfo.m_ulUserID);
						m_bClearAllData = true;
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}
		});

		//移动朋友分组
		m_layoutUpdateFriendGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCardActivity.this, UpdateFriendGroupActivity.class);
				// The id goes under the same "userid" key this activity itself reads.
				intent.putExtra("userid", m_imsUserInfo.m_ulUserID);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});


		m_btnSaveToClipboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is built from what the views currently display, not from m_imsUserInfo,
				// so rows never filled for a non-friend copy whatever the layout shows.
				String text = String.format("姓名:%s\n性别:%s\n所在地:%s\n联系地址:%s\n联系电话:" +
								"%s\n手机:%s\n电子邮箱:%s", m_textRealName.getText().toString(),
						m_textGender.getText().toString(), m_textLocation.getText().toString(), m_textAddress.getText().toString(), m_textTelephone.getText().toString(),
						m_textMobile.getText().toString(), m_textEmail.getText().toString());
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
				toast("已复制至剪贴板");
			}
		});

		m_btnImportToContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加通讯录权限
				PermissionRequest.getPermissionUtil().requestAddContract(UserCardActivity.this, new PermissionRequest.PermissionCallback() {
					@Override
					public void onSuccessful(List permissions) {
						if (AndPermission.hasPermission(UserCardActivity.this, Manifest.permission.WRITE_CONTACTS)) {
							AddNewContact();
						} else {
							AndPermission.defaultSettingDialog(UserCardActivity.this)
									.setTitle("权限申请失败")
									.setMessage("您拒绝了写入联系人的权限,无法导入到手机通讯录,请开启写入联系人的权限")
									.setPositiveButton("去设置")
									.show();
						}
					}

					@Override
					public void onFailure(List permissions) {
						if (AndPermission.hasPermission(UserCardActivity.this, Manifest.permission.WRITE_CONTACTS)) {
							AddNewContact();
						} else if (AndPermission.hasAlwaysDeniedPermission(UserCardActivity.this,permissions)) {
							AndPermission.defaultSettingDialog(UserCardActivity.this)
									.setTitle("权限申请失败")
									.setMessage("您拒绝了写入联系人的权限,无法导入到手机通讯录,请开启写入联系人的权限")
									.setPositiveButton("去设置")
									.show();
						} else {
							CMTool.toast("您拒绝了添加联系人的权限");
						}
					}
				});
			}
		});


		m_btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the intent's id when no info object exists, which is the case in
				// the null-info branch where this button is shown.
				long ulFriendId = m_imsUserInfo != null ? m_imsUserInfo.m_ulUserID : m_ulUserId;
				m_app.m_IMCImpl.AddFriend(ulFriendId, "", 0L, new ResultStringCallBack() {

					@Override
					public void onSuccess(Map<String, String> mapArg) {
						try {
							// Success needs the "ret" entry to equal "ok". A missing entry throws
							// a NullPointerException, which is caught and gives the same error
							// toast as a non-"ok" value.
							if (mapArg.get("ret").equals("ok")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(UserCardActivity.this);
								builder.setMessage("已发送交换名片请求");
								builder.setPositiveButton("确认", null);
								builder.create();
								builder.show();
							} else {
								toast("系统异常，请重试！");
							}
						} catch (Exception e) {
							toast("系统异常，请重试！");
						}
					}

					@Override
					public void onFailure(String strError) {
						toast("系统异常，请重试！");
					}

				});
			}
		});

		m_btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires m_imsUserInfo to be non-null; the chat is opened by user id.
				CMTool.jumpContact(UserCardActivity.this, m_imsUserInfo.m_ulUserID);
			}
		});

		/* 滚动监听 */
		scrollview.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
									   int x, int y, int oldx, int oldy) {
				// The thresholds are in dp. Up to 255 the title stays transparent and empty. From
				// 256 to 355 the background alpha ramps as (scrollY-255)*2.55, e.g. 300dp gives
				// 45*2.55 = 114. At 356 and beyond, the title shows the real name.
				int scrollY=CMTool.px2dip(UserCardActivity.this,scrollView.getScrollY());
				if(scrollY<=255)
				{
					RelativeLayout edit_title=(RelativeLayout)findViewById(R.id.edit_title);
					edit_title.getBackground().setAlpha(0);
					TextView edit_text=(TextView)findViewById(R.id.edit_text);
					edit_text.setText("");
				}
				else if(scrollY>255 && scrollY<356)
				{
					RelativeLayout edit_title=(RelativeLayout)findViewById(R.id.edit_title);
					edit_title.getBackground().setAlpha((int)((scrollY-255)*2.55));
					TextView edit_text=(TextView)findViewById(R.id.edit_text);
					edit_text.setText("");
				}
				else if(scrollY>=356)
				{
					RelativeLayout edit_title=(RelativeLayout)findViewById(R.id.edit_title);
					edit_title.setAlpha(1);
					TextView edit_text=(TextView)findViewById(R.id.edit_text);
					edit_text.setText(m_imsUserInfo.m_szRealName);
				}
			}
		});
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			// Tags this listener's delayed messages so handleMessage ignores any other message;
			// lastY holds the previously sampled scroll offset.
			private int touchEventId = -9983761;
			private int scrollY;
			// Polls the scroll offset every 5ms after a finger lift, as long as it keeps changing.
			// Two equal samples mean scrolling or flinging has stopped, and handleStop runs. A
			// no-argument Handler binds to the creating thread's Looper, here the UI thread.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scrollView = (View) msg.obj;
					if (msg.what == touchEventId) {
						if (lastY == scrollView.getScrollY()) {
							handleStop(scrollView);
						} else {
							handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scrollView), 5);
							lastY = scrollView.getScrollY();
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Polling starts only on ACTION_UP. Returning false leaves the ScrollView to
					// handle the touch normally.
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
				}
				return false;
			}


			private void handleStop(Object view) {
				ScrollView scrollView = (ScrollView) view;
				scrollY = scrollView.getScrollY();
				//向上滚动超过一半，回到指定位置
				if(CMTool.px2dip(UserCardActivity.this,scrollY)>99 && CMTool.px2dip(UserCardActivity.this,scrollY)<200){
					scrollToY = CMTool.dip2px(UserCardActivity.this,200);
					new Handler().postDelayed(runnable,200);
				}else
					//向上滚动不到一半，回到顶部
					if(CMTool.px2dip(UserCardActivity.this,scrollY)<100){
						scrollToY = 0;
						new Handler().postDelayed(runnable,200);
					}
				// lastY is refreshed so the next poll cycle compares against the final position.
				lastY = scrollView.getScrollY();
			}
		});
	}

	/**
	 * Target offset shared between handleStop, which writes it, and the runnable below, which
	 * reads it when it fires; a later stop overwrites the target before an earlier post runs.
	 */
	private int scrollToY;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			scrollview.scrollTo(0,scrollToY);
		}
	};

	//导入到手机通讯录
	private void AddNewContact() {
		// Inserts an empty RawContacts row to get an id, then adds one Data row per non-empty
		// field linked by RAW_CONTACT_ID. The name prefers the real name, then the nickname, and
		// no name row is written if both are empty. Any exception is only printed: rows inserted
		// before it remain and no success toast appears.
		try {
			ContentValues values = new ContentValues();
			// 先在RawContacts 创建这个联系人，并获得联系人的_id。
			Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
			// parseId takes the trailing number of the returned URI, e.g. a URI ending in
			// /raw_contacts/42 gives 42.
			long rawContactId = ContentUris.parseId(rawContactUri);
			String strUserName = "";

			if (!TextUtils.isEmpty(m_imsUserInfo.m_szRealName))
				strUserName = m_imsUserInfo.m_szRealName;
			else if (!TextUtils.isEmpty(m_imsUserInfo.m_szNickName))
				strUserName = m_imsUserInfo.m_szNickName;
			if (!TextUtils.isEmpty(strUserName)) {
				// Clearing keeps columns from the previous row, such as an empty first insert or
				// earlier data, out of this row.
				values.clear();
				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, strUserName);
				getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}

			if (!TextUtils.isEmpty(m_imsUserInfo.m_szMobile)) {
				values.clear();
				values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, m_imsUserInfo.m_szMobile);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}

			// The landline is stored as a second phone row of work type, beside the mobile row.
			if (!TextUtils.isEmpty(m_imsUserInfo.m_szTelephone)) {
				values.clear();
				values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, m_imsUserInfo.m_szTelephone);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}

			if (!TextUtils.isEmpty(m_imsUserInfo.m_szEmail)) {
				values.clear();
				values.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Email.DATA, m_imsUserInfo.m_szEmail);
				values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}

			if (!TextUtils.isEmpty(m_imsUserInfo.m_szAddress)) {
				values.clear();
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, m_imsUserInfo.m_szAddress);
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
				getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			// Shown even when every field was empty and only the bare raw contact was created.
			toast("联系人已导入成功到您的手机通讯录");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void loadData() {
		// Fills the views only through OnFetchUserCard, which dereferences m_imsUserInfo, so this
		// must only run once that field is non-null, as initViews ensures.
		updateSuccessView();
		OnFetchUserCard();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_user_card;
	}

	/**
	 * 获取用户信息
	 */
	public void OnFetchUserCard() {
		// The friendship check is made again here, so the view choice reflects friendship at the
		// time of loading. Null strings become "" so that String.format does not print "null": a
		// null city would otherwise give "Guangdong null Nanshan".
		if (m_app.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
			//把为null的转为空字符串
			m_imsUserInfo.m_szRealName = m_imsUserInfo.m_szRealName == null ? "" : m_imsUserInfo.m_szRealName;
			m_imsUserInfo.m_szTheme = m_imsUserInfo.m_szTheme == null ? "" : m_imsUserInfo.m_szTheme;
			m_imsUserInfo.m_szProvince = m_imsUserInfo.m_szProvince == null ? "" : m_imsUserInfo.m_szProvince;
			m_imsUserInfo.m_szCity = m_imsUserInfo.m_szCity == null ? "" : m_imsUserInfo.m_szCity;
			m_imsUserInfo.m_szRegion = m_imsUserInfo.m_szRegion == null ? "" : m_imsUserInfo.m_szRegion;
			m_imsUserInfo.m_szAddress = m_imsUserInfo.m_szAddress == null ? "" : m_imsUserInfo.m_szAddress;
			m_imsUserInfo.m_szMobile = m_imsUserInfo.m_szMobile == null ? "" : m_imsUserInfo.m_szMobile;
			m_imsUserInfo.m_szTelephone = m_imsUserInfo.m_szTelephone == null ? "" : m_imsUserInfo.m_szTelephone;
			m_imsUserInfo.m_szEmail = m_imsUserInfo.m_szEmail == null ? "" : m_imsUserInfo.m_szEmail;

			m_textRealName.setText(m_imsUserInfo.m_szRealName);//真实姓名
			m_textTheme.setText(m_imsUserInfo.m_szTheme);//来源、社交关系、我的部门
			// 0 shows as male; any other value, including unexpected ones, shows as female.
			m_textGender.setText(m_imsUserInfo.m_usGender == 0 ? "男" : "女");//性别
			// Parts are joined with single spaces, so empty parts leave extra spaces, e.g.
			// province only gives "Guangdong  " with two trailing spaces.
			m_textLocation.setText(String.format("%s %s %s", m_imsUserInfo.m_szProvince, m_imsUserInfo.m_szCity, m_imsUserInfo.m_szRegion));//所在地
			m_textAddress.setText(m_imsUserInfo.m_szAddress);//详细地址
			m_textMobile.setText(m_imsUserInfo.m_szMobile);//手机
			m_textTelephone.setText(m_imsUserInfo.m_szTelephone);//固话
			m_textEmail.setText(m_imsUserInfo.m_szEmail);//邮箱
			//加载头像信息
			ImageLoaderUtil.setHeader(m_userHeader, m_imsUserInfo);
			// Company, position, industry and company address are not normalized; TextView shows a
			// null text as empty.
			m_textCompany.setText(m_imsUserInfo.m_szCompany);//公司
			m_textPosition.setText(m_imsUserInfo.m_szPosition);//职位
			m_textCompanyIndustry.setText(m_imsUserInfo.m_szIndustry);//行业
			m_textCompanyAddress.setText(m_imsUserInfo.m_szCompanyAdd);//公司地址

			m_textCardName.setText(m_imsUserInfo.m_szRealName);//名片真实姓名
			m_textCardMobile.setText(m_imsUserInfo.m_szMobile);//名片手机
			m_textCardCompany.setText(m_imsUserInfo.m_szCompany);//名片中公司
			m_textCardPosition.setText(m_imsUserInfo.m_szPosition);//名片中职位
			m_textCardAddress.setText(m_imsUserInfo.m_szCompanyAdd);//名片中公司地址

			m_layoutRemind.setVisibility(View.GONE);
			m_textCardShow.setVisibility(View.GONE);
			m_layoutClearChat.setVisibility(View.GONE);
			findViewById(R.id.card_back).setVisibility(View.VISIBLE);
			findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
			m_imageScan.setVisibility(View.VISIBLE);
			m_layoutMobile.setVisibility(View.VISIBLE);
			m_layoutEmail.setVisibility(View.VISIBLE);
			m_layoutCompany.setVisibility(View.VISIBLE);
			m_layoutTheme.setVisibility(View.VISIBLE);
			m_layoutGender.setVisibility(View.VISIBLE);
			m_layoutAddress.setVisibility(View.VISIBLE);
			findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
			m_layoutCard.setVisibility(View.VISIBLE);
			m_layoutFriendMore.setVisibility(View.VISIBLE);
			m_layoutUpdateFriendGroup.setVisibility(View.GONE);//管理朋友
			m_layoutNoFriendMore.setVisibility(View.GONE);


			// Re-applies the 200dp starting offset after the content has changed size.
			scrollview.post(new Runnable() {
				@Override
				public void run() {
					scrollview.scrollTo(0, CMTool.dip2px(UserCardActivity.this, 200));
				}
			});
		} else {
			m_layoutClearChat.setVisibility(View.GONE);
			findViewById(R.id.card_back).setVisibility(View.GONE);
			findViewById(R.id.image_scans).setVisibility(View.GONE);
			m_imageScan.setVisibility(View.GONE);
			m_layoutMobile.setVisibility(View.GONE);
			m_layoutEmail.setVisibility(View.GONE);
			m_layoutCompany.setVisibility(View.GONE);
			m_layoutTheme.setVisibility(View.GONE);
			m_layoutGender.setVisibility(View.GONE);
			m_layoutAddress.setVisibility(View.GONE);
			findViewById(R.id.image_scans).setVisibility(View.GONE);
			m_textCardShow.setVisibility(View.GONE);
			m_layoutCard.setVisibility(View.GONE);
			m_layoutRemind.setVisibility(View.VISIBLE);
			m_layoutFriendMore.setVisibility(View.GONE);
			m_layoutUpdateFriendGroup.setVisibility(View.GONE);
			m_layoutNoFriendMore.setVisibility(View.VISIBLE);

			// Strangers get only name, avatar, company and position, without the null
			// normalization the friend branch applies.
			m_textRealName.setText(m_imsUserInfo.m_szRealName);
			//加载头像信息
			ImageLoaderUtil.setHeader(m_userHeader, m_imsUserInfo);
			m_textCompany.setText(m_imsUserInfo.m_szCompany);
			m_textPosition.setText(m_imsUserInfo.m_szPosition);
		}
	}
}
