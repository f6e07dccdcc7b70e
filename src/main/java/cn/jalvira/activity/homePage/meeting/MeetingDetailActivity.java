/*
 * Shows one meeting's details and lets the user register, bookmark, share, chat with the organiser
 * and open the venue on a map. initVariables reads the meeting IDs from the intent and starts
 * location updates, initViews and loadViewForPullToZoomScrollView bind the banner header, content
 * views and map, and loadData starts FetchMeeting. A successful fetch replaces the shared
 * m_imsMeeting and OnFetchMeeting fills every view from it. OnFetchMeeting then geocodes the
 * address through UpdateMap; onGetGeoCodeResult passes the coordinates to setData, which shows the
 * distance and draws a driving route. The view fields must already be bound when a fetch result
 * arrives, because OnFetchMeeting writes to them directly.
 */
package cn.jalvira.activity.homePage.meeting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mymeeting.MeetingPlaceManagerActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IMeetingResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.ContactsViewModel;
import cn.jalvira.viewModel.MeetingViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Implements the geocoder listener so that UpdateMap can register the activity itself and receive
 * the venue coordinates in onGetGeoCodeResult.
 */
public class MeetingDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	private MyApplication m_application;
	private ViewPager 				m_mViewpager;
	private TextView 				m_btnEnter;
	private TextView				m_textBack;
	private TextView				m_dotOne;
	private TextView				m_dotTWo;
	private ImageView 				m_imageShare;
	private ImageView 				m_imageSave;
	private ImageView				m_imageBander;
	/**
	 * Starts as an empty detail in initVariables and is replaced by each successful fetch, so
	 * click handlers that fire before the first fetch read default values.
	 */
	private ImsMeetingDetail 		m_imsMeeting;
	private TextView				m_textTitle;
	private TextView				m_textCreatTime;
	private TextView				m_textDistance;
	private TextView				m_textAddress;
	private TextView				m_textTime;
	private TextView				m_textPrice;
	private TextView				m_textType;
	private TextView				m_textSponsor;
	private TextView				m_textOrganizer;
	private WebView					m_webContent;
	private LinearLayout 			m_layoutOrganizer;
	private LinearLayout			m_lineOrganizer;
	private LinearLayout 			m_layoutEnter;
	private LinearLayout 			m_layoutMsg;
	private LinearLayout			m_layoutType;
	private LinearLayout 			m_lineType;
	private LinearLayout 			m_layoutMenu;
	private LinearLayout 			m_layoutNavigation;
	/**
	 * Set from isCollection == 1 after a fetch, and flipped only by the success callbacks of
	 * OnAddFavorite and DeleteFavourite.
	 */
	private boolean 				m_bIsCollection = false;
	/**
	 * From the "manage" extra; together with a non-zero audit_Status it turns the save icon into a
	 * menu button.
	 */
	private boolean 				m_bIsManage = false;
	private String 					m_ulMeetingID;
	/**
	 * Non-null only when the fetched detail carries a major ticket ID; the register click then
	 * sends the sign-up screen into "continue" mode.
	 */
	private String					m_ulMajorTicketID;
	/**
	 * From the "meetingbaseid" extra; FetchMeeting uses it instead of m_ulMeetingID whenever it is
	 * non-empty.
	 */
	private String					m_strMeetingId;
	public boolean			m_bIsHasCard = false;
	public boolean 			m_bIsReturn=false;
	private PullToZoomScrollViewEx		m_scrollView;
	private List<Fragment> mFragments=new ArrayList<>();
	/**
	 * Bumped by every setMenu call and mixed into getItemId, so each rebuilt pager gets item IDs
	 * it has not used before.
	 */
	private int m_menuGeneration = 0;
	/**
	 * The page indicator dots in pager order; index i is highlighted when page i is selected.
	 */
	private List<TextView> m_dots;
	private MapView 				m_MapView = null;
	private BaiduMap 				m_BaiduMap = null;
	private GeoCoder 				m_Search = null;
	/**
	 * Venue coordinates from geocoding, null until a geocode succeeds; the address click checks it
	 * to decide whether to geocode again.
	 */
	private LatLng 					m_latLng;
	/**
	 * Route planner created anew by each setData call; only the most recent one is destroyed in
	 * onDestroy.
	 */
	private RoutePlanSearch 		search;

	private MyLocationConfiguration.LocationMode 			m_CurrentMode;
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// The Baidu map SDK must be initialised before any MapView or search object is created.
		SDKInitializer.initialize(getApplicationContext());
		// Both callbacks check the real permission state rather than trusting which callback
		// fired, then either re-request from a running location client or start it. The listener
		// stores each fix in MyApplication's static fields.
		PermissionRequest.getPermissionUtil().requestLocation(this, new PermissionRequest.PermissionCallback() {
			@Override
			public void onSuccessful(List grantedPermissions) {
				if (AndPermission.hasPermission(MeetingDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					if(((MyApplication) getApplication()).isStartedLocationClient()){
						((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
					}else{
						((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
					}
				} else {
					CMTool.toast("您拒绝了定位权限");
				}
			}

			@Override
			public void onFailure(List deniedPermissions) {
				if (AndPermission.hasPermission(MeetingDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					if(((MyApplication) getApplication()).isStartedLocationClient()){
						((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
					}else{
						((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
					}
				} else {
					CMTool.toast("您拒绝了定位权限");
				}
			}
		});
		// Gives the handlers a non-null model before the first fetch completes.
		m_imsMeeting = new ImsMeetingDetail();
		m_ulMeetingID = getIntent().getStringExtra("meetingid");
		m_bIsManage = getIntent().getBooleanExtra("manage", false);
		m_bIsReturn=getIntent().getBooleanExtra("return",false);
		m_strMeetingId = getIntent().getStringExtra("meetingbaseid");
		// Must exist before loadViewForPullToZoomScrollView adds the two dot views to it.
		m_dots=new ArrayList<>();
	}


	//显示与会议地点的距离并规划驾车路线
	private void setData(double latitude,double longitude) {
		try {
			LatLng venue = new LatLng(latitude,longitude);
			m_latLng = venue;
			// The user's position comes from the static fields written by MyLocationListenner, so
			// the distance and route depend on a fix having arrived.
			LatLng  userPosition = new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude);
			double dis = DistanceUtil.getDistance(userPosition, venue);
			String st;
			// Above 10 m the distance is shown in whole metres, otherwise with two decimals:
			// 1234.56 gives "1235", 3.456 gives "3.46".
			if(dis>10){
				st = String.format("%.0f", dis);
			}else	{
				st = String.format("%.2f", dis);
			}
			m_textDistance.setText("距离我" + st + "米");
			search = RoutePlanSearch.newInstance();
			OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
				public void onGetWalkingRouteResult(WalkingRouteResult result) {}
				public void onGetTransitRouteResult(TransitRouteResult result) {}

				public void onGetDrivingRouteResult(DrivingRouteResult result) {
					// A failed or empty search leaves the map unchanged and the navigation row
					// hidden.
					if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
						return;
					}
					// m_MapView is set to null in onDestroy, so a result arriving after
					// destruction is dropped.
					if (m_MapView == null) {
						return;
					}
					DrivingRouteOverlay overlay = new DrivingRouteOverlay(m_BaiduMap);
					m_BaiduMap.setOnMarkerClickListener(overlay);
					if (result.getRouteLines().size() == 0) {return;}
					try {
						// Only the first proposed route is drawn; zoomToSpan then fits the camera
						// around it.
						overlay.setData(result.getRouteLines().get(0));
						overlay.addToMap();
						overlay.zoomToSpan();
						// The navigation row and the map tap handler are enabled only after a
						// route has been drawn. Both open MeetingMapActivity with the venue
						// coordinates and the full address.
						m_layoutNavigation.setVisibility(View.VISIBLE);{
							m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
								@Override
								public void onMapClick(LatLng latLng) {
									Intent intent = new Intent(MeetingDetailActivity.this, MeetingMapActivity.class);
									intent.putExtra("lat", m_latLng.latitude);
									intent.putExtra("lng", m_latLng.longitude);
									intent.putExtra("title", "导航");
									// FetchMeeting turns null address parts into empty strings, so
									// the concatenation never contains "null".
									intent.putExtra("address", m_imsMeeting.province + m_imsMeeting.city + m_imsMeeting.district + m_imsMeeting.address);
									jumpActivity(intent);
								}

								@Override
								public boolean onMapPoiClick(MapPoi mapPoi) {
									// Returning false leaves POI taps to the map's default
									// handling.
									return false;
								}
							});
							m_layoutNavigation.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(MeetingDetailActivity.this, MeetingMapActivity.class);
									intent.putExtra("lat", m_latLng.latitude);
									intent.putExtra("lng", m_latLng.longitude);
									intent.putExtra("title", "导航");
									intent.putExtra("address", m_imsMeeting.province + m_imsMeeting.city + m_imsMeeting.district + m_imsMeeting.address);
									jumpActivity(intent);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			search.setOnGetRoutePlanResultListener(listener);
			// The route runs from the user's position to the venue.
			PlanNode nodeStart = PlanNode.withLocation(userPosition);
			PlanNode nodeEnd = PlanNode.withLocation(venue);
			// Asynchronous; the outcome arrives in onGetDrivingRouteResult above.
			search.drivingSearch((new DrivingRoutePlanOption()).from(nodeStart).to(nodeEnd));
		} catch (Exception ex) {
		}
	}
	@Override
	public void onGetGeoCodeResult(final GeoCodeResult result) {
		// On failure nothing happens and m_latLng stays null, so a later tap on the address row
		// retries through UpdateMap.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		} else {
			setData(result.getLocation().latitude,result.getLocation().longitude);
		}
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
	}


	@Subscribe
	public void onEventMainThread(ImsMeeting event) {
		// Only events flagged as changed trigger a reload of the detail.
		if (!event.m_bIsChange) {
			return;
		}
		FetchMeeting();
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		setHiddenTitleView();
		m_imageSave = (ImageView) findViewById(R.id.image_save);
		m_imageShare = (ImageView) findViewById(R.id.image_share);
		m_textBack= (TextView) findViewById(R.id.text_back);
		m_btnEnter = (TextView)findViewById( R.id.button_enter);
		m_layoutEnter = (LinearLayout)findViewById( R.id.layout_enter);
		m_layoutMsg = (LinearLayout)findViewById( R.id.layout_msg);
		m_textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCancel();
			}
		});
		// When opened with the "return" extra the register bar is hidden.
		if(m_bIsReturn){
			m_layoutEnter.setVisibility(View.GONE);
		}else{
			m_layoutEnter.setVisibility(View.VISIBLE);
		}
		m_imageShare.setImageResource(R.mipmap.icon_meeting_share);
		m_imageSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bookmarking and the manager menu both need a logged-in user; otherwise the login
				// screen opens with mark "login".
				if (!m_application.IsLogin()) {
					Intent intent = new Intent(MeetingDetailActivity.this, LoginActvity.class);
					intent.putExtra("mark", "login");
					jumpActivity(intent);
					return ;
				}
				// A manager of an audited meeting (audit_Status not 0) gets a popup menu instead
				// of the bookmark toggle. Its single entry, position 0, opens the edit screen with
				// the current model as a parcel.
				if (m_bIsManage == true && m_imsMeeting.audit_Status != 0) {
					List<BasePopUpWindowModel> models = new ArrayList<>();
					BasePopUpWindowModel model = new BasePopUpWindowModel();
					model.m_nId = R.mipmap.icon__find_technology;
					model.m_szName = "修改会议";
					models.add(model);
					ShowPopupWindows(v, models, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							switch (position) {
								case 0: {
									Intent intent = new Intent(MeetingDetailActivity.this, MyMeetingPostMeetingActivity.class);
									Bundle bundle = new Bundle();
									bundle.putParcelable("model", m_imsMeeting);
									intent.putExtras(bundle);
									jumpActivity(intent);
								}
								break;
								case 1: {
									Intent intent = new Intent(MeetingDetailActivity.this, MeetingPlaceManagerActivity.class);
									intent.putExtra("meetingid",  m_imsMeeting.base_Id);
									jumpActivity(intent);
								}
								break;
							}
						}
					});
				} else {
					// Toggles the bookmark according to the local flag; the icon changes only
					// after the server call succeeds.
					if (m_bIsCollection == true) {
						DeleteFavourite();
					} else {
						OnAddFavorite();
					}
				}
			}
		});

		m_imageShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the share link as Cmd.HttpMeetingUrl + "Meeting/Detail/" + base_Id; for
				// base_Id 42 the link ends in "Meeting/Detail/42".
				String url = String.format("%sMeeting/Detail/%s", Cmd.HttpMeetingUrl, m_imsMeeting.base_Id);
				CMTool.showShare(m_imsMeeting.base_Name, url, m_imsMeeting.brief,
					false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This callback of the share dialog bookmarks the meeting, but only for a
						// logged-in user.
						if (m_application.IsLogin()) {
							OnAddFavorite();
						} else {
							CMTool.toast("请先登陆");
						}
					}
				}, m_imsMeeting.base_Id + "", MeetingDetailActivity.this, m_imsMeeting.banner);
			}
		});
		m_layoutMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_application.IsLogin()) {
					Intent intent = new Intent(MeetingDetailActivity.this, LoginActvity.class);
					intent.putExtra("mark", "login");
					jumpActivity(intent);
					return;
				}
				// Compares the publisher's user ID with the local user's ID so that a user cannot
				// open a chat with themselves.
				if(m_imsMeeting.imsUserInfo.m_ulUserID == m_application.GetLocalUserID()){
					toast("不能与自己聊天");
				}else {
					CMTool.jumpContact(MeetingDetailActivity.this, m_imsMeeting.imsUserInfo.m_ulUserID);
				}
			}
		});
		m_layoutEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These texts are the ones OnFetchMeeting sets for a closed or full meeting, so
				// changing either string there disables this guard.
				if(m_btnEnter.getText().equals("报名已满")||m_btnEnter.getText().equals("报名结束")){
					return;
				}
				if (m_imsMeeting == null) {
					return;
				}
				// Times are converted with getFormatedTimes and divided by 1000; a true result
				// from getCompareToTime is treated as "that moment has passed", so registration
				// needs the sell time passed and the end time not passed.
				boolean mis = CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeeting.ticketSelltime) / 1000);
				if (!mis) {
					toast("未到报名时间！");
					return;
				}
				if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000)) {
					toast("报名时间已过！");
					return;
				}
				// Full when sign-ups reach the quota, for example quota 100 and people 100.
				if (m_imsMeeting.quota <= m_imsMeeting.people) {
					toast("报名人数已满！");
					return;
				}
				// Login is required only when the meeting sets isLoginSignUp; this login intent
				// uses the extra key "result", while the other login jumps use "mark".
				if (m_imsMeeting.isLoginSignUp && !m_application.IsLogin()) {
					Intent intent = new Intent(MeetingDetailActivity.this, LoginActvity.class);
					intent.putExtra("result", "login");
					jumpActivity(intent);
				} else {
					Intent intent = new Intent(MeetingDetailActivity.this, MeetingSignUpActivity.class);
					intent.putExtra("meetingid", m_imsMeeting.base_Id);
					intent.putExtra("meeting_name", m_imsMeeting.base_Name);
					intent.putExtra("quota", m_imsMeeting.quota);
					intent.putExtra("people", m_imsMeeting.people);
					intent.putExtra("ticket_price", m_imsMeeting.ticketPrice);
					// The deadline is passed on in the same divided-by-1000 unit as the checks
					// above.
					intent.putExtra("ticket_overtime", CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000);
					intent.putExtra("ticket_setting", m_imsMeeting.ticketSetting);
					if (m_ulMajorTicketID != null) {
						intent.putExtra("mark", "continue");
						intent.putExtra("ticket_majorticketid", m_ulMajorTicketID);
					}
					// Started directly with a slide-in transition rather than through
					// jumpActivity.
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		m_scrollView = (PullToZoomScrollViewEx) getViewById(R.id.scroll_view);
		loadViewForPullToZoomScrollView(m_scrollView);
	}
	private void setMenu() {
		//实例化Fragment
		mFragments.clear();
		// A new generation number makes getItemId return fresh IDs for the fragments built below.
		m_menuGeneration++;
		MeetingGridViewFragment meetingGridViewFragment=new MeetingGridViewFragment();
		Bundle meetingGridViewArgs = new Bundle();
		// Both fragments get the current model in their arguments, so the pager has to be rebuilt
		// after each fetch to show new data.
		meetingGridViewArgs.putParcelable("meeting",m_imsMeeting);
		meetingGridViewFragment.setArguments(meetingGridViewArgs);
		mFragments.add(meetingGridViewFragment);
		MeetingGridViewsFragment meetingGridViewsFragment=new MeetingGridViewsFragment();
		Bundle meetingGridViewsArgs = new Bundle();
		meetingGridViewsArgs.putParcelable("meeting",m_imsMeeting);
		meetingGridViewsFragment.setArguments(meetingGridViewsArgs);
		mFragments.add(meetingGridViewsFragment);
		//绑定适配器
		m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		MyFragmentPagerAdapter adapter=new MyFragmentPagerAdapter(getSupportFragmentManager());
		m_mViewpager.setAdapter(adapter);
	}
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter finds existing fragments by item ID, so fresh IDs stop it from
			// reusing fragments built for old data. With two pages, generation 1 gives IDs 2 and
			// 3, and generation 2 gives 4 and 5.
			return (long) m_menuGeneration * mFragments.size() + position;
		}
	}
	//ViewPage监听
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int id) {
			setPageSelected(id);
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	private void setPageSelected(int id){
		// Highlights exactly the dot whose index equals the selected page and resets all the
		// others.
		for (int i = 0; i < m_dots.size(); i++) {
			if (i == id) {
				m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	private void OnAddFavorite() {
		IMeetingResource Res = UtilHttpRequest.getIMeetingResources();
		// Takes the session ID first and the meeting ID second; DeleteFavourite passes the same
		// two values in the opposite order.
		MeetingViewModel.AddFavorite(this, Res.AddFavorite(m_application.m_szSessionId,m_imsMeeting.base_Id),new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				// State changes only on success, so a failed request leaves both the flag and the
				// icon as they were.
				m_bIsCollection = true;
				m_imsMeeting.isCollection = 1;
				UpdateCollection();
			}
			@Override
			public void onFailure(String msg) {
			}
		});
	}

	private void UpdateCollection() {
		// A manager of an audited meeting always sees the menu icon, and the bookmark state is
		// ignored. A manager of an unaudited meeting has the icon hidden, although its image is
		// still set below.
		if (m_bIsManage == true && m_imsMeeting.audit_Status != 0) {
			m_imageSave.setImageResource(R.mipmap.icon_meeting_more_info);
			return;
		}
		if (m_bIsManage == true && m_imsMeeting.audit_Status == 0) {
			m_imageSave.setVisibility(View.GONE);
		}
		if (m_bIsCollection == true) {
			m_imageSave.setImageResource(R.mipmap.icon_meeting_save_on);
		} else {
			m_imageSave.setImageResource(R.mipmap.icon_meeting_save);
		}
	}
	private void DeleteFavourite() {
		IMeetingResource Res = UtilHttpRequest.getIMeetingResources();
		MeetingViewModel.DeleteFavourite(this, Res.DeleteFavourite(m_imsMeeting.base_Id, m_application.m_szSessionId), new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				m_bIsCollection = false;
				m_imsMeeting.isCollection = 0;
				UpdateCollection();
			}
			@Override
			public void onFailure(String msg) {
			}
		});
	}
	private void loadViewForPullToZoomScrollView(PullToZoomScrollViewEx scrollView) {
		//设置头布局，会议横幅
		View bandView = LayoutInflater.from(MeetingDetailActivity.this).inflate(
				R.layout.head_zoom_view, null, false);
		// Kept as a field so that OnFetchMeeting can load the banner into it.
		m_imageBander = (ImageView) bandView.findViewById(R.id.image_bander);
		scrollView.setZoomView(bandView);
		setPullToZoomViewLayoutParams(scrollView);

		View contentView = LayoutInflater.from(MeetingDetailActivity.this).inflate(
				R.layout.meeting_detail_content, null, false);
		m_textTitle = (TextView) contentView.findViewById(R.id.text_title);
		m_textCreatTime = (TextView) contentView.findViewById(R.id.text_create_time);
		m_MapView = (MapView) contentView.findViewById(R.id.m_mapview);

		m_textDistance = (TextView) contentView.findViewById(R.id.text_distance);
		m_textAddress = (TextView) contentView.findViewById(R.id.text_address);
		m_textTime = (TextView) contentView.findViewById(R.id.text_time);
		m_textPrice = (TextView) contentView.findViewById(R.id.text_price);
		m_textType = (TextView) contentView.findViewById(R.id.text_type);
		m_textSponsor = (TextView) contentView.findViewById(R.id.text_sponsor);
		m_textOrganizer=(TextView)contentView.findViewById(R.id.text_organizer);
		m_layoutNavigation= (LinearLayout) contentView.findViewById(R.id.layout_navigation);
		m_webContent = (WebView) contentView.findViewById(R.id.web_content);
		m_layoutOrganizer= (LinearLayout) contentView.findViewById(R.id.layout_organizer);
		m_lineOrganizer=(LinearLayout)contentView.findViewById(R.id.line_organizer);
		m_layoutType= (LinearLayout) contentView.findViewById(R.id.layout_type);
		m_lineType=(LinearLayout)contentView.findViewById(R.id.line_type);

		m_mViewpager=(ViewPager)contentView.findViewById(R.id.viewpager_meeting);
		m_layoutMenu=(LinearLayout)contentView.findViewById(R.id.layout_menu);
		m_dotOne=(TextView)contentView.findViewById(R.id.view_one);
		// Dots are added in pager order, which setPageSelected relies on.
		m_dots.add(m_dotOne);
		m_dotTWo=(TextView)contentView.findViewById(R.id.view_two);
		m_dots.add(m_dotTWo);
		View m_mLayoutAddress= contentView.findViewById(R.id.layout_address);
		m_mLayoutAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no venue coordinates exist yet, the user is told to retry and geocoding is
				// started again.
				if (m_latLng == null) {
					toast("定位失败，请稍候重试");
					UpdateMap();
				} else {
					Intent intent = new Intent(MeetingDetailActivity.this, MeetingMapActivity.class);
					intent.putExtra("lat", m_latLng.latitude);
					intent.putExtra("lng", m_latLng.longitude);
					intent.putExtra("title", "会议地点");
					intent.putExtra("address", m_imsMeeting.province + m_imsMeeting.city + m_imsMeeting.district + m_imsMeeting.address);
					jumpActivity(intent);
				}
			}
		});
		scrollView.setScrollContentView(contentView);
		// Must run after m_MapView has been found in the content view above.
		setMap();
	}
	private void setMap() {
		m_BaiduMap = m_MapView.getMap();
		m_BaiduMap.setMyLocationEnabled(true);
		m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Once the map loads it shows and centres on the user's stored position, with a fixed
		// accuracy radius of 40.
		m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(40)
						.latitude(MyApplication.m_ulatitude)
						.longitude(MyApplication.m_ulongitude)
						.build();
				m_BaiduMap.setMyLocationData(locData);
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude));
				m_BaiduMap.animateMapStatus(msu);
			}
		});
		// Hides the map's second child view when it is an image or zoom control.
		View child = m_MapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		m_MapView.showScaleControl(false);
		m_MapView.showZoomControls(false);
		UiSettings settings = m_BaiduMap.getUiSettings();
		// Scroll, rotate and tilt gestures are disabled, so the map stays where the code puts it;
		// taps are handled by the listener set once a route is drawn.
		settings.setScrollGesturesEnabled(false);
		settings.setRotateGesturesEnabled(false);
		settings.setOverlookingGesturesEnabled(false);

		m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, null));

		// Starts at zoom level 16 until a drawn route's zoomToSpan changes it.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16);
		m_BaiduMap.setMapStatus(mapStatusUpdate);
	}
	private void setPullToZoomViewLayoutParams(PullToZoomScrollViewEx scrollView) {
		// 计算PullToZoomView头图合适的高度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager()
				.getDefaultDisplay()
				.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// The banner spans the full screen width and is 200 dp tall.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, CMTool.dip2px(200f));
		scrollView.setHeaderLayoutParams(headerParams);
	}

	@Override
	protected void loadData() {
		FetchMeeting();
	}

	private void FetchMeeting() {
		Call<ImsMeetingDetail> call;
		// The "meetingbaseid" extra takes precedence; the "meetingid" extra is used only when it
		// is null or empty.
		if(TextUtils.isEmpty(m_strMeetingId)){
			IMeetingResource res = UtilHttpRequest.getIMeetingResources();
			call = res.FetchMeetingDetail(m_ulMeetingID, m_application.m_szSessionId);
		}else{
			IMeetingResource res = UtilHttpRequest.getIMeetingResources();
			call = res.FetchMeetingDetail(m_strMeetingId, m_application.m_szSessionId);
		}
		MeetingViewModel.FetchMeetingDetail(this,call,  new ResultObjectCallBack() {
			@Override
			public void onSuccess(Object o) {
				ImsMeetingDetail meeting = (ImsMeetingDetail) o;
				// A null body is ignored. Null address parts become empty strings before any view
				// or the geocoder uses them.
				if (meeting != null) {
					m_imsMeeting = meeting;
					m_imsMeeting.province = m_imsMeeting.province == null?"":m_imsMeeting.province;
					m_imsMeeting.city = m_imsMeeting.city == null?"":m_imsMeeting.city;
					m_imsMeeting.district = m_imsMeeting.district == null?"":m_imsMeeting.district;
					m_imsMeeting.address = m_imsMeeting.address == null?"":m_imsMeeting.address;
					// Views are filled first, then the base class is told that loading succeeded.
					OnFetchMeeting();
					updateSuccessView();
				}

			}
			@Override
			public void onFailure(String msg) {
			}
		});
	}
	private void OnFetchMeeting() {
		setShowRight1Image(true);
		String bander = m_imsMeeting.banner;
		if (!TextUtils.isEmpty(bander)) {
			ImageLoaderUtil.defaultImage(m_imageBander,bander,R.mipmap.image_load);
		}
		m_textTitle.setText(m_imsMeeting.base_Name);
		// Server times go through getFormatedTimes and are divided by 1000 before formatting, as
		// everywhere in this class.
		m_textCreatTime.setText(CMTool.getDayTime(CMTool.getFormatedTimes(m_imsMeeting.base_CreateTime) / 1000));
		m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeeting.startTime) / 1000)+ "—" + CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeeting.endTime) / 1000));
		m_textAddress.setText(m_imsMeeting.province + m_imsMeeting.city + m_imsMeeting.district + m_imsMeeting.address);
		m_textSponsor.setText(m_imsMeeting.sponsor);
		// ticketPriceType 1 means the meeting is shown as free; otherwise the raw price is shown.
		if (m_imsMeeting.ticketPriceType == 1) {
			m_textPrice.setText("免费");
		} else {
			m_textPrice.setText(m_imsMeeting.ticketPrice + "");
		}
		// Assumes category is non-null; an empty name hides the type row and its divider.
		if (TextUtils.isEmpty(m_imsMeeting.category.base_Name)) {
			m_layoutType.setVisibility(View.GONE);
			m_lineType.setVisibility(View.GONE);

		} else {
			m_layoutType.setVisibility(View.VISIBLE);
			m_lineType.setVisibility(View.VISIBLE);
			m_textType.setText(m_imsMeeting.category.base_Name);
		}
		if (m_imsMeeting.organizer==null||m_imsMeeting.organizer.length()==0) {
			m_layoutOrganizer.setVisibility(View.GONE);
			m_lineOrganizer.setVisibility(View.GONE);
		}else{
			m_layoutOrganizer.setVisibility(View.VISIBLE);
			m_lineOrganizer.setVisibility(View.VISIBLE);
			m_textOrganizer.setText(m_imsMeeting.organizer);
		}
		// Assumes brief is non-null. The HTML is wrapped in a span that sets line height and word
		// breaking, and inline styles are added so images and tables fit the screen: "<img src=a>"
		// becomes "<img style=\"max-width:100%;height:auto;\" src=a>".
		String data = m_imsMeeting.brief.trim();
		data = "<span style=\"line-height:180%;word-break:break-all;\">" + data.replace("<img", "<img style=\"max-width:100%;height:auto;\"")
				.replace("<table", "<table width=\"100%\"")+ "</span>";
		m_webContent.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		m_webContent.getSettings().setDefaultFontSize(16);
		// Each fetch geocodes the address again, and that leads to setData and a new route search.
		UpdateMap();
		setMenu();
		m_bIsCollection = m_imsMeeting.isCollection == 1;
		UpdateCollection();
		// A major ticket ID means the user has already started registering: the button offers to
		// continue, the menu pager is shown and the meeting's group members are loaded.
		if (!TextUtils.isEmpty(m_imsMeeting.m_szMajorTicketID)) {
			m_btnEnter.setText("继续报名");
			m_ulMajorTicketID = m_imsMeeting.m_szMajorTicketID;
			m_layoutMenu.setVisibility(View.VISIBLE);
			// 本地没有该会议群组时先拉取群组列表，否则直接拉取群成员
			if (m_application.GetGroupInfo(m_imsMeeting.groupid) == null) {
				// If the group is not known locally the group list is requested; otherwise its
				// members are fetched directly.
				m_application.m_IMCImpl.GetGroupList();
			} else {
				FetchGroupMembers(m_imsMeeting.groupid);
			}
		} else {
			m_layoutMenu.setVisibility(View.GONE);
		}
		// These checks run after the "continue" text is set, so a closed or full meeting overrides
		// it; closed is checked before full.
		if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000)) {
			m_btnEnter.setText("报名结束");
			m_layoutEnter.setBackgroundResource(R.drawable.selector_shape_round_gray);
		} else if (m_imsMeeting.quota <= m_imsMeeting.people) {
			m_btnEnter.setText("报名已满");
			m_layoutEnter.setBackgroundResource(R.drawable.selector_shape_round_gray);
		}
		// audit_Status 0 or -1 hides the register bar and its divider, and so does isShowJoinBtn
		// 0.
		if(m_imsMeeting.audit_Status == 0||m_imsMeeting.audit_Status==-1){
			m_layoutEnter.setVisibility(View.GONE);
			findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
		}
		if (m_imsMeeting.isShowJoinBtn == 0) {
			m_layoutEnter.setVisibility(View.GONE);
			findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// These static fields are read by setData for the distance and route and by setMap
			// when the map loads.
			MyApplication.m_ulatitude=location.getLatitude();
			MyApplication.m_ulongitude=location.getLongitude();
			MyApplication.m_szLocationProvince=location.getProvince();
			MyApplication.m_szLocationCity=location.getCity();
			MyApplication.m_szLocationDistrict=location.getDistrict();
			MyApplication.m_szLocationStreet=location.getStreet();
		}
	}

	public void FetchGroupMembers(long ulGroupID) {
		// Each returned item is cast to a CmdPacket, tagged as a group member item and handed to
		// the group manager as if it had arrived from the server. An item that fails is skipped
		// without stopping the loop.
		ContactsViewModel.FetchGroupMember(this, UtilHttpRequest.getIContactsResource().FetchGroupMember(ulGroupID),  new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				for (int i = 0; i < list.size(); i++) {
					try {
						CmdPacket packet = (CmdPacket) list.get(i);
						packet.SetXns("XNS_GROUP");
						packet.SetCmd("GROUP_MEMBER_ITEM");
						m_application.m_GroupMgrImpl.OnC2SReceivedPacket(packet);
					} catch (Exception ex) {
					}
				}
			}
			@Override
			public void onFailure(String msg) {
			}
		});
	}

	private void UpdateMap() {
		// The geocoded address leaves out the province and uses the empty-safe parts set by
		// FetchMeeting. Each call creates a new GeoCoder and replaces m_Search.
		String address = m_imsMeeting.city+m_imsMeeting.district+m_imsMeeting.address;
		m_Search = GeoCoder.newInstance();
		m_Search.setOnGetGeoCodeResultListener(this);
		m_Search.geocode(new GeoCodeOption().city("").address(address));
	}

	@Override
	public void onBtnCancel() {
		// The model is posted on EventBus only when it is not bookmarked; subscribers such as
		// onEventMainThread reload only if its m_bIsChange flag is set.
		if (m_bIsCollection == false) {
			EventBus.getDefault().post(m_imsMeeting);
		}
		super.onBtnCancel();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both search objects and the map view; m_MapView becomes null, which the route
		// callback checks.
		if (m_Search != null) {
			m_Search.destroy();
			m_Search = null;
		}
		if (search != null) {
			search.destroy();
			search = null;
		}
		if(m_MapView!=null){
			m_MapView.onDestroy();
			m_MapView=null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's resume and pause calls to manage its rendering.
		m_MapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		m_MapView.onPause();
	}



	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_detail;
	}
}
