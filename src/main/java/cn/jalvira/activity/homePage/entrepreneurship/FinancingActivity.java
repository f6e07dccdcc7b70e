/*
 * Shows one financing project, identified by the "id" intent extra: it fetches the record, fills
 * the text fields, builds an image carousel with dot indicators from its pictures, and sets up two
 * tabbed pages for the financing and team introductions. While the screen is resumed, a background
 * task advances the carousel index every 3 seconds and signals a main-thread Handler that moves
 * the pager; onPause shuts that executor down. Messaging and favouriting send logged-out users to
 * the login screen instead. Favourite add and delete requests change the favourite flag and icon
 * only on a successful reply, and the flag is handed back as the activity result on cancel.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EntrepreneurFinanceListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 项目详情页
 */
public class FinancingActivity extends BaseActivity {

    private String m_szId;
    /**
     * m_bIsCollection starts from the record's isCollection value and later changes only on
     * successful favourite replies.
     */
    private boolean m_bIsCollection;
    protected ImageView m_imageHead, m_imageFavorite;
    private TextView m_textName, m_textField, m_textOccupancy, m_textProvince, m_textOrg, m_textMoney, m_textFinancing, m_textFinancingOrg;
    private LinearLayout m_layoutFinancing, m_layoutFinancingOrg, m_layoutImageAd, m_layoutDot;
    private ImageView m_lineFinancing, m_lineFinancingOrg;
    private ViewPager m_viewPager, m_imagePager;
    private MyApplication m_application;
    /**
     * m_listTemp holds the image URLs in carousel page order. updateUI only appends to it, and
     * MyPageAdapter copies it when constructed.
     */
    private ArrayList<String> m_listTemp;
    private MyPageAdapter m_pageAdapter;
    /**
     * m_dots holds one dot view per image, and its index matches the carousel page. It is empty
     * when there are fewer than two images.
     */
    private List<View> m_dots;
    private EntrepreneurFinanceListEntity m_model;
    private List<Fragment> m_listFragment = new ArrayList<>();
    private ScheduledExecutorService m_scheduledExecutorService;
    /**
     * m_currentItem is the carousel index. ViewPagerTask writes it on the executor thread,
     * updateImageDot writes it on the main thread, and the Handler reads it.
     */
    private int m_currentItem;

    @Override
    protected void initVariables() {
        m_szId = getIntent().getStringExtra("id");
        m_application = (MyApplication) getApplication();
        m_listTemp = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("\u878d\u8d44\u9879\u76ee\u8be6\u60c5");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.financing_name);
        m_textField = (TextView) findViewById(R.id.financing_field);
        m_textOccupancy = (TextView) findViewById(R.id.financing_occupancy);
        m_textProvince = (TextView) findViewById(R.id.financing_province);
        m_textOrg = (TextView) findViewById(R.id.financing_org);
        m_textMoney = (TextView) findViewById(R.id.financing_money);
        m_layoutFinancing = (LinearLayout) findViewById(R.id.layout_financing);
        m_textFinancing = (TextView) findViewById(R.id.text_financing);
        m_lineFinancing = (ImageView) findViewById(R.id.line_financing);
        m_layoutFinancingOrg = (LinearLayout) findViewById(R.id.layout_financing_org);
        m_textFinancingOrg = (TextView) findViewById(R.id.text_financing_org);
        m_lineFinancingOrg = (ImageView) findViewById(R.id.line_financing_org);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    Intent intent = new Intent(FinancingActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                } else {
                    // id_Creator comes from m_model, which is assigned only in updateUI once the
                    // record has loaded.
                    CMTool.jumpContact(FinancingActivity.this, m_model.id_Creator);
                }
            }
        });
        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    Intent intent = new Intent(FinancingActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                } else {
                    // The flag flips only when the server answers. Until then, each tap sends the
                    // same request again.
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
        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        // The header image and the carousel container are sized by the same call with the same
        // arguments, so either can take the other's place when visibility switches.
        CMTool.setHeightLinearLayout(this, m_imageHead, CMTool.dip2px(330), CMTool.dip2px(220), 1, 0);
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1, 0);
    }

    private void updateImageDot(int position) {
        // When there are fewer than two images, the dot list is empty, so the method only returns
        // early.
        if (StringUtils.isEmpty(m_dots)) {
            return;
        }

        for (int i = 0; i < m_dots.size(); i++) {
            if (i == position) {
                m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
        // Saving the swiped-to page means auto-advance continues from there. With 3 images and a
        // swipe to page 2, the next tick gives (2+1)%3 = 0.
        m_currentItem = position;
    }

    @Override
    protected void onResume() {
        // 当Activity显示出来后，每3秒切换一次图片显示
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick fires after 3 seconds, then 3 seconds after each run ends. A new executor
        // is created on each resume because a shut-down executor cannot be reused.
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        super.onResume();
    }

    /**
     * 切换到当前图片
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message arg0) {
            super.handleMessage(arg0);
            m_imagePager.setCurrentItem(m_currentItem);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Shutting down also cancels the periodic task, so the carousel stops advancing while the
        // screen is paused.
        m_scheduledExecutorService.shutdown();
    }

    private void DeleteFavorite() {
        UtilModel.FetchMap(this, UtilHttpRequest.getIEntrepreneurResource().DelFavorite(m_szId, MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(Map<String, String> m_Map) {
                // Only a "ret" of "ok" clears the flag. The empty onFailure leaves the icon as it
                // was.
                if (m_Map != null && m_Map.get("ret").equals("ok")) {
                    m_bIsCollection = false;
                    updateFavorite();
                }
            }
        });
    }

    private void AddFavorite() {
        UtilModel.FetchMap(this, UtilHttpRequest.getIEntrepreneurResource().AddFavorite(m_szId, "xmstartup", MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(Map<String, String> m_Map) {
                if (m_Map != null) {
                    String ret = m_Map.get("ret");
                    // Both "ok" and "exist" mean the project is now a favourite. Any other "ret"
                    // value changes nothing.
                    if (ret.equals("ok")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    } else if (ret.equals("exist")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    }
                }
            }
        });
    }

    public void updateFavorite() {
        if (m_bIsCollection) {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect);
        }
    }

    @Override
    protected void loadData() {
        FetchFinancing();
    }

    private void FetchImage() {
        UtilModel.FetchList(this, UtilHttpRequest.getIEntrepreneurResource().FetchFinancingImage(m_szId), new ResultArrayCallBackNew() {
            @Override
            public void onFailure(String message) {
                updateErrorView();
            }

            @Override
            public void onSuccess(ArrayList list) {
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String str = (String) list.get(i);
                        CmdPacket m_packet = new CmdPacket();
                        m_packet.SetString(str);
                        String image = m_packet.GetAttrib("img");
                        m_listTemp.add(image);
                    }

                    m_dots = new ArrayList<>();
                    if (m_listTemp.size() > 1) {
                        m_layoutImageAd.setVisibility(View.VISIBLE);
                        for (int i = 0; i < m_listTemp.size(); i++) {
                            View layout = LayoutInflater.from(FinancingActivity.this).inflate(R.layout.layout_dot, null);
                            m_layoutDot.addView(layout);
                            View viewDot = getViewById(layout, R.id.view_dot);
                            if (i == 0) {
                                viewDot.setBackgroundResource(R.drawable.dot_focused);
                            }
                            viewDot.setTag(i);

                            m_dots.add(viewDot);
                        }
                    } else {
                        m_layoutImageAd.setVisibility(View.GONE);
                    }

                    m_pageAdapter = new FinancingActivity.MyPageAdapter(FinancingActivity.this);
                    m_imagePager.setAdapter(m_pageAdapter);
                    findViewById(R.id.layout_image_ad).setVisibility(View.VISIBLE);
                    m_imageHead.setVisibility(View.GONE);
                }
            }
        });
    }

    private void FetchFinancing() {
        UtilModel.FetchObject(this, UtilHttpRequest.getIEntrepreneurResource().FetchFinancing(m_szId, MyApplication.m_szSessionId), new ResultObjectCallBack() {
            @Override
            public void onFailure(String message) {
                updateErrorView();
            }

            @Override
            public void onSuccess(Object record) {
                EntrepreneurFinanceListEntity model = (EntrepreneurFinanceListEntity) record;
                updateUI(model);
                updateSuccessView();
            }
        });
    }

    private void updateUI(EntrepreneurFinanceListEntity model) {
        // A null or empty picList adds no URLs.
        for (int i = 0; model.picList != null && i < model.picList.size(); i++) {
            String str = model.picList.get(i);
            m_listTemp.add(str);
        }

        m_dots = new ArrayList<>();
        // With two or more images, the carousel and one dot per image are shown, with the first
        // dot focused. With zero or one image, the carousel is hidden and the static header image
        // is shown. The pager adapter is built in both cases.
        if (m_listTemp.size() > 1) {
            m_layoutImageAd.setVisibility(View.VISIBLE);
            for (int i = 0; i < m_listTemp.size(); i++) {
                View layout = LayoutInflater.from(FinancingActivity.this).inflate(R.layout.layout_dot, null);
                m_layoutDot.addView(layout);
                View viewDot = getViewById(layout, R.id.view_dot);
                if (i == 0) {
                    viewDot.setBackgroundResource(R.drawable.dot_focused);
                }
                viewDot.setTag(i);

                m_dots.add(viewDot);
            }
        } else {
            m_layoutImageAd.setVisibility(View.GONE);
            m_imageHead.setVisibility(View.VISIBLE);
        }

        m_pageAdapter = new FinancingActivity.MyPageAdapter(FinancingActivity.this);
        m_imagePager.setAdapter(m_pageAdapter);

        m_textName.setText(model.title);
        m_textField.setText(model.industry);
        m_textOccupancy.setText(model.financeStep);
        m_textProvince.setText(model.address);
        m_textOrg.setText(model.base_Note);
        m_textMoney.setText(model.scale);
        m_model = model;
        if (model.picList != null && model.picList.size() > 0) {
            // The header uses the first picture when one exists and otherwise model.image.
            // R.mipmap.startup is passed as the fallback.
            ImageLoaderUtil.defaultImage(m_imageHead, model.picList.get(0), R.mipmap.startup);
        } else {
            ImageLoaderUtil.defaultImage(m_imageHead, model.image, R.mipmap.startup);
        }
        // setFragment reads m_model, so m_model has to be assigned before this call.
        setFragment();

        // Only an isCollection value of 1 counts as favourited.
        m_bIsCollection = m_model.isCollection == 1;
        updateFavorite();
    }

    /**
     * Page order follows insertion into m_listFragment: the financing introduction is page 0 and
     * the team introduction is page 1, matching the two tab headers' setCurrentItem targets. Each
     * SpaceFragment receives its text under the "brief" argument key.
     */
    private void setFragment() {
        m_layoutFinancing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutFinancingOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });

        Fragment fragment1 = new SpaceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("brief", m_model.financeIntroduction);
        fragment1.setArguments(bundle1);
        m_listFragment.add(fragment1);

        Fragment fragment2 = new SpaceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("brief", m_model.teamIntroduction);
        fragment2.setArguments(bundle2);
        m_listFragment.add(fragment2);

        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);
    }

    /**
     * setPageSelected first sets both tabs to unselected (tvc6 text, hidden underline) and then
     * highlights the one at currentItem. Any index other than 0 or 1 leaves both tabs unselected.
     */
    private void setPageSelected(int currentItem) {
        m_textFinancing.setSelected(false);
        m_textFinancing.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineFinancing.setVisibility(View.INVISIBLE);
        m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));
        m_textFinancingOrg.setSelected(false);
        m_textFinancingOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineFinancingOrg.setVisibility(View.INVISIBLE);
        m_lineFinancingOrg.setBackgroundColor(getResources().getColor(R.color.red));

        if (currentItem == 0) {
            m_textFinancing.setSelected(true);
            m_textFinancing.setTextColor(getResources().getColor(R.color.red));
            m_lineFinancing.setVisibility(View.VISIBLE);
            m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));

        } else if (currentItem == 1) {
            m_textFinancingOrg.setSelected(true);
            m_textFinancingOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineFinancingOrg.setVisibility(View.VISIBLE);
            m_lineFinancingOrg.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onBtnCancel() {
        Intent m_intent = new Intent();
        // The launching screen receives the current favourite state under the key
        // "m_bIsCollection", together with RESULT_OK.
        m_intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(Activity.RESULT_OK, m_intent);
        super.onBtnCancel();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_financing;
    }

    /**
     * getItem and getCount read m_listFragment directly, so the pager shows exactly the fragments
     * added in setFragment.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The constructor makes one FIT_XY ImageView per URL in m_listTemp at that moment and stores
     * the URL in the view's tag. Images load only when a page is instantiated, and URLs added to
     * m_listTemp later do not reach this adapter.
     */
    public class MyPageAdapter extends PagerAdapter {
        private List<View> list = new ArrayList<>();
        /**
         * The startup image is shown while loading, for an empty URI and on failure. Results are
         * cached in memory and on disk, decoded as RGB_565 and scaled EXACTLY_STRETCHED.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.startup)
                .showImageForEmptyUri(R.mipmap.startup)
                .showImageOnFail(R.mipmap.startup)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        public MyPageAdapter(Context context) {
            for (String url : m_listTemp) {
                ImageView iv = new ImageView(context);
                try {
                    iv.setTag(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(iv);
            }

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            ImageView iv = (ImageView) list.get(position);
            // Appending "" turns the stored tag into the URL string passed to the loader.
            ImageLoaderUtil.displayImage(iv, options, iv.getTag() + "");
            parent.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            // The view is only detached and stays in the list, so the same ImageView is reused if
            // the page is created again.
            parent.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Pages use their own ImageView as the key object, so identity comparison matches a
            // view to its page.
            return v == o;
        }
    }

    /**
     * ViewPagerTask runs on the executor thread, which cannot change views, so it only updates the
     * index and signals the Handler.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            synchronized (m_viewPager) {
                try {
                    // The modulo wraps the index: with 3 images, 2 becomes 0, and with one image
                    // it stays 0. With no images, the division by zero throws and is caught below,
                    // so no message is sent.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
