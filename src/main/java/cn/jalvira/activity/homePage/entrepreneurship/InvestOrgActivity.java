/*
 * Shows the detail screen of one investment organization or person, picked by the "id" intent
 * extra. loadData calls FetchInvest; on success updateUI fills the name, industry and head image,
 * builds two SpaceFragment tabs in m_viewPager and sets the favorite icon from the server's
 * isCollection value. The message and favorite taps open LoginActvity when the user is not logged
 * in. Otherwise the favorite tap calls AddFavorite or DeleteFavorite, whose callbacks update
 * m_bIsCollection and the icon. FetchImage turns CmdPacket "img" attributes into an image carousel
 * with dot indicators that replaces the head image, and onBtnCancel hands the favorite flag back
 * to the caller.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import cn.jalvira.interfaces.IEntrepreneurResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EntrepreneurInvestOrgListEntity;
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

/**
 * 投资机构
 */
public class InvestOrgActivity extends BaseActivity {

    /**
     * Single banner image, shown until FetchImage finds at least one carousel image and hides it.
     */
    protected ImageView m_imageHead;

    /**
     * One indicator view per carousel image; it stays null until FetchImage succeeds, and gets
     * entries only when there is more than one image.
     */
    private List<View> m_dots;
    private TextView m_textName, m_textField, m_textInvestOrg, m_textInvest;
    private LinearLayout m_layoutInvestOrg, m_layoutInvest, m_layoutDot, m_layoutImageAd;
    private ImageView m_lineInvestOrg, m_lineInvest, m_imageFavorite;
    private ViewPager m_viewPager, m_imagePager;
    /**
     * Tab fragments, read by position in MyFragmentPagerAdapter; setFragment appends two entries
     * each time it runs.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    /**
     * Detail loaded by FetchInvest; the message tap reads its creator field.
     */
    private EntrepreneurInvestOrgListEntity m_model;
    /**
     * Current favorite state: it decides whether a tap adds or deletes, and it is returned to the
     * caller in onBtnCancel.
     */
    private boolean m_bIsCollection;  //是否收藏
    private String m_szId;
    private MyApplication m_application;
    /**
     * Carousel image URLs collected by FetchImage; MyPageAdapter copies them into views when it is
     * constructed, so they must be filled first.
     */
    private ArrayList<String> m_listTemp;
    private MyPageAdapter m_pageAdapter;

    @Override
    protected void initVariables() {
        // This id is passed to every request the screen makes: detail, images, add favorite and
        // delete favorite.
        m_szId = getIntent().getStringExtra("id");
        m_application = (MyApplication) getApplication();
        m_listTemp = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("投资机构(人)详情");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.org_name);
        m_textField = (TextView) findViewById(R.id.invest_field);
        m_layoutInvestOrg = (LinearLayout) findViewById(R.id.layout_investOrg);
        m_textInvestOrg = (TextView) findViewById(R.id.text_investOrg);
        m_lineInvestOrg = (ImageView) findViewById(R.id.line_investOrg);
        m_layoutInvest = (LinearLayout) findViewById(R.id.layout_invest);
        m_textInvest = (TextView) findViewById(R.id.text_invest);
        m_lineInvest = (ImageView) findViewById(R.id.line_invest);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
        // Sends logged-out users to login; logged-in users open a contact with the model's
        // creator.
        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(InvestOrgActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(InvestOrgActivity.this, m_model.creator);
                }
            }
        });
        // The flag flips only inside the request callbacks, after the server answers, so the icon
        // follows the server rather than the tap.
        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(InvestOrgActivity.this, LoginActvity.class));
                } else {
                    if (m_bIsCollection) {
                        DeleteFavorite();
                    } else {
                        AddFavorite();
                    }
                }
            }
        });

        //初始化图片轮播器
        m_imagePager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
        m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);
        // Keeps the dot indicators in step with the visible carousel page; scroll events are
        // ignored.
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

        //固定布局轮播器高宽比
        CMTool.setHeightLinearLayout(this, m_imageHead, CMTool.dip2px(330), CMTool.dip2px(220), 1, 0);
        // The head image and the carousel container get the same 330 by 220 dp reference size, so
        // the carousel takes the same space when it replaces the head image.
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1, 0);
    }

    /**
     * Gives the dot at index position the focused drawable and all others the normal one. For
     * example, with 3 dots and position 2, dots 0 and 1 show normal and dot 2 shows focused. It
     * returns early when StringUtils.isEmpty reports no dots.
     */
    private void updateImageDot(int position) {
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
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //取消收藏
    private void DeleteFavorite() {
        IEntrepreneurResource pr = UtilHttpRequest.getIEntrepreneurResource();
        // Sends the delete request with the session id. Only a "ret" of "ok" clears the flag and
        // refreshes the icon; a null map, any other ret value, or a failure leaves the state as it
        // was.
        UtilModel.FetchMap(this, pr.DelFavorite(m_szId, MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map == null)
                    return;
                if (map.get("ret").equals("ok")) {
                    m_bIsCollection = false;
                    updateFavorite();
                }
            }

            @Override
            public void onFailure(String failure) {

            }
        });
    }

    //收藏
    private void AddFavorite() {
        IEntrepreneurResource pr = UtilHttpRequest.getIEntrepreneurResource();
        // Adds the favorite with the type string "jrinvest". Both "ok" and "exist" count as
        // favorited, so a duplicate add still ends with the icon set.
        UtilModel.FetchMap(this, pr.AddFavorite(m_szId, "jrinvest", MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map == null)
                    return;
                String ret = map.get("ret");
                if (ret.equals("ok")) {
                    m_bIsCollection = true;
                    updateFavorite();
                } else if (ret.equals("exist")) {
                    m_bIsCollection = true;
                    updateFavorite();
                }
            }

            @Override
            public void onFailure(String failure) {

            }
        });
    }

    //修改收藏状态
    public void updateFavorite() {
        // Picks the filled or the empty collect icon from the current flag.
        if (m_bIsCollection) {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect);
        }
    }

    @Override
    protected void loadData() {
        // Only the detail request runs on load; the image carousel is filled separately by
        // FetchImage.
        FetchInvest(); //投资机构详情
    }

    private void FetchImage() {
        final IEntrepreneurResource pr = UtilHttpRequest.getIEntrepreneurResource();
        // Each list entry is a packet string; it is parsed with CmdPacket and its "img" attribute
        // is appended to m_listTemp.
        UtilModel.FetchList(this, pr.FetchFinancingImage(m_szId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // An empty result changes nothing, so the head image stays visible and no adapter
                // is set.
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String str = (String) list.get(i);
                        CmdPacket pk = new CmdPacket();
                        pk.SetString(str);
                        String image = pk.GetAttrib("img");
                        m_listTemp.add(image);
                    }
                    //初始化图片下标
                    m_dots = new ArrayList<>();
                    // With two or more images, one dot layout is inflated per image. The first dot
                    // starts focused to match page 0, and each dot is tagged with its index.
                    if (m_listTemp.size() > 1) {
                        //多张图片
                        m_layoutImageAd.setVisibility(View.VISIBLE);
                        for (int i = 0; i < m_listTemp.size(); i++) {
                            View view = LayoutInflater.from(InvestOrgActivity.this).inflate(R.layout.layout_dot, null);
                            m_layoutDot.addView(view);
                            View child = getViewById(view, R.id.view_dot);
                            if (i == 0) {
                                child.setBackgroundResource(R.drawable.dot_focused);
                            }
                            child.setTag(i);
                            m_dots.add(child);
                        }
                    } else {
                        //一张图片
                        m_layoutImageAd.setVisibility(View.GONE);
                    }
                    // The adapter copies m_listTemp as it is now, so images added later do not
                    // show until a new adapter is set.
                    m_pageAdapter = new MyPageAdapter(InvestOrgActivity.this);
                    m_imagePager.setAdapter(m_pageAdapter);
                    findViewById(R.id.layout_image_ad).setVisibility(View.VISIBLE);
                    // The carousel now stands in for the banner, so the banner is hidden.
                    m_imageHead.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String failure) {
                updateErrorView();
            }
        });
    }

    //获取投资人详情
    private void FetchInvest() {
        IEntrepreneurResource pr = UtilHttpRequest.getIEntrepreneurResource();
        // On success the result is cast to the entity, rendered by updateUI, and then the success
        // view is shown; a failure shows the error view instead.
        UtilModel.FetchObject(this, pr.FetchInvestOrg(m_szId, MyApplication.m_szSessionId), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                updateUI((EntrepreneurInvestOrgListEntity) object);
                updateSuccessView();
            }

            @Override
            public void onFailure(String failure) {
                updateErrorView();
            }
        });
    }

    private void updateUI(EntrepreneurInvestOrgListEntity model) {
        m_textName.setText(model.baseName);
        // An empty industry shows the placeholder "无" instead of a blank field.
        if (StringUtils.isEmpty(model.investIndustury)) {
            m_textField.setText("无");
        } else {
            m_textField.setText(model.investIndustury);
        }
        // m_model must be set before setFragment, because setFragment reads expBrief and spaceCase
        // from it.
        m_model = model;
        ImageLoaderUtil.defaultImage(m_imageHead, model.pic, R.mipmap.startup);
        setFragment();
        // The server marks a favorite with isCollection == 1; any other value counts as not
        // favorited.
        m_bIsCollection = (m_model.isCollection == 1) ? true : false;
        updateFavorite();
    }

    private void setFragment() {
        // The tab headers jump the pager to page 0 or page 1; the pager's listener then restyles
        // the headers.
        m_layoutInvestOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });

        //添加Fragment
        Fragment fragment_one = new SpaceFragment();
        Bundle bundle_one = new Bundle();
        bundle_one.putString("brief", m_model.expBrief);
        fragment_one.setArguments(bundle_one);
        m_listFragment.add(fragment_one);

        Fragment fragment_two = new SpaceFragment();
        Bundle bundle_two = new Bundle();
        bundle_two.putString("brief", m_model.spaceCase);
        fragment_two.setArguments(bundle_two);
        m_listFragment.add(fragment_two);

        // Restyles the tab headers through setPageSelected whenever the page changes.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);
    }

    /**
     * First resets both headers to unselected (tvc6 text, hidden red line), then highlights the
     * one matching position. Any position other than 0 or 1 leaves both headers unselected.
     */
    private void setPageSelected(int position) {
        m_textInvestOrg.setSelected(false);
        m_textInvestOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInvestOrg.setVisibility(View.INVISIBLE);
        m_lineInvestOrg.setBackgroundColor(getResources().getColor(R.color.red));
        m_textInvest.setSelected(false);
        m_textInvest.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInvest.setVisibility(View.INVISIBLE);
        m_lineInvest.setBackgroundColor(getResources().getColor(R.color.red));

        if (position == 0) {
            m_textInvestOrg.setSelected(true);
            m_textInvestOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineInvestOrg.setVisibility(View.VISIBLE);
            m_lineInvestOrg.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textInvest.setSelected(true);
            m_textInvest.setTextColor(getResources().getColor(R.color.red));
            m_lineInvest.setVisibility(View.VISIBLE);
            m_lineInvest.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onBtnCancel() {
        // Returns the favorite flag under "m_bIsCollection" with RESULT_OK, so the calling screen
        // can refresh its favorite state. The result is set before the base handler runs.
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }

    /**
     * FragmentPagerAdapter适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Serves fragments straight from m_listFragment, so the page count equals that list's
         * size.
         */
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

    /**
     * 页卡切换监听
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            setPageSelected(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Builds one ImageView per URL up front and stores the URL as the view's tag. instantiateItem
     * loads the image into the stored view and attaches it, and destroyItem detaches the same
     * view, so views are reused rather than recreated.
     */
    public class MyPageAdapter extends PagerAdapter {

        /**
         * The startup image is shown while loading, for an empty URI and on failure. Images are
         * cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
         * ARGB_8888's four.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.startup).showImageForEmptyUri(R.mipmap.startup)
                .showImageOnFail(R.mipmap.startup).delayBeforeLoading(0).cacheInMemory(true)
                .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        private List<View> list = new ArrayList<View>();

        public MyPageAdapter(Context context) {
            for (String str : m_listTemp) {
                ImageView imageView = new ImageView(context);
                try {
                    imageView.setTag(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = (ImageView) list.get(position);
            // Appending "" turns the Object tag back into the URL string, and the image load
            // starts each time the page is instantiated.
            ImageLoaderUtil.displayImage(iv, options, iv.getTag() + "");
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, matching instantiateItem returning the
            // ImageView.
            return arg0 == arg1;
        }

    }

    @Override
    public int getMainLayout() {
        // Layout inflated for this screen; every findViewById and getViewById id above must exist
        // in it.
        return R.layout.activity_invest_org;
    }
}
