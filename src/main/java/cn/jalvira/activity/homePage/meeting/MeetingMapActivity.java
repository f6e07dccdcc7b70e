/*
 * Shows a map for a target point taken from the intent extras "lat" and "lng", which default to
 * 36.67 and 117.13, together with a "title" and an "address". Once the map has loaded, a title
 * equal to "导航" starts a driving-route search from the user position stored in MyApplication to
 * the target. Any other title places one marker at the target, and clicking that marker toasts the
 * address. The right toolbar image pans the map back to the stored user position, and onDestroy
 * releases the route search and the map view.
 */
package cn.jalvira.activity.homePage.meeting;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.view.LiOverlayManager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class MeetingMapActivity extends BaseActivity
{
    private MapView                                   m_MapView     = null;                               // 地图
    private BaiduMap                                  m_BaiduMap    = null;
    /**
     * Never null after initViews: a missing or empty extra becomes "", so the equals call in
     * onMapLoaded cannot throw.
     */
    private String                                    m_szTitle;
    private String                                    m_szAddress;
    private LatLng                                    m_latLng;
    private MyLocationConfiguration.LocationMode      m_CurrentMode;
    /**
     * Only created in navigation mode, so it stays null otherwise and onDestroy checks for that.
     */
    private RoutePlanSearch                           search;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_meeting_map;
    }

    @Override
    protected void initVariables()
    {
        // The Baidu SDK has to be initialized before a MapView is used; it is given the
        // application context rather than this activity.
        SDKInitializer.initialize(getApplicationContext());
    }

    @Override
    public void action_Right1Image(View v)
    {
        // A coordinate of zero or below counts as having no fix, so the default of 0, 0 leads to
        // the failure toast instead of panning.
        if(MyApplication.m_ulatitude > 0 && MyApplication.m_ulongitude > 0)
        {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude));
            m_BaiduMap.animateMapStatus(update);
        }
        else
        {
            toast("定位失败！");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_szTitle = getIntent().getStringExtra("title");
        m_szAddress = getIntent().getStringExtra("address");

        // 标题
        if(null != m_szTitle && m_szTitle.length() != 0)
        {
            setTitle(m_szTitle);
        }
        else
        {
            // Stored as "" while the bar shows "地图", which also keeps this screen out of
            // navigation mode.
            m_szTitle = "";
            setTitle("地图");
        }

        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.ico_map);

        // The defaults apply only when the caller passes no coordinates.
        double lat = getIntent().getDoubleExtra("lat", 36.67);
        double lng = getIntent().getDoubleExtra("lng", 117.13);

        m_latLng = new LatLng(lat, lng);

        m_MapView = (MapView)findViewById(R.id.m_mapview);
        setMap();
    }

    @Override
    protected void loadData()
    {

    }

    private void setMap()
    {
        m_BaiduMap = m_MapView.getMap(); // 获取地图对象
        m_BaiduMap.setMyLocationEnabled(true); // 开启定位
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); // 设置地图样式

        // 地图加载完成
        m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder().accuracy(40)
                        .latitude(MyApplication.m_ulatitude).longitude(MyApplication.m_ulongitude).build();
                // 设置定位数据
                m_BaiduMap.setMyLocationData(locData);

                // The title decides the mode: only an exact match of "导航" plans a route.
                if(m_szTitle.equals("导航"))
                {
                    // Only the driving callback does anything, since only drivingSearch is ever
                    // issued.
                    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener()
                    {
                        @Override
                        public void onGetWalkingRouteResult(WalkingRouteResult result)
                        {
                        }

                        @Override
                        public void onGetTransitRouteResult(TransitRouteResult result)
                        {
                        }

                        @Override
                        public void onGetDrivingRouteResult(DrivingRouteResult result)
                        {
                            // The route is drawn only on NO_ERROR, but updateSuccessView runs
                            // either way so the screen leaves its loading state even when the
                            // search fails.
                            if(result.error == SearchResult.ERRORNO.NO_ERROR)
                            {
                                DrivingRouteOverlay overlay = new DrivingRouteOverlay(m_BaiduMap);

                                // The overlay also handles marker clicks for the route's start and
                                // end markers.
                                m_BaiduMap.setOnMarkerClickListener(overlay);

                                // Only the first returned route line is shown.
                                overlay.setData(result.getRouteLines().get(0));

                                overlay.addToMap();

                                overlay.zoomToSpan();
                            }
                            updateSuccessView();
                        }
                    };

                    LatLng start = new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude);

                    search = RoutePlanSearch.newInstance();
                    search.setOnGetRoutePlanResultListener(listener);
                    PlanNode stNode = PlanNode.withLocation(start);
                    PlanNode enNode = PlanNode.withLocation(m_latLng);
                    // Runs asynchronously, and its result arrives in onGetDrivingRouteResult
                    // above.
                    search.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));

                }
                else
                {
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(m_latLng);
                    m_BaiduMap.animateMapStatus(update);

                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.mipmap.server_map_tip));
                    List<OverlayOptions> options = new ArrayList<OverlayOptions>();
                    Bundle b = new Bundle();
                    // The address travels inside the marker's extra bundle and is read back by the
                    // click listener below.
                    b.putString("address", m_szAddress);
                    options.add(new MarkerOptions().position(m_latLng).icon(bitmap).extraInfo(b));
                    // Clears earlier overlays so a reload never shows duplicate markers.
                    m_BaiduMap.clear();
                    LiOverlayManager liOverlayManager = new LiOverlayManager(m_BaiduMap);
                    // This branch has no local listener, so this is the ICustomListener field
                    // declared below.
                    liOverlayManager.setCustomListener(listener);
                    liOverlayManager.setData(options);
                    m_BaiduMap.setOnMarkerClickListener(liOverlayManager);
                    liOverlayManager.addToMap();
                    // This can replace the zoom 16 set in setMap, because it runs later, once the
                    // map has loaded.
                    liOverlayManager.zoomToSpan();

                    updateSuccessView();
                }

            }
        });

        // These run right away, before the loaded callback, so the map starts at zoom 16 with a
        // plain location mode and the default location icon.
        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, null));

        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(16);
        m_BaiduMap.setMapStatus(update);
    }

    /**
     * Receives the clicked Marker as object and toasts its "address" extra; imin and imax are
     * ignored.
     */
    private ICustomListener listener = new ICustomListener()
                                     {

                                         @SuppressWarnings("static-access")
                                         @Override
                                         public void onCustomListener(int imin, Object object, int imax)
                                         {

                                             Bundle ex = ((Marker)object).getExtraInfo();
                                             String szAddress = ex.getString("address");
                                             toast(szAddress);
                                         }

                                     };

    @Override
    protected void onDestroy()
    {
        // The route search is destroyed and then the MapView is destroyed, and both are nulled so
        // their native resources are released only once.
        super.onDestroy();
        if(null != search)
        {
            search.destroy();
            search = null;
        }
        if(null != m_MapView)
        {
            m_MapView.onDestroy();
            m_MapView = null;
        }
    }

}
