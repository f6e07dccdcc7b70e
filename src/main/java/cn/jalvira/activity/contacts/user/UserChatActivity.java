/*
 * Runs a one-to-one chat screen that shows text, emotion, image, voice and red-envelope messages
 * in a ListView backed by m_listMessage, which is kept oldest first. History comes in pages:
 * FetchChatLog reads the local database, and FetchHistoryWord asks the server when the local copy
 * is missing or behind. Both start at the shared offset m_nStartRow, and m_nMessageTotal decides
 * when scrolling to the top stops asking for more. New data arrives as socket packets through
 * OnC2SReceivedPacket, as EventBus events through the onEventMainThread overloads, or through HTTP
 * callbacks, and each path ends by changing m_listMessage and calling notifyDataSetChanged on
 * m_adapter. Outgoing messages go through SendMessage or the mTask image task and start as pending
 * (status 1). The repeating runnable turns a pending message into failed (status 2) once it is
 * over 10 seconds old, unless a MESSAGE_ACK has first set it to delivered (0).
 */
package cn.jalvira.activity.contacts.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.BigImageViewActivity;
import cn.jalvira.activity.mine.FeedbackActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImRedMessage;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.model.ImsMessageComparator;
import cn.jalvira.model.ImsMessageItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.UploadFileUtil;
import cn.jalvira.utils.VoiceRecorder;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.ActionSheetDialog;
import cn.jalvira.view.localalbum.common.LocalImageHelper;
import cn.jalvira.view.localalbum.ui.LocalAlbum;
import cn.jalvira.view.localalbum.widget.LoadingDialog;
import cn.jalvira.viewModel.ContactsViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class UserChatActivity extends BaseActivity implements IPacketNotify
{

	private RelativeLayout m_layoutWord;// 文字输入栏
	private RelativeLayout m_layoutEmotions;// 表情栏
	private Button m_btnRecord;// 录制语音
	private ListView m_listViewChat;// 聊天列表
	private ImageView m_imageChatMore, m_imageVoice, m_image1, m_image2, m_image3;
	private Button m_btnSend;// 发送

	/**
	 * Messages in display order, oldest first: history pages are inserted at index 0 and live
	 * messages are appended. A message with pictures takes several entries, because
	 * ProcessBmpMessage splits it into separate text and image items.
	 */
	private List<ImsMessage> m_listMessage;// 会话Message
	private EditText m_editMessage;// 编辑框
	private MyChatAdapter m_adapter = null;// 聊天记录的适配器
	private MyEmotionAdapter m_adapterEmotions = null;// 表情的适配器
	private MyApplication m_application;
	private ImsUserInfo m_localUserInfo;
	private ImsUserInfo m_toUserInfo;
	/**
	 * Upper bound for paging. The scroll listener stops fetching once m_nStartRow exceeds it. It
	 * is set from the server's count in OnFetchHistoryWordEnd, from the list size after a server
	 * page, and from m_nStartRow after each local send.
	 */
	private long m_nMessageTotal;
	private MediaPlayer m_mediaPlayer;
	private TextView m_popTextView, m_textCopy, m_textDelete, m_textFoward;
	private PopupWindow m_popupWindow;
	/**
	 * Created on the first press of the record button; its callback, MyRecorderCallBack, sends the
	 * finished recording.
	 */
	private VoiceRecorder m_voiceRecorder;
	private ChatFormClickListener m_chatFormClickListener;
	private LinearLayout m_layoutChatMoreMain, m_layoutMore, m_layoutDivider, m_layoutDividertwo;

	/**
	 * The three emotion pages; getEmotion builds them the first time the emotion entry of the more
	 * panel is tapped.
	 */
	private GridView m_gridEmotions, m_gridEmotions1, m_gridEmotions2;
	/**
	 * Pages shown by m_ViewPager, read directly by MyViewPagerAdapter.
	 */
	private List<View> m_AllViews;
	private MyViewPagerAdapter m_ViewPagerAdapter;
	private ViewPager m_ViewPager;

	/**
	 * Row offset of the next page, passed to both DBMgr.GetImsMsg and the server fetch. It grows
	 * by each loaded page, by each sent message and by each picture queued, and a delete shrinks
	 * it by one.
	 */
	private int m_nStartRow;// 开始行号
	private int m_nRowCount;// 每次加载的行数
	/**
	 * Number of rows the last local query returned. The scroll listener reads it to tell whether
	 * only the first local page is on screen.
	 */
	private int m_nLocalHistoryCount;// 本地返回的总行数
	/**
	 * List position of the message whose long-press popup is open; the forward and delete actions
	 * read it.
	 */
	private int m_nItem;

	/**
	 * True while the text bar is shown, false while the hold-to-talk button replaces it.
	 */
	private boolean m_bIsWordInput = true;
	/**
	 * Set while a server history request is in flight, so an idle scroll at the top does not start
	 * a second one.
	 */
	private boolean m_bIsLoading = false;
	private boolean m_isOlineService;
	private boolean m_bIsInfo; // 聊天信息跳转

	/**
	 * Output file chosen by getImageFromCamera, read back in onActivityResult once the camera
	 * returns RESULT_OK.
	 */
	private String m_szCapturePath = null;
	/**
	 * List size just before a server fetch. After the fetch it is used to keep the previously
	 * visible rows in place.
	 */
	private int m_nMessageNum;
	/**
	 * Message id passed in the intent; compared with the newest local UID to decide whether the
	 * local history is up to date. A null value becomes an empty string in initViews.
	 */
	private String m_szMsgId;
	/**
	 * Interval in milliseconds between passes of the pending-message timeout sweep.
	 */
	private int TIME = 1000;
	/**
	 * Intent extra; the value "1" hides the contact-info button in the title bar.
	 */
	private String m_szflag;

	/**
	 * Resolves the src of each img tag in message HTML. A path ending in .bmp is decoded from
	 * disk, subsampled toward 100x75, or replaced by a loading placeholder when the file is
	 * absent. Any other source is parsed as an integer index into the horizontal emotion strip
	 * m_bitmap, where frame n is the square of side height starting at x = n * height. For
	 * example, with a 40-pixel-high strip, source "3" is cut from x = 120 as a 40x40 square. Any
	 * exception is caught and printed, and null is returned.
	 */
	Html.ImageGetter m_imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Bitmap bm = null;
			try {
				if (source.endsWith(".bmp")) {
					File file = new File(source);
					if (file.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// First pass reads only the dimensions into options so
						// CalculateInSampleSize can pick a factor; the second pass decodes the
						// pixels at that reduced size.
						options.inJustDecodeBounds = true;
						bm = BitmapFactory.decodeFile(source, options);
						options.inSampleSize = CalculateInSampleSize(options, 100, 75);
						options.inJustDecodeBounds = false;
						bm = BitmapFactory.decodeFile(source, options);
					} else {
						bm = BitmapFactory.decodeResource(getResources(), R.mipmap.chat_pic_loading);
					}
					drawable = new BitmapDrawable(bm);
					drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
				} else {
					int fileNumber = Integer.parseInt(source);
					bm = Bitmap.createBitmap(m_bitmap, fileNumber * m_bitmap.getHeight(), 0, m_bitmap.getHeight(), m_bitmap.getHeight());
					drawable = new BitmapDrawable(bm);
					drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;

		}
	};

	/**
	 * Emotion strip shared by the image getter, the emotion grid and the inserted spans. It is
	 * decoded in initVariables, and ResizeImage may replace it before any of them read it.
	 */
	private static Bitmap m_bitmap;
	/**
	 * Request codes handled by onActivityResult; the album picker uses 2 and the contact-info
	 * screens use 20.
	 */
	private static final int RESULT_LOAD_IMAGE = 0x1234;
	private static final int RESULT_CAMERA_IMAGE = 0x4321;

	/**
	 * Timeout sweep. Each pass marks any pending message (status 1) that is more than 10 seconds
	 * old as failed (status 2) and refreshes the list. It reposts itself after every pass, so once
	 * started it repeats until onDestroy removes it.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				for (ImsMessage message : m_listMessage) {
					if (message.m_ulMessageStatus == 1) {
						// Seconds since the message was created; for example, created at 100 and
						// now 111 gives 11, which is over 10 and counts as failed.
						if (CMTool.getUnixTime() - message.m_ulTime > 10) {
							message.m_ulMessageStatus = 2;
							m_adapter.notifyDataSetChanged();
						}
					}
				}
				handler.postDelayed(this, TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Dispatches packets from the application. XNS_IM packets carry chat traffic for this
	 * conversation, and USER_CHAT_ACTIVITY packets signal that a chat image finished downloading.
	 */
	@Override
	public void OnC2SReceivedPacket(CmdPacket kPacket) {
		String szXns = kPacket.GetXns();
		String szCmd = kPacket.GetCmd();
		if (szXns.equals("XNS_IM")) {
			if (szCmd.equals("MESSAGE") || szCmd.equals("FETCH_LEAVEWORD")) {
				OnMessage(kPacket);
			} else if (szCmd.equals("DELETE_FRIEND")) {
				OnDeleteFriend(kPacket);
			} else if (szCmd.equals("SET_USERINFO")) {
				OnSetUserInfo(kPacket);
			} else if (szCmd.equals("UPDATE_USER_STATUS")) {
				OnUpdateUserStatus(kPacket);
			} else if (szCmd.equals("FETCH_HISTORYWORD")) {
				OnFetchHistoryWord(kPacket);
			} else if (szCmd.equals("FETCH_HISTORYWORD_END")) {
				OnFetchHistoryWordEnd(kPacket);
			} else if (szCmd.equals("MESSAGE_ACK")) {
				// The ack attribute carries the local row id of a sent message. The scan runs from
				// the newest entry backward over own messages only, stores the server msgid as the
				// message UID, marks it delivered (0) and stops at the first match.
				for (int i = m_listMessage.size() - 1; i > -1; i--) {
					ImsMessage message = m_listMessage.get(i);
					if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
						if (message.m_ulRowID == kPacket.GetAttribUL("ack")) {
							message.m_szUID = kPacket.GetAttrib("msgid");
							message.m_ulMessageStatus = 0;
							m_adapter.notifyDataSetChanged();
							break;
						}
					}

				}
			}
		} else if (szXns.equals("USER_CHAT_ACTIVITY")) {
			if (szCmd.equals("BMP_DOWNLOAD_FINISH")) {
				OnInnerPacket();
			}
		}
	}

	/**
	 * Must run before initViews. It registers this activity for packets (undone in onDestroy),
	 * loads the local user and the emotion strip, and reads the target contact and flags from the
	 * intent.
	 */
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_application.AddPacketNotifyListener(this);
		m_localUserInfo = m_application.GetLocalUserInfo();
		m_AllViews = new ArrayList<View>();
		m_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.emotion);
		m_chatFormClickListener = new ChatFormClickListener();
		m_bIsInfo = getIntent().getBooleanExtra("isInfo", false);
		m_toUserInfo = getIntent().getParcelableExtra("cn.jnxdnenghe.ImsUserInfo");
		if (getIntent().getExtras() != null) {
			m_szflag = getIntent().getExtras().getString("flag");
		}

		m_isOlineService = getIntent().getBooleanExtra("isOlineService", false);
		// The online-service mode is also switched on when the target contact's id equals
		// Cmd.OnlineUserId, even without the intent flag.
		if (m_toUserInfo != null && m_toUserInfo.m_ulUserID == Cmd.OnlineUserId) m_isOlineService = true;
		ImsMessageItem foarchItem;
		// Clears the unread count of this contact's entry in the recent-conversation list, since
		// the conversation is now open.
		for (Iterator iterator = m_application.m_IMCImpl.GetImsRecentMessageItem().iterator(); iterator.hasNext();) {
			foarchItem = (ImsMessageItem) iterator.next();
			long ulUserId = foarchItem.m_imsMessage.m_ulUserId;
			// A zero m_ulUserId means the item stores no peer, so the peer is taken as whichever
			// of sender and receiver is not the local user.
			if (ulUserId == 0) {
				ulUserId = (foarchItem.m_imsMessage.m_ulFromUserID == m_application.GetLocalUserID() ? foarchItem.m_imsMessage.m_ulToUserID
						: foarchItem.m_imsMessage.m_ulFromUserID);
			}
			if (ulUserId == m_toUserInfo.m_ulUserID) {
				foarchItem.m_nMessageCount = 0;
				break;
			}
		}
	}

	/**
	 * Adds a welcome message from the service account to the online-service chat, only while fewer
	 * than m_nRowCount messages are loaded. The message is kept in memory only, never in the
	 * database. Its time is fixed on first use in the application object, so it sorts to the same
	 * place on every visit, and the list is then re-sorted with ImsMessageComparator.
	 */
	private void addOnlineServiceMessage() {
		// 插入在线客服欢迎消息
		if (m_isOlineService && m_listMessage.size() < m_nRowCount) {
			ImsMessage message = new ImsMessage();
			message.m_ulToUserID = m_localUserInfo.m_ulUserID;
			message.m_ulFromUserID = m_toUserInfo.m_ulUserID;
			if (m_application.m_ulOlineServiceChatTime == 0) m_application.m_ulOlineServiceChatTime = CMTool.getUnixTime();
			message.m_ulTime = m_application.m_ulOlineServiceChatTime;
			message.m_szMessage = "您好，我是示例平台客服小助，有什么可以帮您的？<br/>400客服电话：4000-000-000";
			message.m_ulFontSize = 9;
			message.m_ulFontColor = 0x000000;
			message.m_ulFontFlag = 0;
			message.m_szFontFace = "宋体";
			m_listMessage.add(message);
			ImsMessageComparator comparator = new ImsMessageComparator();
			Collections.sort(m_listMessage, comparator);
		}
	}

	/**
	 * When this chat was opened from the info screen (isInfo), the button just finishes to return
	 * there. Otherwise it opens UserInfoActivity with request 20, whose result 100 clears and
	 * reloads the chat in onActivityResult.
	 */
	@Override
	public void action_Right1Image(View v) {
		if (m_bIsInfo) {
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			Intent intent = new Intent(this, UserInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_toUserInfo);
			intent.putExtras(bundle);
			intent.putExtra("isChat", true);
			startActivityForResult(intent, 20);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_listViewChat = (ListView) findViewById(R.id.list_chat);
		m_editMessage = (EditText) findViewById(R.id.edit_message);
		m_btnSend = (Button) findViewById(R.id.button_send);

		m_imageChatMore = (ImageView) findViewById(R.id.image_emotions);
		m_imageVoice = (ImageView) findViewById(R.id.image_voice);

		m_layoutWord = (RelativeLayout) findViewById(R.id.layout_word);
		m_btnRecord = (Button) findViewById(R.id.btn_record);

		m_layoutMore = (LinearLayout) findViewById(R.id.layout_more);
		m_layoutMore.setVisibility(View.GONE);
		m_gridEmotions = (GridView) findViewById(R.id.grid_emotions);
		// The online-service chat gets a complaint button in the title bar that opens
		// FeedbackActivity.
		if (m_isOlineService) {
			setShowRight1(true);
			m_textRight1.setText("我要投诉");
			m_textRight1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpActivity(new Intent(UserChatActivity.this, FeedbackActivity.class));
				}
			});
		}

		m_layoutEmotions = (RelativeLayout) findViewById(R.id.layout_emotions);
		m_image1 = (ImageView) findViewById(R.id.image_1);
		m_image2 = (ImageView) findViewById(R.id.image_2);
		m_image3 = (ImageView) findViewById(R.id.image_3);
		m_szMsgId = getIntent().getStringExtra("msgid");
		if (m_szMsgId == null) m_szMsgId = "";
		// Resizes the emotion strip before any adapter or span slices frames out of it.
		ResizeImage(m_bitmap);

		// Pages are 10 rows and start at offset 0; several checks below compare directly against
		// 10.
		m_nStartRow = 0;
		m_nRowCount = 10;
		m_ViewPager = (ViewPager) findViewById(R.id.langsi_popup_viewpager);
		// Keeps the three indicator dots in step with the emotion page: all are reset to gray,
		// then the dot of the selected page is turned red.
		m_ViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				m_image1.setImageResource(R.drawable.shape_dot_gray);
				m_image2.setImageResource(R.drawable.shape_dot_gray);
				m_image3.setImageResource(R.drawable.shape_dot_gray);
				switch (arg0) {
					case 0:
						m_image1.setImageResource(R.drawable.shape_dot_red);
						break;
					case 1:
						m_image2.setImageResource(R.drawable.shape_dot_red);
						break;
					case 2:
						m_image3.setImageResource(R.drawable.shape_dot_red);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Without both users, nothing below is set up: the list, the send handlers, the record
		// button and the popup stay unwired.
		if (m_localUserInfo == null || m_toUserInfo == null) {
			toast("获取联系人信息失败");
			return;
		}

		m_listMessage = new ArrayList<ImsMessage>();
		m_adapter = new MyChatAdapter();
		m_listViewChat.setAdapter(m_adapter);
		// Loads the first local page; the returned row count decides between local history and the
		// server.
		m_nLocalHistoryCount = FetchChatLog(m_nRowCount);

		// Finds the newest local message that has a real server UID. If the intent's msgid is
		// non-empty and differs from it, the local history is behind and the first page comes from
		// the server. Otherwise the local page is kept and the offset moves past it. For example,
		// newest local UID "a1" with msgid "b2" triggers a fetch, while an empty msgid keeps the
		// local rows.
		if (m_nLocalHistoryCount != 0) {
			ImsMessage msg = null;
			for (int i = m_listMessage.size() - 1; i > -1; i--) {
				ImsMessage item = m_listMessage.get(i);
				if (item.m_szUID != null && item.m_szUID.length() > 0 && !item.m_szUID.equals("null")) {
					msg = item;
					break;
				}
			}
			if (msg != null && msg.m_szUID != null && msg.m_szUID.length() > 0) {
				if (!msg.m_szUID.equals(m_szMsgId) && m_szMsgId != null && m_szMsgId.length() != 0 && !m_szMsgId.equals("null")) {
					FetchHistoryWord();
				} else {
					m_nStartRow += m_nLocalHistoryCount;
					m_nMessageTotal = m_nLocalHistoryCount;
					addOnlineServiceMessage();
					m_listViewChat.setSelection(m_listMessage.size() - 1);
				}
			} else {
				if (m_szMsgId != null && m_szMsgId.length() != 0 && !m_szMsgId.equals("null")) {
					FetchHistoryWord();
				} else {
					m_nStartRow += m_nLocalHistoryCount;
					m_nMessageTotal = m_nLocalHistoryCount;
					addOnlineServiceMessage();
					m_listViewChat.setSelection(m_listMessage.size() - 1);
				}
			}
		} else {
			// No local rows at all, so the first page is requested from the server.
			FetchHistoryWord();
		}

		setTitle(m_toUserInfo.m_szNickName);
		m_listViewChat.setSelected(true);
		m_listViewChat.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动且位于顶部时加载更多历史记录
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (m_bIsLoading) return;
					if (m_listViewChat.getFirstVisiblePosition() == 0) {
						// Case where m_nMessageTotal is still 0 and the view holds only a first
						// local page of 1 to 10 rows. The local rows are dropped and paging
						// continues from the server at the current m_nStartRow, which is not reset
						// here.
						if (m_nMessageTotal == 0 && m_nLocalHistoryCount <= 10 && m_nLocalHistoryCount > 0) {
							m_nLocalHistoryCount = 0;
							m_listMessage.clear();
							m_adapter.notifyDataSetChanged();
							FetchHistoryWord();
						} else {
							// Paging stops once the offset passes the total; for example, offset
							// 30 with total 25 fetches nothing, while an offset equal to the total
							// still fetches.
							if (m_nStartRow > m_nMessageTotal) {
								return;
							}
							FetchHistoryWord();
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		m_editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends on the IME send action or on an Enter key event. For IME actions the event
				// may be null, so only a null event or a key-down sends, never the matching
				// key-up.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						// Blank input is consumed without sending, so the editor takes no default
						// action.
						if ("".equals(m_editMessage.getText().toString().trim()) || m_editMessage.getText().toString().trim() == null) return true;
						// 发送要发送的消息
						ImsMessage message = new ImsMessage();
						message.m_ulToUserID = m_toUserInfo.m_ulUserID;
						message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
						message.m_ulTime = CMTool.getUnixTime();
						// ChinaToEmotionReplace rewrites emotion names in the text. Afterwards the
						// marker strings that wrap inserted emotion spans are removed, but only
						// when both the opening and the closing marker appear somewhere in the
						// text.
						message.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage.getText().toString());
						if (message.m_szMessage.contains("&&$&") && message.m_szMessage.contains("&$&&")) message.m_szMessage = message.m_szMessage
								.replace("&&$&", "").replace("&$&&", "");
						// Fixed font attributes; every message built on this screen uses the same
						// size, colour, flag and face.
						message.m_ulFontSize = 9;
						message.m_ulFontColor = 0x000000;
						message.m_ulFontFlag = 0;
						message.m_szFontFace = "宋体";
						SendMessage(message);
						return true;
					}
				}
				return false;
			}
		});
		m_btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only input is simply cleared and nothing is sent.
				if ("".equals(m_editMessage.getText().toString().trim()) || m_editMessage.getText().toString().trim() == null) {
					m_editMessage.getText().clear();
				} else {
					// 发送要发送的消息
					ImsMessage message = new ImsMessage();
					message.m_ulToUserID = m_toUserInfo.m_ulUserID;
					message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
					message.m_ulTime = CMTool.getUnixTime();
					message.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage.getText().toString());
					if (message.m_szMessage.contains("&&$&") && message.m_szMessage.contains("&$&&")) message.m_szMessage = message.m_szMessage
							.replace("&&$&", "").replace("&$&&", "");
					message.m_ulFontSize = 9;
					message.m_ulFontColor = 0x000000;
					message.m_ulFontFlag = 0;
					message.m_szFontFace = "宋体";
					SendMessage(message);
				}
			}
		});

		// Flag "1" and online-service chats hide the contact-info icon; every other chat shows it.
		if (m_szflag != null && m_szflag.equals("1")) {
			setShowRight1Image(false);
		} else if (!m_isOlineService) {
			setShowRight1Image(true);
			setResourceRight1Image(R.mipmap.ic_connect_info);
		} else {
			setShowRight1Image(false);
		}
		// Switches between text input and hold-to-talk, closing the more panel and the soft
		// keyboard first so neither overlaps the record button.
		m_imageVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_layoutMore.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);
				if (m_bIsWordInput) {
					m_bIsWordInput = false;
					m_imageVoice.setImageResource(R.drawable.selector_chat_keyboard);
					m_layoutWord.setVisibility(View.GONE);
					m_btnRecord.setVisibility(View.VISIBLE);
				} else {
					m_bIsWordInput = true;
					m_imageVoice.setImageResource(R.drawable.selector_chat_voice);
					m_layoutWord.setVisibility(View.VISIBLE);
					m_btnRecord.setVisibility(View.GONE);
				}
			}
		});

		// Always returns to text input. The first tap inflates the more panel once and wires its
		// entries: emotions, album, camera and red envelope. Every tap then toggles the panel and
		// scrolls to the last message.
		m_imageChatMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);
				m_bIsWordInput = true;
				m_imageVoice.setImageResource(R.drawable.selector_chat_voice);
				m_layoutWord.setVisibility(View.VISIBLE);
				m_btnRecord.setVisibility(View.GONE);
				if (m_layoutChatMoreMain == null) {
					m_layoutChatMoreMain = (LinearLayout) LayoutInflater.from(UserChatActivity.this).inflate(R.layout.layout_chat_more, null);
					LinearLayout layoutEmotion = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_emotion);
					LinearLayout layoutPic = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_pic);
					LinearLayout layoutCamera = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_camera);
					LinearLayout layoutRedEnvelope = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_red_envelope);
					layoutEmotion.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The three emotion pages are built on first use. The pager adapter is
							// then recreated over them, and the emotion layout replaces the
							// panel's current content.
							if (m_gridEmotions1 == null) {
								m_gridEmotions = getEmotion(0);
								m_gridEmotions1 = getEmotion(1);
								m_gridEmotions2 = getEmotion(2);
							}
							m_layoutMore.removeAllViews();
							m_AllViews.clear();
							m_AllViews.add(m_gridEmotions);
							m_AllViews.add(m_gridEmotions1);
							m_AllViews.add(m_gridEmotions2);
							m_ViewPagerAdapter = new MyViewPagerAdapter();
							m_ViewPager.setAdapter(m_ViewPagerAdapter);
							m_ViewPagerAdapter.notifyDataSetChanged();
							m_layoutMore.addView(m_layoutEmotions);
						}
					});
					layoutPic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserChatActivity.this, LocalAlbum.class);
							startActivityForResult(intent, 2);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							m_layoutMore.setVisibility(View.GONE);
						}
					});
					layoutCamera.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							getImageFromCamera();
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							m_layoutMore.setVisibility(View.GONE);
						}
					});

					layoutRedEnvelope.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							m_layoutMore.setVisibility(View.GONE);
						}
					});
				}
				// The panel content is swapped back to the main grid each time it opens, since the
				// emotion entry may have replaced it.
				if (m_layoutMore.getVisibility() == View.GONE) {
					m_layoutMore.removeAllViews();
					m_layoutMore.addView(m_layoutChatMoreMain);
					m_layoutMore.setVisibility(View.VISIBLE);
					m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
				} else {
					m_layoutMore.setVisibility(View.GONE);
					m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
				}

			}
		});

		// Touching the input scrolls to the newest message and closes the more panel. Returning
		// false lets the EditText still take focus and place the cursor.
		m_editMessage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
				m_adapter.notifyDataSetChanged();
				m_layoutMore.setVisibility(View.GONE);
				return false;
			}
		});

		// Press and hold to record. A finger above the button's top edge (y < 0) switches the hint
		// to cancel. Releasing there cancels; releasing on the button calls Stop, which leads
		// VoiceRecorder to call MyRecorderCallBack to send the clip. Returning false leaves the
		// button's own touch handling in place.
		m_btnRecord.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.i("RECORD", "RECORD   ACTION_DOWN");
						m_btnRecord.setBackgroundResource(R.drawable.selector_voice_press);
						m_btnRecord.setText("松开  结束");
						if (m_voiceRecorder == null) {
							m_voiceRecorder = new VoiceRecorder(UserChatActivity.this);
							m_voiceRecorder.SetCallBack(new MyRecorderCallBack());
						}
						// Every recording goes to the same file name, temp.amr; the callback
						// copies it under a per-message name before sending.
						m_voiceRecorder.Start("temp.amr");
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getY() < 0) {
							m_btnRecord.setText("松开取消发送");
						} else {
							m_btnRecord.setText("松开  结束");
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						// A cancelled gesture, for example when a parent takes over the touch,
						// discards the recording and resets the button.
						m_voiceRecorder.Cancel();
						m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
						m_btnRecord.setText("按住  说话");
						break;
					case MotionEvent.ACTION_UP:
						Log.i("RECORD", "RECORD   ACTION_UP");
						m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
						m_btnRecord.setText("按住  说话");
						if (event.getY() < 0) {
							m_voiceRecorder.Cancel();
						} else {
							m_voiceRecorder.Stop();
						}
						break;
				}

				return false;
			}
		});
		GetPopupWindowsInstance();

	}

	/**
	 * Prepares LocalImageHelper, the album picker's shared state, before its screen can be opened,
	 * then shows the loaded view.
	 */
	@Override
	protected void loadData() {
		LocalImageHelper.getInstance().initData();
		LocalImageHelper.init(UserChatActivity.this);
		updateSuccessView();
	}

	@Override
	protected void onResume() {
		// Registers this contact as the conversation currently open; onPause clears it with
		// SetNotChatNow.
		if (m_toUserInfo != null) m_application.SetIsChatNow("user", m_toUserInfo.m_ulUserID);
		super.onResume();
	}

	/**
	 * Builds one emotion page of 21 cells: 20 emotions plus a delete key in the last cell. Cell c
	 * on page p maps to emotion index p*21 + c - p, which equals p*20 + c; for example, page 1
	 * cell 0 is emotion 20. Each new page also replaces m_adapterEmotions, which the click handler
	 * uses to look up names.
	 */
	private GridView getEmotion(final int pageNum) {
		final GridView gridView = (GridView) LayoutInflater.from(UserChatActivity.this).inflate(R.layout.gridview_chat_emotions, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CMTool.getWindowWidth(), CMTool.dip2px(this, 150));
		params.height = CMTool.dip2px(this, 150);
		gridView.setLayoutParams(params);
		m_adapterEmotions = new MyEmotionAdapter(pageNum);
		gridView.setAdapter(m_adapterEmotions);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int cursor = m_editMessage.getSelectionStart();
				// Delete key. If the text before the cursor ends with a whole emotion token whose
				// name is a known emotion, and the cursor is at the end, the whole token is
				// removed; otherwise one character before the cursor is removed. With a cursor at
				// 0 nothing happens.
				if (position == 21 - 1) {
					if (cursor > 0) {
						String text = m_editMessage.getText().toString();
						// A token needs 4 marker characters on each side plus a name, so anything
						// of 8 characters or fewer can only lose one character. For example,
						// "hi&&$&微笑&$&&" with the cursor at the end loses the 10-character token
						// and leaves "hi".
						if (!TextUtils.isEmpty(text) && text.length() > 8) {
							if (text.substring(text.length() - 4).equals("&$&&")) {
								int cheakNumber = text.lastIndexOf("&&$&");
								if (cheakNumber != -1) {
									String replit = text.substring(cheakNumber, text.length());
									String emotionName = replit.replace("&$&&", "").replace("&&$&", "");
									if (cursor == text.length() && Arrays.asList(CMTool.m_emotionChian).contains(emotionName)) {
										// 该字符串包含
										m_editMessage.getText().delete(cursor - replit.length(), cursor);
									} else {
										m_editMessage.getText().delete(cursor - 1, cursor);
									}
									System.out.println(m_editMessage.getText());
								} else {
									m_editMessage.getText().delete(cursor - 1, cursor);
								}
							} else {
								m_editMessage.getText().delete(cursor - 1, cursor);

							}
						} else {
							m_editMessage.getText().delete(cursor - 1, cursor);
						}

					}
				} else {
					// Maps the cell index to a global emotion index, for example page 2 cell 5
					// becomes 45.
					position = pageNum * 21 + position - pageNum;
					// The inserted text is the emotion name wrapped in markers. An ImageSpan over
					// the whole token draws it as a single picture, and the send handlers later
					// rewrite the name and strip the markers.
					String des = "&&$&" + (String) m_adapterEmotions.getItem(position) + "&$&&";

					Bitmap bitmap = Bitmap.createBitmap(m_bitmap, position * m_bitmap.getHeight(), 0, m_bitmap.getHeight(), m_bitmap.getHeight());

					Drawable drawable = new BitmapDrawable(bitmap);
					// Inserted emotions are drawn at a fixed 50x50 pixels, whatever the strip's
					// frame size.
					drawable.setBounds(0, 0, 50, 50);
					SpannableString spannable = new SpannableString(des);
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
					spannable.setSpan(span, 0, des.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					m_editMessage.getText().insert(cursor, spannable);
				}

			}
		});
		return gridView;
	}

	@Override
	protected void onPause() {
		m_application.SetNotChatNow();
		super.onPause();
	}

	@Override
	protected void onStop() {
		try {
			// Stops voice playback when the screen is no longer visible; errors from the player
			// are only logged.
			if (m_mediaPlayer != null) {
				if (m_mediaPlayer.isPlaying()) {
					m_mediaPlayer.stop();
					Log.i("RECORD", "PLAYER   stop");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onBtnCancel() {
		// Back closes the more panel first and leaves the chat only when the panel is already
		// hidden.
		if (m_layoutMore.getVisibility() == View.VISIBLE) {
			m_layoutMore.setVisibility(View.GONE);
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the packet listener and removes every queued pass of the timeout sweep, so
		// neither keeps reaching this activity after it is gone.
		m_application.RemovePacketNotifyListener(this);
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// The camera needs mounted external storage, because its output file goes under
		// CMTool.PIC_DIR, which is created if missing.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(CMTool.PIC_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The current time in milliseconds keeps each capture's file name distinct.
			m_szCapturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis() + ".jpg";
			// The camera writes the full image to m_szCapturePath.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_szCapturePath)));
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera, RESULT_CAMERA_IMAGE);
		} else {
			toast("请确认已经插入SD卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album picker result. Success is read from LocalImageHelper's flag rather than
		// resultCode. Each checked picture is resolved to a file path through the MediaStore DATA
		// column and sent as picture i of files.size(). That lets mTask collect the whole pick and
		// upload it in one batch. The selection is cleared afterwards either way.
		if (requestCode == 2) {
			if (LocalImageHelper.getInstance().isResultOk()) {
				LocalImageHelper.getInstance().setResultOk(false);
				LoadingDialog mSelectDialog = new LoadingDialog(UserChatActivity.this);
				mSelectDialog.setCancelable(false);
				List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();
				for (int i = 0; i < files.size(); i++) {
					Uri uri = Uri.parse(files.get(i).getOriginalUri());
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String img_path = cursor.getString(column_index);
					if (img_path != null && !img_path.equals("")) {
						SendBmpMessage(img_path, i, files.size());
					}
				}
				LocalImageHelper.getInstance().getCheckedItems().clear();
				LocalImageHelper.getInstance().setCurrentSize(0);
			} else {
				LocalImageHelper.getInstance().getCheckedItems().clear();
			}

		} else if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {
			// The camera wrote its picture to m_szCapturePath, so that file is sent as a
			// one-picture batch.
			if (m_szCapturePath != null && m_szCapturePath.length() > 0) {
				SendBmpMessage(m_szCapturePath);
			}
		} else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			// Gallery pick. When the provider returns no cursor, the URI path is used directly,
			// but only if it ends in a supported image extension. A cursor with no rows means the
			// picture has no local file.
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor == null) {
				if (selectedImage != null) {
					String path = selectedImage.getPath();
					if (path != null && (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif"))) {
						picturePath = path;
					} else {
						toast("相片格式不支持");
					}
				} else {
					toast("相片不能选取");
				}
			} else {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} else {
					toast("云相册相片不能选取");
				}
				cursor.close();
			}
			if (picturePath != null && !picturePath.equals("")) {
				SendBmpMessage(picturePath);
			}

		} else if (requestCode == 20) {
			// Result 100 from the info screen means the history was cleared there. The list is
			// emptied and reloaded from the database, starting from the current m_nStartRow. The
			// offset is then reset to 0, and the server is asked only if nothing was found
			// locally.
			if (resultCode == 100) {
				// 清空聊天信息
				m_listMessage.clear();
				m_adapter.notifyDataSetChanged();
				m_nLocalHistoryCount = 0;
				m_nLocalHistoryCount = FetchChatLog(m_nRowCount);
				m_nStartRow = 0;
				if (m_nLocalHistoryCount == 0) {
					FetchHistoryWord();
				} else {
					m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
				}
				m_adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads up to nCount rows of this conversation from the database, starting at m_nStartRow.
	 * Each row is inserted at index 0, so the list ends up in the reverse of the order the
	 * database returns. The return value is the number of database rows, which can be smaller than
	 * the number of list entries added when picture messages are split.
	 */
	private int FetchChatLog(int nCount) {
		List<ImsMessage> listNewData = DBMgr.GetImsMsg(m_application.GetLocalUserID(), m_localUserInfo.m_ulUserID, m_toUserInfo.m_ulUserID, m_nStartRow,
				nCount);
		for (ImsMessage message : listNewData) {
			// A stored pending message older than 10 seconds is marked failed at once; a younger
			// one starts the sweep, which fails it later unless an ack arrives first.
			if (message.m_ulMessageStatus == 1) {
				if (CMTool.getUnixTime() - message.m_ulTime > 10) {
					message.m_ulMessageStatus = 2;
				} else {
					handler.postDelayed(runnable, TIME);
				}
			}
			if (message.m_ulBmpCount <= 0) {
				m_listMessage.add(0, message);
			} else {
				m_listMessage.addAll(0, ProcessBmpMessage(message));
			}

		}
		m_adapter.notifyDataSetChanged();
		return listNewData.size();
	}

	/**
	 * 处理更新联系人状态数据
	 * 
	 * @param kPacket
	 *            包信息
	 */
	private void OnUpdateUserStatus(CmdPacket kPacket) {
		long ulUserId = kPacket.GetFromUID();
		if (m_toUserInfo != null && m_toUserInfo.m_ulUserID == ulUserId) {
			kPacket.GetAttribUS("status");
		}
	}

	/**
	 * 处理设置联系人信息数据
	 * 
	 * @param kPacket
	 *            包信息
	 */
	private void OnSetUserInfo(CmdPacket kPacket) {
		// Only a change to the open contact matters here, and only its nickname is used, as the
		// screen title.
		ImsUserInfo userInfo = new ImsUserInfo(kPacket);
		if (m_toUserInfo == null || m_toUserInfo.m_ulUserID != userInfo.m_ulUserID) {
			return;
		}
		setTitle(userInfo.m_szNickName);
	}

	/**
	 * 处理删除联系人信息数据
	 * 
	 * @param kPacket
	 *            包信息
	 */
	private void OnDeleteFriend(CmdPacket kPacket) {
		// When the open contact is deleted as a friend, the chat closes with the back animation.
		long ulUserId = kPacket.GetAttribUL("userid");
		if (m_toUserInfo == null || ulUserId != m_toUserInfo.m_ulUserID) {
			return;
		}
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * 处理历史消息记录的包
	 * 
	 * @param kPacket
	 *            包信息
	 */
	private void OnFetchHistoryWord(CmdPacket kPacket) {
		// Converts one history packet into a message and prepends it, split into text and image
		// entries when it has pictures. The matching end packet, handled by OnFetchHistoryWordEnd,
		// then sets the total and the scroll position.
		ImsMessage kMessage = new ImsMessage();
		m_application.m_IMCImpl.PopCmdPakcetToImsMessage(kPacket, kMessage);
		if (kMessage.m_ulBmpCount > 0) {
			m_listMessage.addAll(0, ProcessBmpMessage(kMessage));
		} else {
			m_listMessage.add(0, kMessage);
		}
		// The message is already in the list, so rewriting its text here still changes what the
		// row shows.
		if (kMessage.m_szMessage.equals("/:<bo>")) {
			kMessage.m_szMessage = CMTool.EmotionReplace(kMessage.m_szMessage);
		}
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * 处理历史消息记录结束的包
	 * 
	 * @param kPacket
	 *            包信息
	 */
	private void OnFetchHistoryWordEnd(CmdPacket kPacket) {
		if (m_listMessage.size() == 0) {
			return;
		}
		// The end packet's count is the server's total for this conversation.
		m_nMessageTotal = kPacket.GetAttribUL("count");
		m_adapter.notifyDataSetChanged();
		// Up to 10 entries show the newest at the bottom. When every message is loaded, the view
		// jumps to the size of the last partial page of 10, for example 5 for a total of 25 and 10
		// for a total of 30. Otherwise it jumps to position 10, the first row of the page loaded
		// before.
		if (m_listMessage.size() <= 10) {
			m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
		} else if (m_nMessageTotal == m_listMessage.size()) {
			if (m_nMessageTotal % 10 == 0) {
				m_listViewChat.setSelection(10);
			} else {
				m_listViewChat.setSelection((int) (m_nMessageTotal - (m_nMessageTotal / 10) * 10));
			}
		} else {
			m_listViewChat.setSelection(10);
		}
	}

	/**
	 * 图片下载完成后刷新列表并保持当前位置
	 */
	private void OnInnerPacket() {
		// Redraws the rows after an image download and jumps back to the first visible row, so the
		// list does not move under the user.
		int _currentPosition = m_listViewChat.getFirstVisiblePosition();
		if (_currentPosition >= 0) {
			m_adapter.notifyDataSetChanged();
			m_listViewChat.setSelection(_currentPosition);
		}
	}

	/**
	 * 处理消息的包
	 * 
	 * @param kPacket
	 *            包信息
	 */
	private void OnMessage(CmdPacket kPacket) {
		// Only messages from the open contact are shown here; messages from anyone else are left
		// alone.
		if (kPacket.GetFromUID() != m_toUserInfo.m_ulUserID) {
			return;
		}
		// The shown message is taken from the IM layer's latest item for this friend, not decoded
		// from the packet itself.
		ImsMessageItem m_item = m_application.m_IMCImpl.GetFriendMessage(m_toUserInfo.m_ulUserID);
		if (m_item == null) {
			return;
		}
		// The conversation is on screen, so its unread count is reset.
		m_item.m_nMessageCount = 0;
		if (m_item.m_imsMessage.m_ulBmpCount > 0) {
			m_listMessage.addAll(ProcessBmpMessage(m_item.m_imsMessage));
		} else {
			m_listMessage.add(m_item.m_imsMessage);
		}
		m_adapter.notifyDataSetChanged();
		m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
	}

	/**
	 * 查询历史记录
	 */
	private void FetchHistoryWord() {
		// Requests the page of m_nRowCount messages at m_nStartRow from the server. m_bIsLoading
		// blocks scroll-triggered repeats until either callback clears it, and m_nMessageNum keeps
		// the list size from before the request.
		m_bIsLoading = true;
		m_nMessageNum = m_listMessage.size();
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchUserLeaveWord(m_localUserInfo.m_ulUserID, 
				m_toUserInfo.m_ulUserID, m_nStartRow, m_nRowCount, "");
		ContactsViewModel.FetchUserLeaveWordList(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") List data) {
				m_bIsLoading = false;

				// At offset 0 the server page replaces the local history. The stored rows are
				// cleared only when the server returned data, but the list is emptied in either
				// case, and addMessage stores the new rows again.
				if (m_nStartRow == 0) {
					if (data.size() > 0) {
						DBMgr.ClearImsMsg(m_localUserInfo.m_ulUserID, m_toUserInfo.m_ulUserID);
					}
					m_listMessage.clear();
				}
				addMessage((List<CmdPacket>) data);
				if (m_nStartRow == 0) {
					addOnlineServiceMessage();
				}
				m_adapter.notifyDataSetChanged();

				// A first page of up to 10 entries scrolls to the bottom. For an older page,
				// selecting new size minus old size minus 1 puts the last newly added row at the
				// top, so the rows seen before sit just below it. For example, 10 rows plus a page
				// of 10 selects 20 - 10 - 1 = 9.
				if (m_listMessage.size() <= 10 && m_nStartRow == 0) {
					m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
				} else if (m_listMessage.size() > m_nStartRow) {
					m_listViewChat.setSelection(m_listMessage.size() - m_nMessageNum - 1);
				}
				// The offset grows by the number of packets received, not by list entries; the
				// total becomes the current list size.
				m_nStartRow += data.size();
				m_nMessageTotal = m_listMessage.size();
			}

			@Override
			public void onFailure(String content) {
				m_bIsLoading = false;
			}
		});
	}

	/**
	 * Prepends each packet as a message, so the page ends up in the reverse of the order received.
	 * Rows are written to the database only for the first page, matching the clear in
	 * FetchHistoryWord. A packet that throws is skipped, and the rest of the page still loads.
	 */
	private void addMessage(List<CmdPacket> data) {
		for (int i = 0; i < data.size(); i++) {
			try {
				ImsMessage message = new ImsMessage();
				m_application.m_IMCImpl.PopCmdPakcetToImsMessage(data.get(i), message);
				if (m_nStartRow == 0) {
					DBMgr.InsertImsMsg(m_localUserInfo.m_ulUserID, message);
				}
				if (message.m_ulBmpCount > 0) {
					m_listMessage.addAll(0, ProcessBmpMessage(message));
				} else {
					m_listMessage.add(0, message);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 处理消息里含有图片的问题
	 * 
	 * @param kMessage
	 *            消息内容
	 * @return 返回消息列表
	 */
	private List<ImsMessage> ProcessBmpMessage(ImsMessage kMessage) {
		// Splits a message at each /:<bo> placeholder. Each non-empty text piece becomes a text
		// copy with m_ulBmpCount 0. Each placeholder becomes an image copy with m_ulBmpNum set to
		// its index and, when listed, its own width and height from the comma-separated lists.
		List<ImsMessage> listResults = new ArrayList<ImsMessage>();
		// The -1 limit keeps trailing empty pieces, so a placeholder at the very end still yields
		// an image. For example, "hi/:<bo>/:<bo>bye" splits into "hi", "", "bye" and gives text
		// "hi", image 0, image 1, then text "bye".
		String[] arrSplit = kMessage.m_szMessage.split("/:<bo>", -1);
		String[] arrWidth = kMessage.m_szImageWidth.split(",");
		String[] arrHeight = kMessage.m_szImageHeight.split(",");

		for (int i = 0; i < arrSplit.length; i++) {
			if (!arrSplit[i].equals("")) {
				ImsMessage msg = kMessage.clone();
				msg.m_szMessage = arrSplit[i];
				msg.m_ulBmpCount = 0;
				msg.m_szUID = kMessage.m_szUID;
				listResults.add(msg);
			}
			// There is one placeholder between each pair of neighbouring pieces, so an image
			// follows every piece except the last.
			if (i != arrSplit.length - 1) {
				ImsMessage msg = kMessage.clone();
				msg.m_ulBmpNum = i;
				msg.m_ulBmpCount = 1;
				if (i < arrWidth.length) {
					msg.m_szImageWidth = arrWidth[i];
					msg.m_szImageHeight = arrHeight[i];
				}
				msg.m_szUID = kMessage.m_szUID;
				listResults.add(msg);
			}
		}
		return listResults;
	}

	/**
	 * 服务器返回的消息
	 * 
	 * @param kMessage
	 *            消息内容
	 */
	@Subscribe
	public void onEventMainThread(ImsMessage kMessage) {

		// Takes messages addressed to the open contact that are delivered on the event bus. It
		// starts the sweep for them, and a non-empty m_szHttpData marks an inline image that must
		// be split like a picture message.
		if (kMessage.m_ulToUserID == m_toUserInfo.m_ulUserID) {
			handler.postDelayed(runnable, TIME);
			if (kMessage.m_szHttpData != null && kMessage.m_szHttpData.length() > 0) {
				kMessage.m_ulBmpCount = 1;
			}
			if (kMessage.m_ulBmpCount > 0) {
				m_listMessage.addAll(ProcessBmpMessage(kMessage));
			} else {
				m_listMessage.add(kMessage);
			}
			m_adapter.notifyDataSetChanged();
			m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
		}
	}

	/**
	 * 红包信息
	 * 
	 * @param kPacket
	 *            消息内容
	 */
	@Subscribe
	public void onEventMainThread(ImRedMessage kPacket) {

		// Same handling for a red-envelope event's message, which also advances the paging offset
		// and total like a local send.
		if (kPacket.getMessage().m_ulToUserID == m_toUserInfo.m_ulUserID) {
			handler.postDelayed(runnable, TIME);
			if (kPacket.getMessage().m_szHttpData != null && kPacket.getMessage().m_szHttpData.length() > 0) {
				kPacket.getMessage().m_ulBmpCount = 1;
			}
			if (kPacket.getMessage().m_ulBmpCount > 0) {
				m_listMessage.addAll(ProcessBmpMessage(kPacket.getMessage()));
			} else {
				m_listMessage.add(kPacket.getMessage());
			}
			m_adapter.notifyDataSetChanged();
			m_nStartRow++;
			m_nMessageTotal = m_nStartRow;
			m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
		}
	}

	private void SendMessage(ImsMessage message) {
		// Order matters here. The message is marked pending and stored before the IM layer sends
		// it, and the sweep is started, so it turns failed unless MESSAGE_ACK arrives within about
		// 10 seconds.
		message.m_ulMessageStatus = 1;
		DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
		m_application.m_IMCImpl.SendMessage(message);
		handler.postDelayed(runnable, TIME);
		// Inline HTTP image data turns the message into a one-picture message, so it is split for
		// display.
		if (message.m_szHttpData != null && message.m_szHttpData.length() > 0) {
			message.m_ulBmpCount = 1;
		}

		if (message.m_ulBmpCount > 0) {
			m_listMessage.addAll(ProcessBmpMessage(message));
		} else {
			m_listMessage.add(message);
		}
		m_adapter.notifyDataSetChanged();
		m_editMessage.setText("");
		// Each sent message moves the paging offset by one, so the next history page does not
		// return it again; the total follows the offset.
		m_nStartRow++;
		m_nMessageTotal = m_nStartRow;
		m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
	}

	/**
	 * Batch state shared by every mTask of one pick: the saved files and their messages wait here
	 * until all pictures of the batch have finished.
	 */
	private List<String> m_path = new ArrayList<String>();
	private List<ImsMessage> m_message = new ArrayList<ImsMessage>();
	/**
	 * Pictures of the current batch that failed to save; they still count toward the batch being
	 * complete.
	 */
	private int m_nBmpFailed = 0;

	/**
	 * Prepares one picture off the main thread. Its parameters are the source path, its index in
	 * the pick and the batch size. An empty result string means success and a non-empty one is the
	 * error toast.
	 */
	private class mTask extends AsyncTask<String, Integer, String> {
		String result = "";
		File bmpFile;
		ImsMessage message = new ImsMessage();
		int nums = 0;

		@Override
		protected String doInBackground(String... params) {
			// The index keeps file names distinct for pictures of one pick that share the same
			// second.
			String szPath = params[0];
			String szNum = params[1];
			nums = Integer.parseInt(params[2]);
			message.m_ulToUserID = m_toUserInfo.m_ulUserID;
			message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
			message.m_ulTime = CMTool.getUnixTime();
			message.m_szMessage = "/:<bo>";
			message.m_ulFontSize = 9;
			message.m_ulFontColor = 0x000000;
			message.m_ulFontFlag = 0;
			message.m_szFontFace = "宋体";
			message.m_ulBmpCount = 1;
			message.m_ulMessageStatus = 1;

			// Decodes the picture scaled down toward the window size before saving, using the same
			// two-pass bounds-then-pixels decode as the image getter.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(szPath, options);
			int width = CMTool.getWindowsWidth(UserChatActivity.this);
			int hight = CMTool.getWindowsHeight(UserChatActivity.this);
			options.inSampleSize = CalculateInSampleSize(options, width, hight);
			options.inJustDecodeBounds = false;
			Bitmap compressBit = BitmapFactory.decodeFile(szPath, options);

			// The file name is sender-receiver-time-index; for example sender 12, receiver 34,
			// time 5000 and index 0 give "12-34-5000-0.bmp".
			String filename = String.format("%s-%s-%s-%s.bmp", message.m_ulFromUserID, message.m_ulToUserID, message.m_ulTime, szNum);
			bmpFile = new File(CMTool.PIC_DIR + File.separator + filename);
			// The saved file is read back in full; the message is stored with its file name and
			// the decoded size only when that read succeeds.
			if (CMTool.SaveBmp(compressBit, bmpFile) && bmpFile.exists()) {
				try {
					InputStream input = new BufferedInputStream(new FileInputStream(bmpFile));
					byte[] buf = new byte[4096];
					ByteBuffer bb = ByteBuffer.allocate((int) bmpFile.length());
					int rd;
					while ((rd = input.read(buf)) > 0) {
						bb.put(buf, 0, rd);
					}
					input.close();
					message.m_szResources = filename;
					message.m_szImageWidth = compressBit.getWidth() + "";
					message.m_szImageHeight = compressBit.getHeight() + "";
					DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
				} catch (Exception e) {
					e.printStackTrace();
					result = "发送失败";
				}
			} else {
				// A false SaveBmp result or a missing file is reported as an oversized picture.
				result = "图片过大，无法发送";
			}
			return null;
		}

		/**
		 * Runs on the main thread. A failure shows its error and counts toward the batch. A
		 * success registers the message with the IM layer, queues its file and message for the
		 * batch upload, and shows it in the list.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if (result.length() > 0) {
				toast(result);
				m_nBmpFailed++;
			} else {
				m_application.m_IMCImpl.AddImsMessageItem(message);
				m_path.add(bmpFile.getPath());
				m_message.add(message);
				message.m_ulBmpCount = 1;
				if (message.m_ulBmpCount > 0) {
					m_listMessage.addAll(ProcessBmpMessage(message));
				} else {
					m_listMessage.add(message);
				}
				m_adapter.notifyDataSetChanged();
				m_editMessage.setText("");
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
			}
			// Images from one pick are collected until nums tasks have finished, failed ones
			// included, then uploaded in one call. Copies are passed so the shared lists can be
			// cleared for the next batch.
			if (nums == m_path.size() + m_nBmpFailed) {
				m_nBmpFailed = 0;
				if (m_path.isEmpty()) return;
				List<String> newPath = new ArrayList<String>();
				newPath.addAll(m_path);
				List<ImsMessage> newList = new ArrayList<ImsMessage>();
				newList.addAll(m_message);
				m_message.clear();
				m_path.clear();
				UploadFileUtil.UploadChatImage(newPath, newList, m_application, new ResultStringCallBack() {

					@Override
					public void onSuccess(Map<String, String> data) {

					}

					@Override
					public void onFailure(String content) {
						// The failure content is the time of the failed message. The newest own
						// entry with that time is marked failed.
						long time = Long.parseLong(content);
						toast("发送失败");
						for (int i = m_listMessage.size() - 1; i > -1; i--) {
							ImsMessage message = m_listMessage.get(i);
							if (message.m_ulTime == time && message.m_ulFromUserID == m_application.GetLocalUserID()) {
								message.m_ulMessageStatus = 2;
								m_adapter.notifyDataSetChanged();
								break;
							}
						}

					}
				});
			}

		}

	}

	/**
	 * 发送图片消息
	 * 
	 * @param szPath
	 *            图片路径
	 */
	private void SendBmpMessage(final String szPath, int nNum, int nums) {
		// The offset and total move right away for each queued picture, before the task knows
		// whether saving succeeded.
		mTask mt = new mTask();
		mt.execute(szPath, nNum + "", nums + "");
		m_nStartRow += 1;
		m_nMessageTotal = m_nStartRow;
	}

	/**
	 * A single picture, such as a camera shot or a retry, is a batch of one.
	 */
	private void SendBmpMessage(final String szPath) {
		SendBmpMessage(szPath, 0, 1);
	}

	/**
	 * 计算图片解码的采样率
	 */
	public int CalculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		// Expects options filled by a bounds-only decode; outWidth and outHeight are the full
		// source size.
		final int width = options.outWidth;
		int inSampleSize = 1;
		// A picture that already fits within both limits keeps factor 1.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Landscape pictures (width > height) use the height ratio and all others the width
			// ratio. For example, 4000x3000 against 1080x1920 gives height ratio round(1.56) = 2
			// and width ratio round(3.70) = 4; the picture is landscape, so the factor is 2.
			inSampleSize = width > height ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Opens a red envelope. A local flag, keyed by the envelope id followed by the local user id,
	 * skips the request for one already opened; for example, envelope 55 and user 7 use the key
	 * "557".
	 */
	private void CatchRedbag(final ImsMessage message) {
		if (SetMgr.GetBoolean(message.m_ulRedenvelopeID + "" + m_application.GetLocalUserID(), false)) {
			CMTool.progressDialogDismiss();
			return;
		}
		Call<Object> call = UtilHttpRequest.getIRedbagResource().CatchRedbag(MyApplication.m_szSessionId, 
				m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName, message.m_ulRedenvelopeID, message.m_ulFromUserID, 0);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> data) {
				try {
					String result = data.get("ret");
					// "ok" shows the amount won; money is in cents, so 1234 becomes "12.34".
					// "exist" only closes the progress dialog. Any other reply, an exception or a
					// request failure shows the card with no amount.
					if (result.equals("ok")) {
						showRed(message.m_ulRedenvelopeID,
								String.format("%.2f", Integer.parseInt(data.get("money")) / 100.0), message.m_szRemark,
								"" + message.m_ulRedenvelopeMoney / 100f);
					} else if (result.equals("exist")) {
						CMTool.progressDialogDismiss();
					} else {
						showRed(message.m_ulRedenvelopeID, null, message.m_szRemark, "" + message.m_ulRedenvelopeMoney / 100f);
					}
				} catch (Exception e) {
					showRed(message.m_ulRedenvelopeID, null, message.m_szRemark, "" + message.m_ulRedenvelopeMoney / 100f);
				}
			}

			@Override
			public void onFailure(String content) {
				showRed(message.m_ulRedenvelopeID, null, message.m_szRemark, "" + message.m_ulRedenvelopeMoney / 100f);
			}
		});
	}

	/**
	 * Shows the red-envelope card. A null or non-positive amount shows the "too late" text. A
	 * positive amount is shown large and sets the opened flag that CatchRedbag checks. moneyText
	 * is received but not shown.
	 */
	private void showRed(long redId, String money, String remark, String moneyText) {
		CMTool.progressDialogDismiss();
		View cview = LayoutInflater.from(UserChatActivity.this).inflate(R.layout.redbag_desplay, null);
		ImageView view_delete = (ImageView) cview.findViewById(R.id.img_delete);
		ImageView view_header = (ImageView) cview.findViewById(R.id.img_header);
		TextView text_comefrom = (TextView) cview.findViewById(R.id.text_comefrom);
		TextView text_show = (TextView) cview.findViewById(R.id.text_show);
		TextView text_content = (TextView) cview.findViewById(R.id.text_content);
		TextView text_check = (TextView) cview.findViewById(R.id.text_check);
		text_comefrom.setText("来自" + m_toUserInfo.m_szNickName);
		ImageLoaderUtil.setHeader(view_header, m_toUserInfo);
		if (money == null || Double.parseDouble(money) <= 0) {
			text_show.setText("来晚一步，红包被领完了");
		} else {
			text_show.setText(money + " 元");
			text_show.setTextSize(30f);
			SetMgr.PutBoolean(redId + "" + m_application.GetLocalUserID(), true);
		}
		text_content.setText(remark);
		// The card's layout is set on the dialog window after show().
		final Dialog cardDLG = new AlertDialog.Builder(this, R.style.MyRedbagDialogStyle).create();
		cardDLG.show();
		cardDLG.setCancelable(true);
		cardDLG.setCanceledOnTouchOutside(true);
		cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});

		cardDLG.getWindow().setContentView(cview);
		text_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardDLG.dismiss();
			}
		});
		view_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardDLG.dismiss();
			}
		});
	}

	/**
	 * Creates the long-press popup once; a later call only dismisses it.
	 */
	private void GetPopupWindowsInstance() {
		if (null != m_popupWindow) {
			m_popupWindow.dismiss();
		} else {
			InitPopuptWindow();
		}
	}

	/**
	 * Builds the popup with copy, forward and delete actions. All three act on m_nItem and
	 * m_popTextView, which the long-press handler sets just before showing it.
	 */
	private void InitPopuptWindow() {
		View popWindow = LayoutInflater.from(UserChatActivity.this).inflate(R.layout.popup_window, null);
		m_textCopy = (TextView) popWindow.findViewById(R.id.text_Copy);
		m_textDelete = (TextView) popWindow.findViewById(R.id.text_delete);
		m_textFoward = (TextView) popWindow.findViewById(R.id.text_forward);
		m_layoutDivider = (LinearLayout) popWindow.findViewById(R.id.layout_divider);
		m_layoutDividertwo = (LinearLayout) popWindow.findViewById(R.id.layout_divider2);

		m_textCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_popTextView.setTextColor(Color.BLACK);
				DismissPopupWindowInstance();
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(m_popTextView.getText());
			}
		});

		m_textFoward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DismissPopupWindowInstance();
				// Forwards a copy of the message, so changes made for forwarding never reach the
				// listed entry.
				final ImsMessage message = m_listMessage.get(m_nItem).clone();
				String replace = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
				// A picture must be fetched from the server as a base64 string by UID and picture
				// index, then carried in m_szHttpData to the recipient picker. An empty, "error"
				// or "Exception" reply ends in the failure callback, which only logs.
				if (replace.contains("[图片]")) {
					Call<Object> call = UtilHttpRequest.getIContactsResource().repeat(message.m_ulBmpNum, message.m_szUID, "user");
					UtilModel.FetchMap(UserChatActivity.this, call, new ResultStringCallBack() {

						@Override
						public void onSuccess(Map<String, String> data) {
							String pngBase = data.get("ret");
							if (pngBase == null || pngBase.length() <= 0 || pngBase.equals("error") || pngBase.equals("Exception")) {
								onFailure(null);
							} else {
								// 转发图片
								message.m_szHttpData = pngBase;
								message.m_ulBmpCount = 0;
								Intent intent = new Intent(UserChatActivity.this, SelectMemberActivity.class);
								intent.putExtra("ischat", true);
								intent.putExtra("isimage", true);
								Bundle bundle = new Bundle();
								bundle.putParcelable("message", message);
								intent.putExtras(bundle);
								jumpActivity(intent);
							}
						}

						@Override
						public void onFailure(String content) {
							System.out.println("-------------------error");
						}
					});
				} else {
					Intent intent = new Intent(UserChatActivity.this, SelectMemberActivity.class);
					intent.putExtra("ischat", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("message", message);
					intent.putExtras(bundle);
					jumpActivity(intent);
				}
			}
		});

		m_textDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DismissPopupWindowInstance();
				new ActionSheetDialog(UserChatActivity.this).builder().setTitle("删除后将不会出现在您的消息记录中").setCancelable(false)
						.setCanceledOnTouchOutside(true).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Only messages that have a server UID can be deleted. The entry
								// is removed at once and the offset shrinks by one; the stored row
								// goes only after the server confirms.
								final ImsMessage message = m_listMessage.get(m_nItem);
								if (message.m_szUID != null) {
									Call<Object> call = UtilHttpRequest.getIContactsResource().DeleteUserWordByWordId(m_application.GetLocalUserID(),message.m_szUID);
									ContactsViewModel.DeleteUserWordByWordId(UserChatActivity.this, call, new ResultStringCallBack() {
										@Override
										public void onSuccess(Map<String, String> data) {
											DBMgr.DeleteUserImsMsg(message.m_ulRowID);
											m_adapter.notifyDataSetChanged();
										}
										@Override
										public void onFailure(String content) {
										}
									});
									m_listMessage.remove(m_nItem);
									m_nStartRow--;
									m_adapter.notifyDataSetChanged();
								}
							}
						}).show();
			}
		});
		m_popupWindow = new PopupWindow(popWindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside close the
		// popup.
		m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popupWindow.setOutsideTouchable(true);

		m_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the text colour of the long-pressed message whenever the popup closes.
				m_popTextView.setTextColor(Color.BLACK);
			}
		});
	}

	private void DismissPopupWindowInstance() {
		if (m_popupWindow != null) m_popupWindow.dismiss();
	}

	/**
	 * Tapping a voice message while something plays stops it; otherwise the player is reset and
	 * starts this file. The shared MediaPlayer is created on first use.
	 */
	private void palyVoice(final ImsMessage imsMsg, final ImageView imageMark, String szPath) {
		try {
			if (m_mediaPlayer == null) m_mediaPlayer = new MediaPlayer();
			if (m_mediaPlayer.isPlaying()) {
				m_mediaPlayer.stop();
				Log.i("RECORD", "PLAYER   stop");
			} else {
				m_mediaPlayer.reset();
				m_mediaPlayer.setDataSource(szPath);
				m_mediaPlayer.prepare();
				m_mediaPlayer.start();
				Log.i("RECORD", "PLAYER   playing...");
			}

			// Swaps the speaker icon on the main thread. Codes 0 to 2 are the three animation
			// frames and -1 restores the static icon, each in the sent or received variant.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -1:
							if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
								imageMark.setImageResource(R.mipmap.chatto_voice_playing);
							} else {
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing);
							}
							break;
						case 0:
							if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f1);
							} else {
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f1);
							}
							break;
						case 1:
							if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f2);
							} else {
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f2);
							}
							break;
						case 2:
							if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f3);
							} else {
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f3);
							}
							break;
					}
					super.handleMessage(msg);
				}
			};

			// Polls the player every 500 ms and steps the animation while it plays, then restores
			// the icon. After a stop the loop exits at once and only restores the icon.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int count = 0;
					while (m_mediaPlayer.isPlaying()) {
						// The frame cycles 0, 1, 2, 0, 1, 2 as count grows.
						handler.sendEmptyMessage(count++ % 3);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					}

					handler.sendEmptyMessage(-1);
				}
			}).start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			toast("文件未找到");
		}
	}

	/**
	 * Downloads a voice message the device has no file for. The base64 reply is written to szPath
	 * and played at once, so later taps find the file locally. An empty reply, one containing
	 * "Execution Error" or a write error shows "file not found".
	 */
	private void getChatVoice(final ImsMessage imsMsg, final ImageView imageMark, final String szPath) {
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchChatVoice("user", imsMsg.m_szUID);
		ContactsViewModel.FetchChatVoice(UserChatActivity.this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> data) {
				try {
					String szData = data.get("ret");
					// A failed request is silently ignored.
					if (szData == null || szData.length() <= 0 || szData.contains("Execution Error")) {
						toast("文件未找到");
					} else {
						byte[] voice = Base64.decode(szData, Base64.DEFAULT);
						BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(szPath));
						stream.write(voice, 0, voice.length);
						stream.flush();
						stream.close();
						palyVoice(imsMsg, imageMark, szPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("文件未找到");
				}
			}

			@Override
			public void onFailure(String content) {
			}
		});

	}

	/**
	 * Resizes the emotion strip only when the display density's decimal part has at least two
	 * digits. For example, "1.5" leaves the strip as it is, while "2.75" resizes it.
	 */
	public void ResizeImage(Bitmap bitmap) {
		String displayDensity = String.valueOf(getResources().getDisplayMetrics().density);
		String digits = displayDensity.substring(displayDensity.indexOf('.') + 1);
		if (digits.length() < 2) return;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The horizontal scale works out to 60 * height / width, so the new width is 60 times the
		// height and the height is unchanged; for example, a 2000x40 strip becomes 2400x40.
		float scaleWidth = (float) 60 / width;
		float scaleHeight = (float) height / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BITMAP
		matrix.postScale(scaleWidth * height, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		if (resizedBitmap != null) {
			m_bitmap = resizedBitmap;
		}
	}

	/**
	 * 聊天记录list
	 *
	 */
	public class MyChatAdapter extends BaseAdapter {

		/**
		 * Rows come straight from m_listMessage; getItem returns null and nothing here uses it.
		 */
		@Override
		public int getCount() {
			return m_listMessage.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * The message time serves as the row id.
		 */
		@Override
		public long getItemId(int arg0) {
			return m_listMessage.get(arg0).m_ulTime;
		}

		/**
		 * One holder field shared by all rows; getView sets it again on every call.
		 */
		ViewHolder holder;

		/**
		 * Binds one message row, reusing recycled views through ViewHolder. The ChatFormClickPram
		 * stored on the bubble gets the current message on every bind, so the one shared
		 * ChatFormClickListener always acts on the message now shown.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImsMessage message = m_listMessage.get(position); // 取第position个对象
			holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.user_chat_list, null);

				holder.m_viewUserHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textMessage = (TextView) convertView.findViewById(R.id.text_message);
				holder.m_imageMessage = (ImageView) convertView.findViewById(R.id.image_message);
				holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_textRedName = (TextView) convertView.findViewById(R.id.text_red_name);
				holder.m_textRedTitle = (TextView) convertView.findViewById(R.id.text_title);
				holder.m_imageVoice = (ImageView) convertView.findViewById(R.id.image_voice);
				holder.m_layoutChatForm = (LinearLayout) convertView.findViewById(R.id.layout_chatform);
				holder.m_layoutRed = (LinearLayout) convertView.findViewById(R.id.layout_red);
				holder.m_layoutRedTitle = (RelativeLayout) convertView.findViewById(R.id.layout_title);
				holder.m_layoutChatFormText = (LinearLayout) convertView.findViewById(R.id.layout_chatform_text);
				holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
				holder.m_sendProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_send);
				holder.m_imageSendError = (ImageView) convertView.findViewById(R.id.image_send_error);
				holder.m_pram = new ChatFormClickPram();
				holder.m_pram.m_image = holder.m_imageVoice;
				holder.m_layoutChatForm.setTag(holder.m_pram);
				holder.m_layoutChatForm.setOnClickListener(m_chatFormClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_pram.m_msg = message;
			holder.m_textMessage.setLinksClickable(true);

			// A time header is shown on the first row and on any row whose formatted time differs
			// from the row above, so consecutive messages with the same text share one header.
			String text = CMTool.getFormatedTime(m_listMessage.get(position).m_ulTime);
			if (position == 0) {
				holder.m_textTime.setText(text);
				holder.m_textTime.setVisibility(View.VISIBLE);
			} else if (text.equals(CMTool.getFormatedTime(m_listMessage.get(position - 1).m_ulTime))) {
				holder.m_textTime.setVisibility(View.GONE);
			} else {
				holder.m_textTime.setText(text);
				holder.m_textTime.setVisibility(View.VISIBLE);
			}

			// Layout params belong to recycled views, so each side clears the opposite rule (rule
			// value 0) before adding its own.
			LayoutParams photoParams = (LayoutParams) holder.m_viewUserHeader.getLayoutParams();
			LayoutParams chatParams = (LayoutParams) holder.m_layoutChatForm.getLayoutParams();
			LayoutParams chatProgressParams = (LayoutParams) holder.m_sendProgressBar.getLayoutParams();
			LayoutParams chatErrorParams = (LayoutParams) holder.m_imageSendError.getLayoutParams();

			LayoutParams redParams = (LayoutParams) holder.m_layoutRed.getLayoutParams();
			android.widget.LinearLayout.LayoutParams redTextViewParmas = (android.widget.LinearLayout.LayoutParams) holder.m_textRedName
					.getLayoutParams();
			android.widget.LinearLayout.LayoutParams redTitleLayout = (android.widget.LinearLayout.LayoutParams) holder.m_layoutRedTitle
					.getLayoutParams();
			// Own messages sit on the right with the outgoing bubble and show a sending spinner or
			// an error icon by status: 1 is pending, 2 is failed and anything else is delivered.
			if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
				holder.m_textName.setText(m_localUserInfo.m_szNickName);
				holder.m_textName.setVisibility(View.GONE);
				ImageLoaderUtil.setHeader(holder.m_viewUserHeader, m_localUserInfo);

				photoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				photoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.m_viewUserHeader.setLayoutParams(photoParams);

				chatParams.addRule(RelativeLayout.RIGHT_OF, 0);
				chatParams.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
				chatParams.setMargins(100, 0, 10, 0);

				holder.m_layoutChatForm.setLayoutParams(chatParams);
				holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_to);
				holder.m_layoutChatForm.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				redParams.addRule(RelativeLayout.RIGHT_OF, 0);
				redParams.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
				redParams.setMargins(100, 0, 10, 0);
				holder.m_layoutRed.setLayoutParams(redParams);
				holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_right);

				redTextViewParmas.setMargins(22, CMTool.dip2px(20), 0, 0);
				holder.m_textRedName.setLayoutParams(redTextViewParmas);

				redTitleLayout.setMargins(0, CMTool.dip2px(10), 15, 0);
				holder.m_layoutRedTitle.setLayoutParams(redTitleLayout);

				chatProgressParams.addRule(RelativeLayout.RIGHT_OF, 0);
				chatProgressParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
				chatProgressParams.rightMargin = (-90);
				chatProgressParams.bottomMargin = 20;
				chatProgressParams.width = CMTool.dip2px(UserChatActivity.this, 25);
				chatProgressParams.height = CMTool.dip2px(UserChatActivity.this, 25);
				holder.m_sendProgressBar.setLayoutParams(chatProgressParams);

				chatErrorParams.addRule(RelativeLayout.RIGHT_OF, 0);
				chatErrorParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
				chatErrorParams.rightMargin = (-90) ;
				chatErrorParams.bottomMargin = 20;
				chatErrorParams.width = CMTool.dip2px(UserChatActivity.this, 25);
				chatErrorParams.height = CMTool.dip2px(UserChatActivity.this, 25);
				holder.m_imageSendError.setLayoutParams(chatErrorParams);
				if (message.m_ulMessageStatus == 1) {
					holder.m_sendProgressBar.setVisibility(View.VISIBLE);
					holder.m_imageSendError.setVisibility(View.GONE);
				} else if (message.m_ulMessageStatus == 2) {
					holder.m_imageSendError.setVisibility(View.VISIBLE);
					holder.m_sendProgressBar.setVisibility(View.GONE);
				} else {
					holder.m_imageSendError.setVisibility(View.GONE);
					holder.m_sendProgressBar.setVisibility(View.GONE);
				}
				// Tapping the error icon resends. The stored row is deleted, and the message goes
				// out again as a picture from its saved file, as a voice clip copied under a new
				// time-stamped name, or as text with a new time. The old entry at this bound
				// position is then removed from the list.
				holder.m_imageSendError.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DBMgr.DeleteUserImsMsg(message.m_ulRowID);
						if (message.m_ulBmpCount > 0) {
							SendBmpMessage(CMTool.PIC_DIR + File.separator + message.m_szResources);
						} else if (message.m_ulAudioCount > 0) {
							// Voice files are named sender-receiver-time, and both playback and
							// the retry derive the path from those fields. So a new time needs a
							// copy of the file under the new name before sending.
							String filePath = String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, message.m_ulFromUserID, message.m_ulToUserID,
									message.m_ulTime);
							message.m_ulTime = CMTool.getUnixTime();
							String szFilePath = String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, message.m_ulFromUserID, message.m_ulToUserID,
									message.m_ulTime);
							try {
								CMTool.CopyFile(filePath, szFilePath);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							File file = new File(szFilePath);
							try {
								InputStream input = new BufferedInputStream(new FileInputStream(file));
								byte[] buf = new byte[2048];
								ByteBuffer bb = ByteBuffer.allocate((int) file.length());
								int rd;
								while ((rd = input.read(buf)) > 0) {
									bb.put(buf, 0, rd);
								}
								input.close();
								message.m_data = bb;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							SendMessage(message);
						} else {
							message.m_ulTime = CMTool.getUnixTime();
							SendMessage(message);
						}
						m_listMessage.remove(position);
					}
				});
			} else {
				// Messages from the contact sit on the left with the incoming bubble, show the
				// contact's name and never show send status.
				holder.m_textName.setText(m_toUserInfo.m_szNickName);
				holder.m_textName.setGravity(Gravity.LEFT);
				holder.m_textName.setVisibility(View.VISIBLE);
				ImageLoaderUtil.setHeader(holder.m_viewUserHeader, m_toUserInfo);

				photoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				photoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.m_viewUserHeader.setLayoutParams(photoParams);

				chatParams.addRule(RelativeLayout.LEFT_OF, 0);
				chatParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
				chatParams.setMargins(10, 10, 100, 0);
				holder.m_layoutChatForm.setLayoutParams(chatParams);
				holder.m_layoutChatForm.setLayoutParams(chatParams);
				holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_from);
				holder.m_layoutChatForm.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				redParams.addRule(RelativeLayout.LEFT_OF, 0);
				redParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
				redParams.setMargins(10, 10, 100, 0);
				holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_left);
				holder.m_layoutRed.setLayoutParams(redParams);

				redTextViewParmas.setMargins(32, CMTool.dip2px(20), 0, 0);
				holder.m_textRedName.setLayoutParams(redTextViewParmas);

				redTitleLayout.setMargins(136, CMTool.dip2px(10), 0, 0);
				holder.m_layoutRedTitle.setLayoutParams(redTitleLayout);

				holder.m_imageSendError.setVisibility(View.GONE);
				holder.m_sendProgressBar.setVisibility(View.GONE);

			}

			// 显示红包信息
			if (message.m_ulRedenvelopeID > 0) {
				// A message with a positive red-envelope id shows the envelope card with its
				// remark instead of a bubble.
				holder.m_layoutRed.setVisibility(View.VISIBLE);
				holder.m_layoutChatForm.setVisibility(View.GONE);
				holder.m_textRedTitle.setText(message.m_szRemark);

			}

			// 设置spanned来表示,内容文字和相片
			else {
				holder.m_layoutRed.setVisibility(View.GONE);
				holder.m_layoutChatForm.setVisibility(View.VISIBLE);
				// A voice bubble shows its length in seconds, for example 5 as 5" followed by the
				// speaker icon.
				if (message.m_ulAudioCount > 0) {
					holder.m_textMessage.setText(String.format("%d\"", message.m_ulAudioCount));
					holder.m_imageVoice.setVisibility(View.VISIBLE);
					holder.m_textMessage.setVisibility(View.VISIBLE);
					holder.m_imageMessage.setVisibility(View.GONE);
					if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
						holder.m_imageVoice.setImageResource(R.mipmap.chatto_voice_playing);
					} else {
						holder.m_imageVoice.setImageResource(R.mipmap.chatfrom_voice_playing);
					}
				} else {
					String replace = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
					// Picture entries are sized from the stored width and height. A missing, zero
					// or unparsable value falls back to 150 dp, and CMTool.compressionImage fits
					// the result into a 150 by 150 box.
					if (replace.contains("[图片]")) {
						LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) holder.m_imageMessage.getLayoutParams();
						int width = 0, height = 0;
						try {
							width = Integer.parseInt(message.m_szImageWidth);
							height = Integer.parseInt(message.m_szImageHeight);
						} catch (Exception e) {
							width = 0;
						}
						if (width == 0) {
							width = CMTool.dip2px(150);
						}
						if (height == 0) {
							height = CMTool.dip2px(150);
						}
						int[] dims = CMTool.compressionImage(150, 150, width, height);
						par.width = dims[0];
						par.height = dims[1];
						holder.m_imageMessage.setLayoutParams(par);
						holder.m_imageMessage.setVisibility(View.VISIBLE);
						holder.m_textMessage.setVisibility(View.GONE);
						// A saved local file is loaded directly. Otherwise the image comes from
						// the server URL built from the UID, the "user" type, the picture index
						// and the display size.
						if (message.m_szResources != null && message.m_szResources.length() > 0) {
							File file = new File(CMTool.PIC_DIR + File.separator + message.m_szResources);
							if (!file.exists()) {
								String szUrl = ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "user", message.m_ulBmpNum, par.width, par.height);
								ImageLoaderUtil.defaultImage(holder.m_imageMessage, szUrl, R.mipmap.default_chat_bg);
							} else {
								String url = "file://" + CMTool.PIC_DIR + File.separator + message.m_szResources;
								ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
							}
						} else {
							String szUrl = ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "user", message.m_ulBmpNum,
									par.width, par.height);
							ImageLoaderUtil.defaultImage(holder.m_imageMessage, szUrl, R.mipmap.default_chat_bg);
						}
					} else {
						holder.m_imageMessage.setVisibility(View.GONE);
						holder.m_textMessage.setVisibility(View.VISIBLE);
						// Plain text and emotions are rendered from HTML, with emotion and bmp
						// images resolved by m_imgGetter.
						Spanned spa = Html.fromHtml(replace, m_imgGetter, null);
						holder.m_textMessage.setText(spa);
					}
					holder.m_imageVoice.setVisibility(View.GONE);
					holder.m_textMessage.setLinksClickable(false);
				}
			}

			// Long press shows the popup just above the bubble (its height plus 60 px). Voice
			// messages offer only delete, pictures offer forward and delete, and text offers copy,
			// forward and delete.
			holder.m_layoutChatForm.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					m_popTextView = getTextView(position);
					String sc = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
					if (sc != null) {
						if (message.m_ulAudioCount > 0) {
							m_textCopy.setVisibility(View.GONE);
							m_layoutDivider.setVisibility(View.GONE);
							m_textFoward.setVisibility(View.GONE);
							m_layoutDividertwo.setVisibility(View.GONE);
						} else if (sc.contains("[图片]") || sc.contains("<img src=")) {
							m_textCopy.setVisibility(View.GONE);
							m_layoutDivider.setVisibility(View.GONE);
							m_textFoward.setVisibility(View.VISIBLE);
							m_layoutDividertwo.setVisibility(View.VISIBLE);
						} else {
							m_textCopy.setVisibility(View.VISIBLE);
							m_layoutDivider.setVisibility(View.VISIBLE);
							m_textFoward.setVisibility(View.VISIBLE);
							m_layoutDividertwo.setVisibility(View.VISIBLE);
						}
					}
					m_nItem = position;
					int cnt = v.getHeight();
					m_popupWindow.showAsDropDown(v, 0, -cnt - 60);
					return true;
				}
			});

			// Tapping the contact's avatar opens UserInfosActivity with request 20; the user's own
			// avatar does nothing.
			holder.m_viewUserHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
						return;
					} else {
						Intent intent = new Intent(UserChatActivity.this, UserInfosActivity.class);
						Bundle b = new Bundle();
						b.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_toUserInfo);
						intent.putExtras(b);
						startActivityForResult(intent, 20);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			});

			// Only envelopes from the contact can be opened here; a progress dialog stays up until
			// CatchRedbag or showRed dismisses it.
			holder.m_layoutRed.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
						return;
					} else {
						CMTool.progressDialogShow(UserChatActivity.this, "请稍候...", false);
						CatchRedbag(message);
					}
				}
			});
			return convertView;
		}

		/**
		 * Maps an adapter position to the visible child row and returns its message text view, or
		 * null when the row lies above the first visible one.
		 */
		public TextView getTextView(int item) {
			int index = item - m_listViewChat.getFirstVisiblePosition();
			if (index >= 0) {
				View view = m_listViewChat.getChildAt(index);
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.m_textMessage = (TextView) view.findViewById(R.id.text_message);
				return holder.m_textMessage;

			} else {
				return null;
			}
		}

		public final class ViewHolder {
			ImageView m_viewUserHeader;
			ImageView m_imageMessage;
			TextView m_textMessage;
			ImageView m_imageVoice;
			TextView m_textName, m_textTime, m_textRedTitle, m_textRedName;
			LinearLayout m_layoutChatForm, m_layoutChatFormText, m_layoutRed;
			ProgressBar m_ProgressBar, m_sendProgressBar;
			RelativeLayout m_layoutRedTitle;
			ChatFormClickPram m_pram;
			ImageView m_imageSendError;
		}
	}

	/**
	 * Backs one emotion page of 21 cells. getItem expects a global emotion index, which callers
	 * compute from the page and cell.
	 */
	private class MyEmotionAdapter extends BaseAdapter {
		private int pageNum = 0;

		public Object getItem(int arg0) {
			return CMTool.m_emotionChian[arg0];
		}

		public final class ViewHolder {
			ImageView m_image;
		}

		private final int TOTAL_NUM = 21;

		public int getCount() {
			return TOTAL_NUM;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public MyEmotionAdapter(int pageNum) {
			this.pageNum = pageNum;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			MyEmotionAdapter.ViewHolder holder = null;
			if (convertView == null) {
				holder = new MyEmotionAdapter.ViewHolder();
				view = getLayoutInflater().inflate(R.layout.popup_chat_emotions_grid_item, null);
				holder.m_image = (ImageView) view.findViewById(R.id.image_emotions_item);
				view.setTag(holder);
			} else {
				holder = (MyEmotionAdapter.ViewHolder) convertView.getTag();
				view = convertView;
			}

			// The last cell is the delete key; every other cell slices its frame from the strip at
			// the global index, as in getEmotion.
			if (position == 21 - 1) {
				holder.m_image.setImageResource(R.mipmap.facedelete);
			} else {
				position = pageNum * 21 + position - pageNum;
				Bitmap bitmap = Bitmap.createBitmap(m_bitmap, position * m_bitmap.getHeight(), 0, m_bitmap.getHeight(), m_bitmap.getHeight());
				holder.m_image.setImageBitmap(bitmap);
			}
			return view;
		}
	}

	/**
	 * Shows the prepared views in m_AllViews; each page view itself is the key, which matches the
	 * identity check in isViewFromObject.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return m_AllViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		/**
		 * 删除Viewpager的子view的方法
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view when the pager drops it.
			m_ViewPager.removeView((View) object);
		}

		/**
		 * 添加viewpager的子页面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_AllViews.get(position), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Adds the prepared view for this position and returns that same view as its key.
			return m_AllViews.get(position);
		}
	}

	/**
	 * 录音的回调
	 *
	 */
	private class MyRecorderCallBack implements VoiceRecorder.RecorderCallBack {

		/**
		 * Called after VoiceRecorder.Stop. It reads the recording, builds a voice message and
		 * sends it; any read or copy error toasts a send failure instead.
		 */
		@Override
		public void method() {
			File file = m_voiceRecorder.GetLastRecordFile();
			if (file == null) {
				return;
			}
			try {
				InputStream input = new BufferedInputStream(new FileInputStream(file));
				byte[] buf = new byte[2048];
				ByteBuffer bb = ByteBuffer.allocate((int) file.length());
				int rd;
				while ((rd = input.read(buf)) > 0) {
					bb.put(buf, 0, rd);
				}
				input.close();

				ImsMessage message = new ImsMessage();
				message.m_ulToUserID = m_toUserInfo.m_ulUserID;
				message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
				message.m_ulTime = CMTool.getUnixTime();
				// Fallback text for receivers that cannot play voice; m_ulAudioCount carries the
				// length in seconds and m_data the audio bytes.
				message.m_szMessage = "对方给您发送了语音，请升级到最新版本支持语音功能";
				message.m_ulFontSize = 9;
				message.m_ulFontColor = 0x000000;
				message.m_ulFontFlag = 0;
				message.m_szFontFace = "宋体";
				message.m_ulAudioCount = m_voiceRecorder.GetLastTimeInSec();	
				message.m_data = bb;
				// Keeps a copy under the sender-receiver-time name in the recording's directory,
				// the naming scheme that playback and retry use to find the file.
				CMTool.CopyFile(file.getAbsolutePath(), String.format("%s/%d-%d-%d.amr", file.getParent(), m_localUserInfo.m_ulUserID,
						m_toUserInfo.m_ulUserID, message.m_ulTime));
				SendMessage(message);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toast("发送失败");
			} catch (IOException e) {
				e.printStackTrace();
				toast("发送失败");
			}
		}
	}

	/**
	 * Shared click handler for message bubbles. Picture entries open the large-image viewer with
	 * the UID, picture index and local file name, and voice entries play from a local file or
	 * download it first.
	 */
	private class ChatFormClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the row's ChatFormClickPram; a view without one is ignored.
			ChatFormClickPram pram = (ChatFormClickPram) v.getTag();
			if (pram == null) return;
			ImsMessage msg = pram.m_msg;
			ImageView image = pram.m_image;
			if (msg != null && msg.m_ulBmpCount > 0) {
				Intent intent = new Intent(UserChatActivity.this, BigImageViewActivity.class);
				intent.putExtra("msgid", msg.m_szUID);
				intent.putExtra("bmpnum", msg.m_ulBmpNum);
				intent.putExtra("resources", msg.m_szResources);
				intent.putExtra("ischat", true);
				Bundle b = new Bundle();
				b.putParcelable("message", msg);
				intent.putExtras(b);
				intent.putExtras(intent);
				startActivity(intent);
			}
			if (msg != null && msg.m_ulAudioCount > 0) {// 播放
				String filePath = String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, msg.m_ulFromUserID, msg.m_ulToUserID,
						msg.m_ulTime);
				File file = new File(filePath);
				if (!file.exists()) {
					getChatVoice(msg, image, filePath);// 获取服务器的语音
				} else {
					palyVoice(msg, image, filePath);// 本地播放语音
				}
			}
		}
	}

	/**
	 * Tag carried by each bubble: the row's voice icon, to animate during playback, and the
	 * message currently bound to the row.
	 */
	private class ChatFormClickPram {
		public ImageView m_image;
		public ImsMessage m_msg;
	}

	/**
	 * Layout inflated for this screen.
	 */
	@Override
	public int getMainLayout() {
		return R.layout.user_chat;
	}
}
