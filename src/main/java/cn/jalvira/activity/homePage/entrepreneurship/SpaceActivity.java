/*
 * Shows the detail screen of one space whose id arrives as the "spaceid" intent extra. loadData
 * calls FetchSpace, and its success callback runs updateUI. updateUI fills the text fields, builds
 * the image carousel with its indicator dots, geocodes the address to put a marker on a
 * display-only map, builds three text tabs and sets the favorite icon. A single-thread scheduler
 * started in onResume advances the shared m_currentItem every three seconds and posts to handler,
 * which moves the carousel on the main thread; onPause shuts the scheduler down. Messaging and
 * favorite toggling need a login, and onBtnCancel hands the final favorite state back to the
 * caller.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EntrepreneurAreaListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.LiOverlayManager;
import cn.jalvira.viewModel.UtilModel;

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
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 空间详情
 */
public class SpaceActivity extends BaseActivity implements OnGetGeoCoderResultListener {


    /**
     * Read once in initVariables and passed unchanged to every server request here: the space
     * fetch and both favorite calls. It may be null if the extra is absent.
     */
    private String m_szSpaceId;     // 空间ID
    private MyApplication m_application;

    private MapView m_MapView = null;
    private BaiduMap m_BaiduMap = null;
    private MyLocationConfiguration.LocationMode m_CurrentMode;

    /**
     * Filled by setFragment with three pages that MyFragmentPagerAdapter serves by position; index
     * 0, 1 and 2 match the tab positions highlighted by setPageSelected.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    /**
     * Stays null until FetchSpace succeeds and updateUI assigns it; the message button and
     * setFragment both read fields from it.
     */
    private EntrepreneurAreaListEntity m_model;

    /**
     * Set from the model's isCollection, flipped by the favorite callbacks, and returned to the
     * caller by onBtnCancel under the extra key "m_bIsCollection".
     */
    public boolean m_bIsCollection;       // 是否收藏过

    private ImageView m_imageFavorite;

    private LinearLayout m_layoutSpace;
    private TextView m_textSpace;
    private ImageView m_lineSpace;

    private LinearLayout m_layoutOrg;
    private TextView m_textOrg;
    private ImageView m_lineOrg;

    private LinearLayout m_layoutInOrg;
    private TextView m_textInOrg;
    private ImageView m_lineInOrg;

    private ViewPager m_viewPager;

    private TextView m_textName;
    private TextView m_textType;             //空间类型
    private TextView m_textOccupancy;       //入驻率
    private TextView m_textNum;             //项目数量
    private TextView m_textSize;            //空间大小
    private TextView m_textBaseType;        //支持企业类型
    private TextView m_textServiceType;     //服务内容详情
    private TextView m_textAddress;         //地址详情
    protected ImageView m_imageHead;
    protected ImageView m_imageOrg;
    protected TextView m_textOrgName;
    protected TextView m_textOrgMobile;

    private ViewPager m_imagePager;
    private LinearLayout m_layoutImageAd;
    /**
     * One indicator view per carousel image, where the list index equals the page position; null
     * until updateUI builds it, and updateImageDot returns early while StringUtils.isEmpty reports
     * it empty.
     */
    private List<View> m_dots;
    private LinearLayout m_layoutDot;

    private MyPageAdapter m_pageAdapter;
    /**
     * Image URLs shared by the dot builder, MyPageAdapter and ViewPagerTask, whose wrap-around
     * uses its size; entries are only appended.
     */
    private ArrayList<String> m_listTemp;

    /**
     * Page index shared across threads: ViewPagerTask writes it on the scheduler thread,
     * updateImageDot writes it on the main thread, and handler reads it.
     */
    private int m_currentItem;
    /**
     * Replaced on every onResume, because an executor that has been shut down cannot schedule new
     * tasks.
     */
    private ScheduledExecutorService m_scheduledExecutorService;

    @Override
    protected void initVariables() {
        m_szSpaceId = getIntent().getStringExtra("spaceid");
        m_application = (MyApplication) getApplication();

        // Created empty here so the adapter and ViewPagerTask can read its size before any data
        // arrives.
        m_listTemp = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("空间详情");
        m_MapView = (MapView) findViewById(R.id.m_mapview);

        m_textName = (TextView) findViewById(R.id.space_name);
        m_textType = (TextView) findViewById(R.id.space_type);
        m_textOccupancy = (TextView) findViewById(R.id.space_occupancy);
        m_textNum = (TextView) findViewById(R.id.space_num);
        m_textSize = (TextView) findViewById(R.id.space_size);
        m_textBaseType = (TextView) findViewById(R.id.space_base_type);
        m_textServiceType = (TextView) findViewById(R.id.space_service_type);
        m_textAddress = (TextView) findViewById(R.id.space_address);
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_layoutSpace = (LinearLayout) findViewById(R.id.layout_space);
        m_textSpace = (TextView) findViewById(R.id.text_space);
        m_lineSpace = (ImageView) findViewById(R.id.line_space);

        m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);
        m_textOrg = (TextView) findViewById(R.id.text_org);
        m_lineOrg = (ImageView) findViewById(R.id.line_org);

        m_layoutInOrg = (LinearLayout) findViewById(R.id.layout_in_org);
        m_textInOrg = (TextView) findViewById(R.id.text_in_org);
        m_lineInOrg = (ImageView) findViewById(R.id.line_in_org);

        // Must run after m_MapView is looked up, because setMap gets the map from it.
        setMap();

        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);

        // The banner gets the same 330 and 220 dp arguments as the carousel container below, so
        // both areas are sized alike.
        CMTool.setHeightRelativeLayout(this, m_imageHead, CMTool.dip2px(330), CMTool.dip2px(220), 1.0f, 0.0f);

        //立即发消息
        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen; otherwise the contact
                // screen opens for the model's user id, which is only known after updateUI has
                // run.
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(SpaceActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(SpaceActivity.this, m_model.m_ulUserId);
                }
            }
        });

        //收藏
        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(SpaceActivity.this, LoginActvity.class));
                } else {
                    // The request is chosen from the current flag, and the flag changes only in
                    // the request's success callback, so the icon follows the server's answer
                    // rather than the tap.
                    if (m_bIsCollection) {
                        DeleteFavorite();
                    } else {
                        AddFavorite();
                    }
                }

            }
        });

        m_imagePager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
        m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);
        CMTool.setHeightRelativeLayout(this, m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1.0f, 0.0f);

        // Manual swipes and automatic advances both end in onPageSelected, so the dots and
        // m_currentItem stay in step and the next timer tick continues from the page on screen.
        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {
                updateImageDot(arg0);
            }
        });
    }

    //更新图片圆点选中情况
    private void updateImageDot(int index) {
        if (StringUtils.isEmpty(m_dots)) {
            return;
        }
        // For example, with three dots and index 1, dot 0 gets normal, dot 1 gets focused and dot
        // 2 gets normal.
        for (int i = 0; i < m_dots.size(); i++) {
            if (i == index) {
                m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
        // Storing the index lets ViewPagerTask continue from here: after page 1 of 3 is selected,
        // the next tick moves to page 2.
        m_currentItem = index;
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_space;
    }

    @Override
    protected void onResume() {
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first run comes three seconds after resume, and each later one three seconds after
        // the previous run ends. The task runs off the main thread, so it only updates the index
        // and posts to handler.
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        super.onResume();

        m_MapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // shutdown starts no further runs; a run already underway may still finish and post its
        // message.
        m_scheduledExecutorService.shutdown();

        m_MapView.onPause();
    }

    @Override
    protected void loadData() {
        // The only request made at load; every later UI step is chained from its success callback.
        FetchSpace();

    }

    //加载空间轮播图
    private void FetchImage() {
        UtilModel.FetchList(this, UtilHttpRequest.getIEntrepreneurResource().FetchSpaceImage(m_szSpaceId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList obj) {
                if (obj.size() > 0) {
                    for (int i = 0; i < obj.size(); i++) {
                        String szXML = (String) obj.get(i);
                        CmdPacket packet = new CmdPacket();
                        packet.SetString(szXML);
                        String szImageUrl = packet.GetAttrib("img");
                        m_listTemp.add(szImageUrl);
                    }

                    m_dots = new ArrayList<>();
                    if (m_listTemp.size() > 1) {
                        m_layoutImageAd.setVisibility(View.VISIBLE);

                        // 滚动点
                        for (int i = 0; i < m_listTemp.size(); i++) {
                            //创建点
                            View dot = LayoutInflater.from(SpaceActivity.this).inflate(R.layout.layout_dot, null);
                            m_layoutDot.addView(dot);
                            View view = getViewById(dot, R.id.view_dot);
                            if (i == 0) {
                                //第一个默认选中
                                view.setBackgroundResource(R.drawable.dot_focused);
                            }
                            view.setTag(i);
                            m_dots.add(view);
                        }

                    } else {
                        m_layoutImageAd.setVisibility(View.GONE);

                    }

                    m_pageAdapter = new MyPageAdapter(SpaceActivity.this);
                    m_imagePager.setAdapter(m_pageAdapter);

                    findViewById(R.id.layout_image_ad).setVisibility(View.VISIBLE);

                    m_imageHead.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    /** 点圆点的响应事件 */
    public void dotClick(View v) {
        // Only views whose tag is an Integer are acted on; updateUI tags each dot with its
        // position, so a click selects that page and its dot.
        if (v.getTag().getClass().equals(Integer.class)) {
            int index = (int) v.getTag();
            updateImageDot(index);
            m_imagePager.setCurrentItem(index);
        }
    }

    // 获取空间信息
    private void FetchSpace() {
        // On success the screen is filled before updateSuccessView switches to the content view;
        // on failure updateErrorView is shown instead.
        UtilModel.FetchObject(this, UtilHttpRequest.getIEntrepreneurResource().FetchSpace(m_szSpaceId, MyApplication.m_szSessionId), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // The cast relies on the callback delivering an EntrepreneurAreaListEntity.
                updateUI((EntrepreneurAreaListEntity) obj);
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });


    }

    //更新UI
    @SuppressWarnings("ConstantConditions")
    private void updateUI(EntrepreneurAreaListEntity m) {
        int i;
        // The space's logo URLs are appended to the shared carousel list that the adapter and the
        // timer both read.
        for (i = 0; i < m.m_logoList.size(); i++) {
            String szImageUrl = m.m_logoList.get(i);
            m_listTemp.add(szImageUrl);
        }
        // A new dot list is made for this load; the dot views are added to m_layoutDot.
        m_dots = new ArrayList<>();
        // Dots are built only when there is more than one image. For example, three URLs give
        // three dots tagged 0, 1 and 2, with the first shown as focused.
        if (m_listTemp.size() > 1) {
            m_layoutImageAd.setVisibility(View.VISIBLE);

            // 滚动点
            for (i = 0; i < m_listTemp.size(); i++) {
                //创建点
                View dot = LayoutInflater.from(SpaceActivity.this).inflate(R.layout.layout_dot, null);
                m_layoutDot.addView(dot);
                View view = getViewById(dot, R.id.view_dot);
                if (i == 0) {
                    //第一个默认选中
                    view.setBackgroundResource(R.drawable.dot_focused);
                }
                // dotClick reads this tag back to choose the page.
                view.setTag(i);
                m_dots.add(view);
            }

        } else {
            m_layoutImageAd.setVisibility(View.GONE);

        }

        // The adapter makes its ImageViews from m_listTemp as it is at this moment; URLs added
        // later are not shown until a new adapter is set.
        m_pageAdapter = new MyPageAdapter(this);
        m_imagePager.setAdapter(m_pageAdapter);

        findViewById(R.id.layout_image_ad).setVisibility(View.VISIBLE);

        m_imageHead.setVisibility(View.GONE);

        m_textName.setText(m.m_szSpaceName);
        m_textType.setText(m.m_szSpaceType);
        // The rate is shown as a percentage, so 75 becomes "75%".
        m_textOccupancy.setText(m.m_ulOccupancyRate + "%");
        // Concatenating with an empty string produces a String, so setText uses its CharSequence
        // overload.
        m_textNum.setText(m.m_ulProjectCount + "");
        m_textSize.setText(m.m_szSpaceSize);
        m_textBaseType.setText(m.m_szBasisServiceType);
        m_textServiceType.setText(m.serviceName);
        // Province, city and area are joined with no separator, and the same string is sent to the
        // geocoder below.
        m_textAddress.setText(m.m_szProvince + m.m_szCity + m.m_szArea);

        // Geocoding is asynchronous; the marker is placed later in onGetGeoCodeResult.
        UpdateMap(m.m_szProvince + m.m_szCity + m.m_szArea);

        // Assigned before setFragment, which reads joinCondition, spaceBrief and companyBrief from
        // it.
        m_model = m;

        ImageLoaderUtil.defaultImage(m_imageHead, m_model.m_szSpacePicture, R.mipmap.startup);

        setFragment();

        // Only a value of 1 counts as favorited; any other value leaves the flag false.
        m_bIsCollection = m_model.isCollection == 1;
        updateFavorite();

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_space_org);
        //计算弹出层的宽度
        int windowWidth = CMTool.getWindowWidth() - CMTool.dip2px(80);
        int popupWidth = windowWidth;
        int imageOrgWith = popupWidth / 3;
        // In landscape the width comes from the height instead, with integer division before the
        // multiply: a 1080 px height gives (1080 - 240) / 4 * 3 = 210 * 3 = 630.
        if (CMTool.getWindowWidth() > CMTool.getWindowHeight()) {
            //横屏
            popupWidth = (CMTool.getWindowHeight() - CMTool.dip2px(80)) / 4 * 3;
        }
        // The cast relies on the panel's parent being a RelativeLayout.
        RelativeLayout.LayoutParams spaceOrgParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        spaceOrgParams.width = popupWidth;
        linearLayout.setLayoutParams(spaceOrgParams);

        m_imageOrg = (ImageView) getViewById(R.id.image_header);
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) m_imageOrg.getLayoutParams();
        // The image, name and mobile views are each 20 dp narrower than the panel; with the 840 px
        // example that is 840 - 60 = 780.
        imageParams.width = popupWidth - CMTool.dip2px(20);
        m_imageOrg.setLayoutParams(imageParams);

        m_textOrgName = (TextView) getViewById(R.id.text_name);
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) m_textOrgName.getLayoutParams();
        nameParams.width = popupWidth - CMTool.dip2px(20);
        m_textOrgName.setLayoutParams(nameParams);

        m_textOrgMobile = (TextView) getViewById(R.id.text_mobile);
        LinearLayout.LayoutParams mobileParams = (LinearLayout.LayoutParams) m_textOrgMobile.getLayoutParams();
        mobileParams.width = popupWidth - CMTool.dip2px(20);
        m_textOrgMobile.setLayoutParams(mobileParams);

        m_textOrgMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label prefix is removed so only the number goes into the tel: URI.
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                String szMobileNo = m_textOrgMobile.getText().toString().replace("电话：", "");
                Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szMobileNo));
                jumpActivity(intentDial);
            }
        });

        // 关闭浮动层
        findViewById(R.id.layout_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel plays a 700 ms zoom-out, and the background is hidden only when the
                // animation ends, so the animation stays visible while it runs.
                YoYo.with(Techniques.ZoomOutDown)
                        .duration(700)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {

                                //收回
                                findViewById(R.id.layout_background).setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {
                            }
                        })
                        .playOn(findViewById(R.id.layout_space_org));
            }
        });

    }

    //取消收藏
    private void DeleteFavorite() {
        UtilModel.FetchMap(this, UtilHttpRequest.getIEntrepreneurResource().DelFavorite(m_szSpaceId, MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mapRet) {
                if (mapRet != null) {
                    // Only an "ok" answer clears the flag; any other answer, a null map or a
                    // failure leaves the flag and icon as they were.
                    if (mapRet.get("ret").equals("ok")) {
                        m_bIsCollection = false;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });

    }

    //添加收藏
    private void AddFavorite() {
        UtilModel.FetchMap(this, UtilHttpRequest.getIEntrepreneurResource().AddFavorite(m_szSpaceId, "space", MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mapRet) {
                if (mapRet != null) {
                    String ret = mapRet.get("ret");
                    if (ret.equals("ok")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    } else if (ret.equals("exist")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    //更新收藏图标
    public void updateFavorite() {
        // The filled icon marks a favorite and the outline icon marks none; both favorite
        // callbacks and updateUI call this after changing the flag.
        if (m_bIsCollection) {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect);
        }
    }

    //自定义适配器
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from m_listFragment, so the tab order is the order setFragment
            // added them.
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

    }

    //轮播图片
    public class MyPageAdapter extends PagerAdapter {

        /**
         * Every load failure, empty URI and in-progress load shows the startup image. Images are
         * cached in memory and on disk, stretched to the view, and decoded as RGB_565, which uses
         * 2 bytes per pixel instead of ARGB_8888's 4.
         */
        private DisplayImageOptions options;
        {
            // Instance initializer, so the options are built before the constructor body runs.
            this.options = new DisplayImageOptions.Builder()
                    // 设置图片下载期间显示的图片
                    .showImageOnLoading(R.mipmap.startup)
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.mipmap.startup)
                    // 设置图片加载或解码过程中发生错误显示的图片
                    .showImageOnFail(R.mipmap.startup)
                    // 下载前的延迟时间
                    .delayBeforeLoading(0)
                    // 是否缓存到内存
                    .cacheInMemory(true)
                    // 设置下载的图片是否缓存在SD卡中
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(
                            ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

        }

        /**
         * One ImageView per URL, all made up front; pages reuse these same view objects.
         */
        private List<View> list = new ArrayList<>();

        public MyPageAdapter(Context context) {

            for (String szImageUrl : m_listTemp) {
                ImageView image = new ImageView(context);
                try {
                    // The URL is kept in the view's tag so instantiateItem can read it back when
                    // the page is shown.
                    image.setTag(szImageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                image.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(image);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image is requested again each time the pager builds this page.
            ImageView imageView = (ImageView) list.get(position);

            // 异步加载图片
            ImageLoaderUtil.displayImage(imageView, options, imageView.getTag() + "");

            // The view itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(imageView);
            return imageView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object that instantiateItem added for this position.
            container.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            synchronized (m_imagePager) {
                try{
                    // Wraps to the first page: with three images and current index 2, (2 + 1) % 3
                    // = 0. With no images the size is 0, the modulo throws ArithmeticException,
                    // the catch prints it, and no message is sent.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    // handler belongs to the main thread, so the page change runs there rather
                    // than on the scheduler thread.
                    handler.obtainMessage().sendToTarget();// 通过Handler切换图片
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Changing the page fires onPageSelected, which also moves the dots.
            m_imagePager.setCurrentItem(m_currentItem);
        }

    };

    /**
     * 改变页面选中
     */
    private void setPageSelected(int position) {
        //重置选中情况
        m_textSpace.setSelected(false);
        // All three tabs are reset first and then one is highlighted; a position outside 0 to 2
        // leaves none highlighted.
        m_textSpace.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSpace.setVisibility(View.INVISIBLE);
        m_lineSpace.setBackgroundColor(getResources().getColor(R.color.red));
        m_textOrg.setSelected(false);
        m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOrg.setVisibility(View.INVISIBLE);
        m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        m_textInOrg.setSelected(false);
        m_textInOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInOrg.setVisibility(View.INVISIBLE);
        m_lineInOrg.setBackgroundColor(getResources().getColor(R.color.red));

        // For example, position 1 turns the organization label red and shows its underline, while
        // the other two stay grey.
        if (position == 0) {
            m_textSpace.setSelected(true);
            m_textSpace.setTextColor(getResources().getColor(R.color.red));
            m_lineSpace.setVisibility(View.VISIBLE);
            m_lineSpace.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textOrg.setSelected(true);
            m_textOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineOrg.setVisibility(View.VISIBLE);
            m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {
            m_textInOrg.setSelected(true);
            m_textInOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineInOrg.setVisibility(View.VISIBLE);
            m_lineInOrg.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * 页面改变的事件,切换选中的标签
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int p1, float p2, int p3) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int p1) {

        }

    }

    /**
     * 设置地图的属性
     */
    private void setMap() {
        // The map starts with its location layer on, the normal map type and zoom level 16.
        m_BaiduMap = m_MapView.getMap();

        // 开启定位图层
        m_BaiduMap.setMyLocationEnabled(true);

        // 设置普通地图图层
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 隐藏地图logo或缩放控件
        View child = m_MapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 不显示比例尺
        m_MapView.showScaleControl(false);
        m_MapView.showZoomControls(false);

        UiSettings settings = m_BaiduMap.getUiSettings();
        // Scroll, rotate and overlook gestures are turned off, so the user cannot move the map
        // away from the marker.
        settings.setScrollGesturesEnabled(false); // 禁止滑动
        settings.setRotateGesturesEnabled(false); // 屏蔽旋转
        settings.setOverlookingGesturesEnabled(false);// 屏蔽俯视

        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        BitmapDescriptor mCurrentMarker = null;
        // A null marker makes the location layer draw its default icon.
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, mCurrentMarker));// 以系统默认图标显示我的位置
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .zoomTo(16);// 缩放级别
        m_BaiduMap.setMapStatus(mMapStatusUpdate);

    }

    private void setFragment() {
        m_layoutSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab selects its page directly: space 0, organization 1, in-organization 2.
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layoutInOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });

        // Three SpaceFragment pages each receive a "brief" argument: the join condition, the space
        // brief and the company brief, in tab order.
        Fragment spaceFragment1 = new SpaceFragment();
        Bundle joinConditionArgs = new Bundle();
        joinConditionArgs.putString("brief", m_model.joinCondition);
        spaceFragment1.setArguments(joinConditionArgs);
        m_listFragment.add(spaceFragment1);

        Fragment spaceFragment2 = new SpaceFragment();
        Bundle spaceBriefArgs = new Bundle();
        spaceBriefArgs.putString("brief", m_model.spaceBrief);
        spaceFragment2.setArguments(spaceBriefArgs);
        m_listFragment.add(spaceFragment2);

        Fragment spaceFragment3 = new SpaceFragment();
        Bundle companyBriefArgs = new Bundle();
        companyBriefArgs.putString("brief", m_model.companyBrief);
        spaceFragment3.setArguments(companyBriefArgs);
        m_listFragment.add(spaceFragment3);

        // Keeps the tab highlight in step with swipes through setPageSelected.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // 构造适配器
        MyFragmentPagerAdapter fragmentAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        // 设置适配器
        m_viewPager.setAdapter(fragmentAdapter);

    }


    /**
     * Made in UpdateMap and released in onDestroy.
     */
    private GeoCoder m_Search = null;

    private void UpdateMap(String address) {
        // 初始化搜索模块，注册事件监听
        m_Search = GeoCoder.newInstance();
        m_Search.setOnGetGeoCodeResultListener(this);
        // 按地址查询经纬度
        m_Search.geocode(new GeoCodeOption().city("").address(address));

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A null result or any error adds no marker, and the map keeps its default state.
        if (geoCodeResult != null
                && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            double latitude = geoCodeResult.getLocation().latitude;
            double longitude = geoCodeResult.getLocation().longitude;
            setData(latitude, longitude);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    //设置地图标注数据
    private void setData(double latitude, double longitude) {
        try {
            Bitmap bd = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.server_map_tip);
            BitmapDescriptor iconMarker = BitmapDescriptorFactory
                    .fromBitmap(bd);

            // 创建OverlayOptions的集合
            List<OverlayOptions> options = new ArrayList<>();

            LatLng point = new LatLng(latitude, longitude);
            // 创建Bundle对象
            Bundle b = new Bundle();
            // The marker carries an empty Bundle as extra info, and its icon is the decoded
            // server_map_tip bitmap.
            OverlayOptions marker = new MarkerOptions().position(point)
                    .icon(iconMarker).extraInfo(b);
            options.add(marker);

            // 创建地图覆盖物管理器
            LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
            // 添加监听事件
            overlayManager.setCustomListener(listener);
            // 调用管理器中设置数据方法
            overlayManager.setData(options);
            // 设置marker点击事件监听
            m_BaiduMap.setOnMarkerClickListener(overlayManager);
            // 将marker添加到地图
            overlayManager.addToMap();

            // The view is fitted to the markers first; once the map finishes loading, the callback
            // below sets zoom 16 again.
            overlayManager.zoomToSpan();
            // 地图加载完成事件
            m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    // 地图加载完成后设置缩放级别
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                            .zoomTo(16);// 缩放级别
                    m_BaiduMap.setMapStatus(mMapStatusUpdate);

                }
            });

            // Tapping the map or a point of interest hides any open info window; the POI handler
            // returns false.
            m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public boolean onMapPoiClick(MapPoi arg0) {
                    // 关闭infowindow的显示
                    m_BaiduMap.hideInfoWindow();
                    return false;
                }

                @Override
                public void onMapClick(LatLng arg0) {
                    // 关闭infowindow的显示
                    m_BaiduMap.hideInfoWindow();
                }
            });

        } catch (Exception ignored) {

        }

    }

    // 地图覆盖物管理接口的实现
    private ICustomListener listener = new ICustomListener() {

        // Does nothing; the overlay manager is given a listener so it has one to call.
        @Override
        public void onCustomListener(int index, Object object, int action) {

        }
    };

    @Override
    protected void onDestroy() {
        // Releases the geocoder and the map view and nulls the fields so they are not used again.
        super.onDestroy();

        if (m_Search != null) {
            m_Search.destroy();
            m_Search = null;
        }

        if (m_MapView != null) {
            m_MapView.onDestroy();
            m_MapView = null;
        }
    }

    @Override
    public void onBtnCancel() {
        // Returns the current favorite flag to the caller with RESULT_OK before the base class
        // closes the screen.
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }
}
