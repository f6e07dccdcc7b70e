/*
 * Drives the app's home screen, which sits inside a parent activity. The screen holds a header, an
 * ad slideshow, a three-tab policy pager, a configurable tool grid, a notice ticker, a day-listen
 * audio list, meeting and live lists and a forum summary. Each section is filled by a Retrofit
 * call whose callback clears and refills its backing list before it updates the view.
 * initVariables builds lists and adapters, requests location, binds to NatureService and loads the
 * saved tool-grid order; initViews then finds views, attaches adapters and listeners, and sets up
 * the pagers and cached ads. onResume refetches data, registers a receiver for playback broadcasts
 * and starts a three-second slideshow timer, which onPause shuts down. The current track is shared
 * through MyApplication's m_szListen, which list taps compare against and an EventBus message
 * clears.
 */
package cn.jalvira.activity.homePage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.credit.EnterpriseCreditActivity;
import cn.jalvira.activity.homePage.daylisten.DayListenActivity;
import cn.jalvira.activity.homePage.daylisten.NatureService;
import cn.jalvira.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.jalvira.activity.homePage.forum.ForumEventMessage;
import cn.jalvira.activity.homePage.forum.ForumListActivity;
import cn.jalvira.activity.homePage.fragment.HomePage2Fragment;
import cn.jalvira.activity.homePage.fragment.HomePageADFragment;
import cn.jalvira.activity.homePage.jsjf.JsjfPolicyActivity;
import cn.jalvira.activity.homePage.live.LivePlayingPcActivity;
import cn.jalvira.activity.homePage.live.LivePlayingPcNoLoginActivity;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.policy.PolicyActivity;
import cn.jalvira.activity.homePage.policy.PolicyHomeActivity;
import cn.jalvira.activity.homePage.policy.PolicyListActivity;
import cn.jalvira.activity.homePage.project.ProjectHomeActivity;
import cn.jalvira.activity.homePage.question.QuestionActivity;
import cn.jalvira.activity.homePage.server.ServerActivity;
import cn.jalvira.activity.homePage.technology.TechnologyNewActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketActivity;
import cn.jalvira.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.jalvira.adapter.HomeForumGridAdapter;
import cn.jalvira.adapter.HomePolicyAdapter;
import cn.jalvira.adapter.HomePolicyReadAdapter;
import cn.jalvira.adapter.IndustryAdapter;
import cn.jalvira.adapter.MainPageDayListenAdapter;
import cn.jalvira.adapter.MainPageLiveAdapter;
import cn.jalvira.adapter.MainPageMeetingAdapter;
import cn.jalvira.adapter.MyFragmentAdapter;
import cn.jalvira.adapter.NoticeAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ColumnInfo;
import cn.jalvira.model.GridItem;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.model.GridItemToolEventList;
import cn.jalvira.model.HomeAD;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.LiveListEntity;
import cn.jalvira.model.XDNModel;
import cn.jalvira.model.forum.TenIndustryModel;
import cn.jalvira.utils.ApplyPermissionUtils;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.AppUpdate;
import cn.jalvira.view.CustomViewpager;
import cn.jalvira.view.MyGridView;
import cn.jalvira.view.MyListView;
import cn.jalvira.view.NoticeView;
import cn.jalvira.view.circlepager.DepthPageTransformer;
import cn.jalvira.view.circlepager.GalleryViewPager;
import cn.jalvira.viewModel.PolicyViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.stat.StatService;
import com.yanzhenjie.permission.AndPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Title-bar members such as m_textBack, m_textTitle and m_right1Image, and hooks such as
 * initVariables, initViews and loadData, come from the BaseActivity superclass, since this class
 * uses or overrides them without declaring them.
 */
public class HomePageActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Read once in initVariables; the floating-window click checks it for null to pick the web
     * page, so a login made later is only seen after the activity is created again.
     */
    private ImsUserInfo m_imsUserInfo;
    private RelativeLayout m_layoutKalendar, m_layoutSubscribe, m_layoutTicket;
    private ImageView m_imagePlay,m_homeFloatingWindow,m_homeFloatingWindowClose;
    private TextView m_textSearch;
    private TextView m_textMoreProject, m_textMoreTab, m_textMoreDayListen, m_textMoreMeeting;
    private CustomViewpager mCustomViewPager;

    private List<TenIndustryModel> mForumList;
    private IndustryAdapter mIndustryAdapter;
    private HomeForumGridAdapter mHomeForumGridAdapter;

    /**
     * Backing list for the day-listen adapter. It is cleared and refilled in place, so the
     * adapter, the list handed to the playback binder and ProgressReceiver all keep working on
     * this one instance.
     */
    private List<ImsEverydayListen> m_listDayListen = new ArrayList<ImsEverydayListen>();
    private MainPageDayListenAdapter m_adapterDayListen;
    private MyListView m_listviewDayListen, m_listviewMeeting, m_listviewLive;
    private NoticeView m_noticeView;
    private MyGridView m_forumHomeGridview, m_gridViewFactory;
    private TextView m_homeForumNum;
    private MainPageMeetingAdapter m_adapterMeeting;
    private MainPageLiveAdapter m_adapterLive;
    /**
     * The live item last tapped. It is kept so that onRequestPermissionsResult can open it once
     * the storage and phone-state permissions come back granted.
     */
    private LiveListEntity entity;
    private List<LiveListEntity> m_listLive = new ArrayList<>();
    private List<ColumnInfo> mList = new ArrayList<>();
    private List<ImsMeeting> m_listMeeting = new ArrayList<ImsMeeting>();
    /**
     * Items for the notice ticker. After a fetch that returns nothing or fails, it holds a single
     * placeholder entry titled 暂无数据.
     */
    private List<ImsNews> m_datas = new ArrayList<>();


    /**
     * mViewPager shows one HomePageADFragment per ad through mGalleryAdapter. ViewPagerTask
     * advances it and the handler below applies the change.
     */
    private GalleryViewPager mViewPager;
    private GalleryAdapter mGalleryAdapter;

    private Context mContext;
    private  LinearLayout m_layoutLiveListTitle,m_homeFloatingWindowLL;




    private MyFragmentAdapter fragmentPagerAdapter;
    private List<Fragment> listFragments;
    private List<String> listTitles;
    private TabLayout mTabLayout;

    /**
     * This value is 1-based, because onPageSelected stores position + 1, so selecting the first
     * tab stores 1.
     */
    private int tabPage = 1;//当前选择的页面序号


    /**
     * Index into m_listDayListen of the track the list treats as current. It is -1 before any
     * track is chosen.
     */
    private int m_currentMusic = -1;
    /**
     * Highest progress percentage shown so far for the current track. ProgressReceiver redraws
     * only when a new value exceeds it, and every track change resets it to 0.
     */
    private int m_oldProgress ;
    /**
     * The last playback position reported by the service. It is also the start position passed to
     * startPlay, which is 0 for a newly chosen track.
     */
    private int m_currentPosition = 0;
    /**
     * Track duration taken from the UPDATE_DURATION broadcast, used as the divisor in the progress
     * percentage.
     */
    private int m_currentMax;
    /**
     * m_bIsUnRegister turns true once the receiver has been unregistered, so each registered
     * receiver is unregistered at most once. m_bStop starts true and gates the list redraws made
     * by progress broadcasts.
     */
    private boolean m_bIsUnRegister,m_bStop = true;
    private ProgressReceiver m_progressReceiver;
    /**
     * A new executor is created in each onResume and shut down in onPause, so the slideshow
     * advances only while the activity is in the foreground.
     */
    private ScheduledExecutorService m_scheduledExecutorService;
    /**
     * Binder to the audio service. It stays null until onServiceConnected runs, which is why
     * onResume and the receiver check it before use.
     */
    private NatureService.NatureBinder m_natureBinder;

    private LinearLayout m_layoutProblem;

    private TextView m_policyReadMore,m_discountPolicyMore;
    private MyListView m_policyReadList,m_discountPolicyList;
    /**
     * Ad entries for the gallery. They are seeded from the JSON cached under m_listAD and replaced
     * by each successful ad fetch.
     */
    private List<HomeAD> m_listTemp ;
    private MyFactoryAdapter m_adapterTool;
    private MyMineAdapter m_adapterMine;
    private List<GridItemTool> m_factoryList;

    private List<GridItem> m_mineList;
    private HomePolicyAdapter mHomePolicyAdapter;
    private HomePolicyReadAdapter mHomePolicyReadAdapter;
    /**
     * The name and image arrays are read pairwise by index, so each pair must keep the same
     * length. m_nameF/m_imageF give the default tool grid, with image resource names resolved when
     * drawn. m_nameM/m_imageM give the mine grid, with resource ids used directly.
     */
    private String[] m_imageF = {"icon_jn_policy", "icon_jn_problem"};
    private String[] m_nameF = {"政策通", "问题通"};
    private int[] m_imageM = {R.mipmap.icon_calender, R.mipmap.icon_listen, R.mipmap.icon_subscribe, R.mipmap.icon_meeting_ticket, R.mipmap.icon_sysmsg, R.mipmap.icon_cloud, R.mipmap.icon_vote, R.mipmap.icon_onlineservice};
    private String[] m_nameM = {"项目日历", "每日一听", "我的订阅", "会议门票", "群发通知", "云空间", "问卷调查", "在线客服"};
    private String[] m_imageI = {"icon_it", "icon_equip", "icon_material", "icon_ep"};
    private String[] m_nameI = {"新一代信息技术", "高端装备", "新能源新材料", "节能环保"};

    private AppUpdate m_appUpdate;
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper.
     * ViewPagerTask runs on the executor thread and cannot touch views, so it posts an empty
     * message here and the page change happens on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mViewPager.setCurrentItem(m_currentItem);
        }
    };
    /**
     * The gallery page to show next. Manual page selection writes it and ViewPagerTask advances
     * it, so the slideshow carries on from wherever the user swiped.
     */
    private int m_currentItem;

    /**
     * Binding is asynchronous, so m_natureBinder may still be null right after
     * connectToNatureService returns. It is only set once this callback receives the binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            m_natureBinder = (NatureService.NatureBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Image-loading options: one placeholder image for loading, for an empty URI and for failure,
     * caching in memory and on disk, stretched scaling, and RGB_565 bitmaps, which use two bytes
     * per pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.image_load_ex)
            .showImageForEmptyUri(R.mipmap.image_load_ex)
            .showImageOnFail(R.mipmap.image_load_ex)
            .delayBeforeLoading(0)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();


    @Override
    public int getMainLayout() {
        return R.layout.activity_homepage;
    }

    @Override
    protected void initVariables() {

        mContext = this;
        //application
        m_application = (MyApplication) getApplication();
        m_imsUserInfo = m_application.GetLocalUserInfo();
        mForumList = new ArrayList<>();
        mGalleryAdapter = new GalleryAdapter(getSupportFragmentManager());
        // 初始化定位
        if (m_application.m_szLocationProvince == null) {
            // Both callbacks check ACCESS_FINE_LOCATION again instead of trusting which callback
            // fired, so only the granted state decides. A client that is already running is asked
            // for a new fix; otherwise the client is started. Each path passes a new listener.
            PermissionRequest.getPermissionUtil().requestLocation(this, new PermissionRequest.PermissionCallback() {
                @Override
                public void onSuccessful(List grantedPermissions) {
                    // 申请成功了，接着执行该干的事。
                    if (AndPermission.hasPermission(HomePageActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (((MyApplication) getApplication()).isStartedLocationClient())
                            ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                        else
                            ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                    } else
                        CMTool.toast("您拒绝了定位权限");
                }

                @Override
                public void onFailure(List grantedPermissions) {
                    if (AndPermission.hasPermission(HomePageActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (((MyApplication) getApplication()).isStartedLocationClient())
                            ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                        else
                            ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                    } else
                        CMTool.toast("您拒绝了定位权限");
                }
            });

        }

        m_listTemp = new ArrayList<>();
        m_factoryList = new ArrayList<>();
        m_mineList = new ArrayList<>();
        // MyFactoryAdapter and MyMineAdapter keep the list instances passed to them. Items that
        // initNavigationFunction adds to these lists below therefore show up without rebuilding
        // either adapter.
        m_adapterTool = new MyFactoryAdapter(this, m_factoryList);
        m_adapterMine = new MyMineAdapter(this, m_mineList);
        mIndustryAdapter = new IndustryAdapter(this, mList, R.layout.item_gridview_industry);
        m_adapterDayListen = new MainPageDayListenAdapter(this, m_listDayListen, R.layout.list_item_listen);
        m_adapterMeeting = new MainPageMeetingAdapter(this, m_listMeeting, R.layout.list_mainpage_meeting_item);
        m_adapterLive = new MainPageLiveAdapter(this, m_listLive, R.layout.list_mainpage_live_item);
        mHomeForumGridAdapter = new HomeForumGridAdapter(mContext, mForumList);

        // Both calls come after the lists and adapters exist. The service binding feeds day-listen
        // playback, and initNavigationFunction appends into m_factoryList and m_mineList.
        connectToNatureService();
        initNavigationFunction();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setLineVisible(false);
        m_gridViewFactory = (MyGridView) findViewById(R.id.gridview_tool);
        m_textSearch = (TextView) findViewById(R.id.text_search);
        m_homeFloatingWindowLL  =  (LinearLayout) getViewById(R.id.ll_home_floating_window);
        m_layoutProblem = (LinearLayout) getViewById(R.id.layout_problem);
        m_homeFloatingWindow = (ImageView) getViewById(R.id.home_floating_window);
        m_homeFloatingWindowClose = (ImageView) getViewById(R.id.home_floating_window_close);
        m_policyReadMore = (TextView) getViewById(R.id.policy_read_more);
        m_discountPolicyMore = (TextView) getViewById(R.id.discount_policy_more);
        m_policyReadList = (MyListView) getViewById(R.id.policy_read_list);
        m_discountPolicyList = (MyListView) getViewById(R.id.discount_policy_list);

        mViewPager = (GalleryViewPager) findViewById(R.id.view_pager_ad);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mCustomViewPager = (CustomViewpager) findViewById(R.id.custom_viewpager);
        m_forumHomeGridview = (MyGridView) findViewById(R.id.forum_home_gridview);
        m_homeForumNum = (TextView) findViewById(R.id.home_forum_num);
        // Shows 0 until getTenIndustry has summed the forum publish counts.
        m_homeForumNum.setText(String.valueOf(0));

        // Keeps up to four pages alive on each side of the current one. That covers all three
        // policy tabs, so their fragments are not torn down when the user switches tabs.
        mCustomViewPager.setOffscreenPageLimit(4);

        m_forumHomeGridview.setAdapter(mHomeForumGridAdapter);

        m_textBack.setVisibility(View.GONE);

        m_textTitle.setText(getResources().getString(R.string.app_home_name));
        Drawable drawableTitle = getResources().getDrawable(R.mipmap.homepage_logo);
        m_textTitle.setCompoundDrawablesWithIntrinsicBounds(drawableTitle, null, null, null);
        m_textTitle.setCompoundDrawablePadding(12);
        m_textTitle.setTextSize(18f);
        //加粗文字
        m_textTitle.getPaint().setFakeBoldText(true);

        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_add);

        setShowLeft1Image(true);
        setResourceLeft1Image(R.mipmap.icon_search);

        m_gridViewFactory.setAdapter(m_adapterTool);
        m_layoutSubscribe = (RelativeLayout) getViewById(R.id.layout_subscribe);
        m_layoutTicket = (RelativeLayout) getViewById(R.id.layout_ticket);
        m_layoutKalendar = (RelativeLayout) getViewById(R.id.layout_kalendar);
        m_imagePlay = (ImageView) getViewById(R.id.image_play);
        m_textMoreProject = (TextView) findViewById(R.id.text_project_more);
        m_textMoreTab = (TextView) findViewById(R.id.text_tab_more);
        m_textMoreDayListen = (TextView) findViewById(R.id.text_server_more);
        m_textMoreMeeting = (TextView) findViewById(R.id.text_meeting_more);
        m_noticeView = (NoticeView) getViewById(R.id.view_notice);
        m_layoutLiveListTitle = (LinearLayout) getViewById(R.id.title_livelist);

        m_listviewDayListen = (MyListView) getViewById(R.id.list_server);
        m_listviewMeeting = (MyListView) getViewById(R.id.list_meeting);
        m_listviewLive = (MyListView) getViewById(R.id.list_live);
        m_listviewDayListen.setAdapter(m_adapterDayListen);
        m_listviewMeeting.setAdapter(m_adapterMeeting);
        m_listviewLive.setAdapter(m_adapterLive);
        m_discountPolicyList.setAdapter(mHomePolicyAdapter);
        m_policyReadList.setAdapter(mHomePolicyReadAdapter);

        // Stops these embedded lists from taking focus, since a focused child inside a scrolling
        // container can make the container jump to it.
        m_listviewDayListen.setFocusable(false);
        m_discountPolicyList.setFocusable(false);
        m_policyReadList.setFocusable(false);
        m_listviewMeeting.setFocusable(false);
        m_listviewLive.setFocusable(false);
        m_noticeView.setFocusable(false);

        // Requires a login first: IsLogin opens the login screen and returns false otherwise. The
        // company-info page is chosen only when user info exists and the stored user_certification
        // is "0". With no user info, or any other value including the default "1", the
        // registration page opens. Both URLs carry the stored user_name.
        m_homeFloatingWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!IsLogin())
                    return;
                Intent intent = new Intent(HomePageActivity.this, MainWebActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("showShare", false);
                if (m_imsUserInfo == null){
                    intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                }else{
                    //已登录并且认证通过
                    if (SetMgr.GetString("user_certification", "1").equals("0"))
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/companyInfo?username=" + SetMgr.GetString("user_name", ""));
                        //已登录并且未认证
                    else
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                }
                jumpActivity(intent);
            }
        });
        m_homeFloatingWindowClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_homeFloatingWindowLL.setVisibility(View.GONE);
            }
        });
        m_policyReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, PolicyActivity.class);
                // The policy-read More link passes pageType 1 and the discount-policy More link
                // below passes 0, so PolicyActivity tells the two entry points apart by this
                // value.
                intent.putExtra("pageType", 1);
                jumpActivity(intent);
            }
        });
        m_discountPolicyMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, PolicyActivity.class);
                intent.putExtra("pageType", 0);
                jumpActivity(intent);
            }
        });
        // m_textBack serves as a search entry. It opens HomeSearchActivity with the bottom-to-top
        // animation, the same as the left title image.
        m_textBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, HomeSearchActivity.class);
                startActivity(intent);
                // The transition is set on the parent activity that hosts this screen, and
                // getParent() is dereferenced, so this screen must be embedded in a parent.
                getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首页搜索功能
                Intent intent = new Intent(HomePageActivity.this,SearchActivity.class);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        findViewById(R.id.layout_gyb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a custom analytics event, then opens UndevelopedActivity titled 服务公益包.
                StatService.trackCustomKVEvent(getApplication(), "servicebag", null);
                Intent intent = new Intent(HomePageActivity.this,UndevelopedActivity.class);
                intent.putExtra("title","服务公益包");
                jumpActivity(intent);
            }
        });
        findViewById(R.id.layout_jsjf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, JsjfPolicyActivity.class);
                intent.putExtra("isHideTopView",true);
                intent.putExtra("isMain",0);
                jumpActivity(intent);
            }
        });
        m_layoutProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, MainWebActivity.class);
                // Opens a fixed web page in MainWebActivity with sharing turned off.
                intent.putExtra("weburl", "http://portal.example/app/HandlingProblem");
                intent.putExtra("title", "平台办理重大问题进展情况");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            }
        });
        m_textMoreTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PolicyListActivity.class);
                intent.putExtra("isHideTopView",true);
                intent.putExtra("showShare", false);
                intent.putExtra("title", "全部");
                jumpActivity(intent);
            }
        });
        m_textMoreProject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomePageActivity.this, EntrepreneurShipNewActivity.class);
                intent.putExtra("type", "融资项目");
                jumpActivity(intent);
            }
        });

        m_listviewDayListen.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Tapping the track that is already selected app-wide (m_szListen equals its
                // base_Id) only posts MainPageNewsPlayActivity. Any other track becomes the
                // selection: every row is reset to not playing with zero progress, the tapped row
                // is marked playing, and the service plays it from position 0 within the whole
                // list. The network check only shows a toast; playback is still requested.
                if (m_application.m_szListen.equals(m_listDayListen.get(arg2).base_Id)) {
                    EventBus.getDefault().post("MainPageNewsPlayActivity");
                    if (!CMTool.CheckNetwork(HomePageActivity.this))
                        toast("网络请求异常，请稍后重试！");
                } else {
                    m_application.m_szListen = m_listDayListen.get(arg2).base_Id;
                    m_application.m_szDaylisten = m_listDayListen.get(arg2).title;
                    m_currentMusic = arg2;
                    m_oldProgress = 0;
                    m_currentPosition = 0;

                    for (int i = 0; i < m_listDayListen.size(); i++) {
                        m_listDayListen.get(i).isPlaying = -1;
                        m_listDayListen.get(i).m_progress = 0;
                    }

                    m_listDayListen.get(m_currentMusic).isPlaying = 1;
                    m_adapterDayListen.refresh(m_listDayListen);

                    m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_listDayListen);
                    EventBus.getDefault().post("MainPlayActivity");
                    if (!CMTool.CheckNetwork(HomePageActivity.this))
                        toast("网络请求异常，请稍后重试！");

                }
            }
        });

        m_textMoreDayListen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomePageActivity.this, DayListenActivity.class);
                jumpActivity(intent);
            }
        });

        m_listviewLive.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The tapped entry is stored before the permission check. When storage or
                // phone-state permission is missing, the request with code 100 answers
                // asynchronously, and onRequestPermissionsResult then opens this stored entry.
                entity = m_listLive.get(position);
                ApplyPermissionUtils cuttingApplyUtils = ApplyPermissionUtils.getCuttingApplyUtils();
                if (!cuttingApplyUtils.hasPermission(HomePageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
                    cuttingApplyUtils.applyPermission(HomePageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
                } else {
                    Intent intent1;
                    // Logged-out users get the no-login player. Both players receive the same five
                    // extras taken from the entry.
                    if (!m_application.IsLogin()) {
                        intent1 = new Intent(HomePageActivity.this, LivePlayingPcNoLoginActivity.class);
                    } else {
                        intent1 = new Intent(HomePageActivity.this, LivePlayingPcActivity.class);
                    }
                    intent1.putExtra("playingstate", entity.m_intStatus);
                    intent1.putExtra("roomid", entity.m_szChatRoomId);
                    intent1.putExtra("videoPath", entity.m_szLiveUrl);
                    intent1.putExtra("backpic", entity.m_szPic);
                    intent1.putExtra("id", entity.m_szId);
                    startActivity(intent1);
                }
            }
        });
        m_listviewMeeting.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ImsMeeting model = m_listMeeting.get(position);

                Intent intent = new Intent(HomePageActivity.this, MeetingDetailActivity.class);
                // Only the meeting's base_Id is passed, so MeetingDetailActivity works from that
                // id alone.
                intent.putExtra("meetingbaseid", model.base_Id);
                jumpActivity(intent);
            }
        });

        m_textMoreMeeting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomePageActivity.this, MeetingActivity.class);
                jumpActivity(intent);
            }
        });

        m_layoutSubscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscribe and ticket pages need a session. Without one, the tap opens login
                // directly, without the mark extra that IsLogin adds.
                if (m_application.IsLogin()) {
                    Intent intent = new Intent(HomePageActivity.this, MySubscribePolicyActivity.class);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(HomePageActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });

        m_layoutTicket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    Intent intent = new Intent(HomePageActivity.this, MeetingTicketActivity.class);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(HomePageActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });

        m_layoutKalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(new Intent(HomePageActivity.this, CalendarActivity.class));
            }
        });

        m_imagePlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button always starts the first day-listen item, and does nothing while
                // the list is empty. The same-track check and reset steps
                // follow the list-item click handler.
                if (StringUtils.isEmpty(m_listDayListen))
                    return;
                if (m_application.m_szListen.equals(m_listDayListen.get(0).base_Id)) {
                    EventBus.getDefault().post("MainPageNewsPlayActivity");
                } else {
                    m_application.m_szListen = m_listDayListen.get(0).base_Id;
                    m_application.m_szDaylisten = m_listDayListen.get(0).title;
                    m_currentMusic = 0;
                    m_oldProgress = 0;
                    m_currentPosition = 0;

                    for (int i = 0; i < m_listDayListen.size(); i++) {
                        m_listDayListen.get(i).isPlaying = -1;
                        m_listDayListen.get(i).m_progress = 0;
                    }

                    m_listDayListen.get(m_currentMusic).isPlaying = 1;
                    m_adapterDayListen.refresh(m_listDayListen);

                    m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_listDayListen);
                    EventBus.getDefault().post("MainPlayActivity");
                    if (!CMTool.CheckNetwork(HomePageActivity.this))
                        toast("网络请求异常，请稍后重试！");
                }
            }
        });


        m_right1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu has a single share entry, so position 0 is the only case the item
                // handler acts on.
                List<BasePopUpWindowModel> menuList = new ArrayList<>();
                BasePopUpWindowModel menuModel = new BasePopUpWindowModel();
                // 显示分享
                menuModel = new BasePopUpWindowModel();
                menuModel.m_nId = R.mipmap.icon_share_main;
                menuModel.m_szName = "分享";
                menuList.add(menuModel);
                ShowPopupWindow(v, menuList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:  // 分享
                                InitMenuPopWindow();
                                break;

                        }
                    }
                });
            }
        });

        // mForumList backs the forum grid adapter, so the clicked position indexes the same list.
        // The model is passed whole as a Serializable extra.
        m_forumHomeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ForumListActivity.class);
                intent.putExtra("industry", (Serializable) mForumList.get(position));
                jumpActivity(intent);
            }
        });
        m_gridViewFactory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnFactoryClick(position);

            }
        });

        // Requests a redraw of the tool grid and its enclosing layouts once the adapters are
        // attached.
        PostInvalidate();
         // The update check waits five seconds. m_appUpdate is assigned inside the same runnable
         // before the task starts, so doInBackground always finds it set.
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_appUpdate = AppUpdate.GetInstance(HomePageActivity.this);

            new CheckUpdateTask().execute();
            }
        }, 5000);

        // initData comes last because it notifies mGalleryAdapter, which initViewPager has just
        // attached to the gallery.
        initTabAndViewPager();
        initViewPager();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            Intent intent1;
            if (!m_application.IsLogin()) {
                intent1 = new Intent(HomePageActivity.this, LivePlayingPcNoLoginActivity.class);
            } else {
                intent1 = new Intent(HomePageActivity.this, LivePlayingPcActivity.class);
            }
            intent1.putExtra("playingstate", entity.m_intStatus);
            intent1.putExtra("roomid", entity.m_szChatRoomId);
            intent1.putExtra("videoPath", entity.m_szLiveUrl);
            intent1.putExtra("backpic", entity.m_szPic);
            intent1.putExtra("id", entity.m_szId);
            startActivity(intent1);
        }
    }

    @Override
    public void action_Left1Image(View view) {
        //首页搜索功能
        Intent intent = new Intent(this, HomeSearchActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    @Override
    public void action_LoadAgain() {
        if (!CMTool.CheckNetwork(this)) {
            toast("网络请求异常，请稍后重试！");
        } else {
            if (StringUtils.isEmpty(m_listTemp))
                FechMainPageAD();
            if (StringUtils.isEmpty(m_listDayListen))
                FetchDayListen();
            if (StringUtils.isEmpty(mForumList))
                getTenIndustry();
            if (!StringUtils.isEmpty(m_datas) && m_datas.size() == 1 && m_datas.get(0).m_szTitle.equals("暂无数据")) {
            }
            registerReceiver();
            if (m_natureBinder != null)
                m_natureBinder.notifyActivity();
            m_adapterDayListen.refresh(m_listDayListen);
        }
    }

    @Subscribe
    public void onEventMainThread(String message) {
        if (message != null && message.equals("HomePageActivity"))
            refresh();
        else if (message != null && message.equals("MainPageActivity"))
            m_adapterDayListen.refresh(m_listDayListen);
    }

    @Subscribe
    public void onEventMainThread(GridItemToolEventList message) {
        ArrayList<GridItemTool> list = message.getM_list();
        if (StringUtils.isEmpty(list))
            return;
        m_factoryList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isM_IsCheck()) {
                GridItemTool item = new GridItemTool(list.get(i).getName(), list.get(i).getImage());
                m_factoryList.add(item);
            }
        }
        m_factoryList.add(new GridItemTool("更多", "icon_more_big"));
        m_adapterTool = new MyFactoryAdapter(this, m_factoryList);

        m_gridViewFactory.setAdapter(m_adapterTool);

        findViewById(R.id.gridview_tool).postInvalidate();
        findViewById(R.id.layout_all).postInvalidate();
        findViewById(R.id.scroll_view).postInvalidate();
        findViewById(R.id.layout_root).postInvalidate();
    }

    @Override
    protected void onResume() {
        FechMainPageAD();
        if (StringUtils.isEmpty(m_listDayListen))
            FetchDayListen();
        if (StringUtils.isEmpty(mForumList))
            getTenIndustry();
        if (!StringUtils.isEmpty(m_datas) && m_datas.size() == 1 && m_datas.get(0).m_szTitle.equals("暂无数据")) {
        }
        registerReceiver();
        if (m_natureBinder != null)
            m_natureBinder.notifyActivity();
        m_adapterDayListen.refresh(m_listDayListen);

        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每三秒切换一次图片显示
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);

        super.onResume();
    }

    private void FetchPromble() {
        // Fills the problem panel's three counters from XDNModel and makes the panel visible. A
        // null model or a failed request hides the panel.
        Call<XDNModel> call = UtilHttpRequest.getIHomeResource().XDNStatistical();
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                XDNModel utilModel = (XDNModel) result;
                if (utilModel != null) {
                    m_layoutProblem.setVisibility(View.VISIBLE);
                    ((TextView) getViewById(R.id.tv_ksh_sq)).setText(utilModel.getCnt());
                    ((TextView) getViewById(R.id.tv_ksh_hf)).setText(utilModel.getFlag());
                    ((TextView) getViewById(R.id.tv_ksh_bj)).setText(utilModel.getDnConclude());
                    ((TextView) getViewById(R.id.tv_ksh_title)).setText("平台办理重大问题进展情况");
                } else {
                    m_layoutProblem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                m_layoutProblem.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Shutting the executor down stops ViewPagerTask, because by default periodic tasks do not
        // continue after shutdown.
        m_scheduledExecutorService.shutdown();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The flag makes sure the receiver is unregistered only once. registerReceiver clears it
        // again on the next resume or retry.
        if (!m_bIsUnRegister) {
            m_bIsUnRegister = true;
            getApplicationContext().unregisterReceiver(m_progressReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void loadData() {
        FetchNews();
        FetchPromble();
        FetchLiveList();
    }

    private void refresh() {
        // Clearing m_szListen makes the next tap on any track count as a new selection, because
        // the click handlers compare the tapped track against it.
        m_application.m_szDaylisten = "";
        m_application.m_szListen = "";
        m_adapterDayListen.refresh(m_listDayListen);
    }

    private void initTabAndViewPager() {
        //开始设置ViewPager的适配器
        listFragments = new ArrayList<>();
        Fragment fragment = new HomePage2Fragment();
        Bundle data = new Bundle();
        data.putBoolean("first_page", true);
        data.putString("title", "中央");
        fragment.setArguments(data);
        listFragments.add(fragment);

        fragment = new HomePage2Fragment();
        data = new Bundle();
        data.putString("title", "山东");
        fragment.setArguments(data);
        listFragments.add(fragment);

        fragment = new HomePage2Fragment();
        data = new Bundle();
        data.putString("title", "济宁");
        fragment.setArguments(data);
        listFragments.add(fragment);
        listTitles = new ArrayList<>();

        listTitles.add("中央");
        listTitles.add("山东");
        listTitles.add("济宁");
        for (String tab : listTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tab));
        }

        fragmentPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), listFragments, listTitles);
        // The adapter is attached only while the pager has none. setupWithViewPager then rebuilds
        // the tab row from the adapter's page titles, which replaces the tabs added in the loop
        // above.
        if (mCustomViewPager.getAdapter() == null) {
            mCustomViewPager.setAdapter(fragmentPagerAdapter);
            mTabLayout.setupWithViewPager(mCustomViewPager);
            mTabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);
        }
        // 添加viewpager的监听事件
        mCustomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                tabPage = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initData() {
        // Loads the ad list cached by FechMainPageAD, so the gallery has content before the
        // network answers. A missing key falls back to "[]", which gives an empty list.
        m_listTemp = JsonUtil.convertJsonToList(SetMgr.GetString("m_listAD", "[]"), new TypeToken<List<HomeAD>>() {
        }.getType());
        mGalleryAdapter.notifyDataSetChanged();
    }

    private void initViewPager() {
        // Starts the gallery on page 1. Page margin and the depth transformer give the stacked
        // look, and each selection updates m_currentItem, so the timer goes on from the page on
        // screen.
        mViewPager.setAdapter(mGalleryAdapter);
        mViewPager.setPageMargin(15);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(1);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                m_currentItem = position;
            }
        });
    }

    class GalleryAdapter extends FragmentPagerAdapter {

        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return HomePageADFragment.create(
                    m_listTemp.get(position),
                    m_listTemp.get(position).getStrTarget());
        }

        @Override
        public int getCount() {
            return m_listTemp.size();
        }

        public int getRealCount() {
            return m_listTemp.size();
        }
    }

    private void FechMainPageAD() {
        // Parses the raw result by hand: each element is a LinkedTreeMap whose four string fields
        // are copied into a HomeAD. The loop over mapParameters overwrites key and value, so only
        // the last entry survives: with {"a":"7","b":"2"} the ad gets idName "b" and meetingid
        // "2". An empty map leaves both null.
        Call<Object> call = UtilHttpRequest.getIHomeResource().HomeAdModelResource();
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                m_listTemp.clear();
                for (int i = 0; i < result.size(); i++) {
                    // adSource and map start out as the same element; map is then rebound to that
                    // element's nested mapParameters.
                    Map<Object, Object> adSource = (LinkedTreeMap<Object, Object>) result.get(i);
                    LinkedTreeMap<Object, Object> map = (LinkedTreeMap<Object, Object>) result.get(i);
                    String strType = (String) adSource.get("strType");
                    String strImage = (String) adSource.get("strImage");
                    String strPacket = (String) adSource.get("strPacket");
                    String strTarget = (String) adSource.get("strTarget");
                    String key = null;
                    String value = null;
                    map = (LinkedTreeMap<Object, Object>) map.get("mapParameters");
                    int size = map.size();
                    if (size > 0) {
                        for (Map.Entry<Object, Object> entry : map.entrySet()) {
                            key = (String) entry.getKey();
                            value = (String) entry.getValue();
                        }
                    }
                    HomeAD homeAD = new HomeAD();
                    homeAD.m_strType = strType;
                    homeAD.m_strImage = strImage;
                    homeAD.m_strPacket = strPacket;
                    homeAD.m_strTarget = strTarget;
                    homeAD.m_mapParamaters.idName = key;
                    homeAD.m_mapParamaters.meetingid = value;
                    m_listTemp.add(homeAD);
                }
                // The list is cached only after a successful fetch, so a failed fetch keeps the
                // last good copy for initData on the next launch.
                SetMgr.PutString("m_listAD", JsonUtil.getJson((Object) m_listTemp));
                mGalleryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {


            }
        });
    }

    private void FetchNews() {
        // Passes 0, 10 and the 通知公告 category. Success and failure both end by stopping the ticker,
        // giving it a new NoticeAdapter and starting it again, so it always has at least one item:
        // an empty result or an error leaves the single 暂无数据 entry.
        Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().FetchJNNews(0, 10, "通知公告", "");
        PolicyViewModel.FetchNewsInterpretations((BaseActivity) null, call, new ResultArrayCallBack() {

            @Override
            public void onSuccess(List result) {
                m_datas.clear();
                m_datas.addAll(result);
                if (m_datas.size() < 1) {
                    ImsNews imsNews = new ImsNews();
                    imsNews.m_szTitle = "暂无数据";
                    m_datas.add(imsNews);
                }
                m_noticeView.stop();
                NoticeAdapter adapter = new NoticeAdapter(HomePageActivity.this, m_datas);
                m_noticeView.setAdapter(adapter);
                m_noticeView.start();
            }

            @Override
            public void onFailure(String msg) {
                m_datas.clear();
                ImsNews imsNews = new ImsNews();
                imsNews.m_szTitle = "暂无数据";
                m_datas.add(imsNews);
                m_noticeView.stop();
                NoticeAdapter adapter = new NoticeAdapter(HomePageActivity.this, m_datas);
                m_noticeView.setAdapter(adapter);
                m_noticeView.start();
            }
        });
    }

    private void FetchLiveList() {
        // Sends the static session id. LiveListEntity.parse converts the raw result, which
        // replaces the list in place. A failure leaves the previous entries on screen.
        UtilModel.FetchList((BaseActivity) null, UtilHttpRequest.getILiveing().FetchLiveList(MyApplication.m_szSessionId),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList result) {
                        m_listLive.clear();
                        m_listLive.addAll(LiveListEntity.parse(result));
                        m_adapterLive.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

    private void getTenIndustry() {
        // Replaces the forum list and shows the sum of every industry's publish count: industries
        // with 5, 0 and 12 posts display 17.
        Call<List<TenIndustryModel>> call = UtilHttpRequest.getIForumResource().getTenIndustry();
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                mForumList.clear();
                mForumList.addAll(result);
                int publishNum = 0;
                for (TenIndustryModel model : mForumList) {
                    publishNum += model.getPublishNumber();
                }
                m_homeForumNum.setText(String.valueOf(publishNum));
                mHomeForumGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForumEventMessage message) {
        // 论坛发布成功后刷新发布数
        if (message != null && "publish_content_success".equals(message.getMsg())) {
            getTenIndustry();
        }
    }

    /**
     * Returns whether a session exists. When there is none it also opens the login screen with
     * mark=login, so callers only need to return on false.
     */
    private boolean IsLogin() {
        //判断用户是否登陆
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return false;
        } else
            return true;

    }
    /**
     * Reads the list it was given by reference. getView reuses rows through a ViewHolder kept in
     * the view's tag and resolves the icon from a mipmap resource name via getIdentifier, which
     * returns 0 for a name it does not know.
     */
    @SuppressWarnings("rawtypes")
    public class MyFactoryAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<GridItemTool> list;

        public MyFactoryAdapter(Context context, List<GridItemTool> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                view = view = layoutInflater.inflate(R.layout.item_gridview_main, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.img_mine);
                viewHolder.name = (TextView) view.findViewById(R.id.text_mine);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The first two labels are blue and orange and all others black. Every branch sets a
            // colour, which matters because a reused view would otherwise keep the colour of the
            // row it showed before.
            if (position == 0){
                viewHolder.name.setTextColor(getResources().getColor(R.color.blue));
            }else if (position == 1){
                viewHolder.name.setTextColor(getResources().getColor(R.color.orange));
            }else{
                viewHolder.name.setTextColor(getResources().getColor(R.color.black));

            }
            viewHolder.name.setText(list.get(position).getName());
            int id = getResources().getIdentifier(list.get(position).getImage(), "mipmap", getPackageName());
            viewHolder.imageView.setImageResource(id);
            return view;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }

    /**
     * Follows the same reuse pattern as MyFactoryAdapter, but each item already carries a resource
     * id, so no name lookup is needed.
     */
    public class MyMineAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<GridItem> list;

        public MyMineAdapter(Context context, List<GridItem> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                view = view = layoutInflater.inflate(R.layout.item_gridview_down, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.img_mine);
                viewHolder.name = (TextView) view.findViewById(R.id.text_mine);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.name.setText(list.get(position).getName());
           viewHolder.imageView.setImageResource(list.get(position).getImage());
            return view;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }

    ;

    //更新任务
    private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return m_appUpdate.CheckUpdateImmediately();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result)
                m_appUpdate.ShowUpdate(getWindow().getDecorView(), HomePageActivity.this);
            super.onPostExecute(result);
        }
    }


    private void FetchTypeNews() {
    }

    private void FetchTypeNewsRead() {
    }

    public void FetchDayListen() {
        // Passes 0 and 3 with every filter left empty. Success replaces the list and switches to
        // the success view. Failure empties the list, shows a toast and switches to the error
        // view, and the empty list then makes onResume and retry fetch again.
        UtilModel.FetchList(this, UtilHttpRequest.getIDayListenResource().FetchDayListen(0, 3, "", "", "", "", "", "", ""),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList result) {
                        m_listDayListen.clear();
                        m_listDayListen.addAll(result);
                        m_adapterDayListen.notifyDataSetChanged();
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String msg) {
                        m_listDayListen.clear();
                        m_adapterDayListen.notifyDataSetChanged();
                        toast("网络请求异常，请稍后重试！");
                        updateErrorView();
                    }
                });
    }

    /**
     * postInvalidate queues each redraw on the UI thread, so this works from any thread.
     */
    private void PostInvalidate() {

        findViewById(R.id.gridview_tool).postInvalidate();
        findViewById(R.id.layout_all).postInvalidate();
        findViewById(R.id.scroll_view).postInvalidate();
        findViewById(R.id.layout_root).postInvalidate();
    }

    private void initNavigationFunction() {
        // Builds the tool grid from the order the sort screen saved under mainpagesorts. With
        // nothing saved it uses the two defaults 政策通 and 问题通. A saved item without a name, or an
        // exception while checking, overwrites the saved value and also falls back to the
        // defaults. Otherwise only checked items are kept. The mine grid always gets all eight
        // name/icon pairs.
        List<GridItemTool> list = JsonUtil.convertJsonToList(SetMgr.GetString("mainpagesorts", "[]"), new TypeToken<List<GridItemTool>>() {
        }.getType());
        if (StringUtils.isEmpty(list)) {
            for (int i = 0; i < m_imageF.length; i++) {
                GridItemTool gridItem = new GridItemTool(m_nameF[i],
                        m_imageF[i]);
                m_factoryList.add(gridItem);
            }
        } else {
            // isValid turns false at the first item whose name StringUtils reports empty. The
            // catch gives the same result when reading an item throws.
            boolean isValid = true;
            try {
                for (int i = 0; i < list.size(); i++) {
                    if (!StringUtils.isEmpty(list.get(i).getName())) {
                        continue;
                    } else {
                        isValid = false;
                        break;
                    }
                }
            } catch (Exception e) {
                isValid = false;
            }
            if (!isValid) {
                SetMgr.PutString("mainpagesorts", JsonUtil.getJson("[]"));
                for (int i = 0; i < m_imageF.length; i++) {
                    GridItemTool gridItem = new GridItemTool(m_nameF[i],
                            m_imageF[i]);
                    m_factoryList.add(gridItem);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isM_IsCheck()) {
                        GridItemTool gridItem = new GridItemTool(list.get(i).getName(),
                                list.get(i).getImage());
                        m_factoryList.add(gridItem);
                    }
                }
            }
        }
        // 更多 is appended on every path, so the tool grid always has at least this entry, which
        // opens the sort screen.
        m_factoryList.add(new GridItemTool("更多", "icon_more_big"));
        for (int i = 0; i < m_nameM.length; i++) {
            GridItem gridItem = new GridItem(m_nameM[i], m_imageM[i]);
            m_mineList.add(gridItem);
        }
    }

    private void connectToNatureService() {
        // Binds through the application context with BIND_AUTO_CREATE, so the service is created
        // if needed and the binding is not tied to this activity's context. The binder arrives
        // later through serviceConnection.
        Intent intent = new Intent(getApplicationContext(), NatureService.class);
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerReceiver() {
        // Swaps any still-registered receiver for a new one that listens for progress, duration
        // and current-track broadcasts. The guard skips the unregister when onStop has already
        // done it. Registration uses the application context, so every unregister must use it too.
        if (m_progressReceiver != null && !m_bIsUnRegister)
            getApplicationContext().unregisterReceiver(m_progressReceiver);
        m_bIsUnRegister = false;
        m_progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.nature.UPDATE_PROGRESS");
        intentFilter.addAction("com.example.nature.UPDATE_DURATION");
        intentFilter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
        getApplicationContext().registerReceiver(m_progressReceiver, intentFilter);
    }

    private void OnFactoryClick(int i) {
        // Routes by the item's trimmed label instead of its position, so a grid the user has
        // reordered still opens the right screens. Each known label records an analytics event and
        // opens its screen, 更多 opens the sort screen, and a label that matches nothing does
        // nothing.
        String str = m_factoryList.get(i).getName().toString().trim();
        if (str != null) {
            if (str.equals("资讯通")) {
                StatService.trackCustomKVEvent(getApplication(), "news", null);
                Intent intent = new Intent(this, InformationActivity.class);
                jumpActivity(intent);
            } else if (str.equals("政策通")) {
                StatService.trackCustomKVEvent(getApplication(), "policy", null);
                Intent intent = new Intent(this, PolicyHomeActivity.class);
                intent.putExtra("isHideTopView",true);
                intent.putExtra("isMain",0);
                jumpActivity(intent);
            } else if (str.equals("银企通")) {
                StatService.trackCustomKVEvent(getApplication(), "bank", null);
                Intent intent = new Intent(this, MainWebActivity.class);
                intent.putExtra("weburl", Cmd.HttpWebUrl + "visual/index.html");
                intent.putExtra("title", "详情");
                intent.putExtra("flag", "银企通");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            } else if (str.equals("项目通")) {
                StatService.trackCustomKVEvent(getApplication(), "project", null);
                Intent intent = new Intent(this, ProjectHomeActivity.class);
                jumpActivity(intent);
            } else if (str.equals("技术通")) {
                StatService.trackCustomKVEvent(getApplication(), "technology", null);
                Intent intent = new Intent(this, TechnologyNewActivity.class);
                intent.putExtra("title",str);
                jumpActivity(intent);
            }else if (str.equals("服务通")) {
                StatService.trackCustomKVEvent(getApplication(), "service", null);
                Intent intent = new Intent(this, ServerActivity.class);
                intent.putExtra("title",str);
                jumpActivity(intent);
            }else if (str.equals("企信通")) {
                StatService.trackCustomKVEvent(getApplication(), "promise", null);
                Intent intent = new Intent(this, EnterpriseCreditActivity.class);
                intent.putExtra("weburl", "http://credit.example/wx/xycx");
                intent.putExtra("title", "信用查询分类");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            }else if (str.equals("问题通")) {
                StatService.trackCustomKVEvent(getApplication(), "problem", null);
                Intent intent = new Intent(this, QuestionActivity.class);
                jumpActivity(intent);
            }else if (str.equals("更多")) {
                Intent intent = new Intent(this, MainPageSortActivity.class);
                jumpActivity(intent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void InitMenuPopWindow() {
        // Opens the share panel for the app download page with a fixed title and description.
        CMTool.showShare("手机客户端下载", "http://download.example/site_app/edm.aspx?id=95","济宁新动能，济宁市新旧动能转换重大工程", false,null,null, this,"");
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null == location) {
                return;
            }
            MyApplication.m_ulatitude = location.getLatitude();
            MyApplication.m_ulongitude = location.getLongitude();
            MyApplication.m_szLocationProvince = location.getProvince();
            MyApplication.m_szLocationCity = location.getCity();
            MyApplication.m_szLocationDistrict = location.getDistrict();
            MyApplication.m_szLocationStreet = location.getStreet();

        }

    }

    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
                    // The percentage is m_currentPosition / 1000 * 100 / (m_currentMax / 1000) in
                    // integer math: position 45000 with duration 180000 gives 45 * 100 / 180 = 25.
                    // With a duration below 1000 the divisor is 0, the inner catch swallows the
                    // ArithmeticException, and the item keeps its old value.
                    int mProgress = intent.getIntExtra("com.example.nature.UPDATE_PROGRESS", 0);
                    ImsEverydayListen entity = intent.getParcelableExtra("com.example.nature.UPDATE_PROGRESS_ENTITY");
                    if (!m_listDayListen.contains(entity))
                        return;
                    m_currentMusic = m_listDayListen.indexOf(entity);
                    if (mProgress > 0) {
                        m_currentPosition = mProgress;
                        try {
                            m_listDayListen.get(m_currentMusic).m_progress = m_currentPosition / 1000 * 100 / (m_currentMax / 1000);
                        } catch (Exception e) {
                        }
                        // The list is redrawn only when the percentage rises above m_oldProgress,
                        // so redraws happen at most once per whole percent gained.
                        if (m_listDayListen.get(m_currentMusic).m_progress > m_oldProgress) {
                            m_oldProgress = m_listDayListen.get(m_currentMusic).m_progress;
                            if (m_bStop)
                                m_adapterDayListen.refresh(m_listDayListen);

                        }
                    }

                } else if ("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)) {
                    // A track change resets every row the same way the click handlers do and marks
                    // the reported track as playing, so a change of track made by the service
                    // shows up in the list.
                    ImsEverydayListen entity = intent.getParcelableExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY");
                    if (!m_listDayListen.contains(entity))
                        return;
                    m_currentMusic = m_listDayListen.indexOf(entity);
                    m_oldProgress = 0;
                    if (!StringUtils.isEmpty(m_listDayListen)) {
                        for (int i = 0; i < m_listDayListen.size(); i++) {
                            m_listDayListen.get(i).isPlaying = -1;
                            m_listDayListen.get(i).m_progress = 0;
                        }

                        m_listDayListen.get(m_currentMusic).isPlaying = 1;
                        m_adapterDayListen.refresh(m_listDayListen);
                        m_adapterDayListen.notifyDataSetChanged();
                    }
                } else if ("com.example.nature.UPDATE_DURATION".equals(action)) {
                    m_adapterDayListen.notifyDataSetChanged();
                    // The duration comes in a separate broadcast and is kept for later progress
                    // broadcasts. Until the first one arrives, m_currentMax is 0.
                    m_currentMax = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
                }
            } catch (Exception e) {
                if (m_natureBinder != null)
                    m_natureBinder.notifyActivity();
            }
        }

    }

    /**
     * 广告轮播切换任务
     */
    private class ViewPagerTask implements Runnable {
        /**
         * Runs on the scheduler thread every three seconds. It only advances the index and leaves
         * the view change to handler: with 3 ads the index goes 0, 1, 2, 0. With no ads the modulo
         * by zero throws, the catch prints the trace, and no message is sent.
         */
        @Override
        public void run() {
            synchronized (mViewPager) {
                try {
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
