/*
 * Builds a government-services home screen with an auto-rotating three-image banner and a
 * six-entry function grid. initVariables pairs names with icons into m_factoryList, initViews
 * wires the grid and page listeners, and loadData builds the banner pages and dot indicators.
 * While the screen is visible, a scheduler advances m_currentItem every three seconds and posts to
 * a Handler, which moves the ViewPager on the UI thread. onPageSelected then refreshes the dots.
 * Grid taps are gated by login state and the m_bIsGov flag on the shared MyApplication, then
 * dispatched by item name, and one entry fetches the concern list before opening its screen.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingManagerActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IOrgResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.GridItem;
import cn.jalvira.model.MyConcernKeysModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.MyGridView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 政务通首页
 */

public class OrgActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * m_imageF and m_nameF are parallel arrays: the icon at index i goes with the name at index i.
     * initVariables loops over m_imageF.length, so m_nameF must be at least as long.
     */
    private int[] m_imageF = {R.mipmap.icon_zwt_company, R.mipmap.icon_zwt_notify, R.mipmap.icon_zwt_support, R.mipmap.icon_zwt_project
            , R.mipmap.icon_zwt_check, R.mipmap.icon_zwt_analyse};
    private String[] m_nameF = {"管企业", "发通知", "决策支持", "管会议", "做调研", "对标分析"};

    private ViewPager m_viewPager;
    private MyFactoryAdapter m_adapterTool;
    private MyGridView m_gridViewFactory;
    private MyPageAdapter m_pageAdapter;
    /**
     * Holds one dot view per banner page, each tagged with its page index. It stays null until
     * FechMainPageAD runs, which is why updateImageDot checks it first.
     */
    private List<View> m_dots;

    /**
     * 展示图片广告 组件
     */
    private ArrayList<ImageView> m_listTemp;
    /**
     * 布局imageAD 组件
     */
    private LinearLayout m_layoutImageAd, m_layoutDot;
    /**
     * 底图
     */
    private ImageView m_imageBackground;
    /**
     * 当前广告项
     */
    private int m_currentItem;
    private List<GridItem> m_factoryList;

    @Override
    public int getMainLayout() {
        return R.layout.activity_org;
    }

    @Override
    protected void initVariables() {
        // The application object carries state shared across screens: login status, the
        // government-user flag and the concern-keys model that this activity replaces.
        m_application = (MyApplication) getApplication();

        m_listTemp = new ArrayList<>();
        m_factoryList = new ArrayList<>();
        // Pairs each name with its icon, so index 0 gives "管企业" with icon_zwt_company, and six
        // items in all.
        for (int i = 0; i < m_imageF.length; i++) {
            GridItem item = new GridItem(m_nameF[i], m_imageF[i]);
            m_factoryList.add(item);
        }

        // The adapter keeps this same list, so a clicked grid position indexes the same GridItem
        // in m_factoryList.
        m_adapterTool = new MyFactoryAdapter(this, m_factoryList);
    }

    /**
     * Event type -2 refetches the concern list and replaces m_application.m_myConcernKeysModel. A
     * failed fetch leaves the old model in place, and any other event type does nothing.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        switch (eventBaseModel.getType()) {
            //更新我的关注列表
            case -2:
                IOrgResource service = UtilHttpRequest.getIOrgResource();
                UtilModel.FetchList(this, service.FetchMyConcern(MyApplication.m_szSessionId), new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        m_application.m_myConcernKeysModel = new MyConcernKeysModel(list);
                    }

                    @Override
                    public void onFailure(String szErrorMsg) {

                    }
                });
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("政务通");
        updateSuccessView();
        m_layoutDot = getViewById(R.id.layout_dot);

        m_layoutImageAd = getViewById(R.id.layout_image_ad);

        m_viewPager = (ViewPager) this.findViewById(R.id.viewpager_ad);
        m_imageBackground = (ImageView) this.findViewById(R.id.image_bg);
        m_gridViewFactory = (MyGridView) this.findViewById(R.id.gridview);
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, 1080, 430, 1, 0.0f);
        //设置底图jpg比例
        CMTool.setHeightLinearLayout(this, m_imageBackground, 720, 265, 1, 0.0f);
        m_gridViewFactory.setAdapter(m_adapterTool);

        // Every page change updates the dots, whether it comes from a swipe, a dot click or the
        // timer.
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateImageDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //功能布局监听
        m_gridViewFactory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A user who is not logged in is sent to the login screen. A logged-in user
                // without the government flag only gets a toast, so no module opens in either
                // case.
                if (!m_application.IsLogin()) {
                    Intent intentLogin = new Intent(OrgActivity.this, LoginActvity.class);
                    jumpActivity(intentLogin);
                    return;
                } else {
                    //判断是不是政府用户
                    if (!m_application.m_bIsGov) {
                        toast("您好！该权限只针对政府用户开放");
                        return;
                    }
                }
                // The switch keys on the display name, not the position. Each case string must
                // match an entry in m_nameF exactly, or a tap on that entry does nothing.
                String szModuleName = m_factoryList.get(position).getName();
                switch (szModuleName) {
                    case "管企业":
                        jumpActivity(new Intent(OrgActivity.this, OrgCompanyManageActivity.class));
                        break;
                    case "发通知":
                        jumpActivity(new Intent(OrgActivity.this, OrgNoticeListActivity.class));
                        break;
                    case "决策支持":
                        // A progress dialog covers the fetch. On success the model is stored and
                        // DecisionSupportActivity opens. On failure "Empty" opens OrgPolicySupport
                        // and "Auth Error" shows a re-login toast, while any other message only
                        // closes the dialog.
                        CMTool.progressDialogShow(OrgActivity.this, "请稍等...", false);

                        IOrgResource service = UtilHttpRequest.getIOrgResource();
                        Call obj = service.FetchMyConcern(MyApplication.m_szSessionId);
                        UtilModel.FetchList(OrgActivity.this, obj, new ResultArrayCallBackNew() {
                            @Override
                            public void onSuccess(ArrayList list) {
                                CMTool.progressDialogDismiss();
                                m_application.m_myConcernKeysModel = new MyConcernKeysModel(list);
                                jumpActivity(new Intent(OrgActivity.this, DecisionSupportActivity.class));
                            }

                            @Override
                            public void onFailure(String szErrorMsg) {
                                CMTool.progressDialogDismiss();
                                if (szErrorMsg != null && szErrorMsg.equals("Empty")) {
                                    jumpActivity(new Intent(OrgActivity.this, OrgPolicySupport.class));
                                } else if (szErrorMsg != null && szErrorMsg.equals("Auth Error")) {
                                    toast("用户登录信息异常，请重新登录！");
                                }
                            }
                        });
                        break;
                    case "管会议":
                        jumpActivity(new Intent(OrgActivity.this, MyMeetingManagerActivity.class));
                        break;
                    case "做调研":
                        // This entry has no target screen and only shows a toast.
                        toast("该功能开发中,即将上线!");
                        break;
                    case "对标分析":
                        jumpActivity(new Intent(OrgActivity.this, OrgBenchmarkingAnalysisActivity.class));
                        break;
                }
            }
        });
    }


    @Override
    protected void loadData() {
        // Banner pages are built here and not in initViews because they need m_layoutDot and
        // m_viewPager to be found already.
        FechMainPageAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取主页广告图片
     */
    private void FechMainPageAD() {
        //设置固定本地ad图片
        ImageView imageView = new ImageView(OrgActivity.this);
        // Three local images go in, in a fixed order. Each page gets its own ImageView because
        // MyPageAdapter adds these exact instances to the pager container.
        imageView.setImageResource(R.mipmap.zwt_ad_03);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_listTemp.add(imageView);
        imageView = new ImageView(OrgActivity.this);
        imageView.setImageResource(R.mipmap.zwt_ad_06);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_listTemp.add(imageView);
        imageView = new ImageView(OrgActivity.this);
        imageView.setImageResource(R.mipmap.zwt_ad_35);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_listTemp.add(imageView);

        m_dots = new ArrayList<>();
        m_layoutImageAd.setVisibility(View.VISIBLE);
        // One dot is created per image. Dot 0 starts focused to match the pager's first page, and
        // the tag set below is the index that dotClick reads.
        for (int i = 0; i < m_listTemp.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dot, null);
            m_layoutDot.addView(view);
            View view_dot = getViewById(view, R.id.view_dot);
            if (i == 0) {
                view_dot.setBackgroundResource(R.drawable.dot_focused);
            }
            view_dot.setTag(i);      //设置索引值
            m_dots.add(view_dot);
        }

        // The adapter is attached only after m_listTemp is filled, because getCount reads its
        // size.
        m_pageAdapter = new MyPageAdapter();
        m_viewPager.setAdapter(m_pageAdapter);
    }

    /**
     * 底部小点图片点击
     *
     * @param v
     */
    public void dotClick(View v) {

        // It only acts when the tag is an Integer, as set in FechMainPageAD. The dots are updated
        // directly and the pager is moved to the same index.
        if (v.getTag().getClass().equals(Integer.class)) {
            //获取点击图片位置
            int nIndex = (Integer) v.getTag();
            updateImageDot(nIndex);
            //同时切换当前图片
            m_viewPager.setCurrentItem(nIndex);
        }
    }

    /**
     * 更新切换图片时，底部小点位置
     *
     * @param newPosition 最新位置
     */
    private void updateImageDot(int newPosition) {
        // It returns early if the dots have not been built yet, for example when a page event
        // arrives before FechMainPageAD.
        if (StringUtils.isEmpty(m_dots)) {
            return;
        }
        for (int i = 0; i < m_dots.size(); i++) {
            if (i == newPosition) {
                m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
        // Storing the position lets the timer carry on from here. If the user lands on page 2, the
        // next tick computes (2 + 1) % 3 = 0.
        m_currentItem = newPosition;
    }

    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected void onStart() {
        super.onStart();
        //开始轮播效果 3秒钟执行一次
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 3 seconds, then each one 3 seconds after the last finishes. A
        // new executor is created on every onStart because onStop shuts the old one down, and a
        // shut-down executor cannot be reused.
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);

    }

    @Override
    protected void onStop() {
        super.onStop();
        //停止轮播 页面转到后台
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 图片轮播adapter
     */
    public class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return m_listTemp.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ImageView itself is the page key returned to the pager, which isViewFromObject
            // matches by identity.
            ImageView view = m_listTemp.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container. It stays in m_listTemp, so
            // instantiateItem can add it again later.
            container.removeView(m_listTemp.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * This Handler is created during activity construction on the main thread and is bound to it.
     * That lets the scheduler thread hand page changes to the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // It reads m_currentItem when the message is handled, not when it was sent.
            m_viewPager.setCurrentItem(m_currentItem);
        }
    };

    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            synchronized (m_viewPager) {
                try {
                    // The index wraps around, so with three images 0→1→2→0. An empty list would
                    // make the modulo throw ArithmeticException, which the catch prints.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter for the function grid, showing each GridItem's name and icon in an item_zwt_gridview
     * cell.
     */
    public class MyFactoryAdapter extends BaseAdapter {
        private List<GridItem> list;
        private LayoutInflater layoutInflater;

        public MyFactoryAdapter(Context context, List<GridItem> list) {
            super();
            this.list = list;
            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A new row is inflated and its child views cached in a ViewHolder tag only when no
            // recycled view is given. Later calls reuse the cached views.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_zwt_gridview, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
                viewHolder.name = (TextView) convertView.findViewById(R.id.text_mine);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Name and icon are rebound on every call because a recycled row may have shown a
            // different item.
            viewHolder.name.setText(list.get(position).getName());
            viewHolder.imageView.setImageResource(list.get(position).getImage());

            return convertView;
        }

    }
}
