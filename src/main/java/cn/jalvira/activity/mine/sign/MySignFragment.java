/*
 * Lets a user sign in at their current position: it locates the device, shows the spot on a map
 * with a marker, takes a photo that is compressed and uploaded, and submits the sign-in with
 * address, coordinates, remark, photo URL and project. loadData asks for location permission and
 * starts or re-queries the application's location client. MyLocationListenner writes each fix into
 * shared MyApplication fields and m_szAddress, then posts message 1 so UpdateUI redraws the map
 * and address text. Camera and picker results come back through onActivityResult; a successful
 * upload sets m_imageUrl. Commit reads all of this shared state and submits only when address
 * text, project and image URL are present.
 */
package cn.jalvira.activity.mine.sign;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.ISignResource;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.FileAccessor;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UploadFileUtil;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.LiOverlayManager;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * initViews reads m_context, so the base class must call initVariables before initViews for the
 * project row to work.
 */
public class MySignFragment extends BaseFragment {
    private MapView m_MapView = null;
    private BaiduMap m_BaiduMap = null;
    private TextView m_textAddress;
    private MyLocationConfiguration.LocationMode m_CurrentMode;
    /**
     * Street-level part of the address; UpdateUI strips province, city and district from it, and
     * Commit sends that stripped text.
     */
    private String m_szAddress = "";
    private MyApplication m_application;
    private ImageView m_imgCamera;
    private TextView m_textCommit;
    private TextView m_textMoves;
    private TextView m_textSignNum;
    private ImageView m_imgSignNum;
    private EditText m_editRemark;
    private static final int RESULT_CAMERA_IMAGE = 0x4321;
    /**
     * File path handed to the camera before launch; onActivityResult uploads this path because the
     * photo is written there rather than returned in the intent.
     */
    private String m_capturePath = null;
    private static final int RESULT_CROP_IMAGE = 1000;
    /**
     * Output path for the crop intent; a successful crop result uploads this file.
     */
    private String m_sdcardTempFile = "";
    /**
     * Server URL of the uploaded photo; an empty value means no photo is ready, and Commit refuses
     * to submit in that case.
     */
    private String m_imageUrl = "";
    /**
     * Local file actually uploaded, either the compressed copy or the original when compression
     * threw; the preview is loaded from it.
     */
    private String m_filePathStr = "";
    /**
     * Created by UpdateUI on each location update, so it stays null until the first fix or map
     * pick has been drawn.
     */
    private LiOverlayManager overlayManager;
    private RelativeLayout m_rlProject;
    private TextView m_textProject;
    private ImageView m_ivProject;
    /**
     * Host activity; its m_szID and m_szName hold the project that Commit sends.
     */
    private MySignActivity m_context;

    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int actionTag, Object object, int position) {
        }
    };
    /**
     * Messages with what == 1 run UpdateUI on this handler's looper thread, which lets location
     * callbacks and picker results all funnel into one UI refresh.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                UpdateUI();
            }
        }
    };

    @Override
    protected void initVariables() {
        m_context = (MySignActivity)getActivity();
        m_application = (MyApplication) m_context.getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textAddress = (TextView) getViewById(R.id.text_location);
        m_MapView = (MapView) getViewById(R.id.map_sign);

        m_imgCamera = (ImageView) getViewById(R.id.image_sign_camera);
        m_textCommit = (TextView) getViewById(R.id.image_sign_commit);
        m_editRemark = (EditText) getViewById(R.id.edit_remark);
        m_textMoves = (TextView) getViewById(R.id.text_move);
        m_textSignNum = (TextView) getViewById(R.id.tv_sign_num);
        m_imgSignNum = (ImageView) getViewById(R.id.iv_sign_num);
        m_rlProject = (RelativeLayout) getViewById( R.id.rl_project );
        m_textProject = (TextView) getViewById( R.id.tv_project );
        m_ivProject = (ImageView) getViewById( R.id.iv_project );
        // The project picker is wired only when the activity lacks an id or a name; otherwise the
        // fixed project name is shown and the arrow is hidden, so the choice cannot be changed.
        if(StringUtils.isEmpty(m_context.m_szID) || StringUtils.isEmpty(m_context.m_szName)){
            m_rlProject.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OAProjectActivity.class);
                    // Request code 0x400 is matched in onActivityResult, which stores the picked
                    // name and id into the activity.
                    startActivityForResult(intent, 0x400);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            } );
        }else{
            m_textProject.setText("项目名称:"+m_context.m_szName);
            m_ivProject.setVisibility( View.GONE );
        }
        // Caps the remark at 20 characters before it is trimmed and sent by Commit.
        m_editRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//最大长度为20
        m_imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageFromCamera();
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_textMoves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MySignLocationMapActivity.class);
                // Request code 0x3f2 returns a picked place; onActivityResult accepts it only with
                // result code 100 and reads the extras "name", "lat" and "lot".
                startActivityForResult(intent, 0x3f2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_textCommit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) { // 签到
                Commit();
            }
        });

    }

    private void Commit() {
        // Disables the button to block a second submit while this one runs; every early return and
        // both network callbacks turn it back on.
        m_textCommit.setClickable(false);
        String Province = m_application.m_szLocationProvince;
        String City = m_application.m_szLocationCity;
        String district = m_application.m_szLocationDistrict;
        // The four parts are joined first, so the check fails only when together they form an
        // empty string; it then asks for a new location fix instead of submitting.
        if (StringUtils.isEmpty(Province + City + district + m_szAddress)) {
            m_textCommit.setClickable(true);
            toast("尚未获取到签到地点信息，请稍后重试");
            loadData();
            return;
        }
        // Both project id and name are required here. The picker at the top of initViews is wired
        // unless both are set, so the project is either fixed by the activity or chosen
        // through it.
        if (StringUtils.isEmpty(m_context.m_szID) || StringUtils.isEmpty(m_context.m_szName)) {
            m_textCommit.setClickable(true);
            toast("请先选择项目！");
            return;
        }
        // m_imageUrl is filled only by a successful upload in uploadImage, so an empty value means
        // no photo has been taken or the upload failed.
        String szPicPath = m_imageUrl;
        if (szPicPath.length() == 0) {
            m_textCommit.setClickable(true);
            toast("请上传图片！");
            return;
        }
        String userID = m_application.m_szSessionId;
        String szRemark = m_editRemark.getText().toString().trim();
        ISignResource iSignResource = UtilHttpRequest.getISignResource();
        String szAddress = m_szAddress;
        // Coordinates are turned into strings by appending an empty string, so a fix of 31.5 is
        // sent as "31.5".
        String szLatitude = m_application.m_ulatitude + "";// 纬度
        String szLongitude = m_application.m_ulongitude + "";// 经度
        Call<Object> call = iSignResource.Sign(userID, szAddress, szRemark, szLatitude,
                 szLongitude, szPicPath, 0, m_application.m_szLocationProvince, m_application.m_szLocationCity,
                 m_application.m_szLocationDistrict,m_context.m_szID,m_context.m_szName);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Only a "ret" value of "ok" counts as success; a missing key yields null, and
                // "ok".equals(null) is false, so that case falls to the failure toast.
                String szRet = map.get("ret");
                if ("ok".equals(szRet)) {
                    toast("签到成功！");
                    m_imageUrl = "";// 图片清空
                    // With m_imageUrl now empty, this shows the default camera icon again, making
                    // the next sign-in require a new photo.
                    ImageLoaderUtil.defaultImage(m_imgCamera,m_imageUrl,R.mipmap.icon_sign_camera);
                    // The old marker is removed first, because loadData triggers a fresh fix and
                    // UpdateUI then draws a new marker and replaces overlayManager.
                    overlayManager.removeFromMap();
                    loadData();// 签到成功后重新定位
                    m_editRemark.setText("");// 备注清空
                    // Tells EventBus subscribers that a sign-in succeeded; fetchAuth then
                    // refreshes today's count on screen.
                    EventBus.getDefault().post(new EventBaseModel("success", 1));
                    m_textCommit.setClickable(true);
                    fetchAuth();
                } else {
                    toast("签到失败，请稍后重试！");
                    m_textCommit.setClickable(true);
                }
            }

            @Override
            public void onFailure(String error) {
                toast("签到失败，请稍后重试！");
                m_textCommit.setClickable(true);
            }
        });
    }

    /**
     * 从拍照中获取图片
     */
    protected void getImageFromCamera() {
        // Both callbacks run the same body, so what happens depends only on the permission state
        // that AndPermission reports afterwards, not on which callback fires.
        PermissionRequest.getPermissionUtil().requestCamStorge(getActivity(), new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> grantPermissions) {

                // The camera opens only when both camera and storage-write permissions are held;
                // permanently denied permissions lead to a settings dialog, and any other denial
                // to a toast.
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA) && AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String state = Environment.getExternalStorageState();
                    // The capture is launched only while external storage is mounted, because the
                    // photo is written to a file under CMTool.PIC_DIR.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            String filePath = CMTool.PIC_DIR; // 存储照片的目录
                            File mediaStorageDir = new File(filePath);
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdirs();
                            }
                            // Naming the file from the current time in milliseconds gives each
                            // capture its own file, so an earlier photo is never overwritten.
                            m_capturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis()+".jpg";
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(m_capturePath)));
                            openCameraIntent.putExtra(
                                    MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(openCameraIntent,
                                    RESULT_CAMERA_IMAGE);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                } else if (AndPermission.hasAlwaysDeniedPermission(getActivity(), grantPermissions)) {
                    AndPermission.defaultSettingDialog(getActivity())
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                            .setPositiveButton("去设置")
                            .show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }

            @Override
            public void onFailure(List<String> grantPermissions) {
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA) && AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            String filePath = CMTool.PIC_DIR; // 存储照片的目录
                            File mediaStorageDir = new File(filePath);
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdirs();
                            }
                            m_capturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis()+".jpg";
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(m_capturePath)));
                            openCameraIntent.putExtra(
                                    MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(openCameraIntent,
                                    RESULT_CAMERA_IMAGE);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                } else if (AndPermission.hasAlwaysDeniedPermission(getActivity(), grantPermissions)) {
                    AndPermission.defaultSettingDialog(getActivity())
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                            .setPositiveButton("去设置")
                            .show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }
        });

    }

    /**
     * Runs on every UpdateUI, so the map settings are applied again on each refresh.
     */
    private void setMap() {
        m_BaiduMap = m_MapView.getMap();

        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Hides the map view's child at index 1 when it is an ImageView or ZoomControls.
        View child = m_MapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        m_MapView.showScaleControl(false);
        m_MapView.showZoomControls(false);
        UiSettings uiSetting = m_BaiduMap.getUiSettings();
        // Scroll, rotate and tilt gestures are switched off so the view stays on the marker; the
        // user changes the spot through the "move" button and the location picker instead.
        uiSetting.setScrollGesturesEnabled(false);
        uiSetting.setRotateGesturesEnabled(false);
        uiSetting.setOverlookingGesturesEnabled(false);
        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        m_BaiduMap

                .setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, null));
        // Zoom level 16 is set here and again in UpdateUI's map-loaded callback, since zoomToSpan
        // may change the zoom in between.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        m_BaiduMap.setMapStatus(u);


    }

    @Override
    protected void loadData() {
        // Both callbacks run the same body: with fine-location permission granted, an already
        // started client is asked for a new fix, otherwise it is started, each time with a new
        // listener.
        PermissionRequest.getPermissionUtil().requestLocation(getContext(), new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> grantPermissions) {
                if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (m_application.isStartedLocationClient()) {
                        m_application.requestLocationClient(new MyLocationListenner());
                    } else {
                        m_application.startLocationClient(new MyLocationListenner());
                    }
                } else {
                    CMTool.toast("您拒绝了定位权限");
                }
            }

            @Override
            public void onFailure(List<String> grantPermissions) {
                if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if(((MyApplication) getActivity().getApplication()).isStartedLocationClient()){
                        ((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
                    }else{
                        ((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
                    }
                } else {
                    CMTool.toast("您拒绝了定位权限");
                }
            }
        });
        // Runs right away, whatever the permission result, so today's sign-in count refreshes even
        // when location is refused.
        fetchAuth();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix leaves every shared field unchanged and skips the UI update.
            if (location == null) {
                return;
            }
            // These application-wide fields are what Commit and UpdateUI read, so the latest fix
            // replaces any place picked earlier on the map.
            m_application.m_ulatitude = location.getLatitude();
            m_application.m_ulongitude = location.getLongitude();
            m_application.m_szLocationProvince = location.getProvince();
            m_application.m_szLocationCity = location.getCity();
            m_application.m_szLocationDistrict = location.getDistrict();
            m_application.m_szLocationStreet = location.getStreet();
            m_application.m_szLocationAddress = location.getAddrStr();

            // Joins the address string and the street number and skips empty parts; for example an
            // address "X Road" and street number "12" give "X Road12".
            m_szAddress = (StringUtils.isEmpty(location.getAddrStr()) ? "" : location.getAddrStr())
                    + (StringUtils.isEmpty(location.getStreetNumber()) ? "" : location.getStreetNumber());

            // The fix may arrive off the UI thread, so the update is posted to the handler rather
            // than drawn here.
            handle.sendEmptyMessage(1);

        }
    }

    private void UpdateUI() {
        setMap();

        Log.d("", "UpdateUI: m_szAddress--->" + m_szAddress);
        // Strips province, city and district from m_szAddress, then puts them back in front for
        // display so each shows once; with P, C, D and the address "PCDRoad 5", the field becomes
        // "Road 5" and the label reads "PCDRoad 5".
        if (null != m_szAddress && !m_szAddress.equals("")) {//去除地址中的省市区
            m_szAddress = m_szAddress.replace(m_application.m_szLocationProvince, "")
                    .replace(m_application.m_szLocationCity, "").replace(m_application.m_szLocationDistrict, "");
            m_textAddress.setText(m_application.m_szLocationProvince + m_application.m_szLocationCity
                    + m_application.m_szLocationDistrict + m_szAddress);
        }
        BitmapDescriptor mCurrentMarker;
        mCurrentMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                m_context.getResources(), R.mipmap.server_map_tip));

        List<OverlayOptions> lists = new ArrayList<OverlayOptions>();
        // The marker uses the shared coordinates, which come either from the last fix or from the
        // map picker result.
        LatLng point = new LatLng(m_application.m_ulatitude, m_application.m_ulongitude);

        Bundle bundle = new Bundle();

        OverlayOptions option = new MarkerOptions().position(point)
                .icon(mCurrentMarker).extraInfo(bundle);
        lists.add(option);

        // A new overlay manager replaces the old reference on each update; callers remove the
        // previous marker first so that markers do not pile up.
        overlayManager = new LiOverlayManager(m_BaiduMap);
        overlayManager.setCustomListener(listener);
        overlayManager.setData(lists);
        m_BaiduMap.setOnMarkerClickListener(overlayManager);
        overlayManager.addToMap();
        overlayManager.zoomToSpan();

        // Once the map has loaded, zoom 16 is applied again so the zoom that zoomToSpan chose does
        // not stay.
        m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // 设置缩放层级
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
                m_BaiduMap.setMapStatus(u);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步
        m_MapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        m_MapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出时关闭定位图层
        if (m_BaiduMap != null) {
            // The my-location layer is turned off only if setMap has run, since m_BaiduMap stays
            // null until the first UI update.
            m_BaiduMap.setMyLocationEnabled(false);
        }
        System.gc();
    }



    /**
     * Sends the system crop action for the photo at photoUri and writes the result to a new file
     * under CMTool.PIC_DIR; the RESULT_CROP_IMAGE branch of onActivityResult uploads it.
     */
    private void crop(String photoUri) {

        Uri uri = Uri.parse("file:///" + photoUri);
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*"); // 设置裁剪图片的路径
        // photoUri传递过来，为采集的原始图像的路径
         m_sdcardTempFile= CMTool.PIC_DIR + "/"
                + System.currentTimeMillis()+".jpg";

        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.parse("file:///" + m_sdcardTempFile)); // 裁剪后图像保存到file中
        intent.putExtra("crop", "true");
        // 宽高的比
        intent.putExtra("aspectX", 227);
        intent.putExtra("aspectY", 207);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 227);
        intent.putExtra("outputY", 207);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESULT_CROP_IMAGE);// 以startActivityForResult方式启动
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 压缩并上传签到图片
     */
    private void uploadImage(String m_filePathStr) {

        try {
            // The parameter hides the field, hence this.m_filePathStr; if compression throws, the
            // original path is uploaded instead, so a photo is still sent uncompressed.
            this.m_filePathStr = FileAccessor.getSmallPicture(m_filePathStr);
        } catch (Exception e) {
            System.out.println("压缩图片错误：" + e.toString());
            this.m_filePathStr = m_filePathStr;
            e.printStackTrace();
        }
            UploadFileUtil.UploadDotNetImage(this.m_filePathStr, "zh", "images/custom", new ResultMapCallBack() {

                @Override
                public void onSuccess(Map<String, Object> map) {
                    try {
                        String temp = "true";
                        // Appending the value to "" lets a Boolean true and the string "true" both
                        // match; a missing "IsSucess" key becomes "null" and takes the failure
                        // branch.
                        if (temp.equals("" + map.get("IsSucess"))) {// 成功
                            m_imageUrl = "" + map.get("NetFile");// 上传后服务器端图片地址
                            // The preview loads the local compressed file, not the returned server
                            // URL, so it appears without downloading the image again.
                            ImageLoaderUtil.defaultImage(m_imgCamera, "file:///" + MySignFragment.this.m_filePathStr);// 上传后图片显示
                            m_imgCamera.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {// 失败，提示
                            // Clearing the URL on failure makes Commit reject the sign-in until an
                            // upload succeeds.
                            m_imageUrl = "";
                            toast("" + map.get("ErrorMsg"));
                        }
                        System.out.println("imsgeUrl:" + m_imageUrl);
                    } catch (Exception e) {
                        toast("上传失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    toast("上传失败");
                }
            });
    }

    /**
     * 获取签到数目
     */
    private void fetchAuth() {
        String token = ((MyApplication) getActivity().getApplication()).m_szSessionId;
        Call<Object> call = UtilHttpRequest.getISignResource().FetchAuth(token);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // "count" is parsed as an integer: "3" shows the colored count text, "0" or a
                // negative number shows the not-yet message, and null or non-numeric text throws
                // and also shows the not-yet message.
                String count = map.get("count");
                Log.d("", "onSuccess: count---->" + count);
                String textStr = "今日你已签到<font color='#F19149'>" + count + "</font>次";
                try {
                    int c = Integer.parseInt(count);
                    if (c <= 0) {
                        m_textSignNum.setText("今日你还未签到");
                    } else {
                        m_textSignNum.setText(Html.fromHtml(textStr));
                    }
                } catch (Exception e) {
                    m_textSignNum.setText("今日你还未签到");
                }
                updateSuccessView();

            }

            @Override
            public void onFailure(String error) {
                updateSuccessView();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result is read from m_capturePath, set before launch, because the photo was
        // written to that file.
        if (requestCode == RESULT_CAMERA_IMAGE && resultCode == Activity.RESULT_OK) {// 相机拍照
            if (m_capturePath != null && m_capturePath.length() > 0) {
                uploadImage(m_capturePath);
            }
        } else if (requestCode == RESULT_CROP_IMAGE && resultCode == Activity.RESULT_OK
                && data != null) {// 剪裁图片成功，并保存图片成功，再上传

            if (!StringUtils.isEmpty(m_sdcardTempFile)) {
                uploadImage(m_sdcardTempFile);// 上传
            }

        } else {
            try {
                // The picked place name replaces m_szAddress and the coordinates fall back to the
                // current values when an extra is missing; province, city and district stay from
                // the last fix, and the old marker is removed before the handler redraws.
                if (requestCode == 0x3f2 && resultCode == 100 && data != null) {
                    if (overlayManager != null) {
                        overlayManager.removeFromMap();
                    }
                    m_szAddress = data.getStringExtra("name");
                    m_application.m_ulatitude=data.getDoubleExtra("lat",m_application.m_ulatitude);
                    m_application.m_ulongitude=data.getDoubleExtra("lot",m_application.m_ulongitude);

                    handle.sendEmptyMessage( 1 );
                } else if (requestCode == 0x400 && resultCode == 100 && data != null) {
                    m_context.m_szName=data.getStringExtra("name");
                    m_context.m_szID=data.getStringExtra("id");
                    m_textProject.setText("项目名称:"+m_context.m_szName);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The base fragment inflates this layout, whose view ids are looked up in initViews.
     */
    @Override
    public int getMainLayout() {
        return R.layout.fragment_sign;
    }
}
