/*
 * Geocodes an address and city passed through the intent and marks the found point on a Baidu map.
 * onCreate initializes the SDK before calling the superclass, initViews configures the map and
 * starts an asynchronous geocode, and onGetGeoCodeResult either places the marker through setData
 * or shows a toast. MapView lifecycle calls are forwarded from onPause, onResume and onDestroy.
 */
package cn.jalvira.activity.homePage.server;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.view.LiOverlayManager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：按地址在地图上显示地点
 */
public class MapDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener {
    /**
     * Created in initViews; its results arrive in onGetGeoCodeResult because this activity
     * registers itself as the listener.
     */
    GeoCoder m_Search = null; // 搜索模块，也可去掉地图模块独立使用

    private MapView m_MapView = null;
    // 百度地图控制类
    private BaiduMap m_BaiduMap = null;
    /**
     * The empty defaults are replaced in initVariables by getStringExtra, which returns null when
     * the extra is absent.
     */
    private String m_Address="";
    private String m_City="";
    // 地图当前模式
    private MyLocationConfiguration.LocationMode m_CurrentMode;
    // 地图定位图标
    BitmapDescriptor m_CurrentMarker;

    /**
     * Handed to the overlay manager in setData; its callback body is empty, so marker events
     * passed through it have no effect.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object object, int position) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Baidu SDK has to be initialized before any MapView is inflated, so this call comes
        // ahead of super.onCreate.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_Address = getIntent().getStringExtra("address");
        m_City = getIntent().getStringExtra("city");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("地点");
        m_MapView = (MapView) findViewById(R.id.m_mapview);
        m_BaiduMap = m_MapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        m_CurrentMarker = null;
        // The location layer uses NORMAL mode, no direction, and a null custom marker.
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, m_CurrentMarker));
        //设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
        // Zoom 16 is applied before the geocode returns; setData later calls zoomToSpan and sets
        // 16 again once the map has loaded.
        m_BaiduMap.setMapStatus(msu);

        // 初始化搜索模块，注册事件监听
        m_Search = GeoCoder.newInstance();
        m_Search.setOnGetGeoCodeResultListener(this);
        // Geocoding is asynchronous; the marker is drawn only when onGetGeoCodeResult fires with a
        // location.
        m_Search.geocode(new GeoCodeOption().city(m_City).address(m_Address));
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onPause() {
        // The null check matters because onDestroy sets m_MapView to null.
        if (m_MapView != null) {
            m_MapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (m_MapView != null) {
            m_MapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (m_MapView != null) {
            m_MapView.onDestroy();
            // Cleared after destroy so any later onPause or onResume skips the map.
            m_MapView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error code other than NO_ERROR ends with a toast and leaves the map
        // with no marker.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            setData(result.getLocation().latitude, result.getLocation().longitude);
        } else {
            toast("抱歉，未能定位到位置");
        }
    }

    /**
     * No reverse geocode is ever requested here, so this callback stays empty.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    }

    /**
     * Builds one marker at the coordinates with an empty extra bundle, lets LiOverlayManager add
     * it, handle its clicks and fit the view, then installs callbacks that reset zoom to 16 on map
     * load and hide the info window on taps. Any exception is caught and dropped, leaving the map
     * with no marker.
     */
    private void setData(double latitude, double longitude) {
        try {
            BitmapDescriptor currentBitmapDescriptor = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.server_map_tip));
            List<OverlayOptions> options = new ArrayList<OverlayOptions>();
            LatLng latlng = new LatLng(latitude, longitude);
            Bundle bundle = new Bundle();
            options.add(new MarkerOptions().position(latlng)
                    .icon(currentBitmapDescriptor).extraInfo(bundle));

            LiOverlayManager mLiOverlayManager = new LiOverlayManager(m_BaiduMap);
            mLiOverlayManager.setCustomListener(listener);
            mLiOverlayManager.setData(options);
            m_BaiduMap.setOnMarkerClickListener(mLiOverlayManager);
            mLiOverlayManager.addToMap();
            mLiOverlayManager.zoomToSpan();

            // After zoomToSpan on a single point, this callback sets zoom 16 again once the map
            // has finished loading.
            m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    //设置缩放级别
                    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
                    m_BaiduMap.setMapStatus(msu);
                }
            });

            // Taps on a POI and taps on the blank map both hide the info window.
            m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                public boolean onMapPoiClick(MapPoi poi){
                    m_BaiduMap.hideInfoWindow();
                    return false;
                }

                @Override
                public void onMapClick(LatLng latLng) {
                    m_BaiduMap.hideInfoWindow();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_map_detail;
    }

}
