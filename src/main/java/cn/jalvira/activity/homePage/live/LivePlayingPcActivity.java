/*
 * Shows one live stream: it fetches a single live entry by id, then either counts down to its
 * start with a reservation button, shows a finished notice, or plays the stream after a network
 * check. onCreate runs initData (reads Intent extras, registers for events), then initView (binds
 * views and listeners), then FetchData, whose success callback picks the screen state and finally
 * builds the info and chat pages. The integer LivingState is shared by the network dialog, player
 * callbacks, countdown, lifecycle methods and the event handler. It decides whether onPause
 * releases the player, whether onResume restarts it, and whether a "liveover" event ends playback.
 * Every Retrofit Call sent through FetchList or FetchMap is recorded so onDestroy can cancel it.
 */
package cn.jalvira.activity.homePage.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.HttpObjectCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.LiveListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.NEMediaController;
import cn.jalvira.view.NEVideoView;

import com.netease.neliveplayer.NEMediaPlayer;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 直播主界面，显示直播视频，直播介绍，聊天
 */
public class LivePlayingPcActivity extends FragmentActivity {
    /**
     * Every Call enqueued through FetchList or FetchMap, appended by addRequrst and cancelled in
     * onDestroy. It stays null until the first request and is never trimmed, so finished calls
     * remain in it.
     */
    private List<Call> m_listRequest;
    private TextView m_textLiveInfo, m_textLiveChat, m_textReload, m_textLiveComlete;
    private View m_viewLeftLine, m_viewRightLine, m_viewLoadingView;
    /**
     * The live entry from FetchData. It is null until the first successful response, which is why
     * the liveover handler checks it. startPlay and the reservation click read entity.m_szId
     * without a check.
     */
    private LiveListEntity entity;
    private ViewPager m_viewpagerChat;
    private LinearLayout m_layoutError, m_layoutLoading;
    private RelativeLayout m_relaChatView, m_relaRefreshing, m_relaLiveReload;
    private RelativeLayout m_relaLiveMain;
    private MyFragmentPagerAdapter m_adapter;
    private ImageView m_imaPlayFull, m_imaNoLiveBack;
    /**
     * Pager pages in order: index 0 is always the info page, and index 1 is the chat page only
     * when chat was connected. The chat tab tests size() > 1 for this reason.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();


    /**
     * Log levels for the player; of these, startPlay uses only NELP_LOG_SILENT.
     */
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG = 3;
    public static final int NELP_LOG_INFO = 4;
    public static final int NELP_LOG_WARN = 5;
    public static final int NELP_LOG_ERROR = 6;
    public static final int NELP_LOG_FATAL = 7;
    public static final int NELP_LOG_SILENT = 8;
    public NEVideoView m_VideoView;
    private NEMediaController m_MediaController;
    private String m_strLivePath;
    private String m_strDecodeType;
    private boolean m_boolHardware = false;
    /**
     * Passed to setPauseInBackground. When true, onPause releases a playing stream and onResume
     * restarts it.
     */
    private boolean m_boolPauseInBackgroud = true;
    private RelativeLayout m_relaPlayToolbar, m_relaPlayFullScreen;
    private ImageView m_imaPlayBack;

    /**
     * Within this class, its only use is the setLogLevel call in startPlay; playback itself goes
     * through m_VideoView.
     */
    NEMediaPlayer m_MediaPlayer = new NEMediaPlayer();

    private Handler m_handler;
    private TextView m_textSec, m_textHour, m_textDay, m_textMinute;
    private Runnable runnable;
    /**
     * Milliseconds left until the live starts, taken from entity.m_szResidueTime; the countdown
     * runnable subtracts 1000 on each tick.
     */
    private Long m_longDiffrence;
    /**
     * True while in landscape full screen. mFullScreen flips it, and the exit button and back key
     * return it to false.
     */
    private boolean m_boolIsLand = false;
    /**
     * Mobile-network prompt builder. It is kept so a repeated checkNetWork shows it again rather
     * than building another, and both dialog buttons set it back to null.
     */
    private AlertDialog.Builder builder;
    private RelativeLayout m_relaNoLive;
    private long m_longLiveId;
    private MyApplication m_application;
    /**
     * Chat room id from the "roomid" extra; it becomes the targetId query parameter of the chat
     * conversation URI.
     */
    private String m_intRoomId;
    /**
     * Chat connection state copied from the application once, in initData. addFragment compares it
     * with STATECONNECTED, so a later connection does not add the chat page.
     */
    private int m_intIsRmConnected;
    private TextView m_text_advance;
    /**
     * Whether the user has a reservation. It selects which request the reservation button sends:
     * cancel when true, reserve when false.
     */
    private boolean m_boolIsAdvanced = false;
    private String m_szMobileNum, m_strBackPic;
    /**
     * Set by onPause when a playing stream is released or a countdown is pending. onResume uses it
     * to restart playback, and the countdown end uses it to defer the network check.
     */
    private boolean m_boolIsBackground = false;

    /**
     * Current screen state, one of the five State* values: 0 counting down, 1 playing, 2 ended, 3
     * player error, 4 stopped awaiting a network choice. It starts from the "playingstate" extra
     * and is overwritten by FetchData.
     */
    private int LivingState = 0;
    private int StateNotLiving = 0;
    private int StateLiving = 1;
    private int StateLiveComplete = 2;
    private int StateLiveError = 3;
    private int StateLiveStop = 4;

    /**
     * Values for the application's chat connection state; only STATECONNECTED is compared here.
     */
    private int STATENOCONNECT = 0, STATECONNECTING = 1, STATECONNECTED = 2;
    /**
     * Set once the user agrees to watch on mobile data. After that, reload and resume call
     * startPlay directly without asking again. Declining clears it.
     */
    private boolean m_boolNoWifyPlay = false;

    /**
     * 初始化view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView needs the inflated layout, and FetchData uses the views from
        // initView and the id and session prepared by initData.
        setContentView(R.layout.activity_liveplaying_pc);
        initData();
        initView();
        FetchData();
    }

    /**
     * 添加fragment
     */
    private void addFragment() {
        LiveInfoFragment liveInfoFragment = new LiveInfoFragment();
        Bundle bundle = new Bundle();
        // The info page needs entity, so this runs only after FetchData has stored it.
        bundle.putString("liveinfo", entity.m_szContent);
        liveInfoFragment.setArguments(bundle);
        m_listFragment.add(liveInfoFragment);
        // Without a chat connection at startup the pager gets only the info page, and the chat tab
        // shows a failure dialog instead.
        if (m_intIsRmConnected == STATECONNECTED) {
            LiveChatListFragment liveChatListFragment = new LiveChatListFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation")
                    .appendPath(Conversation.ConversationType.CHATROOM.getName().toLowerCase())
                    .appendQueryParameter("targetId", m_intRoomId + "")
                    .build();
            liveChatListFragment.setUri(uri);
            m_listFragment.add(liveChatListFragment);
        }
        // The adapter reads m_listFragment live through getItem and getCount, so the list must be
        // filled before it is set on the pager.
        m_adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpagerChat.setAdapter(m_adapter);
    }

    /**
     * Hides the error layout and shows loading, then requests the entry for m_longLiveId with the
     * current session id.
     */
    private void FetchData() {
        m_layoutError.setVisibility(View.INVISIBLE);
        m_layoutLoading.setVisibility(View.VISIBLE);
        Call call = UtilHttpRequest.getILiveing().FetchLiveInfo(m_longLiveId, m_application.m_szSessionId);
        FetchList(call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList array) {
                // Only the first parsed entry is used.
                List<LiveListEntity> list = LiveListEntity.parse(array);
                entity = list.get(0);
                // A positive remaining time means the live has not started, so the countdown
                // branch runs. Otherwise m_intIsEnd 0 means it is live now and goes to the network
                // check; any other value marks it ended.
                if (entity.m_szResidueTime > 0) {
                    LivingState = StateNotLiving;
                    m_longDiffrence = entity.m_szResidueTime;
                    m_layoutError.setVisibility(View.INVISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    // m_intIsReservation 0 gives a red button with the reserve label. Anything
                    // else gives an orange button with the count, e.g. m_szReNum 12 shows
                    // "12人已预约".
                    if (entity.m_intIsReservation == 0) {
                        m_boolIsAdvanced = false;
                        m_text_advance.setText("预  约");
                        // setColor recolors the button's own background drawable in place; the
                        // cast requires that background to be a GradientDrawable.
                        GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                        myGrad.setColor(getResources().getColor(R.color.red));
                    } else {
                        m_boolIsAdvanced = true;
                        GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                        myGrad.setColor(getResources().getColor(R.color.orange_8));
                        m_text_advance.setText(entity.m_szReNum + "人已预约");
                    }
                    startCountDown();
                } else {
                    if (entity.m_intIsEnd == 0) {
                        m_relaNoLive.setVisibility(View.INVISIBLE);
                        m_imaNoLiveBack.setVisibility(View.GONE);
                        m_VideoView.setVisibility(View.VISIBLE);
                        m_layoutError.setVisibility(View.INVISIBLE);
                        checkNetWork();
                    } else {
                        LivingState = StateLiveComplete;
                        m_relaNoLive.setVisibility(View.INVISIBLE);
                        m_textLiveComlete.setVisibility(View.VISIBLE);
                        m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    }
                }
                m_layoutLoading.setVisibility(View.INVISIBLE);
                ImageLoaderUtil.defaultImage(m_imaNoLiveBack, entity.m_szPic);
                m_layoutError.setVisibility(View.INVISIBLE);
                m_layoutLoading.setVisibility(View.INVISIBLE);
                // Pages are built last, once entity is set, because the info page takes
                // entity.m_szContent.
                addFragment();
            }

            @Override
            public void onFailure(String error) {
                // On failure the error layout is shown; its reload text retries FetchData only if
                // the network check passes.
                m_layoutLoading.setVisibility(View.INVISIBLE);
                m_layoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 接收传递过来的值，注册eventbus
     */
    private void initData() {
        Intent intent = getIntent();
        m_strLivePath = intent.getStringExtra("videoPath");
        // Defaults to 0, which is StateNotLiving.
        LivingState = intent.getIntExtra("playingstate", 0);
        m_intRoomId = intent.getStringExtra("roomid");
        m_strBackPic = intent.getStringExtra("backpic");
        // Defaults to 0 when the extra is absent.
        m_longLiveId = intent.getLongExtra("id", 0);
        m_application = (MyApplication) getApplication();
        // Must follow the m_application assignment, because getMobileNum reads the user info from
        // it.
        m_szMobileNum = getMobileNum();
        m_intIsRmConnected = m_application.m_intRmState;
        // The guard avoids a second registration; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 检测网络
     */
    private void checkNetWork() {
        // Stops any current playback and marks the stream stopped first. If the user declines, or
        // the network type matches neither case, onPause and onResume do not treat it as playing.
        LivingState = StateLiveStop;
        m_VideoView.release_resource();
        // Type 0 asks before playing and type 1 plays directly. Any other value leaves the player
        // released in StateLiveStop.
        int netWorkType = CMTool.GetNetworkType(this);
        // 移动网络,提示是否继续观看
        if (netWorkType == 0) {
            // A builder still held from an earlier prompt is shown again instead of a new one
            // being built.
            if (builder != null) {
                builder.show();
            } else {
                builder = new AlertDialog.Builder(this);
                builder.setTitle("")
                        .setMessage("当前为移动网络,是否继续观看?")
                        .setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Remembering consent lets the reload button and onResume go
                                // straight to startPlay.
                                m_boolNoWifyPlay = true;
                                LivingState = StateLiving;
                                startPlay();
                                dialog.dismiss();
                                builder = null;
                            }
                        }).setNegativeButton("取消观看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Declining keeps the player released and reveals the reload layout, whose
                        // click runs checkNetWork again and so asks again.
                        m_VideoView.release_resource();
                        LivingState = StateLiveStop;
                        m_boolNoWifyPlay = false;
                        builder = null;
                        m_viewLoadingView.setVisibility(View.GONE);
                        m_relaLiveReload.setVisibility(View.VISIBLE);
                    }
                }).setCancelable(false).show();
            }
        } else if (netWorkType == 1) {
            startPlay();
        }
    }

    /**
     * 获取手机号码
     */
    private String getMobileNum() {
        // Checks the mobile field, then telephone, then user name, and takes the first non-empty
        // one that CMTool.getIsMobile accepts. If none qualifies it returns the empty string.
        String mobile = "";
        ImsUserInfo m_imsUserinfo = m_application.m_IMCImpl.GetLocalUserInfo();
        if (!TextUtils.isEmpty(m_imsUserinfo.m_szMobile) && CMTool.getIsMobile(m_imsUserinfo.m_szMobile)) {
            mobile = m_imsUserinfo.m_szMobile;
        } else if (!TextUtils.isEmpty(m_imsUserinfo.m_szTelephone) && CMTool.getIsMobile(m_imsUserinfo.m_szTelephone)) {
            mobile = m_imsUserinfo.m_szTelephone;
        } else if (!TextUtils.isEmpty(m_imsUserinfo.m_szUserName) && CMTool.getIsMobile(m_imsUserinfo.m_szUserName)) {
            mobile = m_imsUserinfo.m_szUserName;
        }
        return mobile;
    }

    /**
     * 直播开始倒计时
     */
    private void startCountDown() {
        m_imaNoLiveBack.setVisibility(View.VISIBLE);
        // The countdown views are looked up here, not in initView; setCountTime writes to them, so
        // it must not run before this method.
        m_textDay = (TextView) this.findViewById(R.id.countdown_day);
        m_textHour = (TextView) this.findViewById(R.id.countdown_hour);
        m_textMinute = (TextView) this.findViewById(R.id.countdown_minute);
        m_textSec = (TextView) this.findViewById(R.id.countdown_sec);
        m_handler = new Handler();
        // Draws the remaining time at once, then schedules the first tick one second later.
        setCountTime(m_longDiffrence);
        runnable = new Runnable() {

            @Override
            public void run() {
                // Each tick subtracts 1000 and reposts itself while the value was positive. From
                // 2500: shows 1500, then 500, then -500, and the next tick switches to live. -500
                // renders as 00 everywhere because integer division truncates toward zero.
                if (m_longDiffrence > 0) {
                    m_longDiffrence = m_longDiffrence - 1000;
                    setCountTime(m_longDiffrence);
                    m_handler.postDelayed(this, 1000);
                } else {
                    // At zero the runnable stops rescheduling, swaps the countdown cover for the
                    // hidden-toolbar video view, and marks the stream live.
                    m_handler.removeCallbacks(this);
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    m_imaNoLiveBack.setVisibility(View.GONE);
                    m_VideoView.setVisibility(View.VISIBLE);
                    m_relaPlayToolbar.setVisibility(View.INVISIBLE);
                    m_relaPlayFullScreen.setVisibility(View.INVISIBLE);
                    LivingState = StateLiving;
                    // While in the background the network check is skipped. onResume sees
                    // StateLiving together with m_boolIsBackground and runs it then.
                    if (!m_boolIsBackground)
                        checkNetWork();
                }
            }
        };
        m_handler.postDelayed(runnable, 1000);
    }


    /**
     * 设置倒计计时
     */
    public void setCountTime(Long time) {
        // Splits milliseconds into days, hours, minutes and seconds by integer division, each on
        // the remainder left by the larger units, and pads each to two digits. E.g. 90061000 gives
        // 1 day, remaining 3661000 gives 1 hour, 61000 gives 1 minute, 1000 gives 1 second, shown
        // 01 01 01 01. 100 or more days shows three digits.
        Long dayL = time / (1000 * 60 * 60 * 24);
        String day;
        if (dayL < 10) {
            day = "0" + dayL;
        } else {
            day = String.valueOf(dayL);
        }

        Long hourL = (time - dayL * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        String hour;
        if (hourL < 10) {
            hour = "0" + hourL;
        } else {
            hour = String.valueOf(hourL);
        }

        Long minuteL = (time - dayL * (1000 * 60 * 60 * 24) - hourL * (1000 * 60 * 60)) / (1000 * 60);
        String minute;
        if (minuteL < 10) {
            minute = "0" + minuteL;
        } else {
            minute = String.valueOf(minuteL);
        }

        Long secL = ((time - dayL * (1000 * 60 * 60 * 24) - hourL * (1000 * 60 * 60)) - (minuteL * (1000 * 60))) / 1000;
        String sec;
        if (secL < 10) {
            sec = "0" + secL;
        } else {
            sec = String.valueOf(secL);
        }
        m_textDay.setText(day);
        m_textHour.setText(hour);
        m_textMinute.setText(minute);
        m_textSec.setText(sec);
    }

    /**
     * 播放直播
     */
    private void startPlay() {
        // Marks the stream live before starting, so onPause releases it and onResume restarts it.
        LivingState = StateLiving;
        m_relaPlayToolbar.setVisibility(View.VISIBLE);
        m_textLiveComlete.setVisibility(View.INVISIBLE);
        m_viewLoadingView.setVisibility(View.VISIBLE);
        m_VideoView.setBufferStrategy(2);
        // The video view is handed the loading indicator and top toolbar so it can show and hide
        // them itself.
        m_VideoView.setBufferingIndicator(m_viewLoadingView);
        m_VideoView.setTopToolBar(m_relaPlayToolbar);
        m_VideoView.setHardwareDecoder(m_boolHardware);//是否硬解，默认软解
        m_VideoView.setPauseInBackground(m_boolPauseInBackgroud);//后台跳转非播放界面后是否继续播放
        // The stream path comes from the "videoPath" extra.
        m_VideoView.setVideoPath(m_strLivePath);
        m_VideoView.setMediaController(m_MediaController);
        m_MediaPlayer.setLogLevel(NELP_LOG_SILENT);
        m_VideoView.requestFocus();
        m_VideoView.start();
        // After starting, a reservation request is sent with arguments (-1, 1) and its result is
        // ignored. The reservation button uses (1, -1) to reserve and (0, -1) to cancel.
        Call call = UtilHttpRequest.getILiveing().FetchReservation(entity.m_szId, m_application.m_szSessionId, -1, 1, m_szMobileNum);
        FetchMap(call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Map responses go to callBack.onSuccess and failures to callBack.onFailure; object responses
     * are dropped. A null callBack is allowed, and the call is recorded for cancellation.
     */
    public void FetchMap(Call call, final ResultMapCallBack callBack) {
        call.enqueue(new HttpObjectCallBack(this) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                // An array response is not expected for these requests and is routed into the
                // failure path of HttpObjectCallBack.
                onFailure(null, null);
            }

            @Override
            public void onObjectCallBack(Object object) {
            }

            @Override
            public void onMapCallBack(Map<String, Object> ret) {
                if (callBack != null) {
                    callBack.onSuccess(ret);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }
        });
        addRequrst(call);
    }

    /**
     * 网络请求
     */
    public void FetchList(Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(this) {

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }

            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> ret) {
                if (ret.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    if (ret.get("ret").equals("Error")) {
                        callBack.onFailure(ret.get("error"));
                    } else {
                        callBack.onFailure(ret.get("ret"));
                    }
                }
            }
        });
        addRequrst(call);
    }

    /**
     * Creates the list on first use.
     */
    private void addRequrst(Call request) {
        if (m_listRequest == null)
            m_listRequest = new ArrayList<>();
        m_listRequest.add(request);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        m_imaNoLiveBack = (ImageView) findViewById(R.id.nolive_back);
        m_text_advance = (TextView) findViewById(R.id.advance);
        m_relaNoLive = (RelativeLayout) this.findViewById(R.id.noliveingview);
        m_MediaController = new NEMediaController(this);
        m_VideoView = (NEVideoView) findViewById(R.id.video_view);
        m_imaPlayBack = (ImageView) this.findViewById(R.id.player_exit);
        m_relaPlayToolbar = (RelativeLayout) this.findViewById(R.id.play_toolbar);
        m_relaPlayFullScreen = (RelativeLayout) this.findViewById(R.id.play_fullscreen);
        // The toolbar and full-screen button start hidden; the media controller's shown and hidden
        // listeners toggle them.
        m_relaPlayToolbar.setVisibility(View.INVISIBLE);
        m_relaPlayFullScreen.setVisibility(View.INVISIBLE);
        m_viewLoadingView = this.findViewById(R.id.buffering_prompt);
        m_relaChatView = (RelativeLayout) this.findViewById(R.id.chatview);
        m_relaLiveMain = (RelativeLayout) this.findViewById(R.id.liveplaymain);
        m_imaPlayFull = (ImageView) this.findViewById(R.id.player_fullscreens);
        m_viewpagerChat = (ViewPager) this.findViewById(R.id.chatviewpager);
        m_textLiveInfo = (TextView) this.findViewById(R.id.liveinfo);
        m_textLiveChat = (TextView) this.findViewById(R.id.chatlist);
        m_viewLeftLine = this.findViewById(R.id.selectleft);
        m_viewRightLine = this.findViewById(R.id.selectright);
        m_textLiveComlete = (TextView) this.findViewById(R.id.liveover_text);
        m_relaLiveReload = (RelativeLayout) this.findViewById(R.id.liverror_reload);
        m_layoutLoading = (LinearLayout) this.findViewById(R.id.prompt_loading);
        m_layoutError = (LinearLayout) this.findViewById(R.id.prompt_loading_error);
        m_relaRefreshing = (RelativeLayout) this.findViewById(R.id.live_refreshing  );
        m_textReload = (TextView) this.findViewById(R.id.m_empty_tip);
        m_imaPlayBack.setOnClickListener(mOnClickEvent);
        m_imaPlayFull.setOnClickListener(mFullScreen);
        m_MediaController.setOnShownListener(mOnShowListener);
        m_MediaController.setOnHiddenListener(mOnHiddenListener);
        // Tapping the cover toggles the top toolbar, which makes the exit button reachable before
        // playback starts.
        m_imaNoLiveBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_relaPlayToolbar.getVisibility() == View.VISIBLE)
                    m_relaPlayToolbar.setVisibility(View.INVISIBLE);
                else
                    m_relaPlayToolbar.setVisibility(View.VISIBLE);
            }
        });
        m_textReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries only when CMTool.CheckNetwork passes; otherwise it shows a toast and
                // leaves the error layout up.
                if (CMTool.CheckNetwork(LivePlayingPcActivity.this)) {
                    FetchData();
                } else {
                    CMTool.toast("网络请求异常，请稍后重试！");
                }
            }
        });
        m_relaLiveReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With mobile-data consent already given it restarts directly; otherwise
                // checkNetWork runs again and may prompt.
                m_relaLiveReload.setVisibility(View.INVISIBLE);
                m_viewLoadingView.setVisibility(View.VISIBLE);
                if (m_boolNoWifyPlay)
                    startPlay();
                else checkNetWork();
            }
        });
        // The player reports that the live ended: the video view is hidden, the finished text and
        // cover are shown, and the state becomes complete so lifecycle methods do not restart it.
        m_VideoView.setOnLiveCompleteLisener(new NEVideoView.OnLiveCompleteListerner() {

            @Override
            public void OnComplete() {
                if (m_viewLoadingView != null)
                    if (m_viewLoadingView.getVisibility() == View.VISIBLE)
                        m_viewLoadingView.setVisibility(View.GONE);
                m_VideoView.setVisibility(View.INVISIBLE);
                m_textLiveComlete.setVisibility(View.VISIBLE);
                m_imaNoLiveBack.setVisibility(View.VISIBLE);
                LivingState = StateLiveComplete;
            }
        });
        // On a player error the reload layout is offered. StateLiveError keeps onPause and
        // onResume from releasing or restarting the player.
        m_VideoView.setOnLiveErrorLisener(new NEVideoView.OnLiveErrorListerner() {

            @Override
            public void OnError() {
                m_viewLoadingView.setVisibility(View.GONE);
                m_relaLiveReload.setVisibility(View.VISIBLE);
                LivingState = StateLiveError;
            }
        });
        m_textLiveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewpagerChat.setCurrentItem(0);
            }
        });
        m_textLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat page exists only when addFragment added it at index 1.
                if (m_listFragment.size() > 1) {
                    m_viewpagerChat.setCurrentItem(1);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LivePlayingPcActivity.this);
                    builder.setTitle("")
                            .setMessage("加入聊天服务器失败,请重新进入此页面!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).setCancelable(false).show();
                }
            }
        });
        m_text_advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and a spinner shown until the request answers, so
                // repeated taps send nothing. Every success and failure path enables it again.
                m_text_advance.setClickable(false);
                m_relaRefreshing.setVisibility(View.VISIBLE);
                if (m_boolIsAdvanced) {
                    // Cancel sends (0, -1). Only a ret of "ok" turns the button back to reserve;
                    // any other ret leaves it unchanged with no toast.
                    Call call = UtilHttpRequest.getILiveing().FetchReservation(entity.m_szId, m_application.m_szSessionId, 0, -1, m_szMobileNum);
                    FetchMap(call, new ResultMapCallBack() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            if (map.get("ret").equals("ok")) {
                                CMTool.toast("取消预约成功");
                                GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                                myGrad.setColor(getResources().getColor(R.color.red));
                                m_text_advance.setText("预  约");
                                m_boolIsAdvanced = false;
                            }
                            m_text_advance.setClickable(true);
                            m_relaRefreshing.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(String error) {
                            CMTool.toast("取消预约失败 ");
                            m_text_advance.setClickable(true);
                            m_relaRefreshing.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    // Reserve sends (1, -1). On "ok" the button turns orange with the server's
                    // reservation count; otherwise it shows a failure toast.
                    Call call = UtilHttpRequest.getILiveing().FetchReservation(entity.m_szId, m_application.m_szSessionId, 1, -1, m_szMobileNum);
                    FetchMap(call, new ResultMapCallBack() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            if (map.get("ret").equals("ok")) {
                                CMTool.toast("预约成功");
                                GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                                myGrad.setColor(getResources().getColor(R.color.orange_8));
                                // The count arrives as a Double in the parsed map, e.g. 12.0
                                // becomes "12人已预约".
                                int intNum = ((Double) (map.get("reservationNum"))).intValue();
                                m_text_advance.setText(intNum + "人已预约");
                                m_boolIsAdvanced = true;
                                m_text_advance.setClickable(true);
                                m_relaRefreshing.setVisibility(View.INVISIBLE);
                            } else {
                                CMTool.toast("预约失败");
                                m_text_advance.setClickable(true);
                                m_relaRefreshing.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            CMTool.toast("预约失败");
                            m_text_advance.setClickable(true);
                            m_relaRefreshing.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
        // Tab clicks only change the page; this listener keeps the tab highlight in step with both
        // clicks and swipes.
        m_viewpagerChat.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                setSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * viewpager选择
     */
    private void setSelected(int position) {
        // Position 0 highlights the info tab in red with the left underline, and 1 does the same
        // for chat. Other positions change nothing.
        if (position == 0) {
            m_textLiveInfo.setTextColor(getResources().getColor(R.color.red));
            m_textLiveChat.setTextColor(getResources().getColor(R.color.black));
            m_viewLeftLine.setVisibility(View.VISIBLE);
            m_viewRightLine.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            m_textLiveInfo.setTextColor(getResources().getColor(R.color.black));
            m_textLiveChat.setTextColor(getResources().getColor(R.color.red));
            m_viewLeftLine.setVisibility(View.INVISIBLE);
            m_viewRightLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回键点击事件
     */
    View.OnClickListener mOnClickEvent = new View.OnClickListener() {
        // In landscape the exit button returns to portrait instead of leaving; in portrait it
        // releases the player and finishes.
        public void onClick(View view) {
            if (view.getId() == R.id.player_exit) {
                if (m_boolIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    m_relaChatView.setVisibility(View.VISIBLE);
                    m_relaLiveMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    m_VideoView.setVideoScalingMode(0);
                    m_boolIsLand = !m_boolIsLand;
                } else {
                    m_VideoView.release_resource();
                    finish();
                }
            }
        }
    };


    /**
     * 全屏事件
     */
    View.OnClickListener mFullScreen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches between portrait (chat visible, system UI visible, scaling mode 0) and
            // landscape (chat gone, full-screen flag, scaling mode 1). m_boolIsLand flips after
            // either branch.
            if (view.getId() == R.id.player_fullscreens) {
                if (m_boolIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    m_relaChatView.setVisibility(View.VISIBLE);
                    m_relaLiveMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    m_VideoView.setVideoScalingMode(0);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    m_relaChatView.setVisibility(View.GONE);
                    m_relaLiveMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    m_VideoView.setVideoScalingMode(1);
                }
                m_boolIsLand = !m_boolIsLand;
            }
        }
    };

    /**
     * 显示toolbar
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            // The controller appearing also shows the top toolbar and the full-screen button, and
            // asks for a fresh layout and redraw.
            m_relaPlayToolbar.setVisibility(View.VISIBLE);
            m_relaPlayToolbar.requestLayout();
            m_VideoView.invalidate();
            m_relaPlayToolbar.postInvalidate();
            m_relaPlayFullScreen.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 不显示toolbar
     */
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
            // Hiding the controller hides both bars. In landscape it sets the full-screen flag
            // again when the current value differs.
            m_relaPlayToolbar.setVisibility(View.GONE);
            m_relaPlayFullScreen.setVisibility(View.GONE);
            if (m_boolIsLand) {
                if (m_relaLiveMain.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_FULLSCREEN)
                    m_relaLiveMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    };

    /**
     * viewpager适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Pages come straight from m_listFragment by index.
            return m_listFragment.get(index);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every existing page as removed whenever the
            // adapter reports a data change.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onPause() {
        // A playing stream is released and flagged for restart. Other states other than the
        // countdown are left alone and not flagged.
        if (m_boolPauseInBackgroud && (LivingState == StateLiving)) {
            m_VideoView.release_resource();
            m_boolIsBackground = true;
        } else if (LivingState == StateNotLiving) {
            // A countdown that ends while paused leaves playback to onResume.
            m_boolIsBackground = true;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Restarts only a stream that was playing when backgrounded. It uses startPlay if mobile
        // data was already accepted, otherwise the network check, and sets full screen again in
        // landscape.
        if (m_boolIsBackground && (LivingState == StateLiving)) {
            if (m_boolNoWifyPlay)
                startPlay();
            else
                checkNetWork();
            if (m_boolIsLand) {
                m_relaLiveMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            m_boolIsBackground = false;
        }
        // Cleared in every case, so a flag set during a countdown does not carry into later
        // pauses.
        m_boolIsBackground = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait just like the exit button; otherwise the default
        // back handling runs.
        if (m_boolIsLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_relaChatView.setVisibility(View.VISIBLE);
            m_relaLiveMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            m_VideoView.setVideoScalingMode(0);
            m_boolIsLand = !m_boolIsLand;
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the player, stops the countdown runnable if one was created,
        // unregisters from events, and cancels every recorded call.
        super.onDestroy();
        m_VideoView.release_resource();
        if (m_handler != null)
            m_handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
        if (m_listRequest != null && m_listRequest.size() > 0) {
            for (Call request : m_listRequest) {
                request.cancel();
            }
        }
    }

    /**
     * 接受eventbus指令
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        // Only a "liveover" message whose data equals the current entry's id ends playback, and
        // only while in StateLiving; all other events are ignored.
        String data = event.getData();
        if (event.getMsg().equals("liveover")) {
            if (entity != null && data.equals(String.valueOf(entity.m_szId)) && (LivingState == StateLiving)) {
                m_VideoView.release_resource();
                if (m_viewLoadingView != null)
                    if (m_viewLoadingView.getVisibility() == View.VISIBLE)
                        m_viewLoadingView.setVisibility(View.GONE);
                m_VideoView.setVisibility(View.INVISIBLE);
                m_textLiveComlete.setVisibility(View.VISIBLE);
                m_imaNoLiveBack.setVisibility(View.VISIBLE);
                m_imaPlayBack.setVisibility(View.VISIBLE);
                m_relaNoLive.setVisibility(View.INVISIBLE);
                LivingState = StateLiveComplete;
            }
        }
    }
}
