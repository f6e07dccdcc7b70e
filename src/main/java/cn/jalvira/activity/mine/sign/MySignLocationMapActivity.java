/*
 * Lets the user pick a sign-in place from points of interest near the location stored on the
 * application, shown on a map with a single marker. initViews centres the map there and searches
 * the first keyword; each onGetPoiResult appends its results to m_nearList and posts the next
 * keyword index to handler, which refreshes the list and starts the next search. Tapping a row
 * moves the marker, reverse-geocodes the point into province, city and district on the
 * application, and remembers the row. The right title button returns that row's name and
 * coordinates with result code 100 and closes the screen.
 */
package cn.jalvira.activity.mine.sign;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ZoomControls;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.LocNearAddressAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.view.LiOverlayManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 地图定位获取地点
 */
public class MySignLocationMapActivity extends BaseActivity implements OnGetPoiSearchResultListener,
        OnGetGeoCoderResultListener {

    private MapView m_mapView = null;
    private BaiduMap m_BaiduMap = null;
    private PoiSearch m_PoiSearch = null;
    // 定位相关
    private MyLocationConfiguration.LocationMode m_CurrentMode;
    private ListView m_listView;
    private LocNearAddressAdapter m_adapter;
    /**
     * Shared with m_adapter and filled by onGetPoiResult; nothing here clears it, so results of
     * every keyword pile up in keyword order, at most 5 per keyword.
     */
    private List<PoiInfo> m_nearList = new ArrayList<PoiInfo>();
    private MyApplication m_application;
    private Context m_context;
    private String[] m_key;
    /**
     * Nothing in this class sets m_radius, so it stays 0 and searchNeayBy falls back to 1000.
     */
    private int m_radius;
    private LiOverlayManager overlayManager;
    /**
     * Null until a list row is tapped; action_Right1 returns a result only when it is set.
     */
    private PoiInfo m_PoiInfo = null;
    /**
     * Index of the next keyword to search. It starts at 1 because initViews searches m_key[0]
     * itself.
     */
    private int m_nWhat = 1;

    private GeoCoder mSearch = null; // 搜索模块


    // 逐个关键字搜索周边，每得到一批结果就刷新列表并搜索下一个关键字
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // onGetPoiResult has already changed m_nearList, so the adapter is told here before
            // the next search starts.
            m_adapter.notifyDataSetChanged();
            // With 7 keywords, index 7 ends the chain. A keyword that yields no POIs still sends a
            // message, so the keywords after it are searched too.
            if (msg.what < m_key.length) {
                searchNeayBy(m_key[msg.what]);
            }

        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_sign_location;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // 初始化搜索模块，注册搜索事件监听
        m_PoiSearch = PoiSearch.newInstance();
        m_PoiSearch.setOnGetPoiSearchResultListener(this);
        m_context = this;

        // This order is the order of the searches and so the order of rows in the list.
        m_key = new String[]{"村庄", "写字楼", "美食", "银行", "超市", "酒店", "公司"};
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("位置微调");
        setShowRight1(true);
        setTvRight1("确定");

        // 获取地图控件引用
        m_mapView = (MapView) getViewById(R.id.mapview);
        m_listView = (ListView) getViewById(R.id.list_location);
        m_adapter = new LocNearAddressAdapter(m_context, m_nearList);
        m_listView.setAdapter(m_adapter);

        setMap();

        // Searches in searchNeayBy also use these application coordinates, so tapping a row moves
        // the marker but not the search centre.
        UpdateMap(m_application.m_ulatitude, m_application.m_ulongitude);

        // Starts the keyword chain; each later keyword is searched from handler once the previous
        // result arrives.
        searchNeayBy(m_key[0]);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // UpdateMap builds a new overlay manager and overwrites the field, so the old
                // marker has to be taken off through the current manager first or it stays on the
                // map.
                overlayManager.removeFromMap();
                PoiInfo info = m_nearList.get(position);
                double lat = info.location.latitude;
                double lot = info.location.longitude;

                UpdateMap(lat, lot);
                // Runs asynchronously; the answer arrives in onGetReverseGeoCodeResult.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(info.location));
                m_PoiInfo = info;

            }
        });

    }

    @Override
    public void action_Right1(View v) {
        // If no row was tapped, the screen finishes without setResult, so the caller gets
        // Android's default cancelled result and no extras.
        if (m_PoiInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("name", m_PoiInfo.name);
            intent.putExtra("lat", m_PoiInfo.location.latitude);
            intent.putExtra("lot", m_PoiInfo.location.longitude);
            // The caller reads the extras "name", "lat" and "lot" under result code 100.
            setResult(100, intent);

        }
        finish();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 设置地图
     */
    private void setMap() {

        m_BaiduMap = m_mapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);

        // 设置地图类型
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 隐藏地图上的图标控件
        View child = m_mapView.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls; any other
        // view there is left as is.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 隐藏比例尺控件
        m_mapView.showScaleControl(false);
        // 隐藏缩放按钮
        m_mapView.showZoomControls(false);

        UiSettings settings = m_BaiduMap.getUiSettings();

        // With dragging, rotating and tilting off, the view only moves when a list row is tapped.
        settings.setScrollGesturesEnabled(false);//  设置是否允许拖拽手势。

        settings.setRotateGesturesEnabled(false);// 设置是否允许旋转手势。

        settings.setOverlookingGesturesEnabled(false);// 设置是否允许俯视手势。


    }

    /**
     * 更新地图到需要的方位
     */
    private void UpdateMap(double m_ulatitude, double m_ulongitude) {
        // 普通定位模式，不使用自定义图标
        m_CurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode with no direction and a null icon, so the SDK's default location icon is
        // used.
        m_BaiduMap
                .setMyLocationConfigeration(new com.baidu.mapapi.map.MyLocationConfiguration(
                        m_CurrentMode, false, null));
        // 设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        m_BaiduMap.setMapStatus(msu);
        // 添加图标打点
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.server_map_tip));
        List<OverlayOptions> markers = new ArrayList<OverlayOptions>();
        LatLng point = new LatLng(m_ulatitude, m_ulongitude);
        Bundle bd = new Bundle();
        // The marker carries an empty Bundle as extra info.
        markers.add(new MarkerOptions().position(point).icon(bitmap).extraInfo(bd));

        // A new manager is created on every call and becomes the marker-click listener, replacing
        // the one from the previous call.
        overlayManager = new LiOverlayManager(m_BaiduMap);
        overlayManager.setCustomListener(listener);
        overlayManager.setData(markers);
        m_BaiduMap.setOnMarkerClickListener(overlayManager);
        overlayManager.addToMap();
        // zoomToSpan fits the view to the single marker; the load callback below then forces zoom
        // 16 again once the map has loaded.
        overlayManager.zoomToSpan();

        m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
                m_BaiduMap.setMapStatus(msu);
            }
        });
    }

    /**
     * 搜索周边
     *
     * @param key 搜索关键字
     */
    private void searchNeayBy(String key) {
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.keyword(key);
        option.sortType(PoiSortType.distance_from_near_to_far);
        // The centre is always the stored application location, whatever row was chosen.
        option.location(new LatLng(m_application.m_ulatitude, m_application.m_ulongitude));
        if (m_radius != 0) {
            option.radius(m_radius);
        } else {
            option.radius(1000);
        }
        // At most 5 results per keyword, so up to 35 rows for the 7 keywords.
        option.pageCapacity(5);
        m_PoiSearch.searchNearby(option);

    }

    /**
     * Attached to every overlay manager but does nothing, so marker clicks have no effect here.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int flag, Object object, int position) {

        }
    };


    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult != null) {
            List<PoiInfo> list = poiResult.getAllPoi();
            if (list != null && list.size() > 0) {

                m_nearList.addAll(list);
            }
        }

        // The next index is sent through handler instead of searching directly in this callback.
        // Trace: the result for m_key[0] sends 1, the one for m_key[1] sends 2, and the seventh
        // sends 7.
        Message msg = new Message();
        msg.what = m_nWhat;
        handler.sendMessage(msg);
        m_nWhat++;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    protected void onPause() {
        m_mapView.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {

        m_mapView.onResume();

        super.onResume();

    }

    @Override
    protected void onDestroy() {

        // 关闭定位图层
        if (m_BaiduMap != null) {
            m_BaiduMap.setMyLocationEnabled(false);

            // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理

            m_mapView.onDestroy();
            m_mapView = null;
        }
        super.onDestroy();

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // An empty or failed lookup returns early and leaves the province, city and district from
        // an earlier pick unchanged.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddressDetail() == null) {
            return;
        }

        // Only the administrative areas are stored on the application; the place name and
        // coordinates are returned through action_Right1.
        m_application.m_szLocationProvince = reverseGeoCodeResult.getAddressDetail().province;

        m_application.m_szLocationCity = reverseGeoCodeResult.getAddressDetail().city;

        m_application.m_szLocationDistrict = reverseGeoCodeResult.getAddressDetail().district;


    }
}
