/*
 * Boots the app in its main process only and acts as the hub between the IM library, the server
 * protocol and the local data managers. onCreate sets up MultiDex, push, the IM library, the
 * managers, location and analytics in a fixed order, because RTInit registers providers that read
 * from managers initApp has only just built. Server packets, whether received or made locally from
 * IM command messages, go through OnC2SReceivedPacket, which picks a manager by namespace and then
 * tells every registered listener. Login runs either as an encrypted HTTP call whose result is
 * stored in SetMgr, or as a C2N lookup that opens a C2S router. Changes for the UI are posted to
 * EventBus on the main thread, and chat, notice and download alerts are raised here.
 */
package cn.jalvira;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;

import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.activity.homePage.cloud.FileDownloadActivity;
import cn.jalvira.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IC2NNotify;
import cn.jalvira.interfaces.IC2SNotify;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ExtensionModule;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.main.MainActivity;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ImsUserItem;
import cn.jalvira.model.MyConcernKeysModel;
import cn.jalvira.model.ToDoCountModel;
import cn.jalvira.model.XDNModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.CrashHandler;
import cn.jalvira.utils.GetInetAddress;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.MTACrashModule;
import cn.jalvira.utils.MyLifecycleHandler;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.aes.AesUtil;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.DepartMgrCImpl;
import cn.jalvira.utils.impl.FileMgrCImpl;
import cn.jalvira.utils.impl.GroupFileMgrCImpl;
import cn.jalvira.utils.impl.GroupMgrCImpl;
import cn.jalvira.utils.impl.IMCImpl;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.utils.tcp.C2NSession;
import cn.jalvira.utils.tcp.EMMTC2SRouter;
import cn.jalvira.viewModel.ContactsViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mta.track.StatisticsDataAPI;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.tencent.stat.hybrid.StatHybridHandler;
import com.yanzhenjie.permission.AndPermission;

import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application
 */

public class MyApplication extends Application implements IC2NNotify, IC2SNotify {

    /**
     * Notification ids. The two chat ids also serve as PendingIntent request codes, so user chats
     * and group chats each keep their own pending intent and their own single notification slot.
     */
    private static final int NOTIFY_CHAT_USER = 1;
    private static final int NOTIFY_CHAT_GROUP = 2;
    private static final int NOTIFY_NEWS = 3;
    private static final int NOTIFY_SYSMSG = 4;
    private static final int NOTIFY_DOWNLOAD = 5;
    public static boolean isServerMsgVis = false;
    public static String m_szSessionId = "";
    public static String m_szUserAuth;

    public boolean m_bIsService = false;
    public boolean m_bIsGov = false;
    public String m_szGovProvince = "";
    public String m_szGovCity = "";
    public String m_szGovArea = "";
    public String m_szTodayDate = "";

    public static String m_szListen = "";
    public static String m_szDaylisten = "";

    /**
     * Packet listeners that OnC2SReceivedPacket calls after the managers. The Vector is only
     * created in initApp, so no packet may be dispatched before that point.
     */
    private List<IPacketNotify> m_listener;

    public DepartMgrCImpl m_DepartMgrImpl;
    public GroupMgrCImpl m_GroupMgrImpl;
    public IMCImpl m_IMCImpl;
    public FileMgrCImpl m_FileMgrImpl;
    public GroupFileMgrCImpl m_FileGroupMgrImpl;
    private String m_strUserName;
    private String m_strPassword;
    private String m_strVersion;

    public int m_nLimitMoney;
    public int m_nDayLimitMoney;

    /**
     * Session to the C2N server. It is replaced on every Login and closed as soon as a usable
     * MOBILECONNECT reply has given the C2S address.
     */
    private C2NSession m_c2n;
    private String m_c2sHost;
    private int m_c2sPort;
    /**
     * Chat-in-progress state set by SetIsChatNow and cleared by SetNotChatNow and InitAppData.
     * NotifyChat compares the type and id against it to decide whether to skip the notification.
     */
    private boolean m_bIsChatNow = false;
    private boolean m_bIsLogin = false;
    private long m_ulChatID = -1;
    private String m_szChatType = "";
    /**
     * Time of the last alert sound or vibration, in CMTool.getUnixTime units. The chat alert path
     * and the notice alert path share it as one throttle.
     */
    private long m_ulLastNotifyTime = 0;

    public MyConcernKeysModel m_myConcernKeysModel;

    //外链打开会话页面所需参数
    public boolean m_bIsPush = false;
    public boolean m_bIsGroup = false;
    public String m_szTargetId = "";
    public String m_szTitle = "";
    /**
     * Library connection states. The connection status listener writes them into m_intRmState.
     */
    private int STATENOCONNECT = 0;
    private int STATECONNECTING = 1;
    private int STATECONNECTED = 2;
    public int m_intRmState = STATENOCONNECT;

    /**
     * C2S router built from the ip and port in a MOBILECONNECT reply. Any earlier router is closed
     * before a new one connects.
     */
    public EMMTC2SRouter m_router;
    public long m_ulOlineServiceChatTime = 0;

    /**
     * Last location fix, written by MyLocationListenner and read statically from anywhere. Each
     * field keeps its old value until a new fix arrives.
     */
    public static double m_ulatitude;
    public static double m_ulongitude;
    public static String m_szLocationProvince = "";
    public static String m_szLocationCity = "";
    public static String m_szLocationDistrict = "";
    public static String m_szLocationStreet = "";
    public static String m_szLocationAddress = "";
    /**
     * Created in onCreate only when running in the main process. In any other process it stays
     * null, and the location helpers below would throw.
     */
    public LocationClient mLocationClient;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex has to be installed here, before onCreate runs, so that classes in secondary
        // dex files can be loaded by everything that follows.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Android creates the Application in every process of the app, push processes included. Only
     * the main process goes past the process check. In the others every manager and client field
     * stays null. Push is registered and the IM library is initialised before initApp, because
     * RTInit registers its listeners and providers with the library.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!isCurrentProcess()) {
            return;
        }
        //小米推送
        RongPushClient.registerMiPush(this, "MIPUSH_APP_ID", "MIPUSH_APP_KEY");
        //初始化融云
        RongIM.init(this);
        //初始化应用层
        initApp();
        //定位客户端，各界面经startLocationClient/requestLocationClient使用
        mLocationClient = new LocationClient(this);
        // The options can only be applied once the client has been constructed just above.
        setLocationOption();

        //获取ActivityLifecycleCallback回调
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        //初始化mta统计
        StatisticsDataAPI.instance(this);
        // 设置Context对象
        StatService.setContext(this);
        // 启用T-Link状态监控
        StatConfig.setTLinkStatus(true);
        //启动Hybrid功能
        StatHybridHandler.init(this);
        //启动统计
        initMTAConfig(false);
        //注册MTA（Mobile Tencent Analytics）页面生命周期统计
        StatService.registerActivityLifecycleCallbacks(this);
        //初始化MTA CrashHandler
        MTACrashModule.initMtaCrashModule(this);
    }

    /**
     * With debug true, reports are batched and debug logging is turned on. With false, uncaught
     * exceptions are collected automatically and reports are sent every 10 minutes. In both cases
     * Java and native crash reporting are enabled, and the crash callback does nothing but log the
     * crash under the "Test" tag.
     */
    private void initMTAConfig(boolean debug) {
        if (debug) {
            StatConfig.setDebugEnable(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.BATCH);
            StatConfig.setReportEventsByOrder(false);
        } else {
            StatConfig.setDebugEnable(false);
            // 开启错误上报,进程被杀后，可以继续收集到未发送的错误信息，每条错误publish的前一条日志记录，统计错误的报错数目。
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
            StatConfig.setSendPeriodMinutes(10);
        }
        //开启Java及Native crash上报
        StatCrashReporter.getStatCrashReporter(getApplicationContext()).setJavaCrashHandlerStatus(true);
        StatCrashReporter.getStatCrashReporter(getApplicationContext()).setJniNativeCrashStatus(true);
        StatCrashReporter.getStatCrashReporter(getApplicationContext()).addCrashCallback(new StatCrashCallback() {
            //  回调函数有：在回调中可以得到error or crash。
            @Override
            public void onJniNativeCrash(String tombstoneMsg) {
                Log.d("Test", "Native crash happened, tombstone message:" + tombstoneMsg);
            }

            @Override
            public void onJavaCrash(Thread t, Throwable e) {
                Log.d("Test", "Java crash happened, thread: " + t + ",Throwable:" + e.toString());
            }
        });
    }

    /**
     * Finds this process's name by scanning the running app processes for the current pid. It
     * returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Login is silent and isErr is false, so no toast is shown. Credentials come from preferences
     * first. If no username is stored, the last login record in the database is used and then
     * cleared, so this fallback works only once. If either value is still empty, no request is
     * made.
     */
    public void loginApp() {
        String username = SetMgr.GetString("user_name", "");
        String userpwd = SetMgr.GetString("user_password", "");
        if (username.length() == 0) {
            username = DBMgr.GetLastLoginUsername();
            userpwd = DBMgr.GetLastLoginUserpwd();
            DBMgr.UpdateLastLoginUser("", "");
        }
        if (username.length() <= 0 || userpwd.length() <= 0)
            return;
        OldLoginHttp(username, userpwd, false, null);
    }

    /**
     * The first permission check guards SetMgr, the database, CMTool and the image loader. Without
     * those permissions the calls that follow use utilities that were never initialised. The
     * managers are always built, and they are built before RTInit, because the providers RTInit
     * registers read from them.
     */
    private void initApp() {
        List<String> strings = new ArrayList<>();
        strings.add("android.permission.WRITE_EXTERNAL_STORAGE");
        strings.add("android.permission.READ_PHONE_STATE");
        if (AndPermission.hasPermission(this, strings)) {
            //偏好设置
            SetMgr.Init(this);
            //SqLite数据库操作工具
            DBMgr.InitDB(this.getResources(), false);
            //公共函数
            CMTool.Init(this);
            //初始化ImageLoaderUtil图片加载框架
            ImageLoaderUtil.initImageLoader(getApplicationContext());
        }
        getApplicationInfo();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        // A Vector, so adding, removing and the dispatch loop each take the list's lock.
        m_listener = new Vector<IPacketNotify>();

        // Sets the default font asset for Calligraphy, read through the fontPath attribute.
        CalligraphyConfig.initDefault("fonts/fzdc.ttf", R.attr.fontPath);
        //服务类实现
        m_IMCImpl = new IMCImpl(this);
        m_GroupMgrImpl = new GroupMgrCImpl(this);
        m_DepartMgrImpl = new DepartMgrCImpl(this);
        m_FileMgrImpl = new FileMgrCImpl(this);
        m_FileGroupMgrImpl = new GroupFileMgrCImpl(this);

        // This check uses READ_EXTERNAL_STORAGE, while the check above uses
        // WRITE_EXTERNAL_STORAGE. Manager data is loaded only when this pair of permissions is
        // granted. Otherwise InitAppData has to be called later.
        boolean isReady = AndPermission.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                && AndPermission.hasPermission(this, "android.permission.READ_PHONE_STATE");
        if (isReady) {
            InitAppData();
        }
        RTInit();
    }

    /**
     * Registers every IM library listener and provider once at startup. The providers answer from
     * the local managers, and on a miss they fetch over HTTP and push the result into the library
     * cache later.
     */
    private void RTInit() {
        //融云SDK事件监听处理。
        /**
         * 会话列表中的点击事件监听器。
         */
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            // A tap on a group avatar opens the group conversation directly if the group is
            // cached. Otherwise it fetches the group first. Returning true consumes the tap, even
            // while the fetch is running or if it fails. Taps on any other conversation type
            // return false and get the library's default behaviour.
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, final String s) {
                if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                    // The target id of a group conversation has to parse as a long here. No
                    // isInteger check is made before parsing.
                    ImsGroupInfo imsGroupInfo = GetGroupInfo(Long.parseLong(s));
                    if (imsGroupInfo != null) {
                        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName)
                                .buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName()
                                        .toLowerCase()).appendQueryParameter("targetId", "" + imsGroupInfo.m_ulGroupID)
                                .appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra("isGroup", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ContactsViewModel.FetchGroup(null, UtilHttpRequest.getIContactsResource().
                                FetchGroupInfo(Long.parseLong(s)), new ResultArrayCallBack() {
                            @Override
                            public void onSuccess(List list) {
                                if (list.size() > 0) {
                                    CmdPacket cmdPacket = (CmdPacket) list.get(0);
                                    // Runs the fetched packet through the same dispatch as a
                                    // server packet, so managers and listeners see the group
                                    // before its conversation opens.
                                    OnC2SReceivedPacket(cmdPacket);
                                    Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName)
                                            .buildUpon()
                                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName()
                                                    .toLowerCase()).appendQueryParameter("targetId", cmdPacket.GetAttrib("groupid"))
                                            .appendQueryParameter("title", cmdPacket.GetAttrib("groupname")).build();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.putExtra("isGroup", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(String s) {
                            }
                        });
                    }
                    // Consumed even when the fetch returns no rows. In that case no conversation
                    // is opened.
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }

            /**
             会话列表中，点击整个会话Item后的回调接口。
             * @param context    上下文。
             * @param view       触发点击的 View。
             * @param uiConversation 会话列表UIConversation实体。
             * @return true 拦截，false 不拦截。
             */
            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // Same behaviour as the group avatar tap, applied to a tap on a whole conversation
                // row. The target id again has to be numeric.
                if (uiConversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    ImsGroupInfo imsGroupInfo = GetGroupInfo(Long.parseLong(uiConversation.getConversationTargetId()));
                    if (imsGroupInfo != null) {
                        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName)
                                .buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName()
                                        .toLowerCase()).appendQueryParameter("targetId", "" + imsGroupInfo.m_ulGroupID)
                                .appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra("isGroup", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ContactsViewModel.FetchGroup(null, UtilHttpRequest.getIContactsResource().
                                FetchGroupInfo(Long.parseLong(uiConversation.getConversationTargetId())), new ResultArrayCallBack() {
                            @Override
                            public void onSuccess(List list) {
                                if (list.size() > 0) {
                                    CmdPacket cmdPacket = (CmdPacket) list.get(0);
                                    OnC2SReceivedPacket(cmdPacket);
                                    Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName)
                                            .buildUpon()
                                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName()
                                                    .toLowerCase()).appendQueryParameter("targetId", cmdPacket.GetAttrib("groupid"))
                                            .appendQueryParameter("title", cmdPacket.GetAttrib("groupname")).build();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.putExtra("isGroup", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(String s) {
                            }
                        });
                    }
                    return true;
                }
                return false;
            }

            /**
             会话列表中，长按整个会话Item后的回调接口。
             * @param context    上下文。
             * @param view       触发点击的 View。
             * @param uiConversation 长按的会话列表UIConversation实体。
             * @return true 拦截，false 不拦截。
             */
            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }
        });
        /**
         * 会话界面中头像点击的事件监听器。
         */
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            // Tapping your own avatar is consumed and does nothing. For anyone else,
            // UserInfosActivity opens with an ImsUserInfo parcel. If the user is not cached, the
            // parcel is a blank ImsUserInfo that carries only the id.
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                long ui = Long.parseLong(userInfo.getUserId());
                if (ui == GetLocalUserID()) return true;
                ImsUserInfo imsUserInfo = GetUserInfo(ui);
                if (imsUserInfo == null) {
                    imsUserInfo = new ImsUserInfo();
                    imsUserInfo.m_ulUserID = ui;
                }
                Intent intent = new Intent(context, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", imsUserInfo);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }
        });
        /**
         * 会话界面中，提供给 Rong Cloud Server 获取用户信息的 Provider。
         */
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            // Returns cached users right away. For an unknown user it returns null and starts an
            // HTTP fetch, and the fetch later calls refreshUserInfoCache. The local user is
            // answered from GetLocalUserInfo, because it may be missing from the ordinary user
            // cache. The true argument lets the library keep the results it is given.
            @Override
            public UserInfo getUserInfo(String s) {
                // Empty or non-numeric ids are rejected here, so the parseLong calls below cannot
                // fail on them.
                if (s.length() == 0 || !CMTool.isInteger(s)) {
                    return null;
                }
                ImsUserInfo imsUserInfo = m_IMCImpl.GetUserInfo(Long.parseLong(s));
                if (imsUserInfo == null) {
                    if (s.equals("" + GetLocalUserID())) {
                        return new UserInfo(s, GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(GetLocalUserInfo().m_ulHeaderPhoto,
                                GetLocalUserInfo().m_ulUserHeader, GetLocalUserInfo().m_ulUserID)));
                    }
                    Call<Object> call = UtilHttpRequest.getIUserResource().FetchUserInfo(Long.parseLong(s));
                    UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
                        @Override
                        public void onSuccess(ArrayList objects) {
                            // Every returned packet is cached under the requested id s, not under
                            // the id the packet carries. If several packets come back, the last
                            // one wins.
                            List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(objects);
                            for (int i = 0; i < list.size(); i++) {
                                CmdPacket item = list.get(i);
                                ImsUserInfo info = new ImsUserInfo(item);
                                UserInfo userInfo = new UserInfo(s, info.m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(info.m_ulHeaderPhoto,
                                        info.m_ulUserHeader, info.m_ulUserID)));
                                RongIM.getInstance().refreshUserInfoCache(userInfo);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                        }
                    });
                    // Null tells the library that no info is available yet. The asynchronous
                    // refresh above fills the info in when it arrives.
                    return null;
                }
                return new UserInfo(s, imsUserInfo.m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto,
                        imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulUserID)));
            }
        }, true);
        /**
         * 会话界面中，提供给 Rong Cloud Server 获取群组信息的 Provider。
         */
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            // Same pattern as the user provider, applied to groups. If the HTTP fetch returns no
            // rows, the group's conversation is removed from the list, so a group the server no
            // longer returns stops showing.
            @Override
            public Group getGroupInfo(final String s) {
                if (s.length() == 0 || !CMTool.isInteger(s)) {
                    return null;
                }
                ImsGroupInfo imsGroupInfo = m_GroupMgrImpl.GetGroupInfo(Long.parseLong(s));
                if (imsGroupInfo == null) {
                    ContactsViewModel.FetchGroup(null, UtilHttpRequest.getIContactsResource().
                            FetchGroupInfo(Long.parseLong(s)), new ResultArrayCallBack() {
                        @Override
                        public void onSuccess(List list) {
                            if (list.size() == 0) {
                                RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, s, null);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                CmdPacket cmdPacket = (CmdPacket) list.get(i);
                                String m_szPhoto = "";
                                // Without a custom image, the header number is padded to two
                                // digits to name a default icon: header 7 gives group07 and header
                                // 12 gives group12. With a custom image, the server URL carries
                                // groupimage as time, plus the header number.
                                if (StringUtils.isEmpty(cmdPacket.GetAttrib("groupimage"))) {
                                    m_szPhoto = CMTool.getGroupHeaderUrl(cmdPacket.GetAttribUL("groupheader") > 9 ? "group" +
                                            cmdPacket.GetAttribUL("groupheader") : "group" + "0" + cmdPacket.GetAttribUL("groupheader"));
                                } else {
                                    m_szPhoto = Cmd.HttpUrl + "v1/image/groupheadericon/" + s + "?time=" + cmdPacket.GetAttrib("groupimage") +
                                            "&header=" + cmdPacket.GetAttribUL("groupheader");
                                }
                                Group group = new Group("" + s, cmdPacket.GetAttrib("groupname"),
                                        Uri.parse(m_szPhoto));
                                RongIM.getInstance().refreshGroupInfoCache(group);
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                        }
                    });
                    return null;
                }
                String m_szPhoto = "";
                // Same photo rule as the fetch branch, built from the cached fields. The id in the
                // URL is m_ulGroupID, not the string s.
                if (StringUtils.isEmpty(imsGroupInfo.m_szGroupImage)) {
                    m_szPhoto = CMTool.getGroupHeaderUrl(imsGroupInfo.m_ulGroupHeader > 9 ? "group" + imsGroupInfo.m_ulGroupHeader :
                            "group" + "0" + imsGroupInfo.m_ulGroupHeader);
                } else {
                    m_szPhoto = Cmd.HttpUrl + "v1/image/groupheadericon/" + imsGroupInfo.m_ulGroupID + "?time=" +
                            imsGroupInfo.m_szGroupImage + "&header=" + imsGroupInfo.m_ulGroupHeader;
                }
                return new Group("" + s, imsGroupInfo.m_szGroupName, Uri.parse(m_szPhoto));
            }
        }, true);
        /**
         * 群成员信息，如果群名片要的用户信息，和群组的信息是分开的话，可使用此 provider
         */
        RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
            // Here s is the group id and s1 the user id. The display name is the member's group
            // name when it is non-empty, otherwise the nickname. On a miss, the whole member list
            // of the group is fetched and every member is cached, and null is returned for now.
            @Override
            public GroupUserInfo getGroupUserInfo(String s, String s1) {
                if (s.length() == 0 || s1.length() == 0 || !CMTool.isInteger(s) || !CMTool.isInteger(s1)) {
                    return null;
                }
                ImsGroupMemberItem imsGroupMemberItem = GetGroupMemberItem(Long.parseLong(s), Long.parseLong(s1));
                if (imsGroupMemberItem != null) {
                    return new GroupUserInfo(s, s1, imsGroupMemberItem.m_szMemberName.length() > 0 ?
                            imsGroupMemberItem.m_szMemberName : imsGroupMemberItem.m_imsUserInfo.m_szNickName);
                }
                ContactsViewModel.FetchGroupMember(null,
                        UtilHttpRequest.getIContactsResource().FetchGroupMember(Long.parseLong(s)), new ResultArrayCallBack() {
                            @Override
                            public void onSuccess(List list) {
                                for (int i = 0; i < list.size(); i++) {
                                    CmdPacket item = (CmdPacket) list.get(i);
                                    // Fetched rows are retagged as group member item packets so
                                    // that the group manager stores them the way it stores
                                    // server-pushed members.
                                    item.SetXns("XNS_GROUP");
                                    item.SetCmd("GROUP_MEMBER_ITEM");
                                    m_GroupMgrImpl.OnC2SReceivedPacket(item);
                                    GroupUserInfo groupUserInfo = new GroupUserInfo(s, item.GetAttrib("userid"),
                                            item.GetAttrib("membername").length() > 0 ? item.GetAttrib("membername"): item.GetAttrib("nickname"));
                                    RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);

                                }
                            }

                            @Override
                            public void onFailure(String s) {
                            }
                        });
                return null;
            }
        }, true);
        /**
         * 会话界面中，用于设置全局唯一的消息接收监听器。
         */
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            // For a group message whose group is not cached, the group is fetched, and an empty
            // result removes the conversation. Returning true early skips the command-message
            // handling below for that message. Group ids that are missing or non-numeric fall
            // through to that handling. RC:CmdMsg is handled by FetchCmdMsg. Every other object
            // name is ignored here.
            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int i) {
                if (message.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    String groupid = message.getTargetId();
                    if (groupid != null && groupid.length() != 0 && CMTool.isInteger(groupid)) {
                        ImsGroupInfo imsGroupInfo = m_GroupMgrImpl.GetGroupInfo(Long.parseLong(groupid));
                        if (imsGroupInfo == null) {
                            ContactsViewModel.FetchGroup(null, UtilHttpRequest.getIContactsResource().
                                    FetchGroupInfo(Long.parseLong(groupid)), new ResultArrayCallBack() {
                                @Override
                                public void onSuccess(List list) {
                                    if (list.size() == 0) {
                                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupid, null);
                                    }
                                }

                                @Override
                                public void onFailure(String s) {
                                }
                            });
                            return true;
                        }
                    }
                }
                String objectName = message.getObjectName();
                switch (objectName) {
                    case "RC:CmdMsg":
                        FetchCmdMsg(message);
                        break;
                }
                return false;
            }
        });
        /**
         * 发送消息监听器。
         */
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            // Outgoing messages pass through without changes.
            @Override
            public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
                return message;
            }

            @Override
            public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                if (message.getSentStatus() == Message.SentStatus.FAILED) {
                    if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                    }
                }
                return false;
            }
        });
        /**
         * 连接状态监听器，以获取连接相关状态
         */
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            // On CONNECTED, the local user's name and avatar are set as the current user and
            // attached to outgoing messages. KICKED_OFFLINE_BY_OTHER_CLIENT is turned into a local
            // XNS_IM KICK_OUT packet and dispatched, so the IM manager and the listeners react as
            // they do to a server kick. NETWORK_UNAVAILABLE leaves m_intRmState unchanged.
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                switch (connectionStatus) {
                    case CONNECTED://连接成功。
                        UserInfo userInfo = new UserInfo("" + GetLocalUserID(), GetLocalUserInfo().m_szNickName,
                                Uri.parse(CMTool.getUserHeaderImageUrl(GetLocalUserInfo().m_ulHeaderPhoto,
                                        GetLocalUserInfo().m_ulUserHeader, GetLocalUserInfo().m_ulUserID)));
                        RongIM.getInstance().setCurrentUserInfo(userInfo);
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        m_intRmState = STATECONNECTED;
                        break;
                    case DISCONNECTED://断开连接。
                        m_intRmState = STATENOCONNECT;
                        break;
                    case CONNECTING://连接中。
                        m_intRmState = STATECONNECTING;
                        break;
                    case NETWORK_UNAVAILABLE://网络不可用。
                        break;
                    case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                        CmdPacket putpk = new CmdPacket("XNS_IM", "KICK_OUT", 0L, 0L);
                        OnC2SReceivedPacket(putpk);
                        break;
                    default:
                        break;
                }
            }
        });
        /**
         * 融云聊天页面加号面板，
         */
        // 返回默认的扩展项。
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        // The plus panel is customised only by replacing the library's default module. If the
        // module list is null or holds no DefaultExtensionModule, ExtensionModule is never
        // registered.
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                // 卸载默认扩展项。
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                // 注册新的扩展项。
                RongExtensionManager.getInstance().registerExtensionModule(new ExtensionModule(this));
            }
        }

        RongContext.getInstance().showNewMessageIcon(true);
        RongContext.getInstance().showUnreadMessageIcon(true);
        RongIM.getInstance().setRequestPermissionListener(new RongIM.RequestPermissionsListener() {
            @Override
            public void onPermissionRequest(String[] permissions, int requestCode) {
                System.out.println(permissions);
            }
        });
    }

    /**
     * Only private conversations are handled. The friend token is fetched first, and only when ret
     * is ok and token is "0" is the message also sent through m_IMCImpl as an ImsMessage with
     * fixed font settings. Image, voice, rich and other content is sent as a fixed text that asks
     * the recipient to upgrade instead of the content itself. Any exception in the callback,
     * including missing keys in the response, is dropped.
     */
    public void sendMessage(final io.rong.imlib.model.Message m) {
        MessageContent messageContent = m.getContent();
        if (m.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
            UtilModel.FetchMap(null, UtilHttpRequest.getIUserResource().FetchFriendToken(m.getTargetId()), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> params) {
                    try {
                        if (params.get("ret").equals("ok") && params.get("token").equals("0")) {
                            ImsMessage u = new ImsMessage();
                            u.m_ulToUserID = Long.parseLong(m.getTargetId());
                            u.m_ulFromUserID = GetLocalUserID();
                            u.m_ulTime = m.getSentTime();
                            u.m_ulFontSize = 9L;
                            u.m_ulFontColor = 0L;
                            u.m_ulFontFlag = 0L;
                            u.m_szFontFace = "宋体";
                            if (messageContent instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) messageContent;
                                u.m_szMessage = textMessage.getContent();
                                m_IMCImpl.SendMessage(u);
                            } else if (messageContent instanceof ImageMessage) {
                                u.m_szMessage = "对方给您发送了图片消息，请升级到最新版本以查看图片";
                                m_IMCImpl.SendMessage(u);
                            } else if (messageContent instanceof VoiceMessage) {
                                u.m_szMessage = "对方给您发送了语音消息，请升级到最新版本以收听语音";
                                m_IMCImpl.SendMessage(u);
                            } else if (messageContent instanceof RichContentMessage) {
                                u.m_szMessage = "对方给您发送了图文消息，请升级到最新版本以查看消息";
                                m_IMCImpl.SendMessage(u);
                            } else {
                                u.m_szMessage = "当前版本暂不支持查看此消息，请升级到最新版本以查看消息";
                                m_IMCImpl.SendMessage(u);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
    }

    /**
     * The command name selects the handler. The data is a string that each handler parses itself.
     * UpdateUserInfo and updateMemberInfo use the sender id as the user whose data changed.
     * Unknown names are ignored. Any exception, such as a bad cast or a non-numeric sender id, is
     * printed and dropped.
     */
    private void FetchCmdMsg(io.rong.imlib.model.Message message) {
        try {
            CommandMessage commandMessage = (CommandMessage) message.getContent();
            switch (commandMessage.getName()) {
                case "UpdateUserInfo":
                    UpdateUserInfo(Long.parseLong(message.getSenderUserId()), commandMessage.getData());
                    break;
                case "invitation":
                    invitation(commandMessage.getData());
                    break;
                case "addMember":
                    addGroup(commandMessage.getData());
                    break;
                case "exitGroup":
                    exitGroup(commandMessage.getData());
                    break;
                case "deleteGroup":
                    deleteGroup(commandMessage.getData());
                    break;
                case "setManager":
                    setManager(commandMessage.getData());
                    break;
                case "createGroup":
                    createGroup(commandMessage.getData());
                    break;
                case "updateMemberInfo":
                    updateMemberInfo(Long.parseLong(message.getSenderUserId()), commandMessage.getData());
                    break;
                case "updateGroupInfo":
                    updateGroupInfo(commandMessage.getData());
                    break;
                case "addFriend":
                    addFriend(commandMessage.getData());
                    break;
                case "deleteFriend":
                    deleteFriend(commandMessage.getData());
                    break;
                case "UpdateUserPicture":
                case "FETCH_NEW_SYSMSG":
                case "SendNotice":
                case "UpdateUserPhoto":
                    // The data is parsed into a packet, and its namespace decides which manager
                    // OnC2SReceivedPacket hands it to.
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(commandMessage.getData());
                    // The packet is dispatched on the main looper, so managers and listeners
                    // always handle these packets on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            OnC2SReceivedPacket(cmdPacket);
                        }
                    });
                    break;
                case "LiveComplete":
                    EventBaseModel eventBaseMode = new EventBaseModel();
                    eventBaseMode.setData(commandMessage.getData());
                    eventBaseMode.setMsg("liveover");
                    // Posted to the IM library's own EventBus, not to the greenrobot bus that
                    // updateIMUI uses. Subscribers for liveover have to register there.
                    EventBus.getDefault().post(eventBaseMode);
                    break;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Numbers in the parsed map arrive as Double, so ids are cast through double: a groupid of
     * 1234.0 becomes 1234L. Groups that are not cached are ignored. The photo URL is rebuilt from
     * the cached image and header fields, which this payload does not change. Then both the group
     * list and the group info views are notified.
     */
    private void updateGroupInfo(String s) {
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(s, Map.class);
        double ulGroupID = (double) retMap.get("groupid");
        ImsGroupInfo imsGroupInfo = m_GroupMgrImpl.GetGroupInfo((long) ulGroupID);
        if (imsGroupInfo == null) return;
        imsGroupInfo.m_szGroupName = (String) retMap.get("groupname");
        imsGroupInfo.m_ulGroupType = (long) (double) retMap.get("grouptype");
        imsGroupInfo.m_szGroupProvince = (String) retMap.get("groupprovince");
        imsGroupInfo.m_szGroupCity = (String) retMap.get("groupcity");
        imsGroupInfo.m_szBulletin = (String) retMap.get("groupbulletin");
        imsGroupInfo.m_szTheme = (String) retMap.get("grouptheme");
        String m_szPhoto = "";
        if (StringUtils.isEmpty(imsGroupInfo.m_szGroupImage)) {
            m_szPhoto = CMTool.getGroupHeaderUrl(imsGroupInfo.m_ulGroupHeader > 9 ? "group" + imsGroupInfo.m_ulGroupHeader :
                    "group" + "0" + imsGroupInfo.m_ulGroupHeader);
        } else {
            m_szPhoto = Cmd.HttpUrl + "v1/image/groupheadericon/" + imsGroupInfo.m_ulGroupID + "?time=" +
                    imsGroupInfo.m_szGroupImage + "&header=" + imsGroupInfo.m_ulGroupHeader;
        }
        Group group = new Group("" + imsGroupInfo.m_ulGroupID, imsGroupInfo.m_szGroupName, Uri.parse(m_szPhoto));
        RongIM.getInstance().refreshGroupInfoCache(group);
        updateIMUI("UpdateGroupList");
        updateIMUI(imsGroupInfo);
    }

    private void invitation(String commandMessage) {
        CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(commandMessage);
        if (cmdPacket.GetAttribUL("type") == 1
                || cmdPacket.GetAttribUL("type") == 4 ||
                cmdPacket.GetAttribUL("type") == 5) {
            updateIMUI(new ToDoCountModel(1, true));
        }
        updateIMUI("UpdateToDo", commandMessage);
    }

    /**
     * Only keys present in the payload are applied to the cached user, and unknown users are
     * ignored. A nickname change refreshes the library's user cache using the getHeaderUrl avatar.
     * If the changed user is the local one, the current-user info is also reset. Nickname and
     * theme changes post UpdateFriend. Gender has to be a numeric string because it is parsed as a
     * short.
     */
    private void UpdateUserInfo(long ulUserID, String commandMessage) {
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(commandMessage, Map.class);
        List mapKey = CMTool.getMapKey(retMap);
        ImsUserInfo imsUserInfo = m_IMCImpl.GetUserInfo(ulUserID);
        if (imsUserInfo == null) return;
        for (Object key : mapKey) {
            switch ((String) key) {
                case "nickname":
                    imsUserInfo.m_szNickName = (String) retMap.get(key);
                    String url = CMTool.getHeaderUrl(imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserID);
                    UserInfo userInfo = new UserInfo("" + ulUserID, imsUserInfo.m_szNickName, Uri.parse(url));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    if (ulUserID == GetLocalUserID()) {
                        userInfo = new UserInfo("" + GetLocalUserID(), GetLocalUserInfo().m_szNickName,
                                Uri.parse(CMTool.getUserHeaderImageUrl(GetLocalUserInfo().m_ulHeaderPhoto,
                                        GetLocalUserInfo().m_ulUserHeader, GetLocalUserInfo().m_ulUserID)));
                        RongIM.getInstance().setCurrentUserInfo(userInfo);
                    }
                    updateIMUI("UpdateFriend");
                    break;
                case "email":
                    imsUserInfo.m_szEmail = (String) retMap.get(key);
                    break;
                case "realname":
                    imsUserInfo.m_szRealName = (String) retMap.get(key);
                    break;
                case "gender":
                    imsUserInfo.m_usGender = Short.parseShort((String) retMap.get(key));
                    break;
                case "province":
                    imsUserInfo.m_szProvince = (String) retMap.get(key);
                    break;
                case "city":
                    imsUserInfo.m_szCity = (String) retMap.get(key);
                    break;
                case "region":
                    imsUserInfo.m_szRegion = (String) retMap.get(key);
                    break;
                case "address":
                    imsUserInfo.m_szAddress = (String) retMap.get(key);
                    break;
                case "telephone":
                    imsUserInfo.m_szTelephone = (String) retMap.get(key);
                    break;
                case "mobile":
                    imsUserInfo.m_szMobile = (String) retMap.get(key);
                    break;
                case "theme":
                    imsUserInfo.m_szTheme = (String) retMap.get(key);
                    updateIMUI("UpdateFriend");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ids and type arrive as strings in this payload. The cached member's type changes only when
     * all three are non-empty and the member exists. SET_MEMBER_TYPE is posted in every case,
     * possibly with a null group id.
     */
    private void setManager(String commandMessage) {
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(commandMessage, Map.class);
        String memberId = (String) retMap.get("userid");
        String groupId = (String) retMap.get("groupid");
        String type = (String) retMap.get("type");
        if (!StringUtils.isEmpty(memberId) && !StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(type)) {
            ImsGroupMemberItem imsGroupMemberItem = m_GroupMgrImpl.GetGroupMemberItem(Long.parseLong(groupId), Long.parseLong(memberId));
            if (imsGroupMemberItem != null) {
                imsGroupMemberItem.m_szMemberType = type;
            }
        }
        updateIMUI("SET_MEMBER_TYPE", groupId);
    }

    /**
     * Removes the first group whose id matches from the list GetGroupItem returns. The loop stops
     * right after the removal, because continuing a for-each loop over a list that has just been
     * modified would throw ConcurrentModificationException.
     */
    private void deleteGroup(String commandMessage) {
        //解散
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(commandMessage, Map.class);
        String groupId = (String) retMap.get("groupid");
        if (!StringUtils.isEmpty(groupId)) {
            List<ImsGroupInfo> imsGroupInfos = m_GroupMgrImpl.GetGroupItem();
            for (ImsGroupInfo item : imsGroupInfos) {
                if (groupId.equals("" + item.m_ulGroupID)) {
                    imsGroupInfos.remove(item);
                    break;
                }
            }
            updateIMUI("UpdateGroupList");
            updateIMUI("DELETE_GROUP", groupId);
        }
    }

    /**
     * If the local user left, the group is dropped from the group list. If another member left,
     * only that member is deleted through a packet carrying groupid and memberid. Both paths post
     * EXIT_GROUP with the group id as data and the leaving user's id.
     */
    private void exitGroup(String commandMessage) {
        //退出
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(commandMessage, Map.class);
        String memberId = (String) retMap.get("userid");
        String groupId = (String) retMap.get("groupid");
        if (!StringUtils.isEmpty(memberId) && !StringUtils.isEmpty(groupId)) {
            if (memberId.equals("" + GetLocalUserID())) {
                List<ImsGroupInfo> imsGroupInfos = m_GroupMgrImpl.GetGroupItem();
                for (ImsGroupInfo item : imsGroupInfos) {
                    if (groupId.equals("" + item.m_ulGroupID)) {
                        imsGroupInfos.remove(item);
                        break;
                    }
                }
                updateIMUI("UpdateGroupList");
                EventBaseModel eventBaseModel = new EventBaseModel();
                eventBaseModel.setMsg("EXIT_GROUP");
                eventBaseModel.setData(groupId);
                eventBaseModel.setUlUserId(Long.parseLong(memberId));
                updateIMUI(eventBaseModel);
            } else {
                CmdPacket cmdPacket = new CmdPacket();
                cmdPacket.PutAttribUL("groupid", Long.parseLong(groupId));
                cmdPacket.PutAttribUL("memberid", Long.parseLong(memberId));
                m_GroupMgrImpl.OnDeleteGroupMember(cmdPacket);
                updateIMUI("UpdateGroupInfo");
                updateIMUI("UpdateGroupList");
                EventBaseModel eventBaseModel = new EventBaseModel();
                eventBaseModel.setMsg("EXIT_GROUP");
                eventBaseModel.setData(groupId);
                eventBaseModel.setUlUserId(Long.parseLong(memberId));
                updateIMUI(eventBaseModel);
            }
        }
    }

    /**
     * groupInfo holds a serialized group packet. When the added user is the local one, the whole
     * packet goes to the group manager, which adds the group. Otherwise the packet is read into a
     * temporary ImsGroupInfo only to get the group id, and just that member is fetched and stored.
     * The userid field has to be present.
     */
    private void addGroup(String commandMessage) {
        //添加
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(commandMessage, Map.class);
        String cmd = (String) retMap.get("groupInfo");
        CmdPacket atachCp = new CmdPacket();
        atachCp.SetString(cmd);
        String userid = (String) retMap.get("userid");
        if (userid.equals("" + GetLocalUserID())) {
            m_GroupMgrImpl.OnC2SReceivedPacket(atachCp);
            updateIMUI("UpdateGroupList");
            updateIMUI("UpdateGroupInfo");
        } else {
            final ImsGroupInfo imsGroupInfo = new ImsGroupInfo();
            m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(atachCp, imsGroupInfo);
            ContactsViewModel.FetchGroupMember(null,
                    UtilHttpRequest.getIContactsResource().FetchGroupMemberById(Long.parseLong(userid), imsGroupInfo.m_ulGroupID), new ResultArrayCallBack() {
                        @Override
                        public void onSuccess(List list) {
                            for (int i = 0; i < list.size(); i++) {
                                try {
                                    CmdPacket item = (CmdPacket) list.get(i);
                                    item.SetXns("XNS_GROUP");
                                    item.SetCmd("GROUP_MEMBER_ITEM");
                                    m_GroupMgrImpl.OnC2SReceivedPacket(item);
                                    updateIMUI("UpdateGroupInfo");
                                    updateIMUI("ADD_GROUP_ITEM", "" + imsGroupInfo.m_ulGroupID);
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            System.out.println(s);
                        }
                    });
        }
    }

    /**
     * The packet dispatch and the DeleteFriend event are both posted to the main looper. The
     * dispatch is posted first, so it runs before the event's subscribers. The private
     * conversation is then removed, and the result of the removal is ignored.
     */
    private void deleteFriend(String commandMessage) {
        final CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(commandMessage);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnC2SReceivedPacket(cmdPacket);
            }
        });
        updateIMUI("DeleteFriend", cmdPacket.GetAttrib("userid"));
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, cmdPacket.GetAttrib("userid"), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    /**
     * The packet goes straight to the IM manager rather than through OnC2SReceivedPacket, so
     * registered packet listeners are not told of new friends.
     */
    private void addFriend(String commandMessage) {
        CmdPacket cmdPacket = new CmdPacket();
        cmdPacket.SetString(commandMessage);
        m_IMCImpl.OnC2SReceivedPacket(cmdPacket);
        updateIMUI("UpdateFriend");
    }

    /**
     * The group id is nested under an "id" object, while the changed fields are keys at the top
     * level. Values are turned into text with string concatenation, so a missing value becomes
     * "null". Every recognised key posts its own updateMemberInfo event, so two changed fields
     * give two events. Only a name change refreshes the library's group user cache.
     */
    private void updateMemberInfo(long memberId, String commandMessage) {
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(commandMessage, Map.class);
        Map<String, Object> retMap1 = (Map<String, Object>) retMap.get("id");
        List mapKey = CMTool.getMapKey(retMap);
        double groupId = (double) retMap1.get("groupid");
        ImsGroupMemberItem imsGroupMemberItem = m_GroupMgrImpl.GetGroupMemberItem((long) groupId, memberId);
        if (imsGroupMemberItem == null) return;
        for (Object key : mapKey) {
            EventBaseModel eventBaseModel = new EventBaseModel();
            switch ((String) key) {
                case "groupmemberemail":
                    imsGroupMemberItem.m_szMemberEmail = retMap.get(key) + "";
                    eventBaseModel.setMsg("updateMemberInfo");
                    eventBaseModel.setData((long) groupId + "");
                    eventBaseModel.setUlUserId(memberId);
                    updateIMUI(eventBaseModel);
                    break;
                case "groupmembermobile":
                    imsGroupMemberItem.m_szMemberMobile = retMap.get(key) + "";
                    eventBaseModel.setMsg("updateMemberInfo");
                    eventBaseModel.setData((long) groupId + "");
                    eventBaseModel.setUlUserId(memberId);
                    updateIMUI(eventBaseModel);
                    break;
                case "groupmembername":
                    imsGroupMemberItem.m_szMemberName = retMap.get(key) + "";
                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo((long) groupId + "", memberId + "", imsGroupMemberItem.m_szMemberName));
                    eventBaseModel.setMsg("updateMemberInfo");
                    eventBaseModel.setData((long) groupId + "");
                    eventBaseModel.setUlUserId(memberId);
                    updateIMUI(eventBaseModel);
                    break;
                case "groupmemberremark":
                    imsGroupMemberItem.m_szMemberRemark = retMap.get(key) + "";
                    eventBaseModel.setMsg("updateMemberInfo");
                    eventBaseModel.setData((long) groupId + "");
                    eventBaseModel.setUlUserId(memberId);
                    updateIMUI(eventBaseModel);
                    break;
            }
        }
    }

    /**
     * The serialized group packet under groupInfo goes to the group manager, and then the group
     * list is told to refresh.
     */
    private void createGroup(String commandMessage) {
        Map<String, Object> retMap = JsonUtil.convertJsonToObject(commandMessage, Map.class);
        String cmd = (String) retMap.get("groupInfo");
        CmdPacket atachCp = new CmdPacket();
        atachCp.SetString(cmd);
        m_GroupMgrImpl.OnC2SReceivedPacket(atachCp);
        updateIMUI("UpdateGroupList");
    }

    /**
     * Safe to call from any thread. The post is deferred to the main looper, so subscribers run on
     * the UI thread in the order the calls were made. This form wraps msg in an EventBaseModel.
     */
    public void updateIMUI(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventBaseModel(msg));
            }
        });
    }

    /**
     * Posts any object unchanged. Subscribers match on its class.
     */
    public void updateIMUI(final Object o) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                org.greenrobot.eventbus.EventBus.getDefault().post(o);
            }
        });
    }

    /**
     * Wraps msg and data in one EventBaseModel so subscribers can filter by msg and read the id
     * carried in data.
     */
    public void updateIMUI(final String msg, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBaseModel eventBaseModel = new EventBaseModel(msg);
                eventBaseModel.setData(data);
                org.greenrobot.eventbus.EventBus.getDefault().post(eventBaseModel);
            }
        });
    }

    /**
     * 初始化应用层数据
     */
    public void InitAppData() {
        // Each manager loads its own data. The chat-in-progress state is also reset, so a stale
        // chat cannot suppress notifications after a reload.
        m_IMCImpl.InitAppData();
        m_GroupMgrImpl.InitAppData();
        m_DepartMgrImpl.InitAppData();
        m_FileMgrImpl.InitAppData();
        m_FileGroupMgrImpl.InitAppData();
        m_bIsChatNow = false;
        m_ulChatID = -1;
        m_szChatType = "";
    }

    public boolean IsLogin() {
        // Set true after a successful HTTP login or library connect. Cleared by Logout and by a
        // failed login.
        return m_bIsLogin;
    }

    //应用层信息接口
    public ImsUserInfo GetLocalUserInfo() {
        // These getters only forward to the managers, so they need initApp to have run in this
        // process.
        return m_IMCImpl.GetLocalUserInfo();
    }

    public long GetLocalUserID() {
        return m_IMCImpl.GetLocalUserID();
    }

    public ImsUserInfo GetUserInfo(long ulUserID) {
        return m_IMCImpl.GetUserInfo(ulUserID);
    }

    public List<ImsUserItem> GetUserItem(long ulUserID) {
        return m_IMCImpl.GetUserItemList(ulUserID);
    }

    public List<ImsGroupItem> GetUserGroupItem() {
        return m_IMCImpl.GetUserGroupItem();
    }

    public ImsGroupInfo GetGroupInfo(long ulGroupID) {
        return m_GroupMgrImpl.GetGroupInfo(ulGroupID);
    }

    public ImsGroupMemberItem GetGroupMemberItem(long ulGroupID, long ulUserID) {
        return m_GroupMgrImpl.GetGroupMemberItem(ulGroupID, ulUserID);
    }

    public List<ImsGroupMemberItem> GetGroupMemberList(String ulGroupID) {
        // Unlike the other group lookups, this one takes the group id as a string.
        return m_GroupMgrImpl.GetGroupMemberList(ulGroupID);
    }

    public List<ImsGroupInfo> GetGroupItem() {
        return m_GroupMgrImpl.GetGroupItem();
    }

    public List<ImsDepartItem> GetImsDepartItem() {
        return m_DepartMgrImpl.GetImsDepartItem();
    }

    /**
     * 设置我正在和谁聊天
     *
     * @param ulChatID
     */
    public void SetIsChatNow(String chatType, long ulChatID) {
        // chatType is compared with the type given to NotifyChat, either user or group, so the two
        // have to use the same spelling.
        m_bIsChatNow = true;
        m_szChatType = chatType;
        m_ulChatID = ulChatID;
    }

    /**
     * 设置我未在聊天
     */
    public void SetNotChatNow() {
        m_bIsChatNow = false;
        m_szChatType = "";
        m_ulChatID = -1;
    }

    /**
     * 震动消息提醒
     */
    public void VibrateNotice() {
        // The vibration pattern is no delay, 250 ms on, 250 ms off, 250 ms on. The index -1 means
        // it does not repeat.
        System.out.println("震动啦 LLLL");
        long[] pattern = {0, 250, 250, 250};
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 登录
     *
     * @return
     */
    public boolean Login(String name, String pass, String version) {
        // The credentials are kept for OnC2SConnect to build the LOGIN packet. True only means a
        // connection attempt has started. The outcome arrives through the C2N and C2S callbacks.
        // False is returned only when there is no network.
        m_strUserName = name;
        m_strPassword = pass;
        m_strVersion = version;
        if (!CMTool.CheckNetwork(this)) return false;
        if (m_c2n != null) {
            m_c2n.close();
            m_c2n = null;
        }
        //HTTP获取C2N域名对应的IP地址
        if (Cmd.m_c2nHost.equals("")) {
            // The host is not known yet, so it is resolved off the main thread. The session is
            // created once the resolved host is available.
            new mTask().execute();
        } else {
            m_c2n = new C2NSession(this, Cmd.m_c2nHost, 6888);
            m_c2n.connect();
        }
        //初始化服务时间
        m_ulOlineServiceChatTime = 0;
        // The service chat timer restarts with every login attempt.
        return true;
    }

    /**
     * doInBackground resolves the C2N host into the shared Cmd.m_c2nHost, so later logins skip the
     * lookup. onPostExecute runs on the main thread, where the session is created and connected on
     * the fixed port.
     */
    private class mTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            Cmd.m_c2nHost = GetInetAddress.GetInetAddress("c2n.example");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            m_c2n = new C2NSession(MyApplication.this, Cmd.m_c2nHost, 6888);
            m_c2n.connect();
        }
    }

    /**
     * 接收信息接口，向IFCImpl分发
     *
     * @param packet
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket packet) {
        // Namespace routing: XNS_IM goes to the IM manager, XNS_GROUP to groups, XNS_DEPART to
        // departments, XNS_FS_UF, XNS_FS_NF and XNS_IM_UF to files, and XNS_FS to group files. Any
        // other namespace reaches only the listeners. Listeners always run after the manager, so
        // they see the updated cache. A listener must not add or remove listeners from inside its
        // callback while this loop is running.
        String xns = packet.GetXns();
        if (xns.equals("XNS_IM")) {
            m_IMCImpl.OnC2SReceivedPacket(packet);
        } else if (xns.equals("XNS_GROUP")) {
            m_GroupMgrImpl.OnC2SReceivedPacket(packet);
        } else if (xns.equals("XNS_DEPART")) {
            m_DepartMgrImpl.OnC2SReceivedPacket(packet);
        } else if (xns.equals("XNS_FS_UF") || xns.equals("XNS_FS_NF") || xns.equals("XNS_IM_UF")) {
            m_FileMgrImpl.OnC2SReceivedPacket(packet);
        } else if (xns.equals("XNS_FS")) {
            m_FileGroupMgrImpl.OnC2SReceivedPacket(packet);
        }

        for (IPacketNotify listener : m_listener) {
            listener.OnC2SReceivedPacket(packet);
        }
    }

    /**
     * 连接C2S服务器成功时,发送登录命令
     *
     * @param s
     */
    @Override
    public void OnC2SConnect(String s) {
        //返回LOGIN命令
        CmdPacket pk = new CmdPacket("XNS_IM", "LOGIN", 0L, 0L);
        // Uses the name, password and version saved by Login, so Login has to run before the
        // router reports a connection.
        pk.PutAttrib("username", m_strUserName);
        pk.PutAttrib("userpass", m_strPassword);
        pk.PutAttrib("domain", "");
        pk.PutAttrib("version", m_strVersion);
        pk.PutAttrib("client", "android");
        SendCmdPacket(pk);
    }

    /**
     * 添加服务类
     *
     * @param listener
     */
    public void AddPacketNotifyListener(IPacketNotify listener) {
        // Null is ignored, but duplicates are not. A listener added twice is called twice per
        // packet.
        if (listener != null) {
            m_listener.add(listener);
        }
    }

    /**
     * 删除服务类
     *
     * @param listener
     */
    public void RemovePacketNotifyListener(IPacketNotify listener) {
        // Removes only the first occurrence of the listener.
        m_listener.remove(listener);
    }

    /**
     * 连接C2S服务器出错回调接口
     */
    @Override
    public void OnC2SConnectError() {
        // If the C2S connection fails, the app falls back to an HTTP re-login with the stored
        // credentials. Errors from that attempt are shown as toasts.
        System.out.println("--------------网络错误，暂时无法访问");
        OnNetworkChange();
    }

    /**
     * 接收从c2n服务器发回的包
     *
     * @param packet
     */
    @Override
    public void OnC2NReceivedPacket(CmdPacket packet) {
        // Only a MOBILECONNECT reply with errcode ok is acted on. Its ip and port replace the C2S
        // target. The C2N session has served its purpose and is closed, any earlier router is
        // closed, and a new router connects. That router later calls OnC2SConnect.
        if (packet.GetXns().equals("XNS_C2N") && packet.GetCmd().equals("MOBILECONNECT")) {
            if (packet.GetAttrib("errcode").equals("ok")) {
                m_c2sHost = packet.GetAttrib("ip");
                m_c2sPort = (int) packet.GetAttribUL("port");
                //连接C2S服务器
                if (m_c2n != null) {
                    m_c2n.close();
                    m_c2n = null;
                }
                if (m_router != null) {
                    m_router.close();
                    m_router = null;
                }
                m_router = new EMMTC2SRouter(this, m_c2sHost, m_c2sPort);
                m_router.connect();
            }
        }
    }

    /**
     * c2n服务器出错回调接口
     */
    @Override
    public void OnC2NConnectError() {
        // The C2N failure is only reported as a toast. It does not start the HTTP fallback that
        // OnC2SConnectError uses.
        CMTool.toast("服务器连接异常！");
    }

    /**
     * 接收网络发生变化时的回调接口
     */
    public void OnNetworkChange() {
        // Re-login with the stored credentials, showing toasts on errors. Unlike loginApp, the
        // request is sent even when the stored values are empty.
        String name = SetMgr.GetString("user_name", "");
        String password = SetMgr.GetString("user_password", "");
        OldLoginHttp(name, password, true, null);
    }

    /**
     * httpUrl图片地址处理
     *
     * @param imgUrl
     * @param width
     * @param height
     */
    public String GetUrlImage(String imgUrl, int width, int height) {
        // For example, imgUrl a.png with 100 and 80 gives HttpUrl +
        // v1/image/?url=a.png&width=100&height=80. imgUrl is inserted exactly as given.
        return Cmd.HttpUrl + "v1/image/?url=" + imgUrl + "&width=" + width +
                "&height=" + height;
    }

    public void SendCmdPacket(CmdPacket pk) {
    }


    /**
     * 旧版登录到C2S服务器
     *
     * @param username
     * @return
     */
    public boolean OldLoginHttp(String username, String userpwd, boolean isErr, final RongIMClient.ConnectCallback callback) {
        // The credentials are sent as a JSON object encrypted with Cmd.XDNKey. If encryption
        // throws, the request still goes out with an empty key. The method always returns true,
        // and the real outcome reaches callback and EventBus later. A response code of "1" is
        // handled as a failed login.
        JsonObject object = new JsonObject();
        object.addProperty("other", "");
        object.addProperty("username", username);
        object.addProperty("password", userpwd);
        String key = "";
        try {
            //加密
            key = AesUtil.aesEncrypt(object.toString(), Cmd.XDNKey);
        } catch (Exception e) {
            System.out.println("-----------------Exception：" + e.toString());
        }
        Call<XDNModel> call = UtilHttpRequest.getIJNXDNResource().Login(key, "zh");
        UtilModel.FetchObject((BaseActivity) null, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Failure path: disconnects the library, posts logout, shows the server message
                // only when isErr is set, and reports an error with a null code.
                XDNModel model = (XDNModel) o;
                if (model.getCode().equals("1")) {
                    Logout();
                    m_bIsLogin = false;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventBaseModel("logout"));
                    if (isErr) {
                        CMTool.toast(model.getMsg());
                    }
                    if (callback != null) {
                        callback.onError(null);
                    }
                } else {
                    StatService.trackCustomKVEvent(MyApplication.this, "login", null);
                    // The decrypted token holds the user info JSON. Both the decrypted JSON and
                    // the encrypted token are stored in preferences.
                    String strAfter = AesUtil.aesDecrypt(model.getToken(), Cmd.XDNKey);
                    SetMgr.PutString("user_info", strAfter);
                    Gson gson = new Gson();
                    Map<String, String> userinfo = gson.fromJson(strAfter, HashMap.class);
                    // A userid that CMTool.isNumber rejects is stored as 0, both here and in the
                    // packet and saveUserInfo below.
                    SetMgr.PutInt("user_id", CMTool.isNumber(userinfo.get("userid")) ? Integer.parseInt(userinfo.get("userid")) : 0);
                    SetMgr.PutString("user_name", username);
                    SetMgr.PutString("user_password", userpwd);
                    // A missing companyname is shown as 暂无 and a missing state defaults to "1".
                    SetMgr.PutString("user_nickname", !StringUtils.isEmpty(userinfo.get("companyname")) ? userinfo.get("companyname") : "暂无");
                    SetMgr.PutString("user_certification", !StringUtils.isEmpty(userinfo.get("state")) ? userinfo.get("state") : "1");
                    SetMgr.PutString("user_token", model.getToken());
                    SetMgr.PutString("user_header", StringUtils.isEmpty(userinfo.get("icon")) ? "" : userinfo.get("icon"));
                    SetMgr.PutBoolean("user_login", true);
                    CmdPacket userPk = new CmdPacket();
                    userPk.PutAttribUL("userid", CMTool.isNumber(userinfo.get("userid")) ? Integer.parseInt(userinfo.get("userid")) : 0L);
                    userPk.PutAttrib("username", username);
                    userPk.PutAttrib("password", userpwd);
                    userPk.PutAttrib("nickname", !StringUtils.isEmpty(userinfo.get("companyname")) ? userinfo.get("companyname") : "暂无");
                    // The local user is set before the login event is posted and before the
                    // session starts, so subscribers to login can already read GetLocalUserInfo.
                    // The login flag is set only after the caller's callback has run.
                    m_IMCImpl.OnLocalUserInfo(userPk);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventBaseModel("login"));
                    m_IMCImpl.OnLoginSession(userPk);
                    saveUserInfo(CMTool.isNumber(userinfo.get("userid")) ? Integer.parseInt(userinfo.get("userid")) : 0,
                            username, userpwd, !StringUtils.isEmpty(userinfo.get("companyname")) ? userinfo.get("companyname") : "暂无");
                    if (callback != null) {
                        callback.onSuccess("ok");
                    }
                    m_bIsLogin = true;
                }
            }

            @Override
            public void onFailure(String message) {
                Logout();
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventBaseModel("logout"));
                if (isErr) {
                    CMTool.toast(message);
                }
                if (callback != null) {
                    callback.onError(null);
                }
            }
        });
        return true;
    }

    /**
     * Records the login with the forum service. The request is fire-and-forget, and both the
     * result and any failure are ignored.
     */
    private void saveUserInfo(int userid, String userName, String password, String nickname) {
        UtilModel.FetchMap(null, UtilHttpRequest.getIForumResource().saveLoginInfo(userid, userName, password, nickname),
                new ResultStringCallBack() {
            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(Map<String, String> map) {
            }
        });
    }

    /**
     * 注销
     */
    public void Logout() {
        // Clears the flag and disconnects from the IM library. Stored credentials stay in place,
        // so loginApp and OnNetworkChange can sign in again.
        m_bIsLogin = false;
        RongIM.getInstance().disconnect();
    }

    /**
     * 发送指定action的广播
     *
     * @param sAction
     */
    public void sendBroadcast(String sAction) {
        // Sends a broadcast that carries only the action string, with no extras or target
        // component.
        Intent intent = new Intent();
        intent.setAction(sAction);
        sendBroadcast(intent);
    }

    /**
     * app信息通知，
     *
     * @param title
     * @param content
     * @param type
     * @param id
     */
    public void NotifyChat(String title, String content, String type, long id) {
        // If the user is already viewing this chat, no notification is posted. Only a vibration is
        // given, if enabled. Otherwise one notification per type is posted, so a new user message
        // replaces the previous user notice. A type other than user or group builds the
        // notification but never posts it. Sound and vibration are throttled: with the last alert
        // at 100, a message at 102 is silent and one at 103 alerts. In the foreground the
        // notification is removed again at once, leaving only the alert.
        if (m_bIsChatNow && m_szChatType.equals(type) && id == m_ulChatID) {
            if (SetMgr.GetBoolean("msg_vibrate", true)) {
                long[] pattern = {0, 250, 250, 250};
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, -1);
            }
            return;
        }

        String m_szNotice = String.format("%s：%s", title, CMTool.EmotionToChianReplace(content));
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intentTwo = new Intent(this, MainActivity.class);
        intentTwo.putExtra("type", type);
        intentTwo.putExtra("id", id);
        // Separate request codes keep the user and group pending intents apart, so
        // FLAG_UPDATE_CURRENT updates one without overwriting the extras of the other.
        int requestCode = type.equals("group") ? NOTIFY_CHAT_GROUP : NOTIFY_CHAT_USER;
        PendingIntent pIntent = PendingIntent.getActivity(this, requestCode, intentTwo, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new Notification.Builder(this)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.notify)
                .setWhen(System.currentTimeMillis()).build();
        if (type.equals("user")) {
            nm.notify(NOTIFY_CHAT_USER, notify);
        } else if (type.equals("group")) {
            nm.notify(NOTIFY_CHAT_GROUP, notify);
        } else {
            return;
        }

        long ulTime = CMTool.getUnixTime();
        if (ulTime - m_ulLastNotifyTime >= 3) {
            if (SetMgr.GetBoolean("msg_sound", true)) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notification);
                r.play();
            }
            if (SetMgr.GetBoolean("msg_vibrate", true)) {
                long[] pattern = {0, 250, 250, 250};
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, -1);
            }
            m_ulLastNotifyTime = CMTool.getUnixTime();
        }

        if (CMTool.isRunningForeground(this)) {
            if (type.equals("user")) {
                nm.cancel(NOTIFY_CHAT_USER);
            } else if (type.equals("group")) {
                nm.cancel(NOTIFY_CHAT_GROUP);
            }
        }
    }

    /**
     * 消息通知
     */
    public void NotifySysMsg() {
        // Uses the news_ sound and vibration settings, but shares the alert throttle with chat
        // messages. A chat alert within the last 3 units therefore silences this one. The fixed
        // request code 0 means each notice updates the same pending intent.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intentTwo = new Intent(this, MainActivity.class);
        intentTwo.putExtra("type", "sysmsg");
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentTwo, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new Notification.Builder(this)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle("电子公告")
                .setContentText("您有新的未读公告")
                .setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.notify)
                .setWhen(System.currentTimeMillis()).build();
        nm.notify(NOTIFY_SYSMSG, notify);
        long ulTime = CMTool.getUnixTime();
        if (ulTime - m_ulLastNotifyTime >= 3) {
            if (SetMgr.GetBoolean("news_sound", true)) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notification);
                r.play();
            }
            if (SetMgr.GetBoolean("news_vibrate", true)) {
                long[] pattern = {0, 250, 250, 250};
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, -1);
            }
            m_ulLastNotifyTime = CMTool.getUnixTime();
        }

        if (CMTool.isRunningForeground(this)) {
            nm.cancel(NOTIFY_SYSMSG);
        }
    }

    /**
     * 文件下载完成通知
     */
    public void NotifyFile(String szTitle, String szGroup) {
        // szGroup decides which download screen is used. If either download screen is already on
        // top, that screen is started again with the type extra set to true, and SINGLE_TOP
        // delivers the intent to it instead of showing a notification. The started screen is still
        // the one szGroup chose, even when the other one is on top. Otherwise a completion
        // notification opens it.
        Intent intentTwo;
        if (szGroup != null && szGroup.equals("group")) {
            intentTwo = new Intent(this, GroupFileDownloadActivity.class);
        } else {
            intentTwo = new Intent(this, FileDownloadActivity.class);
        }
        intentTwo.putExtra("type", true);
        intentTwo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().equals(FileDownloadActivity.class.getName())) {
            intentTwo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intentTwo);
        } else if (cn.getClassName().equals(GroupFileDownloadActivity.class.getName())) {
            intentTwo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intentTwo);
        } else {
            String m_szNotice = String.format("%s下载完成", szTitle);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentTwo, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notify = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentTitle(m_szNotice)
                    .setContentText("点击查看")
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.notify)
                    .setWhen(System.currentTimeMillis()).build();
            nm.notify(NOTIFY_DOWNLOAD, notify);
        }
    }

    /**
     * ImsUserInfo写入CmdPacket
     *
     * @param sendpk
     * @param imsUserInfo
     */

    public void PushUserInfoToCmdPacket(CmdPacket sendpk, ImsUserInfo imsUserInfo) {
        // Writes each ImsUserInfo field under the attribute name used in packets. Short fields use
        // the US setter and long fields use the UL setter.
        sendpk.PutAttribUL("userid", imsUserInfo.m_ulUserID);
        sendpk.PutAttrib("username", imsUserInfo.m_szUserName);
        sendpk.PutAttrib("password", imsUserInfo.m_szPassword);
        sendpk.PutAttrib("nickname", imsUserInfo.m_szNickName);
        sendpk.PutAttrib("email", imsUserInfo.m_szEmail);
        sendpk.PutAttrib("realname", imsUserInfo.m_szRealName);
        sendpk.PutAttribUS("gender", imsUserInfo.m_usGender);
        sendpk.PutAttrib("birthday", imsUserInfo.m_szBirthDay);
        sendpk.PutAttrib("country", imsUserInfo.m_szCountry);
        sendpk.PutAttrib("province", imsUserInfo.m_szProvince);
        sendpk.PutAttrib("city", imsUserInfo.m_szCity);
        sendpk.PutAttrib("region", imsUserInfo.m_szRegion);
        sendpk.PutAttrib("address", imsUserInfo.m_szAddress);
        sendpk.PutAttrib("telephone", imsUserInfo.m_szTelephone);
        sendpk.PutAttrib("mobile", imsUserInfo.m_szMobile);
        sendpk.PutAttrib("site", imsUserInfo.m_szSite);
        sendpk.PutAttrib("postalcode", imsUserInfo.m_szPostalcode);
        sendpk.PutAttrib("theme", imsUserInfo.m_szTheme);
        sendpk.PutAttrib("noteword", imsUserInfo.m_szNoteWord);
        sendpk.PutAttribUL("regtime", imsUserInfo.m_ulRegTime);
        sendpk.PutAttribUS("role", imsUserInfo.m_usRole);
        sendpk.PutAttribUS("auth", imsUserInfo.m_usAuth);
        sendpk.PutAttribUL("userheader", imsUserInfo.m_ulUserHeader);
        sendpk.PutAttribUS("status", imsUserInfo.m_usStatus);
        sendpk.PutAttrib("ipinfo", imsUserInfo.szIpInfo);
        sendpk.PutAttribUS("onlinedays", imsUserInfo.m_usOnlineDays);
        sendpk.PutAttribUS("onlinetoday", imsUserInfo.m_usOnlineToday);
        sendpk.PutAttrib("version", imsUserInfo.szVersion);
    }

    public boolean isStartedLocationClient() {
        // mLocationClient is only set up in the main process, so these helpers can be used only
        // there.
        return mLocationClient.isStarted();
    }

    public void startLocationClient(BDLocationListener myListener) {
        // Adds the listener to the shared client and starts updates. Every caller's listener stays
        // registered on the same client.
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    public void requestLocationClient(BDLocationListener myListener) {
        // Asks the already created client for one more fix. Results go to every registered
        // listener, including the one added here.
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.requestLocation();
    }

    /**
     * Requests high-accuracy fixes in bd09ll coordinates, with address fields and device
     * direction. The address option is what fills the province, city, district, street and address
     * values that MyLocationListenner copies.
     */
    public void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 实现BDLocationListener接口,BDLocationListener为接收位置的监听器
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Stores each fix into the static fields of MyApplication. A null fix is ignored, so the
         * previous values stay. The fields are written one by one with no lock, so a reader on
         * another thread can briefly see a mix of an old fix and a new one.
         */
        public MyLocationListenner() {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            m_ulatitude = location.getLatitude();
            m_ulongitude = location.getLongitude();
            m_szLocationProvince = location.getProvince();
            m_szLocationCity = location.getCity();
            m_szLocationDistrict = location.getDistrict();
            m_szLocationStreet = location.getStreet();
            m_szLocationAddress = location.getAddrStr();
        }
    }

    /**
     * The main process is the one whose name equals the package name. If the process name cannot
     * be found, or the package lookup fails and returns an empty string, this is false and
     * onCreate skips all setup.
     */
    private boolean isCurrentProcess() {
        String currentProcessName = getProcessName(this, android.os.Process.myPid());
        if (currentProcessName != null) {
            return currentProcessName.equals(getPackageName1());
        }
        return false;
    }

    /**
     * Unlike getCurProcessName, this handles a null process list by returning null.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Reads the package name through PackageManager. It returns an empty string when the lookup
     * throws NameNotFoundException.
     */
    private String getPackageName1() {
        String packageName = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            int versionCode = info.versionCode;
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Only connects from the main process. In any other process nothing happens and callback is
     * never called. On success the callback runs first, then a plain LiveRefresh string is posted
     * on the greenrobot bus, and then the login flag is set.
     */
    public void connect(String token, final RongIMClient.ConnectCallback callback) {
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    if(callback!=null){
                        callback.onSuccess(s);
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post("LiveRefresh");
                    m_bIsLogin = true;
                }

                @Override
                public void onTokenIncorrect() {
                    if(callback!=null){
                        callback.onTokenIncorrect();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if(callback!=null){
                        callback.onError(errorCode);
                    }
                }
            });
        }
    }
}
