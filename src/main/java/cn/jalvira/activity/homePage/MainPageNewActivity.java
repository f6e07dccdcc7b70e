/*
 * Drives the home screen. It builds the navigation grid from stored column choices or built-in
 * defaults, fills the ad carousel, notice ticker, declaration news, policy interpretation,
 * industry grid and daily-listen lists from network calls, and wires each item to a destination
 * activity. initVariables creates the backing lists and adapters and binds NatureService, and
 * initViews then attaches those adapters and the click listeners. onResume refetches only the
 * lists that are still empty, re-registers the playback broadcast receiver and starts a
 * three-second carousel timer, which onPause shuts down. Playback state is shared with the service
 * binder and with static fields on MyApplication, and EventBus messages trigger refreshes or a
 * rebuilt grid.
 */
package cn.jalvira.activity.homePage;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.jalvira.activity.homePage.industry.IndustryActivity;
import cn.jalvira.activity.homePage.live.LivePlayingPcActivity;
import cn.jalvira.activity.homePage.live.LivePlayingPcNoLoginActivity;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.homePage.policy.PolicyActivity;
import cn.jalvira.activity.homePage.project.ProjectHomeActivity;
import cn.jalvira.activity.homePage.question.QuestionActivity;
import cn.jalvira.activity.homePage.server.ServerActivity;
import cn.jalvira.activity.homePage.technology.TechnologyNewActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketActivity;
import cn.jalvira.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.jalvira.adapter.HomePolicyAdapter;
import cn.jalvira.adapter.HomePolicyReadAdapter;
import cn.jalvira.adapter.IndustryAdapter;
import cn.jalvira.adapter.MainPageDayListenAdapter;
import cn.jalvira.adapter.MainPageLiveAdapter;
import cn.jalvira.adapter.MainPageMeetingAdapter;
import cn.jalvira.adapter.NoticeAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ColumnInfo;
import cn.jalvira.model.EntrepreneurFinanceListEntity;
import cn.jalvira.model.GridItem;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.model.GridItemToolEventList;
import cn.jalvira.model.HomeAD;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.LiveListEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.model.XDNModel;
import cn.jalvira.utils.ApplyPermissionUtils;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.AppUpdate;
import cn.jalvira.view.MyGridView;
import cn.jalvira.view.MyListView;
import cn.jalvira.view.NoticeView;
import cn.jalvira.view.circlepager.DepthPageTransformer;
import cn.jalvira.view.circlepager.GalleryViewPager;
import cn.jalvira.view.circlepager.ItemFragment;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Every transition calls getParent().overridePendingTransition, so this activity relies on being
 * hosted inside a parent activity; started on its own, getParent() would return null.
 */
public class MainPageNewActivity extends BaseActivity {
	/**
	 * Read once in initVariables. The floating-window click only checks whether it is non-null to
	 * choose between the company-info page and the registration page.
	 */
	private ImsUserInfo m_imsUserInfo;
	private MyApplication m_application;
	private TextView m_textSearch;

	private ImageView m_imagePlay;
	private TextView m_textMoreServer;// 更多服务
	private TextView m_textMoreProject;// 更多项目
	private TextView m_textMoreDayListen;// 每日一听更多
	private TextView m_textMoreMeeting;// 更多
	
	/** 新版首页各组件 */
	private MyGridView m_gridViewFactory;
	private MyGridView m_gridViewServer;// 行业分类
	private MyListView m_listviewDayListen;// 每日一听
	private MyListView m_listviewMeeting;// 会议
	private MyListView m_listviewLive;// 直播

	// 直播
	private List<LiveListEntity> m_listLive = new ArrayList<LiveListEntity>();
	// 项目导引
	private List<EntrepreneurFinanceListEntity> m_listProject = new ArrayList<EntrepreneurFinanceListEntity>();
	// 轮播定时任务
	private ScheduledExecutorService m_scheduledExecutorService;
	// 轮播广告
	private List<HomeAD> m_listTemp;

	/**
	 * Replaced by a new instance whenever a column-order event arrives, because m_factoryList is
	 * then reassigned and the old adapter would still hold the old list.
	 */
	private MyFactoryAdapter m_adapterTool;

	private MyMineAdapter m_adapterMine;

	/**
	 * Kept as a field because the live item that was tapped is still needed in
	 * onRequestPermissionsResult after the permission dialog closes.
	 */
	private LiveListEntity entity;

	private IndustryAdapter mIndustryAdapter;
	private List<ColumnInfo> mList = new ArrayList<ColumnInfo>();
	// 每日一听数据源与adapter
	private List<ImsEverydayListen> m_listDayListen = new ArrayList<ImsEverydayListen>();
	private MainPageDayListenAdapter m_adapterDayListen;
	// 会议数据源与adapter
	private List<ImsMeeting> m_listMeeting = new ArrayList<ImsMeeting>();
	private MainPageMeetingAdapter m_adapterMeeting;
	// 直播的adapter
	private MainPageLiveAdapter m_adapterLive;
	// gallery ViewPager
	private GalleryViewPager m_viewPagerProject;
	// 首页的跑马灯
	private NoticeView m_noticeView;
	private List<ImsNews> m_datas = new ArrayList<>();
	private LinearLayout m_layoutLiveListTitle;
	// 广播
	private ProgressReceiver m_progressReceiver;
	// 广播接收器是否已注销
	private boolean m_bIsUnRegister;
	// 底部播放
	private int m_currentMusic = -1;
	/**
	 * m_currentPosition holds the last progress value reported by the service, and m_currentMax
	 * holds the duration from UPDATE_DURATION, which is the divisor of the progress percentage.
	 */
	private int m_currentPosition = 0, m_currentMax;
	/**
	 * Only read in the shown code; while it is true, progress broadcasts are allowed to redraw the
	 * daily-listen list.
	 */
	private boolean m_bStop = true;
	/** 播放参数 */
	private NatureService.NatureBinder m_natureBinder;
	// 播放进度
	private int m_oldProgress;

	// 滚动图片
	private ViewPager m_viewPager;
	private MyPageAdapter m_pageAdapter;
	private LinearLayout m_layoutImageAd;

	private RelativeLayout m_layoutSubscribe;
	private RelativeLayout m_layoutTicket;
	private RelativeLayout m_layoutKalendar;
	
	/** 电子政务涉及相关的变量 */
	private LinearLayout m_homeFloatingWindowLL;
	private ImageView m_homeFloatingWindow;
	private ImageView m_homeFloatingWindowClose;
	private HomePolicyAdapter mHomePolicyAdapter;// 优惠政策adapter
	private List<ImsNews> m_newsList;// 优惠政策数据源
	private MyListView m_discountPolicyList;// 存放优惠政策列表
	private TextView m_discountPolicyMore;// 优惠政策更多
	
	private HomePolicyReadAdapter mHomePolicyReadAdapter;// 政策解读adapter
	private List<ImsNews> m_newsListRead;// 政策解读数据源
	private MyListView m_policyReadList;// 存放优惠政策解读列表
	private TextView m_policyReadMore;// 优惠政策解读更多
	
	private LinearLayout m_layoutProblem;

	// 底部小圆点
	private LinearLayout m_layoutDot;
	/**
	 * One dot per ad, where the index equals the carousel page. The list is recreated on every ad
	 * fetch, and updateImageDot uses it to move the highlight.
	 */
	private List<View> m_dots;// 存放图片的小圆点

	// App更新
	private AppUpdate m_appUpdate;

	// 轮播图片显示参数
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.image_load_ex)
			.showImageForEmptyUri(R.mipmap.image_load_ex).showImageOnFail(R.mipmap.image_load_ex).delayBeforeLoading(0)
			.cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Left empty; the data is fetched from onResume and action_LoadAgain, which skip lists that
	 * already hold data.
	 */
	@Override
	protected void loadData() {

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_mainpage;
	}

	/**
	 * initViews sets the adapters created here on their views, so this has to have run first; the
	 * adapters keep references to these exact list objects, which are later refilled in place.
	 */
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_imsUserInfo = m_application.GetLocalUserInfo();
		// 优惠政策
		if (m_newsList == null)
			m_newsList = new ArrayList<ImsNews>();
		if (m_newsListRead == null)
			m_newsListRead = new ArrayList<ImsNews>();
		
		// Location is requested only while no province has been recorded; MyLocationListenner
		// fills that value once a fix arrives.
		if (m_application.m_szLocationProvince == null) {
			PermissionRequest permissionRequestUtils = PermissionRequest.getPermissionUtil();
			permissionRequestUtils.requestLocation(MainPageNewActivity.this, new PermissionRequest.PermissionCallback() {
				@Override
				public void onSuccessful(List grantedPermissions) {
					// Both callbacks check the fine-location permission directly rather than
					// trusting which callback fired, so a partial grant that includes fine
					// location still starts positioning.
					if (AndPermission.hasPermission(MainPageNewActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						// A client that is already running is asked for a new fix; otherwise it is
						// started with this listener.
						if (((MyApplication) getApplication()).isStartedLocationClient()) {
							((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
						} else {
							((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
						}
					} else {
						CMTool.toast("您拒绝了定位权限");
					}
				}

				@Override
				public void onFailure(List grantPermissions) {
					// Same handling as onSuccessful: whether location starts depends only on the
					// actual permission state.
					if (AndPermission.hasPermission(MainPageNewActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (((MyApplication) getApplication()).isStartedLocationClient()) {
							((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
						} else {
							((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
						}
					} else {
						CMTool.toast("您拒绝了定位权限");
					}
				}
			});
		}

		// The two grid lists must exist before initNavigationFunction adds to them and before the
		// adapters below capture them.
		m_listTemp = new ArrayList<>();
		m_factoryList = new ArrayList<>();
		m_mineList = new ArrayList<>();
		m_adapterTool = new MyFactoryAdapter(MainPageNewActivity.this, m_factoryList);
		m_adapterMine = new MyMineAdapter(MainPageNewActivity.this, m_mineList);
		mIndustryAdapter = new IndustryAdapter(MainPageNewActivity.this, mList, R.layout.item_gridview_industry);
		m_adapterDayListen = new MainPageDayListenAdapter(MainPageNewActivity.this, m_listDayListen, R.layout.list_item_listen);
		m_adapterMeeting = new MainPageMeetingAdapter(MainPageNewActivity.this, m_listMeeting, R.layout.list_mainpage_meeting_item);
		m_adapterLive = new MainPageLiveAdapter(MainPageNewActivity.this, m_listLive, R.layout.list_mainpage_live_item);

		mHomePolicyAdapter = new HomePolicyAdapter(MainPageNewActivity.this, m_newsList, R.layout.list_item_listen);
		// Unlike the other adapters, this one also receives the application object.
		mHomePolicyReadAdapter = new HomePolicyReadAdapter(m_application, MainPageNewActivity.this, m_newsListRead, R.layout.item_home_policy_read);
		// 播放要开启服务
		connectToNatureService();
		// Fills m_factoryList and m_mineList in place, which the adapters created above already
		// reference.
		initNavigationFunction();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_gridViewFactory = (MyGridView) findViewById(R.id.gridview_tool);
		m_textSearch = (TextView) findViewById(R.id.text_search);
		m_viewPager = (ViewPager) findViewById(R.id.viewpager_ad);
		m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
		
		m_homeFloatingWindowLL = (LinearLayout) getViewById(R.id.ll_home_floating_window);
		m_layoutProblem = (LinearLayout) getViewById(R.id.layout_problem);
		m_homeFloatingWindow = (ImageView) getViewById(R.id.home_floating_window);
		m_homeFloatingWindowClose = (ImageView) getViewById(R.id.home_floating_window_close);
		m_policyReadMore = (TextView) getViewById(R.id.policy_read_more);
		m_discountPolicyMore = (TextView) getViewById(R.id.discount_policy_more);
		m_policyReadList = (MyListView) getViewById(R.id.policy_read_list);
		m_discountPolicyList = (MyListView) getViewById(R.id.discount_policy_list);
		
		m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);

		// 设置标题栏内容
		m_textBack.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(R.mipmap.icon_search);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		m_textBack.setCompoundDrawables(drawable, null, null, null);// 设置左图标
		m_textTitle.setText(getResources().getString(R.string.app_name));
		setShowRight1Image(true);
		setResourceRight1Image(R.mipmap.icon_add);
		setShowRight2Image(true);
		setResourceRight2Image(R.mipmap.icon_search);

		// The tool grid shows m_factoryList as filled by initNavigationFunction; a later
		// column-order event replaces this adapter.
		m_gridViewFactory.setAdapter(m_adapterTool);

		// 按720x240的比例设置广告区域高度
		CMTool.setHeightLinearLayout(MainPageNewActivity.this, m_layoutImageAd, 720, 240, 1, 0);
		m_layoutSubscribe = (RelativeLayout) getViewById(R.id.layout_subscribe);
		m_layoutTicket = (RelativeLayout) getViewById(R.id.layout_ticket);
		m_layoutKalendar = (RelativeLayout) getViewById(R.id.layout_kalendar);
		m_imagePlay = (ImageView) getViewById(R.id.image_play);
		m_textMoreServer = (TextView) findViewById(R.id.text_more);
		m_textMoreProject = (TextView) findViewById(R.id.text_project_more);
		m_textMoreDayListen = (TextView) findViewById(R.id.text_server_more);
		m_textMoreMeeting = (TextView) findViewById(R.id.text_meeting_more);
		m_noticeView = (NoticeView) getViewById(R.id.view_notice);
		m_layoutLiveListTitle = (LinearLayout) getViewById(R.id.title_livelist);
		// 行业分类
		m_gridViewServer = (MyGridView) findViewById(R.id.gridview_space);
		m_listviewDayListen = (MyListView) getViewById(R.id.list_server);
		m_listviewMeeting = (MyListView) getViewById(R.id.list_meeting);
		m_listviewLive = (MyListView) getViewById(R.id.list_live);

		// 每日一听
		m_listviewDayListen.setAdapter(m_adapterDayListen);
		// 会议
		m_listviewMeeting.setAdapter(m_adapterMeeting);
		// 直播
		m_listviewLive.setAdapter(m_adapterLive);
		// 优惠政策
		m_discountPolicyList.setAdapter(mHomePolicyAdapter);
		// 优惠政策解读
		m_policyReadList.setAdapter(mHomePolicyReadAdapter);
		// Lists nested in the page are made non-focusable so they do not grab focus when their
		// data arrives, while the carousel keeps focus.
		m_gridViewServer.setFocusable(false);
		m_listviewDayListen.setFocusable(false);
		m_discountPolicyList.setFocusable(false);
		m_policyReadList.setFocusable(false);
		m_listviewMeeting.setFocusable(false);
		m_listviewLive.setFocusable(false);
		m_noticeView.setFocusable(false);
		m_viewPager.setFocusable(true);

		/**
		 * 电子政务点击事件
		 */
		m_homeFloatingWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IsLogin opens the login screen itself and returns false when no one is logged
				// in, so this click simply stops.
				if (!IsLogin()) return;
				Intent intent = new Intent(MainPageNewActivity.this, MainWebActivity.class);
				intent.putExtra("title", "详情");
				intent.putExtra("showShare", false);
				if (m_imsUserInfo != null) {
					// A stored certification flag of "0" opens the company-info page by user id.
					// Any other value, including the default "1", opens registration by user name,
					// as does the case with no local user info.
					if (SetMgr.GetString("user_certification", "1").equals("0")) {
						intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/companyInfo?userid=" + SetMgr.GetString("user_id", ""));
					} else {
						intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
					}
				} else {
					intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
				}
				jumpActivity(intent);
			}
        });
		// 企业办事关闭按钮
		m_homeFloatingWindowClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_homeFloatingWindowLL.setVisibility(View.GONE);
			}
		});
		/**
		 * 政策解读跳转
		 */
		m_policyReadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list object the policy-read adapter was built on,
				// so the row and the tapped item match.
				ImsNews newinfo = m_newsListRead.get(position);
				Intent intent = new Intent(MainPageNewActivity.this, NewsInterpretationViewActivity.class);
				intent.putExtra("newsid", newinfo.m_szNewsID);
				// The type label and collection flag travel with the news id so the detail screen
				// can show the category and the current favourite state.
				intent.putExtra("type", "政策解读");
				intent.putExtra("isCollection", newinfo.m_ulIsCollection);
				jumpActivity(intent);
			}
		});
		/**
		 * 政策解读更多点击事件
		 */
		m_policyReadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, PolicyActivity.class);
				// The two "more" links open the same PolicyActivity and differ only in pageType: 1
				// here, 0 for declaration news.
				intent.putExtra("pageType", 1);
				jumpActivity(intent);
			}
		});

		/**
		 * 优惠政策跳转
		 */
		m_discountPolicyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same pattern as policy reading, but the item comes from m_newsList and opens
				// NewsViewActivity.
				ImsNews newinfo = m_newsList.get(position);
				Intent intent = new Intent(MainPageNewActivity.this, NewsViewActivity.class);
				intent.putExtra("newsid", newinfo.m_szNewsID);
				intent.putExtra("type", "申报快讯");
				intent.putExtra("isCollection", newinfo.m_ulIsCollection);
				jumpActivity(intent);
			}
		});
		/**
		 * 申报快讯点击事件
		 */
		m_discountPolicyMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, PolicyActivity.class);
				intent.putExtra("pageType", 0);
				jumpActivity(intent);
			}
		});

		m_textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainPageNewActivity.this, HomeSearchActivity.class);
				startActivity(intent);
				// The transition is applied on the parent activity, matching jumpActivity, which
				// slides bottom-to-top for search instead of right-to-left.
				getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			}
		});

		m_textSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainPageNewActivity.this, SearchActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			}
		});

		/**
		 * 服务公益包
		 */
		CMTool.setHeightLinearLayout(MainPageNewActivity.this, findViewById(R.id.layout_gyb), 720, 100, 1, 0);
		findViewById(R.id.layout_gyb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records a custom analytics event under the key "servicebag" before opening the
				// placeholder screen.
				StatService.trackCustomKVEvent(getApplication(), "servicebag", null);
				Intent intent = new Intent(MainPageNewActivity.this, UndevelopedActivity.class);
				intent.putExtra("title", "服务公益包");
				jumpActivity(intent);
			}
		});

		/**
		 * gridview服务点击事件
		 */
		m_gridViewServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the category name is passed; NewsActivity does the lookup from it.
				ColumnInfo columnInfo = mList.get(position);
				Intent intent = new Intent(MainPageNewActivity.this, NewsActivity.class);
				intent.putExtra("category", columnInfo.getCategoryName());
				jumpActivity(intent);
			}
		});

		/**
		 * listview服务更多点击事件
		 */
		m_textMoreServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, IndustryActivity.class);
				jumpActivity(intent);
			}
		});
		// 点击查看平台办理重大问题进展情况
		m_layoutProblem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, MainWebActivity.class);
				intent.putExtra("weburl", "http://problems.example/app/HandlingProblem");
				intent.putExtra("title", "平台办理重大问题进展情况");
				intent.putExtra("showShare", false);
				jumpActivity(intent);
			}
		});
		/**
		 * listview项目点击更多事件
		 */
		m_textMoreProject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, EntrepreneurShipNewActivity.class);
				intent.putExtra("type", "融资项目");
				jumpActivity(intent);
			}
		});

		/**
		 * listview每日一听点击事件
		 */
		m_listviewDayListen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping the item that is already playing (matched by base_Id against
				// MyApplication.m_szListen) only posts an event to open the player, without
				// restarting playback.
				if (MyApplication.m_szListen.equals(m_listDayListen.get(position).base_Id)) {
					EventBus.getDefault().post("MainPageNewsPlayActivity");
					if (!CMTool.CheckNetwork(MainPageNewActivity.this)) {
						toast("网络请求异常，请稍后重试！");
					}
					return;
				} else {
					// The new id and title are stored in MyApplication statics, which the tap
					// check above and refresh() read.
					MyApplication.m_szListen = m_listDayListen.get(position).base_Id;
					MyApplication.m_szDaylisten = m_listDayListen.get(position).title;
				}
				m_currentMusic = position;
				m_oldProgress = 0;
				m_currentPosition = 0;
				// Every row is reset to not playing (-1) with zero progress, then the tapped row
				// is marked 1, so only one row ever shows as active.
				for (int i = 0; i < m_listDayListen.size(); i++) {
					m_listDayListen.get(i).isPlaying = -1;
					m_listDayListen.get(i).m_progress = 0;
				}
				m_listDayListen.get(m_currentMusic).isPlaying = 1;
				m_adapterDayListen.refresh(m_listDayListen);

				// Passes the index, a start position of 0 and the whole list, so the service knows
				// the neighbouring items as well.
				m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_listDayListen);
				EventBus.getDefault().post("MainPlayActivity");
				// The network check comes after playback is started, so an offline tap still
				// starts playback and only shows a toast.
				if (!CMTool.CheckNetwork(MainPageNewActivity.this)) {
					toast("网络请求异常，请稍后重试！");
				}
			}
		});

		m_textMoreDayListen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, DayListenActivity.class);
				jumpActivity(intent);
			}
		});

		/**
		 * listview直播点击事件
		 */
		m_listviewLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				entity = m_listLive.get(position);
				ApplyPermissionUtils applyPermissionUtils = ApplyPermissionUtils.getCuttingApplyUtils();
				// Both storage write and phone state must already be granted; otherwise the
				// request uses code 100 and onRequestPermissionsResult opens the player once the
				// grant arrives.
				boolean status = applyPermissionUtils.hasPermission(MainPageNewActivity.this, new String[]{
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.READ_PHONE_STATE
				});
				if (!status) {
					applyPermissionUtils.applyPermission(MainPageNewActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							android.Manifest.permission.READ_PHONE_STATE}, 100);
				} else {
					Intent intent = null;
					// Logged-out users get a separate player screen; both receive the same five
					// extras taken from the tapped entity.
					if (!m_application.IsLogin()) {
						intent = new Intent(MainPageNewActivity.this, LivePlayingPcNoLoginActivity.class);
					} else {
						intent = new Intent(MainPageNewActivity.this, LivePlayingPcActivity.class);
					}
					intent.putExtra("playingstate", entity.m_intStatus);
					intent.putExtra("roomid", entity.m_szChatRoomId);
					intent.putExtra("videoPath", entity.m_szLiveUrl);
					intent.putExtra("backpic", entity.m_szPic);
					intent.putExtra("id", entity.m_szId);
					startActivity(intent);
				}
			}
		});
		/**
		 * listview会议点击事件
		 */
		m_listviewMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only base_Id is passed; the detail screen loads the meeting from it.
				ImsMeeting imsmeeting = m_listMeeting.get(position);
				Intent intent = new Intent(MainPageNewActivity.this, MeetingDetailActivity.class);
				intent.putExtra("meetingbaseid", imsmeeting.base_Id);
				jumpActivity(intent);
			}
		});

		/**
		 * 会议更多点击事件
		 */
		m_textMoreMeeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, MeetingActivity.class);
				jumpActivity(intent);
			}
		});

		m_layoutSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subscription and ticket entries need a logged-in user and otherwise open the
				// login screen; unlike IsLogin(), no "mark" extra is added.
				if (m_application.IsLogin()) {
					Intent intent = new Intent(MainPageNewActivity.this, MySubscribePolicyActivity.class);
					jumpActivity(intent);
				} else {
					Intent intent = new Intent(MainPageNewActivity.this, LoginActvity.class);
					jumpActivity(intent);
				}
			}
		});

		m_layoutTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_application.IsLogin()) {
					Intent intent = new Intent(MainPageNewActivity.this, MeetingTicketActivity.class);
					jumpActivity(intent);
				} else {
					Intent intent = new Intent(MainPageNewActivity.this, LoginActvity.class);
					jumpActivity(intent);
				}
			}
		});

		m_layoutKalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageNewActivity.this, CalendarActivity.class);
				jumpActivity(intent);
			}
		});

		/**
		 * 底部播放
		 */
		m_imagePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 每日一听尚未加载时无可播放内容
				if (StringUtils.isEmpty(m_listDayListen)) {
					return;
				}
				// The play button always targets the first item. If that item is already current,
				// only the player screen is opened; otherwise the same reset-and-start steps as a
				// list tap run with index 0.
				if (MyApplication.m_szListen.equals(m_listDayListen.get(0).base_Id)) {
					EventBus.getDefault().post("MainPageNewsPlayActivity");
					return;
				} else {
					MyApplication.m_szListen = m_listDayListen.get(0).base_Id;
					MyApplication.m_szDaylisten = m_listDayListen.get(0).title;
				}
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
				if (!CMTool.CheckNetwork(MainPageNewActivity.this)) {
					toast("网络请求异常，请稍后重试！");
				}
			}
		});

		m_right1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The popup positions follow the order of this list: 0 is the home customisation
				// and 1 is share, as read in the switch below.
				List<BasePopUpWindowModel> datas = new ArrayList<BasePopUpWindowModel>();
				BasePopUpWindowModel modal1 = new BasePopUpWindowModel();
				modal1.m_nId = R.mipmap.icon_more_main;
				modal1.m_szName = "首页定制";
				datas.add(modal1);

				BasePopUpWindowModel modal2 = new BasePopUpWindowModel();
				modal2.m_nId = R.mipmap.icon_share_main;
				modal2.m_szName = "分享";
				datas.add(modal2);

				ShowPopupWindow(v, datas, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 opens column sorting; its result comes back as a
						// GridItemToolEventList event handled in onEventMainThread.
						switch (position) {
							case 0:

								Intent intent = new Intent(MainPageNewActivity.this, MainPageSortActivity.class);
								jumpActivity(intent);
								break;
							case 1:

								InitMenuPopWindow();
								break;
							default:
								break;
						}
					}
				});
			}
		});

		/**
		 * 工具类点击事件
		 */
		m_gridViewFactory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnFactoryClick(position);
			}
		});

		// Only page selection matters: it moves the dot highlight and updates m_currentItem, so
		// the auto-advance timer continues from the page the user swiped to.
		m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				updateImageDot(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// Binds the industry adapter now; its list is filled later by getIndustry.
		initIndustry();

		// 启动该APP后5s后开始检查更新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				m_appUpdate = AppUpdate.GetInstance(MainPageNewActivity.this);
				new CheckUpdateTask().execute();
			}
		}, 5000);
	}

	/**
	 * 初始化分类数据
	 */
	private void initIndustry(){
		// The adapter wraps mList, which getIndustry clears and refills in place and then
		// notifies.
		m_gridViewServer.setAdapter(mIndustryAdapter);
		PostInvalidate();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		// Code 100 is the live-stream permission request. If any permission is denied the method
		// returns silently; otherwise it repeats the launch from the live click using the stored
		// entity.
		if (requestCode == 100) {

			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			Intent intent = null;
			if (!m_application.IsLogin()) {
				intent = new Intent(MainPageNewActivity.this, LivePlayingPcNoLoginActivity.class);
			} else {
				intent = new Intent(MainPageNewActivity.this, LivePlayingPcActivity.class);
			}
			intent.putExtra("playingstate", entity.m_intStatus);
			intent.putExtra("roomid", entity.m_szChatRoomId);
			intent.putExtra("videoPath", entity.m_szLiveUrl);
			intent.putExtra("backpic", entity.m_szPic);
			intent.putExtra("id", entity.m_szId);
			startActivity(intent);
		}
	}

	/**
	 * Starts on item 1 with two offscreen pages kept alive, so the pages beside the current one
	 * exist for the depth transformer; the pages are built from m_listProject on demand.
	 */
	public void InitViewPager(){
		m_viewPagerProject = (GalleryViewPager) findViewById(R.id.view_pager);
		m_viewPagerProject.setAdapter(new GalleryAdapter(getSupportFragmentManager()));
		m_viewPagerProject.setPageMargin(30);
		m_viewPagerProject.setOffscreenPageLimit(2);
		m_viewPagerProject.setCurrentItem(1);
		m_viewPagerProject.setPageTransformer(true, new DepthPageTransformer());
	}

	/**
	 * getItem and getCount read the m_listProject field on every call, so reassigning that field
	 * changes what later pages show.
	 */
	class GalleryAdapter extends FragmentPagerAdapter {
		public GalleryAdapter(FragmentManager paramFragmentManager) {
			super(paramFragmentManager);
		}
		public Fragment getItem(int paramInt) {
			// Each page gets only the project's image and base_Id.
			return ItemFragment.create(m_listProject.get(paramInt).image,m_listProject.get(paramInt).base_Id);
		}
		public int getCount() {
			return m_listProject.size();
		}
		public int getRealCount() {
			return m_listProject.size();
		}
	}

	@Override
	public void action_Right2Image(View v) {
		Intent intent = new Intent(MainPageNewActivity.this, HomeSearchActivity.class);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
	}

	@Override
	public void action_LoadAgain() {
		if (!CMTool.CheckNetwork(MainPageNewActivity.this)) {
			toast("网络请求异常，请稍后重试！");
		} else {
			if (StringUtils.isEmpty(m_listTemp)) {
				FechMainPageAD();
			}
			if (StringUtils.isEmpty(m_listDayListen)) {
				FetchDayListen();
			}
			if (StringUtils.isEmpty(m_newsList)) {
				FetchTypeNews();
			}
			if (StringUtils.isEmpty(m_newsListRead)) {
				FetchTypeNewsRead();
			}
			if (StringUtils.isEmpty(mList)) {
				getIndustry();
			}
			if (StringUtils.isEmpty(m_listMeeting)) {
			}
			// Notices are refetched when the list is empty or holds only the "暂无数据" placeholder
			// left by an earlier empty or failed fetch.
			if (StringUtils.isEmpty(m_datas) || m_datas.size() == 1 && m_datas.get(0).m_szTitle.equals("暂无数据")) {
				FetchNews();
			}
			FetchPromble();
			// 注册广播接收器
			registerReceiver();
			// 每日一听同步相关
			if (m_natureBinder != null) {
				m_natureBinder.notifyActivity();
			}

			m_adapterDayListen.refresh(m_listDayListen);
		}
	}

	@Subscribe
	public void onEventMainThread(String szMsg) {
		if (szMsg != null && szMsg.equals("MainPageNewActivity")) {
			refresh();
		} else if (szMsg != null && szMsg.equals("MainPageActivity")) {
			m_adapterDayListen.refresh(m_listDayListen);
		} else if (szMsg != null && szMsg.equals("LiveRefresh")) {
			FetchLiveList();
		}
	}

	/**
	 * 首页栏目顺序监听（EventBus）
	 * @param gridItemToolEventList
	 */
	@Subscribe
	public void onEventMainThread(GridItemToolEventList gridItemToolEventList) {
		// Rebuilds the tool grid from checked items, in the order received. Example: 5 checked
		// items give 6 cells including "更多", while 8 or more checked give no "更多" cell.
		ArrayList<GridItemTool> datas;
		datas = gridItemToolEventList.getM_list();
		// An empty or null list is ignored, so the current grid stays as it is.
		if (StringUtils.isEmpty(datas)) return;
		m_factoryList = new ArrayList<GridItemTool>();
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isM_IsCheck()){
				GridItemTool gridItem = new GridItemTool(datas.get(i).getName(), datas.get(i).getImage());
				m_factoryList.add(gridItem);
			}
		}
		if(m_factoryList.size() < 8 ) {
			GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
			m_factoryList.add(gridItem);
		}
		// 工具
		m_adapterTool = new MyFactoryAdapter(MainPageNewActivity.this, m_factoryList);
		m_gridViewFactory.setAdapter(m_adapterTool);
		// Requests redraws of the grid and its enclosing containers so the new number of cells is
		// laid out.
		findViewById(R.id.gridview_tool).postInvalidate();
		findViewById(R.id.layout_all).postInvalidate();
		findViewById(R.id.scroll_view).postInvalidate();
		findViewById(R.id.layout_root).postInvalidate();

	}

	/**
	 * Data fetches start before super.onResume, and each list is requested only while it is still
	 * empty, so returning to the screen does not reload content that has already loaded.
	 */
	@Override
	protected void onResume() {
		// 广告信息
		if (StringUtils.isEmpty(m_listTemp)) {
			FechMainPageAD();
		}

		// 每日一听
		if (StringUtils.isEmpty(m_listDayListen)) {
			FetchDayListen();
		}
		// 申报快讯
		if (StringUtils.isEmpty(m_newsList)) {
			FetchTypeNews();
		}
		// 政策解读
		if (StringUtils.isEmpty(m_newsListRead)) {
			FetchTypeNewsRead();
		}
		// 服务列表
		if (StringUtils.isEmpty(mList)) {
			getIndustry();
		}
		// 会议列表
		if (StringUtils.isEmpty(m_listMeeting)) {
		}
		// 首页公告
		if (StringUtils.isEmpty(m_datas) || m_datas.size() == 1 && m_datas.get(0).m_szTitle.equals("暂无数据")) {
			FetchNews();
		}

		// The statistics panel is refetched on every resume, unlike the lists above.
		FetchPromble();
		// 注册广播接收器
		registerReceiver();
		// 每日一听同步相关
		if (m_natureBinder != null) {
			m_natureBinder.notifyActivity();
		}
		m_adapterDayListen.refresh(m_listDayListen);
		// A new executor is created on every resume because onPause shuts the previous one down,
		// and a shut-down executor cannot be restarted. The first advance comes after 3 seconds,
		// then every 3 seconds.
		m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3,
				TimeUnit.SECONDS);

		super.onResume();
	}

	/**
	 * 企业办事以及涉及到的数据
	 */
	private void FetchPromble(){
		// Fills the panel with three values from the statistics call and sets its title. A null
		// result or a failure hides the whole panel.
		Call<XDNModel> XDNStatistical = UtilHttpRequest.getIHomeResource().XDNStatistical();
		UtilModel.FetchObject(MainPageNewActivity.this, XDNStatistical, new ResultObjectCallBack() {
			@Override
			public void onSuccess(Object data) {
				XDNModel xdnModel = (XDNModel) data;
				if (xdnModel != null ){
					m_layoutProblem.setVisibility(View.VISIBLE);
					((TextView) getViewById(R.id.tv_ksh_sq)).setText(xdnModel.getCnt());
					((TextView) getViewById(R.id.tv_ksh_hf)).setText(xdnModel.getFlag());
					((TextView) getViewById(R.id.tv_ksh_bj)).setText(xdnModel.getDnConclude());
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
		// Stops further carousel ticks while the page is not visible; onResume pairs this with a
		// new executor.
		m_scheduledExecutorService.shutdown();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Unregisters only if registerReceiver has registered since the last stop, and records
		// this so the next registerReceiver does not unregister again.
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

	/**
	 * 重置每日一听播放状态并刷新列表
	 */
	private void refresh() {

		// Clearing the global ids means no item counts as current, so the next tap on any row or
		// on the play button starts playback instead of only opening the player.
		MyApplication.m_szDaylisten = "";
		MyApplication.m_szListen = "";
		m_adapterDayListen.refresh(m_listDayListen);
	}

	// 发现首页轮播图片资源M_HomeAD
	private void FechMainPageAD() {
		Call<Object> getMainPageAD = UtilHttpRequest.getIHomeResource().HomeAdModelResource();

		UtilModel.FetchList((BaseActivity) null, getMainPageAD, new ResultArrayCallBackNew() {
			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onSuccess(ArrayList data) {
				// The list and the dot views are cleared first, so repeated fetches do not pile up
				// entries.
				m_listTemp.clear();
				m_layoutDot.removeAllViews();
				for (int i = 0; i < data.size(); i++) {
					// The response is untyped, so each ad arrives as a Gson LinkedTreeMap and its
					// fields are read by key.
					LinkedTreeMap<String, Object> mapResult = (LinkedTreeMap<String, Object>) data.get(i);

					String strType = (String) mapResult.get("strType");
					String strImage = (String) mapResult.get("strImage");
					String strPacket = (String) mapResult.get("strPacket");
					String strTarget = (String) mapResult.get("strTarget");
					String key = null, value = null;

					LinkedTreeMap<String, Object> mapParamaters = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) data.get(i)).get("mapParameters");
					// Only the last entry of mapParameters is kept. For example, {"a":"1","b":"2"}
					// gives key "b" and value "2", since the map keeps insertion order.
					if (mapParamaters.size() > 0) {
						for (Map.Entry<String, Object> entry : mapParamaters.entrySet()) {
							key = entry.getKey();
							value = (String) entry.getValue();
						}
					}
					HomeAD mhomeAD = new HomeAD();
					mhomeAD.m_strType = strType;
					mhomeAD.m_strImage = strImage;
					mhomeAD.m_strPacket = strPacket;
					mhomeAD.m_strTarget = strTarget;
					mhomeAD.m_mapParamaters.idName = key;
					mhomeAD.m_mapParamaters.meetingid = value;
					m_listTemp.add(mhomeAD);
				}
				m_dots = new ArrayList<>();
				if (m_listTemp.size() > 0) {

					m_layoutImageAd.setVisibility(View.VISIBLE);
					for (int i = 0; i < m_listTemp.size(); i++) {
						View dotView = LayoutInflater.from(MainPageNewActivity.this).inflate(R.layout.layout_dot, null);
						m_layoutDot.addView(dotView);
						View dot = getViewById(dotView, R.id.view_dot);
						// The first dot starts highlighted to match page 0 of the new adapter.
						if (i == 0) {
							dot.setBackgroundResource(R.drawable.dot_focused);
						}
						// The tag holds the page index that dotClick reads back.
						dot.setTag(i);
						m_dots.add(dot);
					}
				} else {
					m_layoutImageAd.setVisibility(View.GONE);
				}
				// A new adapter is created each time, because MyPageAdapter builds its views from
				// m_listTemp only in its constructor.
				m_pageAdapter = new MyPageAdapter(MainPageNewActivity.this);
				m_viewPager.setAdapter(m_pageAdapter);
			}
		});
	}

	// 轮播广告adapter
	public class MyPageAdapter extends PagerAdapter {
		/**
		 * One ImageView per ad is built in the constructor and reused; instantiateItem adds it to
		 * the pager and destroyItem removes it, without recreating it.
		 */
		private List<View> list = new ArrayList<>();

		public MyPageAdapter(Context context) {
			for (final HomeAD info : m_listTemp) {
				ImageView m_imagView = new ImageView(context);

				try {
					// The image URL with a fixed query suffix is stored in the tag;
					// instantiateItem loads from it later.
					m_imagView.setTag(info.m_strImage + "?a=1111");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				m_imagView.setScaleType(ImageView.ScaleType.FIT_XY);
				list.add(m_imagView);
			}
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup parent, final int position) {
			ImageView iv = (ImageView) list.get(position);

			try {
				// The tag is turned back into a string for the loader. If loading throws, the
				// app's launch intent is started with CLEAR_TOP.
				ImageLoaderUtil.displayImage(iv, options, "" + iv.getTag());
			} catch (Exception e) {
				Intent intent = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			parent.addView(iv);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ads with no target ignore taps.
					if (m_listTemp.get(position).getStrTarget() == null || m_listTemp.get(position).m_strTarget.equals("")) {
						return;
					}

					String szType = m_listTemp.get(position).m_strType.trim();
					// Type "1" builds a class name from packet and target, for example packet
					// "a.b" and target "C" give "a.b.C". If that class is not found, nothing is
					// opened.
					if (szType.equals("1")) {
						String szForm = m_listTemp.get(position).getStrPacket() + "." + m_listTemp.get(position).getStrTarget();
						Class<?> nextActivity = null;
						try {
							nextActivity = Class.forName(szForm);
						} catch (ClassNotFoundException e1) {
							e1.printStackTrace();
						}
						if (nextActivity != null) {
							Intent intent = new Intent(MainPageNewActivity.this, nextActivity);
							String szMapValue = m_listTemp.get(position).getMapParamaters().idName;

							// The extra's name comes from idName. A numeric value is passed as a
							// long, anything else as a string, so the receiving screen must read
							// the matching type.
							if (CMTool.isInteger(m_listTemp.get(position).getMapParamaters().getMeetingid())) {
								intent.putExtra(szMapValue, Long.parseLong(m_listTemp.get(position).getMapParamaters().getMeetingid()));
							} else {
								intent.putExtra(szMapValue, m_listTemp.get(position).getMapParamaters().getMeetingid());
							}
							jumpActivity(intent);
						}
					} else if (szType.equals("0")) {
						Intent intent = new Intent(MainPageNewActivity.this, MainWebActivity.class);
						intent.putExtra("weburl", m_listTemp.get(position).m_strTarget);
						intent.putExtra("title", "详情");
						jumpActivity(intent);
					}

				}
			});
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup parent, int position, Object view) {
			parent.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private void FetchService() {
		// The success and failure handlers are empty, so the response is never used.
		Call<List<ServerListEntity>> getService = UtilHttpRequest.getIServerResource().FetchFwtservice(0, 4, "", "", "", "", "", "", "", "", "1");
		UtilModel.FetchList((BaseActivity) null, getService, new ResultArrayCallBackNew() {
			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onSuccess(ArrayList data) {
			}
		});
	}

	// 首页会议信息资源M_Meeting
	private void FetchMeeting() {
		// The meeting list is cleared and refilled in place so the adapter, which holds the same
		// list, sees the change; a failure leaves it empty.
		Call<List<ImsMeeting>> getMeeting = UtilHttpRequest.getIMeetingResources().FetchMeetingtop(0L, 3L, "", "", "", "", "", "");
		UtilModel.FetchList((BaseActivity) null, getMeeting, new ResultArrayCallBackNew() {
			@Override
			public void onFailure(String msg) {
				m_listMeeting.clear();
				m_adapterMeeting.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(ArrayList data) {
				m_listMeeting.clear();
				m_listMeeting.addAll(data);
				m_adapterMeeting.notifyDataSetChanged();
			}
		});
	}

	// 首页公告顶部信息轮播信息资源
	private void FetchNews() {
		String szMarking = "通知公告";
		// Up to ten notices of the "通知公告" category are requested, through the same view-model
		// helper used for policy interpretation.
		Call<List<ImsNews>> getNotice = UtilHttpRequest.getINewsResources().FetchJNNews(0, 10, szMarking, "");
		PolicyViewModel.FetchNewsInterpretations(null, getNotice, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List data) {
				m_datas.clear();
				m_datas.addAll(data);
				// An empty result is replaced by a single "暂无数据" row, so the ticker always has
				// something to scroll and onResume knows to retry.
				if (m_datas.size() < 1) {
					ImsNews news = new ImsNews();
					news.m_szTitle = "暂无数据";
					m_datas.add(news);
				}
				// The ticker is stopped before its adapter is swapped and started again
				// afterwards; failure takes the same path with the placeholder.
				m_noticeView.stop();
				NoticeAdapter noticeAdapter = new NoticeAdapter(MainPageNewActivity.this, m_datas);
				m_noticeView.setAdapter(noticeAdapter);
				m_noticeView.start();
			}

			@Override
			public void onFailure(String msg) {
				m_datas.clear();
				ImsNews news = new ImsNews();
				news.m_szTitle = "暂无数据";
				m_datas.add(news);
				m_noticeView.stop();
				NoticeAdapter noticeAdapter = new NoticeAdapter(MainPageNewActivity.this, m_datas);
				m_noticeView.setAdapter(noticeAdapter);
				m_noticeView.start();
			}
		});
	}

	/**
	 * 获取所有的服务
	 */
	private void getIndustry(){
		// A success replaces mList in place and notifies the grid adapter; a failure leaves the
		// previous contents unchanged.
		Call<List<ColumnInfo>> industry = UtilHttpRequest.getINewsResources().getIndustry("4");
		PolicyViewModel.FetchTypeNewses(null, industry, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List data) {
				mList.clear();
				mList.addAll(data);
				mIndustryAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {

			}
		});
	}

	// 首页项目导引信息资源M_Project
	private void FetchProjectList() {
		Call<List<EntrepreneurFinanceListEntity>> getProject = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurFinanceList(0, 5, "", "", "", "", "", "", "", "");
		UtilModel.FetchList((BaseActivity) null, getProject, new ResultArrayCallBackNew() {
			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onSuccess(ArrayList data) {
				// After clearing the old list, the field is pointed at the response list itself;
				// GalleryAdapter reads the field on each call and so sees the new data.
				m_listProject.clear();
				m_listProject = data;
			}
		});
	}

	/**
	 * 首页申报快讯（TypeNews）
	 */
	private void FetchTypeNews() {
		String szType = "申报快讯";
		INewsResource iNewsResource = UtilHttpRequest.getINewsResources();
		// Requests three declaration-news items with the session id; a success refills m_newsList
		// in place for mHomePolicyAdapter.
		Call<List<ImsNews>> FetchTypeNews = iNewsResource.FetchTypeNews(szType, "", "", "", "", "", "", 0, 3, m_application.m_szSessionId,"");
		PolicyViewModel.FetchTypeNewses(MainPageNewActivity.this, FetchTypeNews, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List data) {
				m_newsList.clear();
				m_newsList.addAll(data);
				mHomePolicyAdapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String msg) {
				// On failure the list is emptied and a toast shown, so onResume will try again on
				// the next resume.
				m_newsList.clear();
				mHomePolicyAdapter.notifyDataSetChanged();
				toast("网络请求异常，请稍后重试！");
				updateErrorView();
			}
		});
	}

	/**
	 * 首页政策解读（TypeNews）
	 */
	private void FetchTypeNewsRead() {
		String szType = "政策解读";
		INewsResource iNewsResource = UtilHttpRequest.getINewsResources();
		// Mirrors FetchTypeNews for the "政策解读" category and fills m_newsListRead, which backs the
		// interpretation adapter.
		Call<List<ImsNews>> FetchTypeNewsRead = iNewsResource.FetchTypeNewsRead(szType, "", "", "", "", "", "", 0, 3, m_application.m_szSessionId,"");
		PolicyViewModel.FetchNewsInterpretations(MainPageNewActivity.this, FetchTypeNewsRead, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List data) {
				m_newsListRead.clear();
				m_newsListRead.addAll(data);
				mHomePolicyReadAdapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String msg) {
				m_newsListRead.clear();
				mHomePolicyReadAdapter.notifyDataSetChanged();
				toast("网络请求异常，请稍后重试！");
				updateErrorView();
			}
		});
	}

	/**
	 * 每日一听数据源
	 */
	public void FetchDayListen() {
		// Loads three items. This list is shared with the click handlers, the receiver and the
		// service's startPlay, so it is only cleared and refilled, never replaced.
		Call<List<ImsEverydayListen>> getDayListen = UtilHttpRequest.getIDayListenResource().FetchDayListen(0L, 3L, "", "", "", "", "", "", "");
		UtilModel.FetchList(MainPageNewActivity.this, getDayListen, new ResultArrayCallBackNew() {
			@Override
			public void onFailure(String msg) {
				m_listDayListen.clear();
				m_adapterDayListen.notifyDataSetChanged();

				toast("网络请求异常，请稍后重试！");
				updateErrorView();
			}

			@Override
			public void onSuccess(ArrayList data) {
				m_listDayListen.clear();
				m_listDayListen.addAll(data);
				m_adapterDayListen.notifyDataSetChanged();
				updateSuccessView();
			}
		});
	}

	/**
	 * Requests redraws of the tool grid, industry grid and their containers after a grid's
	 * contents change.
	 */
	private void PostInvalidate() {
		findViewById(R.id.gridview_tool).postInvalidate();
		findViewById(R.id.layout_all).postInvalidate();
		findViewById(R.id.scroll_view).postInvalidate();
		findViewById(R.id.gridview_space).postInvalidate();
		findViewById(R.id.layout_root).postInvalidate();
	}

	private List<GridItemTool> m_factoryList;
	private List<GridItem> m_mineList;
	/**
	 * m_imageF and m_nameF are parallel arrays of the eight default tools: index i pairs a mipmap
	 * name with its label, and OnFactoryClick matches on the label.
	 */
	private String m_imageF[] = {"icon_discount", "icon_guide", "icon_mien",
			"icon_information", "icon_news", "icon_service", "icon_enterprise_credit", "icon_problem"};
	private String m_nameF[] = {"政策通", "银企通", "项目通", "资讯通"
			, "技术通", "服务通", "企信通", "问题通"};
	/**
	 * Unlike the tool grid, the personal grid stores resource ids directly, so MyMineAdapter needs
	 * no name lookup.
	 */
	private int m_imageM[] = {R.mipmap.icon_calender, R.mipmap.icon_listen,
			R.mipmap.icon_subscribe, R.mipmap.icon_meeting_ticket,
			R.mipmap.icon_sysmsg, R.mipmap.icon_cloud,
			R.mipmap.icon_vote, R.mipmap.icon_onlineservice};
	private String m_nameM[] = {"项目日历", "每日一听", "我的订阅",
			"会议门票", "群发通知", "云空间", "问卷调查", "在线客服"};
	/**
	 * Parallel arrays pairing four image names with four labels.
	 */
	private String m_imageI[] = {"icon_it", "icon_equip", "icon_material",
			"icon_ep"};
	private String m_nameI[] = {"新一代信息技术", "高端装备", "新能源新材料", "节能环保"};

	private void initNavigationFunction() {
		// 首页栏目本地数据的读取
		String factoryString = SetMgr.GetString("mainpagesorts", "[]");
		List<GridItemTool> factoryLists = JsonUtil.convertJsonToList(factoryString, new TypeToken<List<GridItemTool>>(){}.getType());
		/* 工具 */
		if (StringUtils.isEmpty(factoryLists)) {
			for (int i = 0; i < m_imageF.length; i++) {
				GridItemTool item = new GridItemTool(m_nameF[i], m_imageF[i]);
				m_factoryList.add(item);
			}
			if(m_factoryList.size() < 8 ) {
				GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
				m_factoryList.add(gridItem);
			}
		} else {
			// 判断本地存储字段是否有错误
			boolean dataCheck = true;
			try {
				for (int i = 0; i < factoryLists.size(); i++) {
					if (StringUtils.isEmpty(factoryLists.get(i).getName())) {
						dataCheck = false;
						break;
					}
				}
			}catch (Exception e){
				dataCheck = false;
			}
			if (!dataCheck){
				// Invalid data is reset in storage and the eight defaults are used, so no "更多"
				// cell is added.
				SetMgr.PutString("mainpagesorts",JsonUtil.getJson("[]"));
				for (int i = 0; i < m_imageF.length; i++) {
					GridItemTool item = new GridItemTool(m_nameF[i], m_imageF[i]);
					m_factoryList.add(item);
				}
			}else {
				// Only checked items are shown, in stored order. Fewer than eight get a trailing
				// "更多" cell that opens the sorting screen.
				for (int i = 0; i < factoryLists.size(); i++) {
					if(factoryLists.get(i).isM_IsCheck()){
						GridItemTool item = new GridItemTool(factoryLists.get(i).getName(), factoryLists.get(i).getImage());
						m_factoryList.add(item);
					}
				}
				if(m_factoryList.size() < 8 ) {
					GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
					m_factoryList.add(gridItem);
				}
			}

		}

		/* 我 */
		for (int i = 0; i < m_nameM.length; i++) {
			GridItem itemMine = new GridItem(m_nameM[i], m_imageM[i]);
			m_mineList.add(itemMine);
		}
	}

	/** 播放连接服务 */
	private void connectToNatureService() {
		Intent intent = new Intent(getApplicationContext(), NatureService.class);
		// Bound through the application context, so the binding does not belong to this activity
		// instance.
		getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only holds because the service hands back its own NatureBinder object; from
			// then on, taps can start playback.
			m_natureBinder = (NatureService.NatureBinder) service;
		}
	};

	/** 注册广播接收者 */
	private void registerReceiver() {
		// This runs on every resume. Unregistering a still-registered earlier receiver first keeps
		// a single receiver listening for the three playback actions.
		if (m_progressReceiver != null && !m_bIsUnRegister)
			getApplicationContext().unregisterReceiver(m_progressReceiver);
		m_bIsUnRegister = false;
		m_progressReceiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.nature.UPDATE_PROGRESS");
		filter.addAction("com.example.nature.UPDATE_DURATION");
		filter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
		getApplicationContext().registerReceiver(m_progressReceiver, filter);
	}

	/**
	 * 点击事件
	 *
	 * @param index
	 */
	private void OnFactoryClick(int index) {
		// The dispatch is by label text. For example, "技术通" opens TechnologyNewActivity with that
		// label as title, and a label that matches none of the branches does nothing.
		String szName = m_factoryList.get(index).getName().toString().trim();
		if (szName == null) {
			return;
		}

		if (szName.equals("资讯通")) {
			// Each branch logs its own analytics key before opening its screen.
			StatService.trackCustomKVEvent(getApplication(), "news", null);
			Intent intent = new Intent(MainPageNewActivity.this, InformationActivity.class);
			jumpActivity(intent);
		} else if (szName.equals("政策通")) {
			StatService.trackCustomKVEvent(getApplication(), "policy", null);
			Intent intent = new Intent(MainPageNewActivity.this, PolicyActivity.class);
			jumpActivity(intent);
		} else if (szName.equals("银企通")) {
			StatService.trackCustomKVEvent(getApplication(), "bank", null);
			Intent intent = new Intent(this, MainWebActivity.class);
			// The bank entry opens a page under Cmd.HttpWebUrl in the shared web screen, with
			// sharing turned off.
			intent.putExtra("weburl", Cmd.HttpWebUrl + "visual/index.html");
			intent.putExtra("title", "详情");
			intent.putExtra("flag", "银企通");
			intent.putExtra("showShare", false);
			jumpActivity(intent);
		} else if (szName.equals("项目通")) {
			StatService.trackCustomKVEvent(getApplication(), "project", null);
			Intent intent = new Intent(MainPageNewActivity.this, ProjectHomeActivity.class);
			jumpActivity(intent);
		} else if (szName.equals("技术通")) {
			StatService.trackCustomKVEvent(getApplication(), "technology", null);
			Intent intent = new Intent(MainPageNewActivity.this, TechnologyNewActivity.class);
			intent.putExtra("title", szName);
			jumpActivity(intent);
		} else if (szName.equals("服务通")) {
			StatService.trackCustomKVEvent(getApplication(), "service", null);
			Intent intent = new Intent(MainPageNewActivity.this, ServerActivity.class);
			intent.putExtra("title", szName);
			jumpActivity(intent);
		} else if (szName.equals("企信通")) {
			StatService.trackCustomKVEvent(getApplication(), "promise", null);
			Intent intent = new Intent(this, EnterpriseCreditActivity.class);
			intent.putExtra("weburl", "http://lookup.example/wx/xycx");
			intent.putExtra("title", "信用查询分类");
			intent.putExtra("showShare", false);
			jumpActivity(intent);
		} else if (szName.equals("问题通")) {
			StatService.trackCustomKVEvent(getApplication(), "problem", null);
			Intent intent = new Intent(MainPageNewActivity.this, QuestionActivity.class);
			jumpActivity(intent);
		} else if (szName.equals("更多")){
			//点击跳转到选择常用栏目界面
			Intent intent = new Intent(MainPageNewActivity.this, MainPageSortActivity.class);
			jumpActivity(intent);
		}
	}

	@Override
	public void jumpActivity(Intent intent) {
		// Every navigation here slides right-to-left, applied on the parent activity.
		startActivity(intent);
		getParent().overridePendingTransition(
				R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 更新首页底部小圆点的选中状态
	 */
	private void updateImageDot(int selectedItem) {
		// Example: with 3 dots and selectedItem 1, dot 1 gets the focused background and dots 0
		// and 2 the normal one. The index is also saved for the carousel timer.
		if (StringUtils.isEmpty(m_dots)) {
			return;
		}
		for (int i = 0; i < m_dots.size(); i++) {
			if (i == selectedItem) {
				m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
		m_currentItem = selectedItem;
	}

	/**
	 * 实现Android单击圆点事件
	 */
	public void dotClick(View v) {
		// Acts only when the view's tag is an Integer, the page index set when the dots were
		// built, then moves both the highlight and the pager.
		if (v.getTag().getClass().equals(Integer.class)) {
			int position = (Integer) v.getTag();
			updateImageDot(position);
			m_viewPager.setCurrentItem(position);
		}
	}

	/** 点击分享 */
	private void InitMenuPopWindow() {
		String szTitle = "手机客户端下载";
		CMTool.showShare(szTitle, "http://download.example/site_app/edm.aspx?id=95", "济宁新动能，济宁市新旧动能转换重大工程", false, null, null, MainPageNewActivity.this, "");
	}

	/** 判断是否登录 */
	private boolean IsLogin() {

		// Opens the login screen with mark "login" and returns false, so callers only need to
		// return.
		if (!m_application.IsLogin()) {
			Intent intent = new Intent(MainPageNewActivity.this, LoginActvity.class);
			intent.putExtra("mark", "login");
			jumpActivity(intent);
			return false;
		}
		return true;
	}

	private void FetchLiveList() {
	}

	/**
	 * 每日一听计时器等相关
	 */
	class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
					// 每日一听获取播放进度
					int progress = intent.getIntExtra("com.example.nature.UPDATE_PROGRESS", 0);
					ImsEverydayListen imsEverydayListen = intent.getParcelableExtra("com.example.nature.UPDATE_PROGRESS_ENTITY");
					// Broadcasts about an item not in the current list are ignored; matching uses
					// the list's contains and indexOf, and so the model's equals.
					if (!m_listDayListen.contains(imsEverydayListen)) {
						return;
					}
					m_currentMusic = m_listDayListen.indexOf(imsEverydayListen);
					if (progress > 0) {
						m_currentPosition = progress;
						try {
							// Both values are divided by 1000 before the percentage. Example:
							// progress 30000 and max 120000 give 30*100/120 = 25. A max under 1000
							// divides by zero, which the catch absorbs without changing the row.
							m_listDayListen.get(m_currentMusic).m_progress = (m_currentPosition / 1000) * 100 / (m_currentMax / 1000);
						} catch (Exception ex) {

						}
						if (m_listDayListen.get(m_currentMusic).m_progress > m_oldProgress) {
							m_oldProgress = m_listDayListen.get(m_currentMusic).m_progress;
							if (m_bStop) {
								m_adapterDayListen.refresh(m_listDayListen);
							}
						}
					}
				} else if ("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)) {
					// A change of current item moves the playing mark to the reported row and
					// clears all other progress, as a tap does.
					ImsEverydayListen imsEverydayListen = intent.getParcelableExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY");
					if (!m_listDayListen.contains(imsEverydayListen)) {
						return;
					}
					m_currentMusic = m_listDayListen.indexOf(imsEverydayListen);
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

					// The stored duration becomes the divisor for later progress percentages.
					m_currentMax = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
				}
			} catch (Exception ex) {
				// On any failure the binder is asked to notify the activity again, so the state
				// can be re-sent.
				if (m_natureBinder != null) {
					m_natureBinder.notifyActivity();
				}
			}
		}
	}

	private int m_currentItem;// 当前页面
	/**
	 * The timer runs on a background thread, so it only posts a message; this handler, created on
	 * the main thread with the activity, moves the pager to m_currentItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_viewPager.setCurrentItem(m_currentItem);
		}
	};

	/**
	 * 切换图片
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			synchronized (m_viewPager) {
				try {
					// The page wraps around: with 3 ads, page 2 goes to 0. With no ads the modulo
					// by zero throws and is caught, so nothing moves.
					m_currentItem = (m_currentItem + 1) % m_listTemp.size();
					handler.obtainMessage().sendToTarget();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adapter for the personal grid; it reuses row views through the ViewHolder kept in the view's
	 * tag.
	 */
	public class MyMineAdapter extends BaseAdapter {
		private List<GridItem> list;
		private LayoutInflater layoutInflater;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_gridview_down, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_mine);
				holder.name = (TextView) convertView
						.findViewById(R.id.text_mine);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(list.get(position).getName());

			int mine = list.get(position).getImage();

			holder.imageView.setImageResource(mine);

			return convertView;
		}

		public class ViewHolder {
			private ImageView imageView;
			private TextView name;
		}
	}

	/**
	 * Resolves each tool's image name to a mipmap id at runtime; getIdentifier returns 0 when no
	 * resource has that name.
	 */
	public class MyFactoryAdapter extends BaseAdapter {
		private List<GridItemTool> list;
		private LayoutInflater layoutInflater;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_gridview_mine, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
				holder.name = (TextView) convertView.findViewById(R.id.text_mine);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			int mine = getResources().getIdentifier(list.get(position).getImage(), "mipmap", MainPageNewActivity.this.getPackageName());

			holder.imageView.setImageResource(mine);

			return convertView;
		}

		public class ViewHolder {
			private ImageView imageView;
			private TextView name;
		}
	}


	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored. Storing the province here is what stops initVariables from
			// requesting location again.
			if (location == null)
				return;
			MyApplication.m_ulatitude = location.getLatitude();
			MyApplication.m_ulongitude = location.getLongitude();
			MyApplication.m_szLocationProvince = location.getProvince();
			MyApplication.m_szLocationCity = location.getCity();
			MyApplication.m_szLocationDistrict = location.getDistrict();
			MyApplication.m_szLocationStreet = location.getStreet();
        }
	}

	/**************
	 * App更新相关
	 ******************/
	private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs the update check on the AsyncTask's background thread; the result goes to
			// onPostExecute on the main thread.
			return m_appUpdate.CheckUpdateImmediately();
		}

		@Override
		protected void onPostExecute(final Boolean result) {

			if (result) {

				// The update prompt is shown only when the check reports an update, anchored on
				// the window's decor view.
				m_appUpdate.ShowUpdate(getWindow().getDecorView(),
						MainPageNewActivity.this);
			}
			super.onPostExecute(result);
		}

	}
}
