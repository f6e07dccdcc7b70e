/*
 * Shows the sign-in locations of the session held in MyApplication for one month as markers on a
 * Baidu map, with the month's sign-in count above the map. The starting month comes from the
 * "time" intent extra and is fetched by loadData through FetFootPrint. Tapping the month row opens
 * MonthPickerDialog over seven months built in initViews, and the chosen month is fetched the same
 * way. Each fetch clears the map and latLngsList, adds one marker per returned record, then getMax
 * fits the zoom and the center to the bounding box of those points. The MapView lifecycle is
 * forwarded from onResume, onPause and onDestroy.
 */
package cn.jalvira.activity.mine.sign;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.dialog.MonthPickerDialog;
import cn.jalvira.interfaces.ISignResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.FootPrint;
import cn.jalvira.model.Month;
import cn.jalvira.utils.IDialogAlertListener;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class FootPrintActivity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Bounding box of the current month's points, recomputed by getMax on each successful
     * non-empty fetch.
     */
    private double maxLatitude, minLatitude, maxLongitude, minLongitude;//经纬度的相关参数
    private String time;
    private LinearLayout mLltime;
    private TextView mTvtime;
    private List<Month> mDateList;
    /**
     * Month shown as preselected in the picker; replaced by the month confirmed in the dialog.
     */
    private String mChoosedMonth;

    private MarkerOptions option;
    private InfoWindow infoWindow;
    /**
     * Holds only the points of the latest fetch, because FetFootPrint clears it before each
     * request.
     */
    private List<LatLng> latLngsList;//坐标点存放集合
    private float level;
    private LatLng center;//中心点
    private double distance;
    /**
     * Reused scratch lists for Collections.max and min in getMax; they are cleared at the start of
     * each call.
     */
    private List<Double> latitudeList = new ArrayList<>();//纬度数组集合
    private List<Double> longitudeList = new ArrayList<>();//经度数组

    private TextView mTvsignnum;
    @Override
    public int getMainLayout() {
        return R.layout.activity_foot_print;
    }

    private MyApplication m_application;
    private FootPrintActivity m_context;
    @Override
    protected void initVariables() {
        m_context = this;
        m_application = (MyApplication) m_context.getApplication();
        // Expected in "yyyy-MM" form, since FetFootPrint splits it by character position and the
        // header shows it as is.
        time = getIntent().getStringExtra("time");
    }



    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("足迹分布");
        mTvsignnum = findViewById(R.id.tv_sign_num);
        mLltime = findViewById(R.id.ll_time);
        mTvtime = findViewById(R.id.tv_time);
        mMapView = findViewById(R.id.map_footprint);
        //百度地图定位相关控件的初始化
        //获取百度地图对象
        mBaiduMap = mMapView.getMap();
        //设置普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMapView.showZoomControls(false);
        mTvtime.setText(time);

        //月
        mDateList = new ArrayList<>();
        Date date = new Date();
        // Builds the current month and the six before it, newest first, each formatted "yyyy-MM"
        // by getMonthAgo and unchecked.
        for (int i = 0; i < 7; i++) {
            Month month = new Month();
            month.setMonth(getMonthAgo(date, i));
            month.setChecked(false);
            mDateList.add(month);
        }
        mChoosedMonth = time;
        mLltime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dateDialog = new MonthPickerDialog(m_context, mDateList, new IDialogAlertListener() {
                    @Override
                    public void onDialogCreate(Dialog alertDialog, Object extra) {
                        Log.d("datedate--->", "onDialogCreate: " + extra);
                    }
                    @Override
                    public void onDialogOk(Dialog alertDialog, Object extra) {
                        Log.d("datedate--->", "onDialogCreate: " + extra);
                        mTvtime.setText( ""+extra);
                        // The dialog's result is used both as the header label and as the new
                        // query, so it must keep the same "yyyy-MM" shape as the starting month.
                        mChoosedMonth =""+extra;
                        FetFootPrint( ""+extra);
                    }

                    @Override
                    public void onDialogCancel(Dialog alertDialog, Object extra) {
                    }

                    @Override
                    public void onDialogControl(Dialog alertDialog, Object extra) {
                    }
                }, mChoosedMonth);
                dateDialog.show();
                dateDialog.setCanceledOnTouchOutside(true);
                dateDialog.setCancelable(true);
            }
        });




        // Created here because FetFootPrint clears and fills it on every call, including the first
        // one from loadData.
        latLngsList = new ArrayList<>();
    }

    @Override
    protected void loadData() {
        FetFootPrint(time);
    }

    @Override
    public void onResume() {
        super.onResume();
        //mMapView.onResume ()，在activity执行onResume时必须调用，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mapView的生命周期与activity同步，当activity暂停时，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView的生命周期与activity同步，销毁地图
        mMapView.onDestroy();
    }

    /**
     * Loads one month of sign-in records and redraws the map; the map and the point list are
     * cleared first so markers of a previously shown month don't stay on screen or widen the
     * bounding box.
     */
    private void FetFootPrint(String time) {
        mBaiduMap.clear();
        latLngsList.clear();
        ISignResource iFootPrintResource = UtilHttpRequest.getISignResource();
        // The first four characters are the year and everything from index 5 on is the month,
        // skipping the separator at index 4.
        String year=time.substring(0,4);
        String month=time.substring(5,time.length());
        Call<List<FootPrint>> call = iFootPrintResource.FetchMySignMonth(year,month,m_application.m_szSessionId);
        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                updateSuccessView();
                // The count is wrapped in a font tag so Html.fromHtml renders only the number in
                // orange.
                String signCountText="本月签到<font color='#F19149'>"+list.size()+"</font>次";
                mTvsignnum.setText(Html.fromHtml(signCountText));
                // getMax is called only when records exist, because Collections.max and min throw
                // on an empty list.
                if(list.size()>0){
                    for(int i=0;i<list.size();i++){
                        FootPrint footPrint=(FootPrint) list.get(i);
                        // Latitude and longitude arrive as strings and are parsed before building
                        // the marker position.
                        LatLng point = new LatLng(Float.parseFloat(footPrint.getLatitude()), Float.parseFloat(footPrint.getLongitude()));
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.mipmap.server_map_tip);
                        latLngsList.add(point);
                        MarkerOptions options = new MarkerOptions().position(point).icon(bitmap);
                        mBaiduMap.addOverlay(options);
                    }
                    getMax();
                }

            }

            @Override
            public void onFailure(String strResultMsg) {
                // On failure the map has already been cleared, so no markers show, while the count
                // text keeps its previous value.
                updateSuccessView();
            }

        });
    }




    /**
     * Copies the points into separate latitude and longitude lists, takes their extremes, and uses
     * the distance between the southwest and northeast corners to choose a zoom level, then
     * animates the map to the box's middle.
     */
    private void getMax() {
        latitudeList.clear();
        longitudeList.clear();
        for (int i = 0; i < latLngsList.size(); i++) {
            double d1 = latLngsList.get(i).latitude;
            double d2 = latLngsList.get(i).longitude;

            latitudeList.add(d1);
            longitudeList.add(d2);

        }
        //根据经纬度集合去最大值
        maxLatitude = Collections.max(latitudeList);
        minLatitude = Collections.min(latitudeList);
        maxLongitude = Collections.max(longitudeList);
        minLongitude = Collections.min(longitudeList);

        //处理距离

        distance = DistanceUtil.getDistance(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
        Log.d("distance", "getMax: --->" + distance);

        //通过距离范围进行缩放，显示比例尺
        int[] distanceArray = new int[]{10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000};
        Log.i("info", "maxLatitude==" + maxLatitude + ";minLatitude==" + minLatitude + ";maxLongitude==" + maxLongitude + ";minLongitude==" + minLongitude);

        Log.i("info", "distance==" + distance);
        // Picks the first threshold larger than the distance and sets zoom 21 minus its index; for
        // example 150 m first falls under 200 at index 4, giving zoom 17, and a single point
        // (distance 0) gives zoom 21. A distance of 2,000,000 or more matches no entry and leaves
        // the zoom unchanged.
        for (int j = 0; j < distanceArray.length; j++) {
            if (distanceArray[j] - distance > 0) {
                level = 18 - j + 3;
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level).build()));
                break;
            }
        }

        //地图中心点移动
        double latitude = (maxLatitude + minLatitude) / 2;
        // The center is the midpoint of the bounding box, not the average of the points.
        double longitude = (maxLongitude + minLongitude) / 2;
        center = new LatLng(latitude, longitude);
        Log.i("info", "center==" + center);
        // The zoom is set at once above, while the move to the center is animated over 500 ms.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        // 动画移动
        mBaiduMap.animateMapStatus(mapStatusUpdate, 500);

    }
    private void setMarkerClick() {
        // 对Marker的点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                LatLng ll = marker.getPosition();
                infoWindow = new InfoWindow(new View(m_context), ll, -100);

                mBaiduMap.showInfoWindow(infoWindow);

                // 点击marker的时候可以指定位置到屏幕中央
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u, 500);
                return true;
            }
        });
    }



    /**
     * Returns the month i months before dateNow as "yyyy-MM"; Calendar.add moves the year back
     * when the subtraction crosses January, and i of 0 gives dateNow's own month.
     */
    public static String getMonthAgo(Date dateNow, int i) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateNow);
        calendar.add(Calendar.MONTH, -i);
        return simpledateformat.format(calendar.getTime());
    }


}
