/*
 * Shows service organizations as markers on a Baidu map, filtered by a city kept in settings and
 * by a top-level service category picked from a grid that can be collapsed or expanded. setRefresh
 * empties the list, shows a progress dialog and calls FetchFwtagency, whose callbacks refill
 * m_lists and call setData to redraw the markers. Tapping a marker reaches the listener field,
 * which builds an info window with contact, favorite and detail actions. While no location fix has
 * arrived, an empty result asks for location permission and starts the location client;
 * MyLocationListenner then centers the map, stores the fix in MyApplication statics and fetches
 * again. A city chosen in CityListActivity is saved under "serverCity" and handed back to the
 * caller when the screen is cancelled.
 */
package cn.jalvira.activity.homePage.server;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ServerTypeListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.LiOverlayManager;
import cn.jalvira.view.MyGridView;
import cn.jalvira.viewModel.SearchViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerMapActivity extends BaseActivity {
    private TextView m_textSearch;
    private MyGridView m_gridview;
    private ImageView m_imageArrow;
    private ImageView m_imageList;
    private ImageView m_mLocation;
    private MapView m_MapView = null;
    private BaiduMap m_BaiduMap = null;
    private MyApplication m_application;
    /**
     * Organizations from the last fetch. setData reads it to place markers and stores each entry's
     * index in its marker. setRefresh and the success callback both clear it.
     */
    private ArrayList<ServerOrgEntity> m_lists = null;
    /**
     * All top-level categories, with the synthetic "All" entry at index 0. m_listTypeTemp is the
     * list the adapter actually shows, holding either the first four entries or all of them.
     */
    private ArrayList<ServerTypeListEntity> m_listType = new ArrayList<>();
    private ArrayList<ServerTypeListEntity> m_listTypeTemp = new ArrayList<>();
    private ServerTypeListAdapter m_adapter;

    /**
     * base_Id of the selected category, sent as the category filter. It is empty when no filter
     * applies, which includes the "All" entry because that entry has no base_Id.
     */
    private String m_kind1 = "";
    /**
     * An empty city means nationwide; the right-hand label then shows "全国" instead of a city name.
     */
    private String m_city = "";

    /**
     * Set when a city is picked in this visit, so onBtnCancel knows to hand the new city back to
     * the caller.
     */
    private boolean m_isChange = false;
    /**
     * Stays true until a location fix arrives. While it is true, an empty or failed fetch triggers
     * a location request.
     */
    private boolean m_isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initializes the Baidu map SDK with the application context before delegating to the base
        // class, so the SDK is ready before any map view is created.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_isFirst = true;
        m_lists = new ArrayList<>();

        // Restores the last chosen city. A missing key yields an empty string, which is treated as
        // nationwide.
        m_city = SetMgr.GetString("serverCity", "");


    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务通");
        setShowRight1Image(true);
        setShowRight2(true);
        if (StringUtils.isEmpty(m_city)) {
            setRight2TvDrawableRight("全国", R.mipmap.ico_map);
        } else {
            setRight2TvDrawableRight(m_city, R.mipmap.ico_map);
        }

        m_textSearch = (TextView) findViewById(R.id.text_search);
        m_gridview = (MyGridView) findViewById(R.id.gridview);
        m_imageArrow = (ImageView) findViewById(R.id.image_arrow);
        m_imageList = (ImageView) findViewById(R.id.image_list);

        // Unselected means collapsed: the grid then shows at most four categories.
        m_imageArrow.setSelected(false);

        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ServerMapActivity.this, SearchActivity.class);
                // Opens the shared search screen in service-organization mode.
                intent.putExtra("type", SearchViewModel.SearchServerOrg);
                jumpActivity(intent );
            }
        });

        m_MapView = (MapView) findViewById(R.id.m_mapview);
        m_BaiduMap = m_MapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        m_mLocation = (ImageView) findViewById(R.id.m_location);
        // Normal location mode with no direction arrow and no custom icon (m_CurrentMarker is
        // null), so the location layer uses the SDK's default drawing.
        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        m_CurrentMarker = null;
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, m_CurrentMarker));
        m_BaiduMap.setMyLocationEnabled(true);

        m_mLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both permission callbacks check the coarse-location permission that is actually
                // held, so the outcome depends on the real permission state, not on which callback
                // fired. An already started client is asked for a new fix; otherwise the client is
                // started. Either way a fresh MyLocationListenner receives the result.
                PermissionRequest.getPermissionUtil().requestLocation(ServerMapActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List<String> grantedPermissions) {
                        if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                            } else {
                                ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                            }

                            toast("正在定位...");
                        } else {
                            CMTool.toast("您拒绝了定位权限");
                        }
                    }

                    @Override
                    public void onFailure(List<String> deniedPermissions) {
                        if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                            } else {
                                ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                            }
                            toast("正在定位...");
                        } else {
                            CMTool.toast("您拒绝了定位权限");
                        }
                    }
                });

            }
        });

        // The adapter is bound to m_listTypeTemp, so any change to that list must be followed by
        // notifyDataSetChanged for the grid to update.
        m_adapter = new ServerTypeListAdapter(ServerMapActivity.this, m_listTypeTemp, R.layout.list_item_server_grid);
        m_gridview.setAdapter(m_adapter);
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the tapped category as selected and turns its base_Id into the filter.
                // "All" or any entry without an id maps to "" (no filter). The organizations are
                // then fetched again.
                m_adapter.changeState(m_listTypeTemp.get(i));
                m_kind1 = StringUtils.isEmpty(m_listTypeTemp.get(i).base_Id) ? "" : m_listTypeTemp.get(i).base_Id;
                setRefresh();
            }
        });

        m_imageArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between collapsed and expanded. Math.min keeps subList in range. For
                // example, with seven entries (including "All") the collapsed grid shows 4 and the
                // expanded grid shows 7; with three entries both show 3.
                if (m_imageArrow.isSelected()) {
                    m_imageArrow.setSelected(false);
                    m_listTypeTemp.clear();
                    m_listTypeTemp.addAll(m_listType.subList(0, Math.min(4, m_listType.size())));
                    m_adapter.notifyDataSetChanged();
                } else {
                    m_imageArrow.setSelected(true);
                    m_listTypeTemp.clear();
                    m_listTypeTemp.addAll(m_listType);
                    m_adapter.notifyDataSetChanged();
                }
            }
        });

        m_imageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list icon simply closes this screen.
                finish();
            }
        });

    }

    @Override
    protected void loadData() {

        // Reads the cached category JSON stored under "serverType", defaulting to "[]". With
        // nothing cached the grid shows only "All".
        List<ServerTypeListEntity> listEntity = JsonUtil.convertJsonToList(SetMgr.GetString("serverType", "[]"), new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());

        for (int i = 0; i < listEntity.size(); i++) {
            // Keeps only entries whose base_ParentId is exactly "", i.e. top-level categories. An
            // entry whose parent is null is dropped, because "".equals(null) is false.
            if ("".equals(listEntity.get(i).base_ParentId)) {
                m_listType.add(listEntity.get(i));
            }
        }

        // Inserted at position 0 so "All" always appears first, even in the collapsed four-item
        // view.
        ServerTypeListEntity entity = new ServerTypeListEntity();
        entity.base_Name = "全部";
        entity.base_ParentId = "";
        m_listType.add(0, entity);
        // Relies on m_adapter already having been created in initViews.
        m_listTypeTemp.addAll(m_listType.subList(0, Math.min(4, m_listType.size())));
        m_adapter.notifyDataSetChanged();
        // First fetch, using the restored city and no category filter.
        setRefresh();
        updateSuccessView();

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_map;
    }

    @Override
    public void action_Right1Image(View v) {
        // Guests are sent to login and no menu is shown.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(ServerMapActivity.this, LoginActvity.class));
            return;
        }

        // The menu order is: publish demand, publish service, my demands, my services, my orders,
        // my favorites. The two service entries are added only when m_bIsService is set.
        final List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel pojo = new BasePopUpWindowModel();
        pojo.m_nId = R.mipmap.icon__have_service;
        pojo.m_szName = "发布需求";
        list.add(pojo);

        if (((MyApplication) getApplication()).m_bIsService) {
            pojo = new BasePopUpWindowModel();
            pojo.m_nId = R.mipmap.icon__find_service;
            pojo.m_szName = "发布服务";
            list.add(pojo);
        }

        pojo = new BasePopUpWindowModel();
        pojo.m_nId = R.mipmap.icon_pop_need;
        pojo.m_szName = "我的需求";
        list.add(pojo);

        if (((MyApplication) getApplication()).m_bIsService) {
            pojo = new BasePopUpWindowModel();
            pojo.m_nId = R.mipmap.icon_pop_need_no;
            pojo.m_szName = "我的服务";
            list.add(pojo);
        }

        pojo = new BasePopUpWindowModel();
        pojo.m_nId = R.mipmap.icon_pop_release;
        pojo.m_szName = "我的订单";
        list.add(pojo);

        pojo = new BasePopUpWindowModel();
        pojo.m_nId = R.mipmap.icon_pop_save;
        pojo.m_szName = "我的收藏";
        list.add(pojo);

        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                // Dispatches on the item's label rather than its position, because positions shift
                // with m_bIsService. For example, position 1 is "我的需求" for a non-service user but
                // "发布服务" for a service user.
                switch (list.get(position).m_szName) {
                    case "发布需求":
                        intent = new Intent(ServerMapActivity.this, MyServerIssueNeedActivity.class);
                        jumpActivity(intent);
                        break;
                    case "发布服务":
                        intent = new Intent(ServerMapActivity.this, MyServerIssueServerActivity.class);
                        jumpActivity(intent);
                        break;
                    case "我的需求":
                        intent = new Intent(ServerMapActivity.this, MyServerIssueListActivity.class);
                        // The same list screen serves both cases: type "1" shows demands and type
                        // "2" shows services.
                        intent.putExtra("type", "1");
                        jumpActivity(intent);
                        break;
                    case "我的服务":
                        intent = new Intent(ServerMapActivity.this, MyServerIssueListActivity.class);
                        intent.putExtra("type", "2");
                        jumpActivity(intent);
                        break;
                    case "我的订单":
                        intent = new Intent(ServerMapActivity.this, MyServerOrderOtherActivity.class);
                        jumpActivity(intent);
                        break;
                    case "我的收藏":
                        jumpActivity(new Intent(ServerMapActivity.this, MyServerCollectActivity.class));
                        break;
                }
            }
        });
    }

    @Override
    public void action_Right2(View v) {
        // Request code 1000 is the one onActivityResult handles.
        startActivityForResult(new Intent(this, CityListActivity.class), 1000);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    private void setRefresh() {
        // Empties the current list and shows a progress dialog; both callbacks of FetchFwtagency
        // dismiss it.
        m_lists.clear();
        CMTool.progressDialogShow(this, true);
        FetchFwtagency();
    }

    private void setData() {
        // One bitmap descriptor is shared by every marker.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip));
        List<OverlayOptions> list = new ArrayList<>();
        for (int i = 0; i < m_lists.size(); i++) {
            double latitude = m_lists.get(i).latitude;
            double longitude = m_lists.get(i).longitude;
            // Entries with either coordinate exactly 0 are treated as having no location and are
            // skipped; for example, latitude 0 with longitude 116.4 is skipped. The "position"
            // stored in the bundle is still the index into m_lists, skipped entries included.
            if (0 == latitude || 0 == longitude) {
                continue;
            }
            LatLng llA = new LatLng(latitude, longitude);
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", m_lists.get(i));
            bundle.putInt("position", i);
            OverlayOptions option = new MarkerOptions().position(llA).icon(bitmap).extraInfo(bundle);

            list.add(option);
        }

        // Removes the previous markers and any overlays before the new set is added, so repeated
        // refreshes do not stack markers. The listener registered here expects the object it
        // receives to be the tapped Marker.
        m_BaiduMap.clear();
        LiOverlayManager manager = new LiOverlayManager(m_BaiduMap);
        manager.setCustomListener(listener);
        manager.setData(list);
        m_BaiduMap.setOnMarkerClickListener(manager);
        manager.addToMap();
        // Fits the map view to the added markers.
        manager.zoomToSpan();

        m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // With a single organization the fitted span has no width, so once the map has
                // loaded the zoom is fixed at level 16. The size counts m_lists, including entries
                // skipped for zero coordinates.
                if (m_lists.size() == 1) {
                    MapStatusUpdate msUpdate = MapStatusUpdateFactory.zoomTo(16);
                    m_BaiduMap.setMapStatus(msUpdate);
                }
            }
        });
        m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // Tapping an empty spot on the map closes any open info window.
                m_BaiduMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // A POI tap also closes the info window; returning false leaves the click
                // unconsumed.
                m_BaiduMap.hideInfoWindow();
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        // Forwards lifecycle events to the MapView, as the Baidu SDK expects.
        m_MapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        m_MapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Turns off the location layer before destroying the view. Nulling m_MapView makes
        // MyLocationListenner ignore any fix that arrives afterwards.
        m_BaiduMap.setMyLocationEnabled(false);
        m_MapView.onDestroy();
        m_MapView = null;
        super.onDestroy();
    }

    public void FetchFwtagency() {
        String szCity = m_city;
        // Requests page 0 with a size of 10000, which takes everything in one page, filtered by
        // m_city and m_kind1. The other filters are left empty.
        UtilModel.FetchList(this, UtilHttpRequest.getIServerResource().FetchFwtagency(0, 10000, "", "", szCity, "", m_kind1, ""), new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList list) {
                // Dismisses the dialog shown by setRefresh. A null or empty result leaves m_lists
                // empty, so setData then just clears the map.
                CMTool.progressDialogDismiss();
                m_lists.clear();
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                }
                setData();

                // Fallback while no location fix has arrived: if nothing matched, location is
                // requested, and MyLocationListenner will fetch again once a fix comes.
                if (m_isFirst && StringUtils.isEmpty(m_lists)) {
                    PermissionRequest.getPermissionUtil().requestLocation(ServerMapActivity.this, new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List<String> grantedPermissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }

                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        @Override
                        public void onFailure(List<String> deniedPermissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }

                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
                }

            }

            @Override
            public void onFailure(String message) {
                // Failure runs the same location fallback as an empty success.
                CMTool.progressDialogDismiss();

                if (m_isFirst && StringUtils.isEmpty(m_lists)) {
                    PermissionRequest.getPermissionUtil().requestLocation(ServerMapActivity.this, new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List<String> grantedPermissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }

                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        @Override
                        public void onFailure(List<String> deniedPermissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }

                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
                }

                // A message equal to Cmd.HttpResultEmpty means the server returned nothing, so the
                // old markers are removed. Any other failure leaves the map as it was.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_lists.clear();
                    setData();
                }
            }
        });
    }


    /**
     * Receives fixes from the application's location client. Each accepted fix recenters the map
     * and triggers a new fetch.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores null fixes, and any fix that arrives after onDestroy has cleared m_mapView.
            if (null != location && m_MapView != null) {
                // Clearing m_isFirst is what stops the cycle. Without it, an empty result after
                // this refresh would request location again, and that fix would refresh again,
                // without end.
                m_isFirst = false;
                MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                        .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                m_BaiduMap.setMyLocationData(locData);

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location
                        .getLongitude()));
                m_BaiduMap.animateMapStatus(u);

                // Publishes the fix through static MyApplication fields so other code can read it.
                MyApplication.m_ulatitude = location.getLatitude();
                MyApplication.m_ulongitude = location.getLongitude();
                MyApplication.m_szLocationProvince = location.getProvince();
                MyApplication.m_szLocationCity = location.getCity();
                MyApplication.m_szLocationDistrict = location.getDistrict();
                MyApplication.m_szLocationStreet = location.getStreet();
                // Re-reads the stored city instead of using the detected one. The fix moves the
                // map, but the filter stays the user's chosen city.
                m_city = SetMgr.GetString("serverCity", "");
                if (StringUtils.isEmpty(m_city)) {
                    setRight2TvDrawableRight("全国", R.mipmap.ico_map);
                } else {
                    setRight2TvDrawableRight(m_city, R.mipmap.ico_map);
                }
                setRefresh();

            }
        }

    }

    /**
     * Hold the info-window view built on the most recent marker tap; both are rebuilt on every
     * tap.
     */
    private View viewCache = null;
    private View popupInfo = null;
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int index, Object object, int value) {
            // The entity comes from the "data" entry that setData put into each marker's extra
            // bundle.
            final Marker marker = (Marker) object;
            final ServerOrgEntity data = marker.getExtraInfo().getParcelable("data");

            viewCache = ServerMapActivity.this.getLayoutInflater().inflate(R.layout.custom_text_view, null);
            popupInfo = viewCache.findViewById(R.id.popinfo);
            ImageView image = (ImageView) viewCache.findViewById(R.id.m_image);
            TextView name = (TextView) viewCache.findViewById(R.id.m_name);
            TextView tip = (TextView) viewCache.findViewById(R.id.m_tip);
            TextView contact = (TextView) viewCache.findViewById(R.id.text_contact);
            TextView favorite = (TextView) viewCache.findViewById(R.id.text_favorite);

            name.setText(data.base_Name);
            tip.setText(data.org_ScopeBussiness);
            ImageLoaderUtil.defaultImage(image, data.image);

            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerMapActivity.this, LoginActvity.class));
                        return;
                    }

                    // The organization id must parse as a long to open a contact. A non-numeric or
                    // null id makes the tap do nothing.
                    long userId;
                    try {
                        userId = Long.parseLong(data.base_Id);
                    } catch (Exception e) {
                        return;
                    }
                    CMTool.jumpContact(ServerMapActivity.this, userId);
                }
            });

            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // AddFavorite does its own login check.
                    AddFavorite(data.base_Id, data);
                }
            });

            popupInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(ServerMapActivity.this, ServerOrgActivity.class);
                    intent.putExtra("orgname", data.base_Name);
                    intent.putExtra("uid", "" + data.base_Id);
                    // The detail screen marks the organization as collected only when
                    // m_nIsCollection is exactly "1".
                    intent.putExtra("isCollect", "1".equals(data.m_nIsCollection));
                    startActivity(intent);
                }
            });

            double latitude = data.latitude;
            double longitude = data.longitude;
            LatLng ll = new LatLng(latitude, longitude);
            // Anchored at the organization's coordinates with a vertical pixel offset of -47.
            InfoWindow infoWindow = new InfoWindow(viewCache, ll, -47);
            // 显示InfoWindow
            m_BaiduMap.showInfoWindow(infoWindow);
        }
    };

    /**
     * Left null, so the location layer uses no custom icon.
     */
    BitmapDescriptor m_CurrentMarker;
    private MyLocationConfiguration.LocationMode m_CurrentMode;

    private void AddFavorite(String szId, final ServerOrgEntity mData) {

        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
            return;
        }

        // Favorites the item with type "agency", using the current session id.
        UtilModel.FetchMap(this, UtilHttpRequest.getIServerResource().AddFavorite(szId, "agency", MyApplication.m_szSessionId), new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> result) {
                if (result != null) {
                    // "ok" shows a success toast and "exist" shows an already-collected toast. Any
                    // other value, and any failure, produce no feedback.
                    String ret = result.get("ret");
                    if (ret.equals("ok")) {
                        toast("收藏成功");
                    } else if (ret.equals("exist")) {
                        toast("已经收藏");
                    }
                }


            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled city pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            m_isChange = true;
            // The picked city is shown first. "全国" is then normalized to "", so storage and
            // queries treat nationwide as no city filter.
            m_city = data.getStringExtra("city");

            setRight2TvDrawableRight(m_city, R.mipmap.ico_map);
            if ("全国".equals(m_city)) {
                m_city = "";
                setRight2TvDrawableRight("全国", R.mipmap.ico_map);
            }

            // Persisted so the next launch and MyLocationListenner both read the new choice.
            SetMgr.PutString("serverCity", m_city);

            setRefresh();
        }
    }

    @Override
    public void onBtnCancel() {
        // If the city changed during this visit, it is returned to the caller with RESULT_OK
        // before the base class handles the cancel. The value is "" for nationwide.
        if (m_isChange) {
            m_isChange = false;
            Intent intent = new Intent();
            intent.putExtra("city", m_city);
            setResult(RESULT_OK, intent);
        }

        super.onBtnCancel();
    }
}
