/*
 * Runs one group's chat screen. It loads the conversation from the local database or pages it from
 * the server, draws text, emotion, image, voice and red-envelope rows, and sends new text, image
 * and voice messages. Server packets arrive through OnC2SReceivedPacket and the ImRedMessage event
 * and are added to m_listMessage, the one list MyChatAdapter draws, oldest first. Paging state
 * lives in m_nStartRow, m_nRowCount and m_nMessageTotal, which every send, delete and fetch keeps
 * in step. Outgoing messages start in status 1, a repeating runnable turns them to 2 after ten
 * seconds, and a MESSAGE_ACK turns them to 0.
 */
package cn.jalvira.activity.contacts.group;

import android.app.Activity;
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
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.BigImageViewActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImRedMessage;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsGroupMessage;
import cn.jalvira.model.ImsMessageItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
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
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Registered with MyApplication as an IPacketNotify in initVariables and unregistered in
 * onDestroy, so packet callbacks reach the screen only while it exists.
 */
public class GroupChatActivity extends BaseActivity implements IPacketNotify {
    /**
     * Request code for the camera capture started in getImageFromCamera; its result reads the
     * photo from m_szCapturePath, not from the returned Intent.
     */
    private static final int RESULT_CAMERA_IMAGE = 0x4321;
    /**
     * Request code for a gallery pick; onActivityResult resolves the returned Uri to a file path
     * through the MediaStore DATA column.
     */
    private static final int RESULT_LOAD_IMAGE = 0x1234;
    /**
     * Horizontal strip of emotion images, each a square cell whose side equals the strip height,
     * so emotion n starts at x = n * height. It is static, so every instance shares it;
     * initVariables decodes it and ResizeImage may replace it with a stretched copy.
     */
    private static Bitmap m_bitmap;
    /**
     * The three emotion grid pages shown by MyViewPagerAdapter; filled once, on the first tap of
     * the emotion entry, and reused after that.
     */
    private List<View> m_AllViews = new ArrayList<View>();
    private MediaPlayer m_mediaPlayer;
    private MyApplication m_application;
    /**
     * The local user's membership record in this group; when it carries a member name, that name
     * is sent as the sender name instead of the nickname.
     */
    private ImsGroupMemberItem m_memberItem;
    private long m_ulGroupID;
    /**
     * Rows drawn by MyChatAdapter, oldest at index 0: history is inserted at the front and new or
     * sent messages are appended. A message with images becomes several rows after
     * ProcessBmpMessage, one per text piece and one per image.
     */
    private List<ImsGroupMessage> m_listMessage;
    private ListView m_listViewChat;
    private EditText m_editMessage;
    private Button m_btnSend;
    private MyChatAdapter m_adapter;
    private MyEmotionAdapter m_adapterEmotions;
    private ImsUserInfo m_localUserInfo;
    private ImageView m_imageVoice;
    private VoiceRecorder m_voiceRecorder;
    private Button m_btnRecord;
    private RelativeLayout m_layoutWord;
    private boolean m_bIsWordInput = true;
    /**
     * Offset of the next history page, used for both the database read and the server request.
     * Each sent or received message adds one and each delete removes one, so older pages neither
     * repeat nor skip rows.
     */
    private int m_nStartRow;
    /**
     * Page size for both database and server reads; set to 10 in initVariables.
     */
    private int m_nRowCount;
    private ImsGroupInfo m_grouInfo;
    /**
     * True while a server page is in flight, so the scroll listener does not ask for the same page
     * twice.
     */
    private boolean m_bIsLoading = false;
    private GridView m_gridEmotions;
    private RelativeLayout m_layoutEmotions;
    private ImageView m_imageChatMore;
    private LinearLayout m_layoutMore;
    private GridView m_gridEmotions1;
    private GridView m_gridEmotions2;
    private ImageView m_image1;
    private ImageView m_image2;
    private ImageView m_image3;
    private ViewPager m_ViewPager;
    /**
     * Count the scroll listener compares with m_nStartRow to decide whether an older page may
     * still exist; set from the server's end packet, from the row count after a fetch, or to
     * m_nStartRow after a send.
     */
    private long m_nMessageTotal;
    /**
     * File path handed to the camera as its output and read back when the camera result arrives.
     */
    private String m_szCapturePath = null;
    private PopupWindow m_PopupWindow;
    private TextView m_textCopy;
    private TextView m_textDelete;
    private TextView m_textFoward;
    /**
     * Message TextView of the long-pressed row, found by getTextView; copy reads its text and
     * dismissing the popup sets its color back to black.
     */
    private TextView m_popTextView;
    /**
     * Index in m_listMessage of the row last long-pressed; the popup's forward and delete actions
     * act on it.
     */
    private int m_nItem;
    private LinearLayout m_layoutChatMoreMain;
    /**
     * Resolves the img sources that Html.fromHtml meets in the chat adapter: a source ending in
     * .bmp is loaded from disk, anything else is parsed as an emotion index into m_bitmap. Any
     * exception, such as a source that is not a number, leaves the drawable null.
     */
    Html.ImageGetter m_imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {

                if (source.endsWith(".bmp")) {
                    Bitmap bm = null;
                    File file = new File(source);
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // First pass reads only the size so inSampleSize can be chosen before the
                        // real decode; a 400x300 file against 100x75 gives round(300 / 75) = 4.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(source, options);
                        options.inSampleSize = calculateInSampleSize(options, 100, 75);
                        options.inJustDecodeBounds = false;
                        bm = BitmapFactory.decodeFile(source, options);
                    } else {
                        // A missing file shows the loading placeholder, so the row still draws an
                        // image until the file exists.
                        bm = BitmapFactory.decodeResource(getResources(), R.mipmap.chat_pic_loading);
                    }
                    drawable = new BitmapDrawable(bm);
                    drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                } else {
                    // The source is the index of the emotion in the emotion strip
                    int order = Integer.parseInt(source);
                    // Cuts one square cell from the strip: index 3 with a 40 px high strip takes x
                    // 120 to 160.
                    Bitmap bmp = Bitmap.createBitmap(m_bitmap, order * m_bitmap.getHeight(), 0,
                            m_bitmap.getHeight(), m_bitmap.getHeight());
                    drawable = new BitmapDrawable(bmp);
                    drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };
    /**
     * Main-thread handler that runs the send-timeout check; onDestroy removes the runnable from
     * it.
     */
    Handler handler = new Handler();
    /**
     * Delay in milliseconds between timeout checks.
     */
    private int TIME = 1000;
    /**
     * Started by SendMessage, FetchChatLog or the ImRedMessage event, it reposts itself every TIME
     * ms until onDestroy removes it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Messages still sending after 10 seconds are marked as failed
                for (ImsGroupMessage message : m_listMessage) {
                    // Times are Unix seconds, so a message sent at t = 100 turns failed on the
                    // first check after t = 110.
                    if (message.m_ulMessageStatus == 1
                            && (CMTool.getUnixTime() - message.m_ulTime) > 10) {
                        message.m_ulMessageStatus = 2;
                        m_adapter.notifyDataSetChanged();
                    }
                }
                handler.postDelayed(this, TIME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Number of rows the last FetchChatLog read from the database; the scroll listener uses it to
     * tell a screen that shows only cached rows from one the server has filled.
     */
    private int m_nLocalHistoryCount;
    /**
     * Files of the current image batch that mTask saved; with m_message and m_nFailedNum it tells
     * onPostExecute when the whole batch is done.
     */
    private List<String> m_path = new ArrayList<String>();
    /**
     * Messages matching m_path entry for entry, handed to the uploader together with it.
     */
    private List<ImsGroupMessage> m_message = new ArrayList<ImsGroupMessage>();
    /**
     * Row count before a server fetch, so the new rows can be counted and the view held in place.
     */
    private int m_nMessageNum;
    /**
     * Images of the current batch that failed to prepare; reset when the batch is uploaded.
     */
    private int m_nFailedNum;
    /**
     * Message id the caller passes as the msgid extra, never null after initVariables; when it
     * differs from the newest cached message id, the cache counts as out of date and the server is
     * asked instead.
     */
    private String m_szMsgId;

    /**
     * Dividers next to copy and forward; they are hidden and shown together with those entries.
     */
    private LinearLayout m_layoutDivider;
    private LinearLayout m_layoutDividertwo;
    /**
     * One listener shared by every chat bubble; it reads the message from the bubble's tag.
     */
    private ChatFormClickListener m_chatFormClickListener = new ChatFormClickListener();

    /**
     * Called for every packet the application receives, so each handler checks the group id
     * itself; commands are dispatched by namespace and name.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket Packet) {
        String szXns = Packet.GetXns();
        String szCmd = Packet.GetCmd();

        if (szXns.equals("XNS_GROUP")) {
            if (szCmd.equals("GROUP_MSG")
                    || szCmd.equals("GET_LEAVE_WORD")) {
                OnMessage(Packet);
            } else if (szCmd.equals("DELETE_GROUP_MEMBER")) {
                OnDeleteGroupMember(Packet);
            } else if (szCmd.equals("DELETE_GROUP")) {
                OnDeleteGroup(Packet);
            } else if (szCmd.equals("EXIT_GROUP")) {
                OnExitGroup(Packet);
            } else if (szCmd.equals("GROUP_ITEM")) {
                OnGroupItem(Packet);
            } else if (szCmd.equals("FETCH_HISTORYWORD")) {
                OnFetchHistoryWord(Packet);
            } else if (szCmd.equals("FETCH_HISTORYWORD_END")) {
                OnFetchHistoryWordEnd(Packet);
            } else if (szCmd.equals("MESSAGE_ACK")) {
                // Walks from the newest row backward to the local user's message whose row id
                // equals the ack attribute; it takes the server id and status 0, so the timeout
                // check leaves it alone.
                for (int i = m_listMessage.size() - 1; i > -1; --i) {
                    ImsGroupMessage message = m_listMessage.get(i);
                    if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID
                            && message.m_ulRowID == Packet.GetAttribUL("ack")) {
                        message.m_szUID = Packet.GetAttrib("msgid");
                        message.m_ulMessageStatus = 0;
                        m_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (szXns.equals("USER_CHAT_ACTIVITY")
                && szCmd.equals("BMP_DOWNLOAD_FINISH")) {
            // An image download has finished; the rows are redrawn so the new file is picked up.
            OnInnerPacket();
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.group_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Decoded before ResizeImage, which may swap it for a stretched copy.
        m_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.emotion);
        m_application = (MyApplication) getApplication();

        // From here on OnC2SReceivedPacket receives packets; onDestroy undoes this.
        m_application.AddPacketNotifyListener(this);
        m_localUserInfo = m_application.GetLocalUserInfo();
        m_szMsgId = getIntent().getStringExtra("msgid");
        if (m_szMsgId == null) {
            m_szMsgId = "";
        }
        // If GetGroupInfo returns null for this id, initViews shows a toast and stops before any
        // list or listener is set up.
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        m_grouInfo = m_application.GetGroupInfo(m_ulGroupID);
        m_nStartRow = 0;
        m_nRowCount = 10;
        ResizeImage(m_bitmap);
        // Opening the chat clears the unread count of this group's entry in the recent-message
        // list; only the first matching entry is reset.
        List<ImsMessageItem> temp = m_application.m_IMCImpl.GetImsRecentMessageItem();
        for (ImsMessageItem imsMessageItem : temp) {
            if (imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == m_ulGroupID) {
                imsMessageItem.m_nMessageCount = 0;
                break;
            }
        }
    }

    @Override
    protected void initViews(Bundle b) {
        // Binds the input bar, emotion panel and list, then decides whether the first page of
        // history comes from the database or the server.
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
        m_layoutEmotions = (RelativeLayout) findViewById(R.id.layout_emotions);
        m_image1 = (ImageView) findViewById(R.id.image_1);
        m_image2 = (ImageView) findViewById(R.id.image_2);
        m_image3 = (ImageView) findViewById(R.id.image_3);

        // The right title image opens group info through action_Right1Image.
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.ic_group_info);

        m_editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action first scrolls to the newest row, before deciding whether to
                // send.
                m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                // Only a Send action or an Enter key-down goes on; a null event counts as a press,
                // so an IME Send without a KeyEvent also sends.
                if (actionId != EditorInfo.IME_ACTION_SEND
                        && (event == null || KeyEvent.KEYCODE_ENTER != event.getKeyCode())
                        || event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Whitespace-only text is swallowed by returning true, without sending.
                if (("").equals(m_editMessage.getText().toString().trim())
                        || m_editMessage.getText().toString().trim() == null) {
                    return true;
                }
                ImsGroupMessage SendMessage = new ImsGroupMessage();

                SendMessage.m_ulGroupID = m_grouInfo.m_ulGroupID;
                SendMessage.m_ulFromUserID = m_localUserInfo.m_ulUserID;

                if (m_memberItem == null || m_memberItem.m_szMemberName == null
                        || m_memberItem.m_szMemberName.equals("")) {
                    SendMessage.m_szFromUserName = m_localUserInfo.m_szNickName;
                } else {
                    SendMessage.m_szFromUserName = m_memberItem.m_szMemberName;
                }
                SendMessage.m_szLinkName = m_localUserInfo.m_szUserName;
                SendMessage.m_ulTime = CMTool.getUnixTime();
                // The text passes through CMTool.ChinaToEmotionReplace; if the result still holds
                // both the opening &&$& and closing &$&& delimiters that getEmotion wraps around
                // an emotion name, every one of them is removed.
                SendMessage.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage
                        .getText().toString());

                if (SendMessage.m_szMessage.contains("&&$&")
                        && SendMessage.m_szMessage.contains("&$&&")) {
                    SendMessage.m_szMessage = SendMessage.m_szMessage
                            .replace("&&$&", "")
                            .replace("&$&&", "");
                }
                // Every outgoing message carries fixed font attributes: size 9, color 0, flags 0
                // and a fixed face name.
                SendMessage.m_ulFontSize = 9;
                SendMessage.m_ulFontColor = 0;
                SendMessage.m_ulFontFlag = 0;
                SendMessage.m_szFontFace = "宋体";
                SendMessage(SendMessage);
                return true;
            }
        });
        m_ViewPager = (ViewPager) findViewById(R.id.langsi_popup_viewpager);
        // Marks the dot under the current emotion page red and the others gray; a page index
        // beyond 2 leaves all dots gray.
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Without group or user info the screen stays inert: m_listMessage and m_adapter remain
        // null and none of the listeners below are attached.
        if (m_grouInfo == null || m_localUserInfo == null) {
            toast("获取群信息失败");
            return;
        }
        m_listMessage = new ArrayList<ImsGroupMessage>();

        m_adapter = new MyChatAdapter();
        m_listViewChat.setAdapter(m_adapter);
        // Shows up to m_nRowCount cached rows first; m_nStartRow is still 0, so this reads the
        // newest page.
        m_nLocalHistoryCount = FetchChatLog(m_nRowCount);
        if (m_nLocalHistoryCount != 0) {
            ImsGroupMessage push_message = null;
            // Finds the newest cached row with a server id; rows whose id is empty or the text
            // null have not been confirmed by the server.
            for (int i = m_listMessage.size() - 1; i > -1; --i) {
                ImsGroupMessage message = m_listMessage.get(i);
                if (message.m_szUID != null && message.m_szUID.length() > 0
                        && !message.m_szUID.equals("null")) {
                    push_message = message;
                    break;
                }
            }

            if (push_message != null && push_message.m_szUID != null
                    && push_message.m_szUID.length() > 0) {
                // A non-empty caller msgid that differs from the newest cached id means the cache
                // is out of date, so the first server page replaces it. Otherwise the cached rows
                // stand and m_nStartRow moves past them for the next page.
                if (!push_message.m_szUID.equals(m_szMsgId) && m_szMsgId != null
                        && m_szMsgId.length() != 0 && !m_szMsgId.equals("null")) {
                    FetchHistoryWord();
                } else {
                    m_nStartRow += m_nLocalHistoryCount;
                    m_nMessageTotal = m_nLocalHistoryCount;
                    m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                }
            } else {
                // No cached row has a server id, so a caller msgid alone forces the server fetch.
                if (m_szMsgId != null && m_szMsgId.length() != 0 && !m_szMsgId.equals("null")) {
                    FetchHistoryWord();
                } else {
                    m_nStartRow += m_nLocalHistoryCount;
                    m_nMessageTotal = m_nLocalHistoryCount;
                    m_listViewChat.setSelection(m_listMessage.size() - 1);
                }
            }
        } else {
            // Nothing cached: the first page comes from the server.
            FetchHistoryWord();
        }
        setTitle(m_grouInfo.m_szGroupName);
        m_listViewChat.setSelected(true);
        // Loads an older page when the list comes to rest with its first row visible.
        m_listViewChat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (m_bIsLoading) {
                        return;
                    }
                    if (m_listViewChat.getFirstVisiblePosition() == 0) {
                        // Only cached rows are on screen and no count has been set
                        // (m_nMessageTotal 0 with 1 to 10 local rows), so the cache is dropped and
                        // the page is read from the server instead.
                        if (m_nMessageTotal == 0 && m_nLocalHistoryCount <= 10
                                && m_nLocalHistoryCount > 0) {
                            m_nLocalHistoryCount = 0;
                            m_listMessage.clear();
                            m_adapter.notifyDataSetChanged();
                            FetchHistoryWord();
                        } else {

                            // m_nStartRow beyond m_nMessageTotal means no older page. After a
                            // first server page of 10 plain rows both are 10, so one more fetch is
                            // allowed.
                            if (m_nStartRow > m_nMessageTotal) {
                                return;
                            }
                            FetchHistoryWord();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }

        });
        m_btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Whitespace-only text is cleared and nothing is sent.
                if (("").equals(m_editMessage.getText().toString().trim())
                        || m_editMessage.getText().toString().trim() == null) {
                    m_editMessage.getText().clear();
                    return;
                }
                // Builds the same message as the editor's Send action; both paths end in
                // SendMessage.
                ImsGroupMessage SendMessage = new ImsGroupMessage();

                SendMessage.m_ulGroupID = m_grouInfo.m_ulGroupID;
                SendMessage.m_ulFromUserID = m_localUserInfo.m_ulUserID;
                if (m_memberItem == null || m_memberItem.m_szMemberName == null
                        || m_memberItem.m_szMemberName.equals("")) {
                    SendMessage.m_szFromUserName = m_localUserInfo.m_szNickName;
                } else {
                    SendMessage.m_szFromUserName = m_memberItem.m_szMemberName;
                }
                SendMessage.m_szLinkName = m_localUserInfo.m_szUserName;
                SendMessage.m_ulTime = CMTool.getUnixTime();
                SendMessage.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage.getText()
                        .toString());
                if (SendMessage.m_szMessage.contains("&&$&") && SendMessage.m_szMessage.contains("&$&&")) {
                    SendMessage.m_szMessage = SendMessage.m_szMessage.replace("&&$&",
                            "").replace("&$&&", "");
                }
                SendMessage.m_ulFontSize = 9;
                SendMessage.m_ulFontColor = 0;
                SendMessage.m_ulFontFlag = 0;
                SendMessage.m_szFontFace = "宋体";
                SendMessage(SendMessage);
            }
        });

        // Switches between the text bar and the hold-to-talk button, with m_bIsWordInput recording
        // which one is showing; the more panel and keyboard are hidden first.
        m_imageVoice.setOnClickListener(new View.OnClickListener() {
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
        // Opens or closes the more panel, always putting the bar back to text input first.
        m_imageChatMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);
                m_bIsWordInput = true;
                m_imageVoice.setImageResource(R.drawable.selector_chat_voice);
                m_layoutWord.setVisibility(View.VISIBLE);
                m_btnRecord.setVisibility(View.GONE);
                // The panel layout and its four entries are inflated and wired only once and kept
                // in m_layoutChatMoreMain.
                if (m_layoutChatMoreMain == null) {
                    m_layoutChatMoreMain = (LinearLayout) LayoutInflater.from(GroupChatActivity.this).inflate(R.layout.layout_chat_more, null);
                    LinearLayout m_layoutChatEmotion = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_emotion);
                    LinearLayout m_layoutChatPic = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_pic);
                    LinearLayout m_layoutChatCamera = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_camera);
                    LinearLayout m_layoutChatRedBag = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_red_envelope);
                    m_layoutChatEmotion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The emotion pages are built once; later taps reuse them with a new
                            // pager adapter.
                            if (m_AllViews.isEmpty()) {
                                m_gridEmotions = getEmotion(0);
                                m_gridEmotions1 = getEmotion(1);
                                m_gridEmotions2 = getEmotion(2);
                                m_AllViews.add(m_gridEmotions);
                                m_AllViews.add(m_gridEmotions1);
                                m_AllViews.add(m_gridEmotions2);
                            }
                            // removeAllViews detaches whatever the panel holds, so the emotion
                            // layout can be added as its only child.
                            m_layoutMore.removeAllViews();
                            MyViewPagerAdapter m_viewPagerAdapter = new MyViewPagerAdapter();
                            m_ViewPager.setAdapter(m_viewPagerAdapter);
                            m_viewPagerAdapter.notifyDataSetChanged();
                            m_layoutMore.addView(m_layoutEmotions);
                        }
                    });
                    m_layoutChatPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(GroupChatActivity.this, LocalAlbum.class);
                            // Request code 2 is handled in onActivityResult, which reads the
                            // selection from LocalImageHelper rather than from the returned
                            // Intent.
                            startActivityForResult(intent, 2);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            m_layoutMore.setVisibility(View.GONE);
                        }
                    });
                    m_layoutChatCamera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getImageFromCamera();
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            m_layoutMore.setVisibility(View.GONE);
                        }
                    });
                    m_layoutChatRedBag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                // Visibility decides the toggle: a hidden panel is filled with the menu and shown,
                // a visible one, menu or emotions, is hidden.
                if (m_layoutMore.getVisibility() == View.GONE) {
                    m_layoutMore.removeAllViews();
                    m_layoutMore.addView(m_layoutChatMoreMain);
                    m_layoutMore.setVisibility(View.VISIBLE);
                } else {
                    m_layoutMore.setVisibility(View.GONE);
                }
            }
        });
        // Touching the input field jumps to the newest row and closes the more panel; returning
        // false lets the field take focus as usual.
        m_editMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                m_adapter.notifyDataSetChanged();
                m_layoutMore.setVisibility(View.GONE);
                return false;
            }
        });

        // Press records, release sends or cancels, and moving above the button changes the label
        // to warn that release will cancel. Returning false keeps the button's own touch handling.
        m_btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("RECORD", "RECORD   ACTION_DOWN");
                        m_btnRecord.setBackgroundResource(R.drawable.selector_voice_press);
                        m_btnRecord.setText("松开  结束");
                        // The recorder is created on the first press and reused; its callback,
                        // MyRecorderCallBack, turns the finished file into a message.
                        if (m_voiceRecorder == null) {
                            m_voiceRecorder = new VoiceRecorder(GroupChatActivity.this);
                            m_voiceRecorder.SetCallBack(new MyRecorderCallBack());
                        }
                        // Every recording goes to the same temp.amr name; the callback copies it
                        // to a per-message name before sending.
                        m_voiceRecorder.Start("temp.amr");
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("RECORD", "RECORD   ACTION_UP");
                        m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
                        m_btnRecord.setText("按住  说话");

                        // Releasing above the button cancels the recording
                        if (event.getY() < 0) {
                            m_voiceRecorder.Cancel();
                        } else {
                            m_voiceRecorder.Stop();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture discards the recording and restores the idle label.
                        m_voiceRecorder.Cancel();
                        m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
                        m_btnRecord.setText("按住  说话");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() < 0) {
                            m_btnRecord.setText("松开取消发送");
                        } else {
                            m_btnRecord.setText("松开  结束");
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Builds the long-press popup once, before any row can be long-pressed.
        getPopupWindowsInstance();
    }

    /**
     * Opens group info with request code 10; in onActivityResult result 100 reloads the
     * conversation and 333 closes this screen.
     */
    @Override
    public void action_Right1Image(View v) {
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra("groupid", m_grouInfo.m_ulGroupID);
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Member data gives sender names and avatars; it is fetched only when the group manager holds
     * no member list under the group id as text.
     */
    @Override
    protected void loadData() {
        LocalImageHelper.getInstance().initData();
        LocalImageHelper.init(this);
        if (m_application.m_GroupMgrImpl.GetGroupMemberList(m_ulGroupID + "") == null) {
            FetchGroupMembers();
        }
        // Read now even if the fetch is still running; FetchGroupMembers reads it again when the
        // members arrive.
        m_memberItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
        updateSuccessView();
    }

    /**
     * Each returned packet is relabelled as an XNS_GROUP GROUP_MEMBER_ITEM packet and fed to the
     * group manager as if it had come from the server, which is how the members get stored. A
     * packet that throws is skipped; a failed request changes nothing.
     */
    public void FetchGroupMembers() {
        ContactsViewModel.FetchGroupMember(this, UtilHttpRequest.getIContactsResource().FetchGroupMember(m_ulGroupID), new ResultArrayCallBack() {

            @Override
            public void onSuccess(List response) {
                for (int i = 0; i < response.size(); i++) {
                    try {
                        CmdPacket packet = (CmdPacket) response.get(i);
                        packet.SetXns("XNS_GROUP");
                        packet.SetCmd("GROUP_MEMBER_ITEM");
                        m_application.m_GroupMgrImpl.OnC2SReceivedPacket(packet);
                    } catch (Exception e) {

                    }
                }
                // Refreshes the local member record and redraws, so names and avatars use the new
                // list.
                m_memberItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
                if (m_adapter != null) {
                    m_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Builds one emotion page of 21 cells, 20 emotions and a delete key, 150 dp high and as wide
     * as the window; page n shows emotions 20n to 20n + 19.
     */
    private GridView getEmotion(final int gridNumber) {
        GridView gridEmotions = (GridView) LayoutInflater.from(this).inflate(R.layout.gridview_chat_emotions, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CMTool.getWindowWidth(), CMTool.dip2px(this, 150));
        params.height = CMTool.dip2px(this, 150);
        gridEmotions.setLayoutParams(params);
        m_adapterEmotions = new MyEmotionAdapter(gridNumber);
        gridEmotions.setAdapter(m_adapterEmotions);
        gridEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Insertions and deletions happen at the cursor.
                int index = m_editMessage.getSelectionStart();
                // The last cell of each page is the delete key
                if (position == 20) {
                    if (index > 0) {
                        String str_My = m_editMessage.getText().toString();
                        if (!TextUtils.isEmpty(str_My)) {
                            // An emotion token is &&$&name&$&&, eight delimiter characters plus
                            // the name, so text of 8 characters or fewer cannot end in a whole
                            // token.
                            if (str_My.length() > 8) {
                                String a = str_My.substring(str_My.length() - 4);
                                if (a.equals("&$&&")) {
                                    int start = str_My.lastIndexOf("&&$&");
                                    if (start != -1) {
                                        String b = str_My.substring(start, str_My.length());
                                        String c = b.replace("&$&&", "").replace("&&$&", "");
                                        // The whole token goes only when the cursor sits at the
                                        // end of the text and the part after the last &&$& is a
                                        // known emotion name. Example: ab followed by a token for
                                        // a three-letter name is 13 characters; with the cursor at
                                        // 13, the 11 token characters are deleted, leaving ab.
                                        // Otherwise one character before the cursor is removed.
                                        if (index == str_My.length() && Arrays.asList(CMTool.m_emotionChian).contains(c)) {
                                            m_editMessage.getText().delete(index - b.length(), index);
                                        } else {
                                            m_editMessage.getText().delete(index - 1, index);
                                        }
                                        System.out.println(m_editMessage.getText());
                                    } else {
                                        m_editMessage.getText().delete(index - 1, index);
                                    }
                                } else {
                                    m_editMessage.getText().delete(index - 1, index);
                                }
                            } else {
                                m_editMessage.getText().delete(index - 1, index);
                            }
                        }
                    }
                } else {
                    // Maps the cell to the global emotion index, skipping one delete cell per
                    // page: page 1 cell 0 gives 20, page 2 cell 5 gives 45. getItem indexes the
                    // full name array regardless of page, so the last adapter created serves every
                    // page.
                    int arrayIndex = position + (gridNumber * 21) - gridNumber;
                    String STR = "&&$&" +
                            (String) m_adapterEmotions.getItem(arrayIndex) + "&$&&";
                    Bitmap bmp = Bitmap.createBitmap(m_bitmap, arrayIndex * m_bitmap.getHeight(), 0,
                            m_bitmap.getHeight(), m_bitmap.getHeight());
                    Drawable drawable = new BitmapDrawable(bmp);
                    drawable.setBounds(0, 0, 50, 50);
                    // The ImageSpan covers the whole delimited token, so the field shows one 50x50
                    // image while the text keeps the name for sending and for the delete key.
                    SpannableString spannableString = new SpannableString(STR);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(span, 0, STR.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    m_editMessage.getText().insert(index, spannableString);
                }
            }

        });
        return gridEmotions;
    }

    /**
     * Asks the camera to write its photo to a new file named by the current milliseconds in
     * CMTool.PIC_DIR, creating the folder if needed; without mounted external storage a toast is
     * shown instead.
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = new File(CMTool.PIC_DIR);
            if (!path.exists()) {
                path.mkdirs();
            }
            m_szCapturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis() + ".jpg";
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(m_szCapturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            startActivityForResult(getImageByCamera, GroupChatActivity.RESULT_CAMERA_IMAGE);
        } else {
            toast("请确认已经插入SD卡");
        }
    }

    /**
     * Tells the application which group chat is open while the screen is in front; onPause clears
     * it.
     */
    @Override
    protected void onResume() {
        if (m_grouInfo != null) {
            m_application.SetIsChatNow("group", m_grouInfo.m_ulGroupID);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        m_application.SetNotChatNow();
        super.onPause();
    }

    /**
     * Stops any voice clip still playing when the screen leaves view; the MediaPlayer itself is
     * kept for later taps.
     */
    @Override
    protected void onStop() {
        try {
            if (m_mediaPlayer != null && m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.stop();
                Log.i("RECORD", "PLAYER   stop");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

    }

    /**
     * Back first closes the more panel; only a second press closes the screen.
     */
    @Override
    public void onBtnCancel() {
        if (m_layoutMore.getVisibility() == View.VISIBLE) {
            m_layoutMore.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener and removes pending timeout checks, so neither reaches the
        // destroyed screen.
        m_application.RemovePacketNotifyListener(this);
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Handles the album (2), camera, gallery and group info (10) results; every image branch ends
     * in SendBmpMessage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        if (requestCode == 2) {
            // The album reports success through LocalImageHelper's flag, which is reset at once so
            // the same result is not taken twice.
            if (LocalImageHelper.getInstance().isResultOk()) {
                LocalImageHelper.getInstance().setResultOk(false);
                LoadingDialog dialog = new LoadingDialog(this);
                dialog.setCancelable(false);
                List<LocalImageHelper.LocalFile> checkedItems = LocalImageHelper.getInstance().getCheckedItems();
                for (int j = 0; j < checkedItems.size(); j++) {
                    // Each selected Uri is resolved to a path through the MediaStore DATA column;
                    // passing the index and total lets mTask upload the whole selection as one
                    // batch once its last image is done.
                    Cursor cursor = managedQuery(Uri.parse(checkedItems.get(j).getOriginalUri()),
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    int index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(index);
                    if (imagePath != null && !imagePath.equals("")) {
                        SendBmpMessage(imagePath, j, checkedItems.size());
                    }
                }
                // The selection is emptied on both branches so the next album visit starts fresh.
                LocalImageHelper.getInstance().getCheckedItems().clear();
                LocalImageHelper.getInstance().setCurrentSize(0);
            } else {
                LocalImageHelper.getInstance().getCheckedItems().clear();
            }
        } else if (requestCode == RESULT_CAMERA_IMAGE && resultCode == Activity.RESULT_OK) {
            // The camera wrote to m_szCapturePath, so the Intent is not needed; one photo is a
            // batch of one.
            if (m_szCapturePath != null && m_szCapturePath.length() > 0) {
                SendBmpMessage(m_szCapturePath);
            }
        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && imageReturnedIntent != null) {
            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String imagePath = null;
            // Without a cursor the Uri path is used directly, but only for names ending in jpg,
            // jpeg, png or gif; anything else gets a toast.
            if (cursor == null) {
                if (selectedImage != null) {
                    String path = selectedImage.getPath();
                    if (path != null
                            && (path.endsWith(".jpg") || path.endsWith(".jpeg")
                            || path.endsWith(".png") || path
                            .endsWith(".gif"))) {
                        imagePath = path;
                    } else {
                        toast("相片格式不支持");
                    }
                } else {
                    toast("相片不能选取");
                }
            } else {
                // A cursor without a row gives no path and a toast.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                } else {
                    toast("云相册相片不能选取");
                }
                cursor.close();
            }
            if (imagePath != null && !imagePath.equals("")) {
                SendBmpMessage(imagePath);
            }
        } else if (requestCode == 10) {
            // Result 100 reloads the conversation from the database, falling back to the server
            // when nothing is cached; result 333 closes this screen.
            if (resultCode == 100) {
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
            } else if (resultCode == 333) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Closes the screen with the slide-back animation; used when the group is deleted or the local
     * user leaves it.
     */
    private void FinishPage() {
        this.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void OnDeleteGroup(CmdPacket packet) {
        long ulGroupID = packet.GetAttribUL("groupid");

        if (ulGroupID == m_ulGroupID) {
            FinishPage();
        }
    }

    /**
     * Closes only when the removed member is the local user and the group is this one.
     */
    private void OnDeleteGroupMember(CmdPacket packet) {
        long ulGroupID = packet.GetAttribUL("groupid");
        long ulMemberID = packet.GetAttribUL("memberid");

        if (m_ulGroupID == ulGroupID && m_application.GetLocalUserID() == ulMemberID) {
            FinishPage();
        }
    }

    private void OnExitGroup(CmdPacket packet) {

        // For an exit the leaving member is the packet's sender, not an attribute.
        long ulMemberID = packet.GetFromUID();
        long ulGroupID = packet.GetAttribUL("groupid");

        if (m_ulGroupID == ulGroupID && m_application.GetLocalUserID() == ulMemberID) {
            FinishPage();
        }
    }

    /**
     * Handles one history message pushed as a packet. It goes to the front, so each later packet
     * lands above the one before, split into text and image rows when it holds images.
     */
    private void OnFetchHistoryWord(CmdPacket packet) {
        ImsGroupMessage message = new ImsGroupMessage();
        m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(packet, message);
        if (message.m_ulBmpCount > 0) {
            m_listMessage.addAll(0, ProcessBmpMessage(message));
        } else {
            m_listMessage.add(0, message);
        }
        if (message.m_szMessage.equals("/:<bo")) {
            message.m_szMessage = CMTool.EmotionReplace(message.m_szMessage);
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Ends a pushed history run: stores the server's count and places the list. With 10 rows or
     * fewer it goes to the bottom; when the count equals the row count it selects count mod 10, or
     * 10 when that is 0, so 23 selects row 3; otherwise row 10.
     */
    private void OnFetchHistoryWordEnd(CmdPacket packet) {
        if (m_listMessage.size() == 0) {
            return;
        }

        m_nMessageTotal = packet.GetAttribUL("count");
        m_adapter.notifyDataSetChanged();
        if (m_listMessage.size() <= 10) {
            m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
        } else if (m_nMessageTotal == m_listMessage.size()) {
            if (m_nMessageTotal % 10 == 0) {
                m_listViewChat.setSelection(10);
            } else {
                m_listViewChat.setSelection((int) (m_nMessageTotal
                        - (m_nMessageTotal / 10) * 10));
            }
        } else {
            m_listViewChat.setSelection(10);
        }
    }

    private void OnInnerPacket() {
        // Keeps the first visible row in place while redrawing so a finished download does not
        // shift the view.
        int nPos = m_listViewChat.getFirstVisiblePosition();

        if (nPos >= 0) {
            m_adapter.notifyDataSetChanged();
            m_listViewChat.setSelection(nPos);
        }
    }

    /**
     * Group details changed; the title follows a renamed group.
     */
    private void OnGroupItem(CmdPacket packet) {
        long ulGroupID = packet.GetAttribUL("groupid");

        if (ulGroupID == m_ulGroupID) {
            m_grouInfo = m_application.GetGroupInfo(m_ulGroupID);

            if (m_grouInfo != null) {
                setTitle(m_grouInfo.m_szGroupName);
            }
        }
    }

    /**
     * Appends a new incoming message for this group. The message is read from the group manager,
     * not from the packet; its unread count is reset since the chat is open, and the list scrolls
     * to it.
     */
    private void OnMessage(CmdPacket packet) {
        long ulGroupID = packet.GetAttribUL("groupid");

        if (ulGroupID == m_grouInfo.m_ulGroupID) {
            ImsMessageItem messageItem = m_application.m_GroupMgrImpl.GetGroupMessage(ulGroupID);
            if (messageItem != null) {
                messageItem.m_nMessageCount = 0;

                if (messageItem.m_imsGroupMessageItem.m_ulBmpCount > 0) {
                    m_listMessage.addAll(ProcessBmpMessage(messageItem.m_imsGroupMessageItem));
                } else {
                    m_listMessage.add(messageItem.m_imsGroupMessageItem);
                }
                m_adapter.notifyDataSetChanged();
                m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
            }
        }
    }

    /**
     * Requests m_nRowCount rows from the server starting at m_nStartRow. On success, the first
     * page (offset 0) replaces the list and, when the server returned rows, the cached rows in the
     * database; later pages go above the current rows.
     */
    private void FetchHistoryWord() {
        m_bIsLoading = true;
        m_nMessageNum = m_listMessage.size();
        ContactsViewModel.FetchGroupLeaveWordList(this, UtilHttpRequest.getIContactsResource().FetchGroupLeaveWord(m_localUserInfo.m_ulUserID, m_grouInfo.m_ulGroupID, m_nStartRow, m_nRowCount, ""), new ResultArrayCallBack() {

            @Override
            public void onSuccess(List response) {
                m_bIsLoading = false;
                if (m_nStartRow == 0) {
                    if (response.size() > 0) {
                        DBMgr.ClearGroupMsg(m_localUserInfo.m_ulUserID, m_grouInfo.m_ulGroupID);
                    }
                    m_listMessage.clear();
                }
                addMessage(response);
                m_adapter.notifyDataSetChanged();
                // A short first page scrolls to the bottom; an older page keeps the former top row
                // in view by selecting the last new row, so 10 rows before and 20 after select row
                // 9.
                if (m_listMessage.size() <= 10 && m_nStartRow == 0) {
                    m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                } else if (m_listMessage.size() > m_nStartRow) {
                    m_listViewChat.setSelection(m_listMessage.size() - m_nMessageNum - 1);
                }
                // The offset moves by server messages, not by list rows, since one image message
                // can become several rows.
                m_nStartRow += response.size();
                // m_nMessageTotal becomes the row count, which the scroll listener compares with
                // m_nStartRow.
                m_nMessageTotal = m_listMessage.size();
            }

            @Override
            public void onFailure(String error) {
                m_bIsLoading = false;
            }
        });

    }

    /**
     * Converts each packet and puts it at the front, so the last packet ends up on top. Only the
     * first page, offset 0, is written to the database, rebuilding the cache FetchHistoryWord has
     * just cleared.
     */
    private void addMessage(List<CmdPacket> response) {
        for (int i = 0; i < response.size(); i++) {
            ImsGroupMessage message = new ImsGroupMessage();
            m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(response.get(i), message);
            if (m_nStartRow == 0) {
                DBMgr.InsertGroupMsg(m_localUserInfo.m_ulUserID, message);
            }
            if (message.m_ulBmpCount > 0) {
                m_listMessage.addAll(0, ProcessBmpMessage(message));
            } else {
                m_listMessage.add(0, message);
            }
        }
    }

    /**
     * Reads up to nCount cached rows starting at m_nStartRow and puts each at the front. Pending
     * rows older than 10 seconds become failed; a younger pending row starts the timeout check.
     * Returns the number of database rows, which can be fewer than the rows added when images are
     * split.
     */
    private int FetchChatLog(int nCount) {
        List<ImsGroupMessage> messages = DBMgr.GetGroupMsg(m_application.GetLocalUserID(), m_grouInfo.m_ulGroupID, m_nStartRow, nCount);
        for (ImsGroupMessage msg : messages) {
            if (msg.m_ulMessageStatus == 1) {
                if ((CMTool.getUnixTime() - msg.m_ulTime) > 10) {
                    msg.m_ulMessageStatus = 2;
                } else {
                    handler.postDelayed(runnable, TIME);
                }
            }
            if (msg.m_ulBmpCount > 0) {
                m_listMessage.addAll(0, ProcessBmpMessage(msg));
            } else {
                m_listMessage.add(0, msg);
            }
        }
        m_adapter.notifyDataSetChanged();
        return messages.size();
    }

    // Splits a message at its image markers into separate text and image entries
    private List<ImsGroupMessage> ProcessBmpMessage(ImsGroupMessage message) {
        // Splitting with limit -1 keeps empty pieces, so k markers always give k + 1 pieces. Each
        // non-empty piece becomes a text row and each gap between pieces an image row numbered j.
        // Example: hi/:<bo/:<bo gives hi and two empty pieces, hence text hi, image 0, image 1.
        List<ImsGroupMessage> result = new ArrayList<ImsGroupMessage>();
        String[] szRegs = message.m_szMessage.split("/:<bo", -1);
        String[] szWidth = message.m_szImageWidth.split(",");
        String[] szHeight = message.m_szImageHeight.split(",");
        for (int j = 0; j < szRegs.length; j++) {
            if (!szRegs[j].equals("")) {
                ImsGroupMessage msg = message.clone();
                msg.m_szMessage = szRegs[j];
                msg.m_ulBmpCount = 0;
                msg.m_szUID = message.m_szUID;
                result.add(msg);
            }

            if (j != szRegs.length - 1) {
                ImsGroupMessage msg = message.clone();
                msg.m_ulBmpCount = 1;
                msg.m_szUID = message.m_szUID;
                msg.m_ulBmpNum = j;
                // Image sizes come from comma-separated lists, one entry per image; when a list is
                // shorter, the image row keeps the full strings copied from the original.
                if (j < szWidth.length) {
                    msg.m_szImageWidth = szWidth[j];
                    msg.m_szImageHeight = szHeight[j];
                }
                result.add(msg);
            }
        }

        return result;
    }

    /**
     * EventBus subscriber on the main thread. A message for this group is appended like a sent
     * one, moves the paging counters and starts the timeout check; a non-empty m_szHttpData marks
     * it as an image message.
     */
    @Subscribe
    public void onEventMainThread(ImRedMessage event) {
        if (event.getGroupMessage().m_ulGroupID == m_grouInfo.m_ulGroupID) {
            handler.postDelayed(runnable, TIME);

            if (event.getGroupMessage().m_szHttpData != null
                    && event.getGroupMessage().m_szHttpData.length() > 0) {
                event.getGroupMessage().m_ulBmpCount = 1;
            }

            if (event.getGroupMessage().m_ulBmpCount > 0) {
                m_listMessage.addAll(ProcessBmpMessage(event.getGroupMessage()));
            } else {
                m_listMessage.add(event.getGroupMessage());
            }
            m_adapter.notifyDataSetChanged();
            m_nStartRow += 1;
            m_nMessageTotal = m_nStartRow;
            m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
        }
    }

    /**
     * Marks the message pending, stores it and hands it to the group manager, then starts the
     * timeout check before showing it. A non-empty m_szHttpData makes it a one-image message
     * before it is split for display. The offset grows by one so the next older page does not
     * repeat this row.
     */
    private void SendMessage(ImsGroupMessage Message) {
        Message.m_ulMessageStatus = 1;
        DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), Message);
        m_application.m_GroupMgrImpl.SendGroupMessage(Message);
        handler.postDelayed(runnable, TIME);

        if (Message.m_szHttpData != null && Message.m_szHttpData.length() > 0) {
            Message.m_ulBmpCount = 1;
        }

        if (Message.m_ulBmpCount > 0) {
            m_listMessage.addAll(ProcessBmpMessage(Message));
        } else {
            m_listMessage.add(Message);
        }
        m_adapter.notifyDataSetChanged();
        // Clearing the input belongs to every send, including resends from the error mark.
        m_editMessage.setText("");
        m_nStartRow += 1;
        m_nMessageTotal = m_nStartRow;
        m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
    }

    /**
     * Starts a background task that prepares image nItem of a batch of nCount; the item number
     * also becomes part of the file name. The offset grows at once, even if the image later fails.
     */
    private void SendBmpMessage(String szPath, int nItem, int nCount) {
        new mTask().execute(new String[]{szPath, nItem + "", nCount + ""});
        m_nStartRow += 1;
        m_nMessageTotal = m_nStartRow;
    }

    /**
     * Prepares one outgoing image off the main thread, then on the main thread adds it to the
     * shared batch and to the list. result stays empty on success and holds the text to toast
     * otherwise.
     */
    private class mTask extends AsyncTask<String, Integer, String> {
        String result = "";
        File bmpFile;
        ImsGroupMessage message = new ImsGroupMessage();
        int nums = 0;

        /**
         * params are the path, the item number and the batch size, all as text.
         */
        @Override
        protected String doInBackground(String... params) {
            String szPath = params[0];
            String nItem = params[1];
            nums = Integer.parseInt(params[2]);
            message = new ImsGroupMessage();
            message.m_ulGroupID = m_grouInfo.m_ulGroupID;
            message.m_ulFromUserID = m_localUserInfo.m_ulUserID;

            if (m_memberItem == null || m_memberItem.m_szMemberName == null
                    || m_memberItem.m_szMemberName.equals("")) {
                message.m_szFromUserName = m_localUserInfo.m_szNickName;
            } else {
                message.m_szFromUserName = m_memberItem.m_szMemberName;
            }
            message.m_szLinkName = m_localUserInfo.m_szUserName;
            message.m_ulTime = CMTool.getUnixTime();
            // The body is one image marker, so ProcessBmpMessage later turns it into a single
            // image row.
            message.m_szMessage = "/:<bo";
            message.m_ulFontSize = 9;
            message.m_ulFontColor = 0;
            message.m_ulFontFlag = 0;
            message.m_szFontFace = "宋体";
            message.m_ulBmpCount = 1;
            message.m_ulMessageStatus = 1;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads the bounds first and samples the image down toward the window size before
            // saving.
            opts.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(szPath, opts);
            int windowswidth = CMTool.getWindowsWidth(GroupChatActivity.this);
            int windowsHeight = CMTool.getWindowsHeight(GroupChatActivity.this);
            opts.inSampleSize = calculateInSampleSize(opts, windowswidth, windowsHeight);
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(szPath, opts);
            // Name group-from-user-time-item.bmp; the item number keeps images of one batch apart
            // when they share the same second.
            String szFullName = String.format("%s-%s-%s-%s-%s.bmp", message.m_ulGroupID,
                    message.m_ulFromUserID, m_localUserInfo.m_ulUserID, message.m_ulTime,
                    nItem);
            bmpFile = new File(CMTool.PIC_DIR + File.separator + szFullName);
            // A failed save leaves result set, so onPostExecute counts this image as failed and
            // shows no row for it.
            if (!CMTool.SaveBmp(bmp, bmpFile) || !bmpFile.exists()) {
                result = "图片过大，无法发送";
                return null;
            }
            try {
                InputStream input = new BufferedInputStream(new FileInputStream(bmpFile));
                byte[] buf = new byte[4096];
                int nIndex = 0;
                ByteBuffer data = ByteBuffer.allocate((int) bmpFile.length());
                while ((nIndex = input.read(buf)) > 0) {
                    data.put(buf, 0, nIndex);
                }
                input.close();
                // The saved name is stored so rows can load the local copy and a resend can find
                // the file again.
                message.m_szResources = szFullName;
                message.m_bUpload = true;
                message.m_szImageWidth = bmp.getWidth() + "";
                message.m_szImageHeight = bmp.getHeight() + "";
                DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), message);
            } catch (Exception e) {
                e.printStackTrace();
                result = "发送失败";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failure counts toward the batch so the upload is not held back by it.
            if (result.length() > 0) {
                toast(result);
                ++m_nFailedNum;
            } else {
                m_application.m_GroupMgrImpl.AddImsMessageItem(message);
                m_path.add(bmpFile.getPath());
                m_message.add(message);
            }

            // Upload once every image of the batch has been prepared or has failed
            if (nums == m_path.size() + m_nFailedNum) {
                m_nFailedNum = 0;
                List<String> save = new ArrayList<String>();
                save.addAll(m_path);
                List<ImsGroupMessage> data = new ArrayList<ImsGroupMessage>();
                data.addAll(m_message);
                m_message.clear();
                m_path.clear();
                if (!save.isEmpty())
                UploadFileUtil.UploadGroupChatImage(save, data, m_application, new ResultStringCallBack() {

                    @Override
                    public void onSuccess(Map<String, String> response) {

                    }

                    @Override
                    public void onFailure(String error) {
                        // The uploader reports failure with the message time as text; the newest
                        // own row with that time is marked failed.
                        long ulTime = Long.parseLong(error);
                        toast("发送失败");
                        for (int i = m_listMessage.size() - 1; i > -1; --i) {
                            ImsGroupMessage message = m_listMessage.get(i);
                            if (message.m_ulTime == ulTime
                                    && message.m_ulFromUserID == m_application
                                    .GetLocalUserID()) {
                                message.m_ulMessageStatus = 2;
                                m_adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
            }
            // A failed image is not shown; a prepared one is split into its image row and
            // appended.
            if (result.length() > 0) {
                return;
            }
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
    }

    /**
     * One image on its own is a batch of one.
     */
    private void SendBmpMessage(String szPath) {
        SendBmpMessage(szPath, 0, 1);
    }

    /**
     * Claims a red envelope for the local user. The key is the envelope id followed by the user
     * id, so 57 and 1001 give 571001; if it is already stored as opened, only the progress dialog
     * is closed. Otherwise the server answer decides what showRed displays.
     */
    private void CatchRedbag(final ImsGroupMessage msg) {
        ImsGroupMemberItem item = m_application.GetGroupMemberItem(msg.m_ulGroupID, msg.m_ulFromUserID);
        String szMyName = m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName;
        String SzFromName = "";
        if (m_memberItem == null || m_memberItem.m_szMemberName == null
                || m_memberItem.m_szMemberName.equals("")) {
            SzFromName = m_localUserInfo.m_szNickName;
        } else {
            SzFromName = m_memberItem.m_szMemberName;
        }
        String key = "" + msg.m_ulRedenvelopeID + m_application.GetLocalUserID();
        if (SetMgr.GetBoolean(key, false)) {
            CMTool.progressDialogDismiss();
            return;
        }
        String szSession = MyApplication.m_szSessionId;
        Call<Object> call = UtilHttpRequest.getIRedbagResource()
                .CatchRedbag(szSession, SzFromName, msg.m_ulRedenvelopeID, 0L,
                        msg.m_ulGroupID);
        UtilModel.FetchMap(GroupChatActivity.this, call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> response) {

                try {
                    String ret = response.get("ret");
                    if (ret.equals("ok")) {
                        // money is in hundredths: 1234 is shown as 12.34. A value that is not a
                        // number throws and showRed gets null.
                        int money = Integer.parseInt(response.get("money"));
                        try {
                            String szMony = String.format("%.2f", money / 100.0);
                            showRed(msg, szMony);
                        } catch (Exception e) {
                            showRed(msg, null);
                        }
                    } else if (ret.equals("exist")) {
                        CMTool.progressDialogDismiss();
                    } else {
                        showRed(msg, null);
                    }
                } catch (Exception e) {
                    showRed(msg, null);
                }
            }

            @Override
            public void onFailure(String error) {
                showRed(msg, null);
            }
        });
    }

    /**
     * Shows the envelope dialog with sender line, avatar, remark and either the amount or the
     * empty text. The sender line uses the local display name for the user's own envelope,
     * otherwise the name carried by the message.
     */
    private void showRed(ImsGroupMessage msg, String money_mony) {
        CMTool.progressDialogDismiss();
        String szMyName = m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName;
        String SzFromName = "";
        if (m_memberItem == null || m_memberItem.m_szMemberName == null
                || m_memberItem.m_szMemberName.equals("")) {

            SzFromName = m_localUserInfo.m_szNickName;
        } else {
            SzFromName = m_memberItem.m_szMemberName;
        }
        long nId = msg.m_ulRedenvelopeID;
        String szInfo = msg.m_szRemark;
        String szNum = msg.m_ulRedenvelopeMoney / 100.0f + "";
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.redbag_desplay, null);
        ImageView delet = (ImageView) view.findViewById(R.id.img_delete);
        ImageView header = (ImageView) view.findViewById(R.id.img_header);
        TextView comeFrom = (TextView) view.findViewById(R.id.text_comefrom);
        TextView show = (TextView) view.findViewById(R.id.text_show);
        TextView info = (TextView) view.findViewById(R.id.text_content);
        TextView collection = (TextView) view.findViewById(R.id.text_check);

        if (msg.m_ulFromUserID == m_application.GetLocalUserID()) {
            comeFrom.setText("来自" + SzFromName);
        } else {
            comeFrom.setText("来自" + msg.m_szFromUserName);
        }

        ImsGroupMemberItem item = m_application.GetGroupMemberItem(msg.m_ulGroupID, msg.m_ulFromUserID);

        if (msg.m_ulFromUserID == m_application.GetLocalUserID()) {
            ImageLoaderUtil.setHeader(header, m_application.GetLocalUserInfo());
        } else {
            if (item != null) {
                ImageLoaderUtil.setHeader(header, item.m_imsUserInfo);
            } else {
                ImageLoaderUtil.setHeader(header, 0L);
            }
        }
        // Only a positive amount stores the key, which makes CatchRedbag stop at its key check on
        // later taps.
        if (money_mony != null && Double.parseDouble(money_mony) > 0) {
            show.setText(money_mony + " 元");
            show.setTextSize(30);
            // Remember that this red envelope has been opened
            String key = "" + nId + m_application.GetLocalUserID();
            SetMgr.PutBoolean(key, true);
        } else {
            show.setText("来晚一步，红包被领完了");
        }
        info.setText(szInfo);
        final Dialog cardDLG = new AlertDialog.Builder(this, R.style.MyRedbagDialogStyle).create();
        cardDLG.show();
        cardDLG.setCancelable(true);
        cardDLG.setCanceledOnTouchOutside(true);
        cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        cardDLG.getWindow().setContentView(view);

        collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardDLG.dismiss();
            }
        });
    }

    /**
     * Creates the popup on the first call; later calls only dismiss it.
     */
    private void getPopupWindowsInstance() {
        if (m_PopupWindow != null) {
            m_PopupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Builds the long-press menu with copy, forward and delete. Every action works on m_nItem and
     * m_popTextView, set by the long-press handler in MyChatAdapter.
     */
    private void initPopuptWindow() {

        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        m_textCopy = (TextView) popupWindow.findViewById(R.id.text_Copy);
        m_textDelete = (TextView) popupWindow.findViewById(R.id.text_delete);
        m_textFoward = (TextView) popupWindow.findViewById(R.id.text_forward);
        m_layoutDivider = (LinearLayout) popupWindow.findViewById(R.id.layout_divider);
        m_layoutDividertwo = (LinearLayout) popupWindow.findViewById(R.id.layout_divider2);
        m_textCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copy puts the text of the long-pressed row's TextView on the clipboard.
                m_popTextView.setTextColor(Color.BLACK);
                DismissPopupWindowInstance();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(m_popTextView.getText());
            }
        });
        m_textFoward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DismissPopupWindowInstance();
                final ImsGroupMessage msg = m_listMessage.get(m_nItem);
                // An image row is forwarded by first asking the server for its image data by row
                // number and server id; only then does the member picker open, with the data in
                // m_szHttpData. An empty reply, error or Exception counts as failure and nothing
                // opens.
                if (CMTool.EmotionReplace(CMTool.EmotionToChianReplace(msg.m_szMessage)).contains("[图片]")) {
                    Call<Object> call = UtilHttpRequest.getIContactsResource().repeat(msg.m_ulBmpNum, msg.m_szUID, "group");
                    UtilModel.FetchMap(GroupChatActivity.this, call, new ResultStringCallBack() {

                        @Override
                        public void onSuccess(Map<String, String> response) {
                            String szImage = response.get("ret");
                            if (szImage == null || szImage.length() <= 0
                                    || szImage.equalsIgnoreCase("error")
                                    || szImage.equals("Exception")) {
                                onFailure(null);
                                return;
                            }
                            msg.m_szHttpData = szImage;
                            msg.m_ulBmpCount = 0;
                            msg.m_szMessage = "/:<bo>";
                            Intent intent = new Intent(GroupChatActivity.this, SelectMemberActivity.class);
                            intent.putExtra("ischat", true);
                            intent.putExtra("isimage", true);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("groupmessage", msg);
                            intent.putExtras(bundle);
                            jumpActivity(intent);
                        }

                        @Override
                        public void onFailure(String error) {
                            System.out.println("-------------------error");
                        }
                    });
                } else {
                    // Text rows go straight to the member picker.
                    Intent intent = new Intent(GroupChatActivity.this, SelectMemberActivity.class);
                    intent.putExtra("ischat", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupmessage", msg);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            }
        });
        m_textDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DismissPopupWindowInstance();
                new ActionSheetDialog(GroupChatActivity.this).builder().setTitle("删除后将不会出现在您的消息记录中")
                        .setCancelable(false).setCanceledOnTouchOutside(true)
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                // Only rows with a server id are deleted. The row leaves the list
                                // and the offset drops by one at once; the database row is removed
                                // only when the server confirms.
                                final ImsGroupMessage msg = m_listMessage.get(m_nItem);
                                if (msg.m_szUID != null) {
                                    Call<Object> call = UtilHttpRequest.getIContactsResource().DeleteGroupWordByWordId(m_application.GetLocalUserID(), msg.m_szUID);
                                    ContactsViewModel.DeleteUserWordByWordId(GroupChatActivity.this, call, new ResultStringCallBack() {

                                        @Override
                                        public void onSuccess(Map<String, String> response) {
                                            DBMgr.DeleteGroupImsMsg(msg.m_ulRowID);
                                            m_adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String error) {

                                        }
                                    });
                                    m_listMessage.remove(m_nItem);
                                    --m_nStartRow;
                                    m_adapter.notifyDataSetChanged();
                                }
                            }
                        }).show();

            }
        });
        // Wrap-content popup; a background drawable is set together with outside touchable so a
        // tap outside dismisses it.
        m_PopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
        m_PopupWindow.setOutsideTouchable(true);
        m_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                m_popTextView.setTextColor(Color.BLACK);
            }
        });
    }

    private void DismissPopupWindowInstance() {
        if (m_PopupWindow != null) {
            m_PopupWindow.dismiss();
        }
    }

    /**
     * True only when file resolves, after canonicalisation, to a path under dir. The separator is
     * added before comparing, so /pics2/a.bmp does not match /pics, and a name with .. that leads
     * out of dir returns false. Any IOException gives false.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pages are the stored grid views in m_AllViews; they are added to and removed from the pager
     * but never rebuilt.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return m_AllViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            m_ViewPager.removeView((View) object);
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(m_AllViews.get(arg1), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return m_AllViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Cells for one emotion page, 21 per page with the delete key last.
     */
    private class MyEmotionAdapter extends BaseAdapter {
        private int pageNum = 0;
        private final int TOTAL_NUM = 21;

        public MyEmotionAdapter(int page) {
            this.pageNum = page;
        }

        @Override
        public int getCount() {
            return TOTAL_NUM;
        }

        @Override
        public Object getItem(int position) {
            return CMTool.m_emotionChian[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.popup_chat_emotions_grid_item, null);
                holder.m_image = (ImageView) convertView.findViewById(R.id.image_emotions_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each page shows 20 emotions followed by the delete key
            if (position == TOTAL_NUM - 1) {
                holder.m_image.setImageResource(R.mipmap.facedelete);
            } else {
                // Same index rule as getEmotion, position + 21 * page - page: page 2 cell 3 draws
                // emotion 43.
                Bitmap bmp = Bitmap.createBitmap(m_bitmap, (position + (pageNum * TOTAL_NUM) - pageNum)
                                * m_bitmap.getHeight(), 0, m_bitmap.getHeight(), m_bitmap.getHeight());
                holder.m_image.setImageBitmap(bmp);
            }
            return convertView;
        }

        public final class ViewHolder {
            ImageView m_image;
        }
    }

    /**
     * Draws m_listMessage. Views are recycled between own and other users' messages, so each bind
     * sets every alignment rule and visibility again.
     */
    private class MyChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listMessage.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the message times.
            return m_listMessage.get(position).m_ulTime;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ImsGroupMessage message = m_listMessage.get(position);
            final ImsGroupMemberItem imsMemberItem = m_application.GetGroupMemberItem(message.m_ulGroupID, message.m_ulFromUserID);
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.group_chat_list, null);
                holder.m_layoutBox = (RelativeLayout) convertView.findViewById(R.id.layout_box);
                holder.m_viewUserHeader = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textName = (TextView) convertView.findViewById(R.id.text_username);
                holder.m_textRedName = (TextView) convertView.findViewById(R.id.text_red_name);
                holder.m_textRedTitle = (TextView) convertView.findViewById(R.id.text_title);
                holder.m_textMessage = (TextView) convertView.findViewById(R.id.text_message);
                holder.m_imageMessage = (ImageView) convertView.findViewById(R.id.image_message);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_imageVoice = (ImageView) convertView.findViewById(R.id.image_voice);
                holder.m_layoutChatForm = (LinearLayout) convertView.findViewById(R.id.layout_chatform);
                holder.m_layoutRed = (LinearLayout) convertView.findViewById(R.id.layout_red);
                holder.m_layoutRedTitle = (RelativeLayout) convertView.findViewById(R.id.layout_title);
                holder.m_layoutChatFormText = (LinearLayout) convertView.findViewById(R.id.layout_chatform_text);
                holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
                holder.m_sendProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_send);
                holder.m_imageSendError = (ImageView) convertView.findViewById(R.id.image_send_error);
                // The bubble's tag is a ChatFormClickPram made once per recycled view; each bind
                // puts the current message in it so the shared click listener acts on the row now
                // shown.
                holder.m_pram = new ChatFormClickPram();
                holder.m_pram.m_image = holder.m_imageVoice;
                holder.m_layoutChatForm.setTag(holder.m_pram);
                holder.m_layoutChatForm.setOnClickListener(m_chatFormClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.m_textMessage.setLinksClickable(true);

            // The time is only shown when it differs from the previous message
            String szCur = CMTool.getFormatedTime(m_listMessage.get(position).m_ulTime);
            // Row 0 always shows its time.
            if (position == 0) {
                holder.m_textTime.setText(szCur);
                holder.m_textTime.setVisibility(View.VISIBLE);
            } else {
                String szPrev = CMTool.getFormatedTime(m_listMessage.get(position - 1).m_ulTime);
                if (szCur.equals(szPrev)) {
                    holder.m_textTime.setVisibility(View.GONE);
                } else {
                    holder.m_textTime.setText(szCur);
                    holder.m_textTime.setVisibility(View.VISIBLE);
                }
            }

            holder.m_textName.setText(message.m_szFromUserName);
            RelativeLayout.LayoutParams header = (RelativeLayout.LayoutParams) holder.m_viewUserHeader.getLayoutParams();
            RelativeLayout.LayoutParams chatForm = (RelativeLayout.LayoutParams) holder.m_layoutChatForm.getLayoutParams();
            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) holder.m_sendProgressBar.getLayoutParams();
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.m_imageSendError.getLayoutParams();
            RelativeLayout.LayoutParams redParams = (RelativeLayout.LayoutParams) holder.m_layoutRed.getLayoutParams();
            LinearLayout.LayoutParams nameRedParams = (LinearLayout.LayoutParams) holder.m_textRedName.getLayoutParams();
            LinearLayout.LayoutParams titleRedParams = (LinearLayout.LayoutParams) holder.m_layoutRedTitle.getLayoutParams();

            // Own messages sit on the right with the avatar right-aligned; addRule with 0 removes
            // the opposite rule left by an earlier bind of the recycled view.
            if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                holder.m_textName.setGravity(Gravity.RIGHT);
                holder.m_textName.setVisibility(View.GONE);
                ImageLoaderUtil.setHeader(holder.m_viewUserHeader, m_localUserInfo);
                header.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                header.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.m_viewUserHeader.setLayoutParams(header);

                chatForm.addRule(RelativeLayout.RIGHT_OF, 0);
                chatForm.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
                chatForm.setMargins(100, 0, 10, 0);
                holder.m_layoutChatForm.setLayoutParams(chatForm);
                holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_to);
                holder.m_layoutChatForm.setGravity(Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL);


                redParams.addRule(RelativeLayout.RIGHT_OF, 0);
                redParams.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
                redParams.setMargins(100, 0, 10, 0);
                holder.m_layoutRed.setLayoutParams(redParams);
                holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_right);
                nameRedParams.setMargins(22, CMTool.dip2px(20), 0, 0);
                holder.m_textRedName.setLayoutParams(nameRedParams);
                titleRedParams.setMargins(0, CMTool.dip2px(10), 15, 0);
                holder.m_layoutRedTitle.setLayoutParams(titleRedParams);
                progressParams.addRule(RelativeLayout.RIGHT_OF, 0);
                progressParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
                progressParams.rightMargin = -90;
                progressParams.bottomMargin = 20;
                progressParams.width = CMTool.dip2px(GroupChatActivity.this, 25);
                progressParams.height = CMTool.dip2px(GroupChatActivity.this, 25);
                holder.m_sendProgressBar.setLayoutParams(progressParams);
                imageParams.addRule(RelativeLayout.RIGHT_OF, 0);
                imageParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
                imageParams.rightMargin = -90;
                imageParams.bottomMargin = 20;
                imageParams.width = CMTool.dip2px(GroupChatActivity.this, 25);
                imageParams.height = CMTool.dip2px(GroupChatActivity.this, 25);
                holder.m_imageSendError.setLayoutParams(imageParams);

                // Status 1 shows the spinner, 2 the error mark, anything else neither.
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

                // Tapping the error mark resends the message
                holder.m_imageSendError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resending removes the stored row first. An image is resent from its
                        // saved file, but only when the name resolves inside CMTool.PIC_DIR; a
                        // voice clip is copied to a name using the new send time, since playback
                        // builds the path from the time; text just gets a new time.
                        DBMgr.DeleteGroupImsMsg(message.m_ulRowID);
                        if (m_memberItem == null || m_memberItem.m_szMemberName == null
                                || m_memberItem.m_szMemberName.equals("")) {
                            message.m_szFromUserName = m_localUserInfo.m_szNickName;
                        } else {
                            message.m_szFromUserName = m_memberItem.m_szMemberName;
                        }
                        message.m_szLinkName = m_localUserInfo.m_szUserName;
                        if (message.m_ulBmpCount > 0) {
                            File bmpFile = new File(CMTool.PIC_DIR + File.separator + message.m_szResources);
                            if (isInsideDir(CMTool.PIC_DIR, bmpFile)) {
                                SendBmpMessage(CMTool.PIC_DIR + File.separator + message.m_szResources);
                            }
                        } else if (message.m_ulAudioCount > 0) {
                            String szFile = String.format("%s/g%d-%d-%d.amr",
                                    CMTool.RECORD_DIR, m_grouInfo.m_ulGroupID,
                                    m_localUserInfo.m_ulUserID, message.m_ulTime);
                            message.m_ulTime = CMTool.getUnixTime();
                            String szFileSend = String.format("%s/g%d-%d-%d.amr",
                                    CMTool.RECORD_DIR, m_grouInfo.m_ulGroupID,
                                    m_localUserInfo.m_ulUserID, message.m_ulTime);
                            try {
                                CMTool.CopyFile(szFile, szFileSend);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(szFileSend);
                            try {
                                InputStream input = new BufferedInputStream(
                                        new FileInputStream(file));
                                byte[] buf = new byte[2 * 1024];
                                int nIndex = 0;
                                ByteBuffer data = ByteBuffer.allocate((int) file.length());
                                while ((nIndex = input.read(buf)) > 0) {
                                    data.put(buf, 0, nIndex);
                                }
                                input.close();
                                message.m_data = data;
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
                        // Drops the old row by the position captured at bind time; for text and
                        // voice the resent copy was already appended by SendMessage.
                        m_listMessage.remove(position);
                        m_adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.m_textName.setGravity(Gravity.LEFT);
                holder.m_textName.setVisibility(View.VISIBLE);
                header.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                header.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.m_viewUserHeader.setLayoutParams(header);
                chatForm.addRule(RelativeLayout.LEFT_OF, 0);
                chatForm.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
                chatForm.setMargins(10, 10, 100, 0);
                holder.m_layoutChatForm.setLayoutParams(chatForm);
                holder.m_layoutChatForm
                        .setBackgroundResource(R.drawable.selector_chatform_from);
                holder.m_layoutChatForm.setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);

                redParams.addRule(RelativeLayout.LEFT_OF, 0);
                redParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
                redParams.setMargins(10, 10, 100, 0);
                holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_left);
                holder.m_layoutRed.setLayoutParams(redParams);
                nameRedParams.setMargins(32, CMTool.dip2px(20), 0, 0);
                holder.m_textRedName.setLayoutParams(nameRedParams);
                titleRedParams.setMargins(136, CMTool.dip2px(10), 0, 0);
                holder.m_layoutRedTitle.setLayoutParams(titleRedParams);

                holder.m_imageSendError.setVisibility(View.GONE);
                holder.m_sendProgressBar.setVisibility(View.GONE);

                if (imsMemberItem == null) {
                    ImsUserInfo userInfo = new ImsUserInfo();
                    ImageLoaderUtil.setHeader(holder.m_viewUserHeader, userInfo);
                } else {
                    ImageLoaderUtil.setHeader(holder.m_viewUserHeader, imsMemberItem.m_imsUserInfo);
                }
            }
            holder.m_pram.m_msg = message;
            // A positive envelope id turns the row into a red envelope card and hides the bubble.
            if (message.m_ulRedenvelopeID > 0) {
                holder.m_layoutRed.setVisibility(View.VISIBLE);
                holder.m_layoutChatForm.setVisibility(View.GONE);
                holder.m_textRedTitle.setText(message.m_szRemark.trim());
            } else {
                holder.m_layoutRed.setVisibility(View.GONE);
                holder.m_layoutChatForm.setVisibility(View.VISIBLE);
                if (message.m_ulAudioCount > 0) {
                    // Voice rows show the length in seconds, so 7 appears as 7".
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
                    String szContent = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
                    // A body whose converted text contains the [图片] placeholder is drawn as a
                    // picture.
                    if (szContent.contains("[图片]")) {
                        LinearLayout.LayoutParams imageparams = (LinearLayout.LayoutParams) holder.m_imageMessage
                                .getLayoutParams();
                        // The stored size, or 150 dp when missing or unreadable, is passed to
                        // CMTool.compressionImage with 150x150 to size the view.
                        int w = 0;
                        int h = 0;
                        try {
                            w = Integer.parseInt(message.m_szImageWidth);
                            h = Integer.parseInt(message.m_szImageHeight);
                        } catch (Exception e) {
                            w = 0;
                        }
                        int[] iwv = CMTool.compressionImage(150, 150,
                                (w == 0 ? CMTool.dip2px(150) : w),
                                (h == 0 ? CMTool.dip2px(150) : h));
                        imageparams.width = iwv[0];
                        imageparams.height = iwv[1];
                        holder.m_imageMessage.setLayoutParams(imageparams);
                        holder.m_imageMessage.setVisibility(View.VISIBLE);
                        holder.m_textMessage.setVisibility(View.GONE);
                        // A local file that exists inside CMTool.PIC_DIR is shown directly;
                        // otherwise the image is loaded from the server by message id and image
                        // number at the view's size.
                        if (message.m_szResources != null && message.m_szResources.length() > 0) {
                            File file = new File(CMTool.PIC_DIR + File.separator
                                    + message.m_szResources);
                            if (!file.exists() || !isInsideDir(CMTool.PIC_DIR, file)) {
                                String url = ImageLoaderUtil.GetChatImageUrl(message.m_szUID,
                                        "group", message.m_ulBmpNum, imageparams.width,
                                        imageparams.height);
                                ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
                            } else {
                                String imgLocal = "file://" + CMTool.PIC_DIR + File.separator
                                        + message.m_szResources;
                                ImageLoaderUtil.defaultImage(holder.m_imageMessage, imgLocal, R.mipmap.default_chat_bg);
                            }
                        } else {
                            String url = ImageLoaderUtil.GetChatImageUrl(message.m_szUID,
                                    "group", message.m_ulBmpNum, imageparams.width,
                                    imageparams.height);
                            ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
                        }
                    } else {
                        holder.m_imageMessage.setVisibility(View.GONE);
                        holder.m_textMessage.setVisibility(View.VISIBLE);
                        // Other text is rendered as HTML, with m_imgGetter supplying emotion and
                        // .bmp images.
                        holder.m_textMessage.setText(Html.fromHtml(szContent, m_imgGetter, null));
                    }

                    holder.m_imageVoice.setVisibility(View.GONE);
                    holder.m_textMessage.setLinksClickable(false);
                }
            }
            // Long press records the row for the popup and hides copy for images and voice, and
            // forward too for voice. The popup is shown above the bubble, its top 60 px higher
            // than the bubble's top.
            holder.m_layoutChatForm.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    m_popTextView = getTextView(position);
                    String szPopText = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
                    if (szPopText != null) {
                        if (message.m_ulAudioCount > 0) {
                            m_textCopy.setVisibility(View.GONE);
                            m_layoutDivider.setVisibility(View.GONE);
                            m_textFoward.setVisibility(View.GONE);
                            m_layoutDividertwo.setVisibility(View.GONE);
                        } else {
                            if (szPopText.contains("[图片]") || szPopText.contains("<img src=")) {
                                m_textCopy.setVisibility(View.GONE);
                                m_layoutDivider.setVisibility(View.GONE);
                            } else {
                                m_textCopy.setVisibility(View.VISIBLE);
                                m_layoutDivider.setVisibility(View.VISIBLE);
                            }
                            m_textFoward.setVisibility(View.VISIBLE);
                            m_layoutDividertwo.setVisibility(View.VISIBLE);
                        }
                    }
                    m_nItem = position;
                    int heght = v.getHeight();
                    m_PopupWindow.showAsDropDown(v, 0, -heght - 60);
                    return true;
                }
            });

            // Tapping another user's avatar opens member info, but only when their member record
            // is known.
            holder.m_viewUserHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.m_ulFromUserID != m_localUserInfo.m_ulUserID) {
                        if (imsMemberItem != null) {
                            ImsUserInfo userInfo = imsMemberItem.m_imsUserInfo;
                            String szLoginType = m_application.m_GroupMgrImpl.GetMemberType(imsMemberItem.m_ulGroupID,
                                    m_application.GetLocalUserID());
                            Intent intent = new Intent(GroupChatActivity.this, GroupMemberInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", userInfo);
                            intent.putExtras(bundle);
                            intent.putExtra("membername", imsMemberItem.m_szMemberName);
                            intent.putExtra("memberemail", imsMemberItem.m_szMemberEmail);
                            intent.putExtra("membermobile", imsMemberItem.m_szMemberMobile);
                            intent.putExtra("memberremark", imsMemberItem.m_szMemberRemark);
                            intent.putExtra("groupid", imsMemberItem.m_ulGroupID);
                            intent.putExtra("membertype", imsMemberItem.m_szMemberType);
                            intent.putExtra("localmembertype", szLoginType);
                            intent.putExtra("memberid", userInfo.m_ulUserID);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }
                }
            });
            // Tapping an envelope shows a progress dialog that CatchRedbag or showRed closes.
            holder.m_layoutRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMTool.progressDialogShow(GroupChatActivity.this, "请稍候...", false);
                    CatchRedbag(message);
                }
            });
            return convertView;
        }

        /**
         * Maps a list position to its on-screen row through the first visible position; a position
         * above the visible range gives null. The holder's text view is looked up again and
         * stored.
         */
        public TextView getTextView(int position) {
            int firstIndex = position - m_listViewChat.getFirstVisiblePosition();
            if ((firstIndex >= 0)) {
                View view = m_listViewChat.getChildAt(firstIndex);
                ViewHolder m_viewHolder = (ViewHolder) view.getTag();
                m_viewHolder.m_textMessage = (TextView) view.findViewById(R.id.text_message);
                return m_viewHolder.m_textMessage;
            } else {
                return null;
            }
        }

        public final class ViewHolder {
            RelativeLayout m_layoutBox;
            ImageView m_viewUserHeader;
            ProgressBar m_ProgressBar;
            TextView m_textName;
            TextView m_textRedName;
            TextView m_textRedTitle;
            TextView m_textMessage;
            ImageView m_imageMessage;
            TextView m_textTime;
            ImageView m_imageVoice;
            LinearLayout m_layoutChatForm;
            LinearLayout m_layoutRed;
            LinearLayout m_layoutChatFormText;
            ProgressBar m_sendProgressBar;
            ImageView m_imageSendError;
            RelativeLayout m_layoutRedTitle;
            ChatFormClickPram m_pram;
        }
    }

    /**
     * Builds and sends a voice message from the last recording: the file is read whole into
     * m_data, the length in seconds becomes m_ulAudioCount and the body is fixed fallback text. A
     * read failure shows a toast and sends nothing.
     */
    private class MyRecorderCallBack implements VoiceRecorder.RecorderCallBack {

        @Override
        public void method() {
            File file = m_voiceRecorder.GetLastRecordFile();
            if (file == null) {
                return;
            }
            try {
                InputStream input = new BufferedInputStream(new FileInputStream(file));
                byte[] buf = new byte[2 * 1024];
                int nIndex = 0;
                ByteBuffer data = ByteBuffer.allocate((int) file.length());
                while ((nIndex = input.read(buf)) > 0) {
                    data.put(buf, 0, nIndex);
                }
                input.close();
                ImsGroupMessage message = new ImsGroupMessage();
                message.m_ulGroupID = m_grouInfo.m_ulGroupID;
                message.m_ulFromUserID = m_localUserInfo.m_ulUserID;

                if (m_memberItem == null || m_memberItem.m_szMemberName == null
                        || m_memberItem.m_szMemberName.equals("")) {
                    message.m_szFromUserName = m_localUserInfo.m_szNickName;
                } else {
                    message.m_szFromUserName = m_memberItem.m_szMemberName;
                }
                message.m_szLinkName = m_localUserInfo.m_szUserName;
                message.m_ulTime = CMTool.getUnixTime();
                message.m_szMessage = "对方给您发送了语音，请升级到最新版本支持语音功能";
                message.m_ulFontSize = 9;
                message.m_ulFontColor = 0;
                message.m_ulFontFlag = 0;
                message.m_szFontFace = "宋体";
                message.m_ulAudioCount = m_voiceRecorder.GetLastTimeInSec();
                message.m_data = data;
                // The temp file is copied to g<group>-<user>-<time>.amr in its folder, the naming
                // ChatFormClickListener uses under CMTool.RECORD_DIR to find a clip before playing
                // it.
                CMTool.CopyFile(file.getAbsolutePath(), String.format("%s/g%d-%d-%d.amr",
                        file.getParent(), m_grouInfo.m_ulGroupID, m_localUserInfo.m_ulUserID,
                        message.m_ulTime));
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
     * Handles taps on bubbles: an image row opens the large image viewer, a voice row plays its
     * clip from the record folder or downloads it first.
     */
    private class ChatFormClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ChatFormClickPram param = (ChatFormClickPram) v.getTag();
            if (param == null) {
                return;
            }
            final ImsGroupMessage message = param.m_msg;
            ImageView voice = param.m_image;

            if (message != null && message.m_ulBmpCount > 0) {
                message.m_szMessage = "/:<bo>";
                Intent intent = new Intent(GroupChatActivity.this, BigImageViewActivity.class);
                intent.putExtra("msgid", message.m_szUID);
                intent.putExtra("resources", message.m_szResources);
                intent.putExtra("isGroup", true);
                intent.putExtra("bmpnum", message.m_ulBmpNum);
                intent.putExtra("ischat", true);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupmessage", message);
                intent.putExtras(bundle);
                intent.putExtras(intent);
                jumpActivity(intent);
            }
            if (message != null && message.m_ulAudioCount > 0) {
                // The clip path is rebuilt from group, sender and time; it is downloaded only when
                // absent.
                String szUrl = String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR,
                        message.m_ulGroupID, message.m_ulFromUserID, message.m_ulTime);
                File file = new File(szUrl);
                if (!file.exists()) {
                    getChatVoice(message, voice, szUrl);
                } else {
                    palyVoice(message, voice, szUrl);
                }
            }
        }
    }

    private class ChatFormClickPram {
        public ImageView m_image;
        public ImsGroupMessage m_msg;
    }

    /**
     * Downloads a voice clip by message id; the base64 reply in ret is written to url and played.
     * A missing reply or one containing Execution Error shows a not-found toast; a failed request
     * shows nothing.
     */
    private void getChatVoice(final ImsGroupMessage msg, final ImageView image, final String url) {
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchChatVoice("group", msg.m_szUID);
        ContactsViewModel.FetchChatVoice(this, call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> response) {
                try {
                    String szData = response.get("ret");

                    if (szData != null && szData.length() > 0
                            && !szData.contains("Execution Error")) {
                        byte[] data = Base64.decode(szData, Base64.DEFAULT);
                        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(url));
                        output.write(data, 0, data.length);
                        output.flush();
                        output.close();
                        palyVoice(msg, image, url);
                    } else {
                        toast("文件未找到");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("文件未找到");
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Toggles playback: a tap while playing stops, otherwise the player is reset, loaded from url
     * and started synchronously. A thread then sends frames 0, 1, 2 every 500 ms while playing and
     * -1 at the end; the handler runs on the main looper because only that thread may change the
     * icon.
     */
    private void palyVoice(final ImsGroupMessage voiceMsg, final ImageView image, String url) {
        try {

            if (m_mediaPlayer == null) {
                m_mediaPlayer = new MediaPlayer();
            }
            if (m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.stop();
                Log.i("RECORD", "PLAYER   stop");
            } else {
                m_mediaPlayer.reset();
                m_mediaPlayer.setDataSource(url);
                m_mediaPlayer.prepare();
                m_mediaPlayer.start();
                Log.i("RECORD", "PLAYER   playing...");
            }
            // Animates the voice icon while playing; -1 restores the idle icon
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case -1:
                            if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                image.setImageResource(R.mipmap.chatto_voice_playing);
                            } else {
                                image.setImageResource(R.mipmap.chatfrom_voice_playing);
                            }
                            break;
                        case 0:
                            if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                image.setImageResource(R.mipmap.chatto_voice_playing_f1);
                            } else {
                                image.setImageResource(R.mipmap.chatfrom_voice_playing_f1);
                            }
                            break;
                        case 1:
                            if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                image.setImageResource(R.mipmap.chatto_voice_playing_f2);
                            } else {
                                image.setImageResource(R.mipmap.chatfrom_voice_playing_f2);
                            }
                            break;
                        case 2:
                            if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                image.setImageResource(R.mipmap.chatto_voice_playing_f3);
                            } else {
                                image.setImageResource(R.mipmap.chatfrom_voice_playing_f3);
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            new Thread(new Runnable() {
                public void run() {
                    int index = 0;
                    while (m_mediaPlayer.isPlaying()) {
                        handler.sendEmptyMessage(index % 3);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                        index++;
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
     * Returns 1 when the image fits; otherwise a rounded ratio of one side, the height ratio for
     * landscape images and the width ratio otherwise. A 4000x3000 image against a 1080x1920 window
     * is landscape and 3000 > 1920, so round(3000 / 1920) = 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    // On densities with two or more decimal places the emotion strip is stretched horizontally
    public void ResizeImage(Bitmap bitmap) {
        // Reads the decimal part of the density as text: 1.5 gives 5, one digit, so nothing
        // changes; 2.75 gives 75, two digits, so the strip is stretched. The horizontal scale
        // height * 60 / width makes the new width 60 times the height, 60 square cells of side
        // height; a 40 x 2000 strip scales by 1.2 to 2400.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        String szDip = String.valueOf(dm.density);
        int tp = szDip.indexOf('.');
        String szDipValue = szDip.substring(tp + 1);
        if (szDipValue.length() >= 2) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float scale = (float) (height * 60) / width;

            Matrix m = new Matrix();
            m.postScale(scale, 1.0f);
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
            if (resizeBitmap != null) {
                m_bitmap = resizeBitmap;
            }
        }
    }
}
