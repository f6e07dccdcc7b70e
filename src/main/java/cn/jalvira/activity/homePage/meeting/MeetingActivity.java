/*
 * Shows a paged, filterable list of meetings and opens the detail screen for a tapped row. Popups
 * set the category, deadline, price and scope filters (all, nearby or related to me). Each choice
 * updates the filter fields, saves them to SetMgr under "meetinglist" and "meetingtype", then
 * calls setRefresh, which restarts paging at row 0 through FetchMeeting. loadData restores the
 * saved filters with getlocal before the first fetch. When the intent carries a "key" extra, the
 * filter bar is hidden, the keyword search request is used and matches in names are highlighted.
 * When no city is known, a location listener fills the application's location fields.
 */
package cn.jalvira.activity.homePage.meeting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mymeeting.MeetingFavouriteActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingManagerActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.jalvira.adapter.MyMeetingListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.popupwindow.PopupWindowMeeting;
import cn.jalvira.popupwindow.PopupWindowMeetingPrice;
import cn.jalvira.popupwindow.PopupWindowMeetingTime;
import cn.jalvira.popupwindow.PopupWindowMeetingType;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MeetingViewModel;
import cn.jalvira.viewModel.SearchViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MeetingActivity extends BaseActivity {
	// 私有成员变量
	private PullRefreshListView m_listMeeting;
	/**
	 * Backing rows for m_adapter; created in initVariables and cleared or appended in place, so
	 * the adapter must keep pointing at this same list.
	 */
	private List<ImsMeeting> m_listData;
	private MyMeetingListAdapter m_adapter;
	private PopupWindowMeetingType m_popupWindowMeetingType;
	private PopupWindowMeetingTime m_popupWindowMeetingTime;
	private PopupWindowMeetingPrice m_popupWindowMeetingPrice;
	/* 值 */
	private String m_szPrice="";
	/**
	 * Category filter; an empty string means no category, and "全部" from the popup is stored as
	 * empty.
	 */
	private String m_szType="";
	/**
	 * Deadline filter code from the time popup; "0" or empty means no deadline.
	 */
	private String m_szTime="";
	/**
	 * Deadline text shown in m_textTime, saved with the other filters so getlocal can restore the
	 * label.
	 */
	private String m_strTime="";
	/**
	 * The province, city and district filters are only filled when the "附近" scope is chosen and
	 * are emptied again for "全部".
	 */
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	/**
	 * Paging offset sent to the server, reset to 0 by setRefresh and advanced by the number of
	 * rows each successful fetch returns.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size; a reply with fewer rows than this marks the list as having no more data.
	 */
	private int m_nRowCount = 10;
	/**
	 * True means the next successful reply replaces m_listData; false (pull-up load) appends to
	 * it.
	 */
	private boolean m_bIsRefresh = true;
	/**
	 * Scope label shown in m_textRelateMe; its value picks which branch of the scope popup handler
	 * runs.
	 */
	private String m_szMeetingType = "";
	
	/**
	 * Selects the related-to-me request in FetchMeeting, which sends the session id and ignores
	 * the region filters.
	 */
	private boolean m_bIsRelateMe = false;
	/* 控件 */
	private LinearLayout m_layoutHeader;
	private LinearLayout m_layoutNear;//位置
	private LinearLayout m_layoutType;//分类
	private LinearLayout m_layoutRelateMe;//第一个tab
	private LinearLayout m_layoutTime;//会议时间
	private LinearLayout m_layoutPrice;//价格
	private TextView m_textNear;
	private TextView m_textType;
	private TextView m_textRelateMe;
	private TextView m_textTime;
	private TextView m_textPrice;
	//应用
	private MyApplication m_application;
	/**
	 * Search keyword from the intent; non-empty switches the screen to search mode in initViews
	 * and FetchMeeting.
	 */
	private String m_key = "";
	

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
	}
	//初始化主控件
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("会议通");
				// Reads m_key, m_listData and m_application, so initVariables must already have
				// run when this is called.
				m_layoutHeader = getViewById(R.id.layout_head);
				
				//无搜索关键字时显示菜单和搜索按钮，否则隐藏筛选栏
				if(StringUtils.isEmpty(m_key)){
					setShowRight1Image(true);
					setShowRight2Image(true);
					setResourceRight2Image(R.mipmap.icon_search);
				}else{
					m_layoutHeader.setVisibility(View.GONE);
				}
				
				m_listMeeting = getViewById(R.id.list_meeting);
				m_layoutNear = getViewById(R.id.layout_meet_near);//位置
				m_layoutType = getViewById(R.id.layout_meet_type);//分类
				m_layoutRelateMe =getViewById(R.id.layout_meet_relate_me);
				m_layoutTime = getViewById(R.id.layout_meet_time);//会议时间
				m_layoutPrice = getViewById(R.id.layout_meet_price);//价格
				m_textRelateMe = getViewById(R.id.text_meet_relate_me);
				m_textType = getViewById(R.id.text_meet_type);
				m_textTime = getViewById(R.id.text_meet_time);
				m_textPrice = getViewById(R.id.text_meet_price);
				m_textNear = getViewById(R.id.text_meet_near);
				
				
				// 设置数据适配器
				m_adapter = new MyMeetingListAdapter(this,m_listData,R.layout.list_meeting_item);
				// The adapter must exist before initListView attaches it to the list view.
				initListView();
				
				
				//搜索
					m_right2Image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MeetingActivity.this, SearchActivity.class);
							intent.putExtra("type", SearchViewModel.SearchMeeting);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
						}
					});
				
				//判断是否存在位置信息，没有定位一次
				if(StringUtils.isEmpty(MyApplication.m_szLocationCity)){
					PermissionRequest.getPermissionUtil().requestLocation(this, new PermissionRequest.PermissionCallback() {
						@Override
						public void onSuccessful(List<String> grantPermissions) {
							// The actual permission state is checked, so the same handling runs
							// whether the request reports success or denial.
							if(AndPermission.hasPermission(MeetingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
								// A client that is already running is asked for a new fix instead
								// of being started again.
								if(((MyApplication)getApplication()).isStartedLocationClient()){
									((MyApplication)getApplication()).requestLocationClient(new MyLocationListenner());
								}else{
									((MyApplication)getApplication()).startLocationClient(new MyLocationListenner());
								}
							}else {
								CMTool.toast("您拒绝了定位权限");
							}
						}
						
						@Override
						public void onFailure(List<String> deniedPermissions) {
							// Identical to onSuccessful: a partial denial can still leave fine
							// location granted.
							if(AndPermission.hasPermission(MeetingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
								if(((MyApplication)getApplication()).isStartedLocationClient()){
									((MyApplication)getApplication()).requestLocationClient(new MyLocationListenner());
								}else{
									((MyApplication)getApplication()).startLocationClient(new MyLocationListenner());
								}
							}else {
								CMTool.toast("您拒绝了定位权限");
							}
						}
					});
				}
				// Restores the saved scope: 1 is all, 2 is nearby, 3 is related to me. Scope 3 is
				// only restored for a logged-in user, otherwise the stored value drops back to 1.
				// The region filters themselves come back later through getlocal.
				if (StringUtils.isEmpty(m_key)) {
					if (SetMgr.GetInt("meetingtype", 1) == 3) {
						if (m_application.IsLogin()) {
							m_bIsRelateMe = true;
							m_szMeetingType = "与我相关";
							m_textRelateMe.setText(m_szMeetingType);
						} else {
							SetMgr.PutInt("meetingtype", 1);
						}
					} else if (SetMgr.GetInt("meetingtype", 1) == 2) {
						m_szMeetingType = "附近";
						m_textRelateMe.setText(m_szMeetingType);
					}
				}

				//会议分类中关联我的处理
				m_layoutRelateMe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						boolean IsLogin = m_application.IsLogin();

						// The popup offers the two entries in value; both branches build the same
						// array.
						String[] value = IsLogin ? new String[]{"全部", "附近"} : new String[]{"全部", "附近"};

						PopupWindowMeeting popupWindowMeetingMenu = new PopupWindowMeeting(MeetingActivity.this, paramView, paramView.getWidth(), null, m_szMeetingType, value) {
							@Override
							public void SelectType(String str) {
								super.SelectType(str);

								m_szMeetingType = str;
								m_textRelateMe.setText(m_szMeetingType);

								// Each branch saves the matching scope number (3, 2 or 1) so the
								// next launch restores it, then reloads from the first page.
								if (m_szMeetingType.equals("与我相关")) {
									m_bIsRelateMe = true;
									SetMgr.PutInt("meetingtype", 3);
									setRefresh();
								} else if (m_szMeetingType.equals("附近")) {
									// Region values come from the last location fix, with fixed
									// province, city and district names used when a field is still
									// null.
									m_szProvince = MyApplication.m_szLocationProvince == null ? "山东省" : MyApplication.m_szLocationProvince;
									m_szCity = MyApplication.m_szLocationCity == null ? "济宁市" : MyApplication.m_szLocationCity;
									m_szDistrict = MyApplication.m_szLocationDistrict == null ? "高新区" : MyApplication.m_szLocationDistrict;
									// The saved string has seven fields, each followed by " -", in
									// the order type, time, price, province, city, district,
									// deadline text; getlocal reads them back by position.
									SetMgr.PutString("meetinglist", m_szType + " -" + m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_strTime + " -");
									m_bIsRelateMe = false;
									SetMgr.PutInt("meetingtype", 2);
									setRefresh();
								} else {
									// Choosing all scopes clears the region filters and greys the
									// near label.
									m_textNear.setTextColor(getResources().getColor(R.color.tvc6));
									m_szProvince = "";
									m_szCity = "";
									m_szDistrict = "";
									SetMgr.PutString("meetinglist", m_szType + " -" + m_szTime + " -" + m_szPrice + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_strTime + " -");
									m_bIsRelateMe = false;
									SetMgr.PutInt("meetingtype", 1);
									setRefresh();
								}
							}
						};
						popupWindowMeetingMenu.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.transparent));
						popupWindowMeetingMenu
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									public void onDismiss() {

									}
								});
						CMTool.showPopupdown(popupWindowMeetingMenu, m_layoutRelateMe);
					}
				});
				
				m_layoutType.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						m_popupWindowMeetingType = new PopupWindowMeetingType(MeetingActivity.this,
								paramView,
								paramView.getWidth(),
								null,m_szType) {
							@Override
							public void SelectType(String strSelectType, String selectType1, String selectType2,
									String selectType3, String selectType4, String selectType5) {
								m_szType = strSelectType;
								m_textType.setText(m_szType);
								
								// "全部" or an empty choice means no category: the filter is stored
								// empty and the label goes back to its default.
								if("全部".equals(m_szType) || m_szType == ""){
									m_szType = "";
									m_textType.setText("分类");
								}
								SetMgr.PutString("meetinglist", m_szType +" -"+ m_szTime +" -" + m_szPrice
										+" -"+ m_szProvince +" -"+ m_szCity +" -"+ m_szDistrict +" -" + m_strTime + " -");
								
								setRefresh();
								
								super.SelectType(strSelectType, selectType1, selectType2, selectType3, selectType4, selectType5);
							}
						};
						m_popupWindowMeetingType.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.transparent));
						m_popupWindowMeetingType
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									public void onDismiss() {
									}
								});
						CMTool.showPopupdown(m_popupWindowMeetingType, m_layoutType);
					}
				});
				//会议时间筛选
				m_layoutTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						m_popupWindowMeetingTime = new PopupWindowMeetingTime(MeetingActivity.this,
								paramView,
								paramView.getWidth(),
								null,m_szTime) {
							@Override
							public void SelectType(String strSelectType, String selectTimeType,
									String selectType,String selectCancelType,String selectConfirmType, String mSelectType1,String myTime) {
								m_szTime = selectTimeType;
								// A time code of "0" or an empty one clears the deadline; any
								// other code shows the myTime text from the popup as the label.
								if(!"0".trim().equals(m_szTime.trim())&&m_szTime!=""){
									m_strTime = myTime;
									m_textTime.setText(m_strTime);
								}else{
									m_strTime = "";
									m_textTime.setText("截止时间");
								}
								SetMgr.PutString("meetinglist", m_szType +" -"+ m_szTime +" -" + m_szPrice
										+" -"+ m_szProvince +" -"+ m_szCity +" -"+ m_szDistrict +" -" + m_strTime + " -");
								setRefresh();
								super.SelectType(strSelectType, selectTimeType, selectType,selectCancelType, selectConfirmType, mSelectType1,myTime);
							}
						};
						m_popupWindowMeetingTime.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.transparent));
						m_popupWindowMeetingTime
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									public void onDismiss() {
									}
								});
						CMTool.showPopupdown(m_popupWindowMeetingTime, m_layoutTime);
					}
				});

		m_layoutNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//价格
		m_layoutPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				m_popupWindowMeetingPrice = new PopupWindowMeetingPrice(MeetingActivity.this,
						paramView,
						paramView.getWidth(),
						null,m_szPrice) {
					@Override
					public void SelectType(String strSelectType, String selectPriceType, String price, String priceStart,
							String priceEnd,String priceBack) {
						m_szPrice = price;
						// The price passed on to super.SelectType is the stored value, so "全部"
						// reaches it as an empty string.
						if(!"全部".equals(m_szPrice) && m_szPrice!=""){
							m_textPrice.setText(m_szPrice);
						}else{
							m_szPrice = "";
							m_textPrice.setText("价格");
						}
						SetMgr.PutString("meetinglist", m_szType +" -"+ m_szTime +" -" + m_szPrice
								+" -"+ m_szProvince +" -"+ m_szCity +" -"+ m_szDistrict +" -" + m_strTime + " -");
						setRefresh();
						super.SelectType(strSelectType, selectPriceType, m_szPrice, priceStart, priceEnd,priceBack);
					}
				};
				m_popupWindowMeetingPrice.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.transparent));
				m_popupWindowMeetingPrice
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							public void onDismiss() {
							}
						});
				CMTool.showPopupdown(m_popupWindowMeetingPrice, m_layoutPrice);
			}
		});
	}

	//初始化变量
	@Override
	protected void initVariables()
	{
		m_application = (MyApplication)getApplication();
		
		Intent intent = getIntent();
		//搜索关键字
		m_key = intent.getStringExtra("key");
		
		m_listData = new ArrayList<ImsMeeting>();
	}

	@Override
	protected void loadData() {
		getlocal();
		setRefresh();
	}
	
	/**
	 * Parses the "meetinglist" string written by the popup handlers. Example: with only a category
	 * "A" saved, the string is "A - - - - - - -"; split("-") drops the trailing empty piece,
	 * leaving seven pieces that trim to "A" and six empty strings. A stored string with fewer than
	 * seven pieces throws inside the try, and every filter is reset to empty. Field values
	 * containing '-' would shift the positions. The labels are only updated for non-empty,
	 * non-"全部" values, so the text views must already be bound.
	 */
	private void getlocal(){
		String lstdata = SetMgr.GetString("meetinglist", "");
		if(lstdata != null && !lstdata.equals("")) {
			String[] strs = lstdata.split("-");
			try{
				m_szType = strs[0].trim();
				m_szTime = strs[1].trim();
				m_szPrice = strs[2].trim();
				m_szProvince = strs[3].trim();
				m_szCity = strs[4].trim();
				m_szDistrict = strs[5].trim();
				m_strTime = strs[6].trim();
			}catch (Exception e){
				m_szType = "";
				m_szTime = "";
				m_szPrice = "";
				m_szProvince = "";
				m_szCity = "";
				m_szDistrict = "";
				m_strTime = "";
			}
			
		if (!StringUtils.isEmpty(m_szType)
					&& !m_szType.equals("全部")) {
				m_textType.setText(m_szType);
			}
		if (!StringUtils.isEmpty(m_szPrice)
					&& !m_szPrice.equals("全部")) {
				m_textPrice.setText(m_szPrice);
			}
		if (!StringUtils.isEmpty(m_strTime)
					&& !m_strTime.equals("全部")) {
				m_textTime.setText(m_strTime);
			}
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting;
	}

	@Override
	public void action_Right1Image(View view) {
		// Item order in listMenu must match the switch indexes in the click listener below, since
		// items are matched by position.
		List<BasePopUpWindowModel> listMenu = new ArrayList<BasePopUpWindowModel>();
		
		BasePopUpWindowModel pwModel = new BasePopUpWindowModel();
		
		// Users with auth level 1 get five entries (publish, tickets, managed, joined,
		// favourites); others get three (tickets, joined, favourites).
		if(m_application.GetLocalUserInfo().m_usAuth == 1){
			pwModel.m_nId = R.mipmap.icon_pop_release;
			pwModel.m_szName = "发布会议";
			listMenu.add(pwModel);
			
			pwModel = new BasePopUpWindowModel();
			pwModel.m_nId = R.mipmap.icon_pop_ticket;
			pwModel.m_szName = "会议门票";
			listMenu.add(pwModel);
			 
			pwModel = new BasePopUpWindowModel();
			pwModel.m_nId = R.mipmap.icon_pop_need_no;
			pwModel.m_szName = "我管理的会议";
			listMenu.add(pwModel);
			
		}else{
			pwModel = new BasePopUpWindowModel();
			pwModel.m_nId = R.mipmap.icon_pop_ticket;
			pwModel.m_szName = "会议门票";
			listMenu.add(pwModel);
		}
		
		pwModel = new BasePopUpWindowModel();
		pwModel.m_nId = R.mipmap.icon_pop_join;
		pwModel.m_szName = "我参与的会议";
		listMenu.add(pwModel);
		
		pwModel = new BasePopUpWindowModel();
		pwModel.m_nId = R.mipmap.icon_pop_save;
		pwModel.m_szName = "我收藏的会议";
		listMenu.add(pwModel);
		
		ShowPopupWindow(view, listMenu, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any item leads to the login screen first when nobody is logged in.
				if(!((MyApplication) getApplication()).IsLogin())
				{
					Intent intent = new Intent(MeetingActivity.this,
							LoginActvity.class);
					jumpActivity(intent);
			
					return;
				}
				
				if(m_application.GetLocalUserInfo().m_usAuth == 1){
					switch (position) {
					case 0:
						Intent intent = new Intent(MeetingActivity.this, MyMeetingPostMeetingActivity.class);
						jumpActivity(intent);
						break;
					case 1:
						intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
						// The "meeting" extra tells MeetingTicketActivity whether to show tickets
						// (false) or joined meetings (true).
						intent.putExtra("meeting", false);
						jumpActivity(intent);
						break;
					case 2:
						jumpActivity(new Intent(MeetingActivity.this, MyMeetingManagerActivity.class));
						break;
					case 3:
						intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
						intent.putExtra("meeting", true);
						jumpActivity(intent);
						break;
					case 4:
						jumpActivity(new Intent(MeetingActivity.this, MeetingFavouriteActivity.class));
						break;
					default:
						
						break;
					}
				}else{
					switch (position) {
					case 0:
						Intent intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
						intent.putExtra("meeting", false);
						jumpActivity(intent);
						break;
					case 1:
						intent = new Intent(MeetingActivity.this, MeetingTicketActivity.class);
						intent.putExtra("meeting", true);
						jumpActivity(intent);
						break;
					case 2:
						jumpActivity(new Intent(MeetingActivity.this, MeetingFavouriteActivity.class));
						break;
					default:
						
						break;
					}
				}
			}
		});
	}

	/**
	 * 第一次绑定信息
	 */
	private void initListView() {
		m_listMeeting.setAdapter(m_adapter);
		m_listMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				// 重新获取数据
				setRefresh();
			}

			@Override
			public void onLoad() {
				// A pull-up load keeps the current offset and appends, unlike onRefresh, which
				// goes through setRefresh and restarts at row 0.
				m_bIsRefresh = false;
				FetchMeeting();
			}
		});

		m_listMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is used directly as an index into m_listData, and the detail
				// screen gets both the meeting id and its base id.
				if(m_listData != null && m_listData.size() > 0){
					ImsMeeting meeting = m_listData.get(position);
					Intent intent = new Intent(MeetingActivity.this, MeetingDetailActivity.class);
					intent.putExtra("meetingid", meeting.m_ulMeetingID);
					intent.putExtra("meetingbaseid", meeting.base_Id);
					jumpActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 上拉、下拉、筛选刷新
	 */
	private void setRefresh() {
		// The list is not cleared here; old rows stay visible until a successful reply replaces
		// them, or an empty-result failure clears them.
		m_nStartRow = 0;// 初始化记录数
		m_bIsRefresh = true;
		// 重新获取数据
		FetchMeeting();
	}

	/**
	 * 
	 * 加载数据更新页面
	 */

	private void FetchMeeting() {
		// Chooses one of three requests: related-to-me with the session id, plain keyword search,
		// or the filtered list with the region fields.
		Call call;
		if(!m_bIsRelateMe){
			call = StringUtils.isEmpty(m_key) ?
					UtilHttpRequest.getIMeetingResources().FetchMeeting(m_nStartRow,m_nRowCount,m_szType,m_szTime,m_szPrice,m_szProvince,m_szCity,m_szDistrict):
					UtilHttpRequest.getIMeetingResource().FetchSearchMeeting(m_nStartRow, m_nRowCount,m_key);
		}else {
			call = UtilHttpRequest.getIMeetingResource().FetchMeetingRelated(m_nStartRow, m_nRowCount, MyApplication.m_szSessionId, m_szType, m_szTime, m_szPrice);
		}
		MeetingViewModel.FetchMeeting(this, call, new ResultArrayCallBack<ImsMeeting>() {
			@Override
			public void onSuccess(List<ImsMeeting> listData) {
				if (m_bIsRefresh) {
					m_listData.clear();
				}

				m_listData.addAll(listData);

				if(!StringUtils.isEmpty(m_key)){
					// Only the rows just appended are highlighted, so earlier pages aren't wrapped
					// twice. Example: 10 rows already shown and 10 received, so i runs from 10 to
					// 19.
					for (int i = m_listData.size() - listData.size(); i < m_listData.size(); i++) {
						m_listData.get(i).m_szName = 
								m_listData.get(i).m_szName.replace(m_key,CMTool.SetRedText(m_key));
					}
				}

				// Example: a first page of 10 rows moves the offset to 10; a next page of 4 moves
				// it to 14 and, being under m_nRowCount, turns off further loading.
				m_nStartRow += listData.size();

				// 进度条无效
				updateSuccessView();
				onRefreshComplete();

				if (listData.size() >= m_nRowCount) {
					m_listMeeting.setHasMoreData(true);
				} else {
					m_listMeeting.setHasMoreData(false);
				}

				// 更新数据
				m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String strError) {
				updateSuccessView();
				
				// An error equal to Cmd.HttpResultEmpty means no rows: the list is emptied only
				// for a first-page request, and loading more is switched off. Other errors leave
				// the list and the has-more state as they were.
				if(strError != null && strError.equals(String.valueOf(Cmd.HttpResultEmpty))){
					if (m_nStartRow == 0) {
						m_listData.clear();
					}
					m_adapter.notifyDataSetChanged();
					m_listMeeting.setHasMoreData(false);
				}
				onRefreshComplete();
			}
		});
	}

	/**
	 * 停止下拉刷新数据加载更多
	 */
	private void onRefreshComplete() {
		// Stops both the pull-down spinner and the pull-up footer, since either gesture may have
		// started the fetch.
		m_listMeeting.setRefreshing(false);
		m_listMeeting.onRefreshComplete();
		m_listMeeting.onLoadComplete();
	}
	
	//百度定位回调
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			if (location == null) {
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

}
