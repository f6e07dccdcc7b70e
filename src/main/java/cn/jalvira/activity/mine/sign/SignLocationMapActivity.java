/*
 * Shows a single sign-in location as a marker on a Baidu map. The point comes from a SignModel
 * parcel ("signmodel") when present, or else from "latitude" and "longitude" string extras. setMap
 * configures a mostly fixed map, and UpdateMap places the marker through LiOverlayManager at zoom
 * 16. Tapping the marker shows an info window with the record's image, address, time and remark,
 * but only when a SignModel was given; map taps hide it. MapView lifecycle calls are forwarded
 * from onPause, onResume and onDestroy.
 */
package cn.jalvira.activity.mine.sign;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.SignModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.LiOverlayManager;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到定位图
 */
public class SignLocationMapActivity extends BaseActivity {
	private MapView m_mapView;
	private BaiduMap m_BaiduMap = null;// 百度地图

	private LiOverlayManager overlayManager;

	private MyLocationConfiguration.LocationMode m_CurrentMode;

	private View viewCache = null;
	private View popupInfo = null;
	/**
	 * Null when the activity was opened with raw coordinates; the marker listener then shows
	 * nothing.
	 */
	private SignModel m_model;

	@Override
	protected void initVariables() {
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_sign_location;
	}

	@Override
	protected void initViews(Bundle saveInstanceState) {
		setTitle("位置信息");
		setShowRight1(true);
		setTvRight1("确定");
		m_mapView = (MapView) getViewById(R.id.mapview);
		setMap();
		double latitude = 0;
		double longitude = 0;
		// Without a parcel, both string extras must hold numbers: Double.parseDouble throws on
		// null or non-numeric text, ending initViews.
		if (getIntent().getParcelableExtra("signmodel") == null) {
			latitude = Double.parseDouble(getIntent().getStringExtra(
					"latitude"));
			longitude = Double.parseDouble(getIntent().getStringExtra(
					"longitude"));
		} else {
			m_model = getIntent().getParcelableExtra("signmodel");
			latitude = Double.parseDouble(m_model.latitude);
			longitude = Double.parseDouble(m_model.longitude);
		}
		UpdateMap(latitude, longitude);
	}

	@Override
	public void action_Right1(View v) {
		finish();
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	// ---------------------地图控件交互--------------------------
	private void setMap() {
		m_BaiduMap = m_mapView.getMap();

		m_BaiduMap.setMyLocationEnabled(true);
		m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 不显示缩放按钮
		View child = m_mapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		// 不显示比例尺
		m_mapView.showScaleControl(false);
		// 不显示缩放控件
		m_mapView.showZoomControls(false);

		UiSettings uiSettings = m_BaiduMap.getUiSettings();
		// Scrolling, rotation and overlook tilt are turned off so the view stays on the marker;
		// other gestures keep their defaults.
		uiSettings.setScrollGesturesEnabled(false); // 滑动地图
		uiSettings.setRotateGesturesEnabled(false); // 旋转地图
		uiSettings.setOverlookingGesturesEnabled(false);
	}

	/**
	 * 更新地图
	 * 
	 * @param latitude
	 *            :纬度
	 * @param longitude
	 *            ：经度
	 */
	private void UpdateMap(double latitude, double longitude) {
		m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				m_CurrentMode, false, null));
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		m_BaiduMap.setMapStatus(msu);
		BitmapDescriptor bdA = BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.mipmap.server_map_tip));
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		LatLng latlng = new LatLng(latitude, longitude);
		Bundle bundle = new Bundle();
		// The single marker carries an empty extra bundle; the tap handler uses only the Marker's
		// position and m_model.
		options.add((new MarkerOptions()).position(latlng).icon(bdA)
				.extraInfo(bundle));

		overlayManager = new LiOverlayManager(m_BaiduMap);
		overlayManager.setCustomListener(listener);
		overlayManager.setData(options);

		// The overlay manager receives marker clicks and forwards them to listener as
		// onCustomListener calls.
		m_BaiduMap.setOnMarkerClickListener(overlayManager);
		overlayManager.addToMap();
		overlayManager.zoomToSpan();

		m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// Zoom 16 is applied again once the map has loaded, so the level in effect
				// afterwards is 16 whatever zoomToSpan applied earlier.
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
				m_BaiduMap.setMapStatus(msu);
			}
		});

		m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				m_BaiduMap.hideInfoWindow();
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				m_BaiduMap.hideInfoWindow();
			}
		});
	}

	@Override
	protected void onPause() {
		// The Baidu MapView needs these host lifecycle calls to pause and resume its rendering.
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
		// 退出时销毁定位
		if (m_BaiduMap != null) {
			m_BaiduMap.setMyLocationEnabled(false);
			m_mapView.onDestroy();
			m_mapView = null;
		}
		super.onDestroy();
	}

	// ---------------------小气泡的点击事件监听--------------------------
	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int id, Object arg1, int pos) {
			// arg1 is expected to be the clicked Marker; its position anchors the info window.
			Marker m = (Marker) arg1;
			if (m_model == null) {
				return;
			}
			// A new popup view is inflated on each tap, so it always shows the current m_model
			// fields.
			viewCache = getLayoutInflater().inflate(R.layout.location_text_view,
					null);
			popupInfo = viewCache.findViewById(R.id.popinfo);
			ImageView imageMeterial = (ImageView) viewCache
					.findViewById(R.id.m_image);
			TextView tv_address = (TextView) viewCache
					.findViewById(R.id.text_address);
			TextView tv_time = (TextView) viewCache
					.findViewById(R.id.text_time);
			TextView tv_remark = (TextView) viewCache
					.findViewById(R.id.text_remark);
			ImageLoaderUtil.defaultImage(imageMeterial, m_model.m_szImage);
			tv_address.setText(m_model.m_szAddress);
			String time = CMTool.getAllTime(CMTool
					.getFormatedTimes(m_model.m_szCreateTime) / 1000);
			tv_time.setText(time);
			// An empty remark is shown as "无".
			tv_remark.setText(StringUtils.isEmpty(m_model.m_szRemark) ? "无"
					: m_model.m_szRemark);
			m_BaiduMap.showInfoWindow(new InfoWindow(viewCache, m.getPosition(), -47));
		}
	};
}
