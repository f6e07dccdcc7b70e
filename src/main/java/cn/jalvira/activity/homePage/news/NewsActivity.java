/*
 * Hosts the news screen: a ViewPager of NewFragment pages under a four-tab header. When the
 * "category" extra is empty or "新闻动态", it builds four pages, one per news type, and the header
 * tabs switch between them. Any other category builds a single page that also receives the "key"
 * extra, and the tab bar is hidden. setPageSelected keeps the tab highlighting and m_nSelect in
 * step with the visible page, and m_nSelect decides which page receives activity results. Toolbar
 * actions open search, or a popup leading to subscriptions or collections after a login check.
 */
package cn.jalvira.activity.homePage.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.collect.MyCollectActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.SearchViewModel;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {
    private Context mContext;
    private MyApplication mApplication;

    private LinearLayout mLayoutInformation, mLayoutDepartment, mLayoutCounty, mLayoutPark;
    private TextView mTextInformation, mTextDepartmen, mTextCounty, mTextPark;
    private ImageView mLineInformation, mLineDepartmen, mLineCounty, mLinePark;

    private ViewPager m_mViewpager;
    /**
     * Pages are built once in initViews and served by index. In four-page mode their order matches
     * tab indices 0 to 3.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    private String m_szTitle;
    /**
     * Index of the page currently shown. It is used to route onActivityResult.
     */
    private int m_nSelect;

    @Override
    protected void initVariables() {
        mContext = this;
        // The category extra doubles as the title and as the choice between four-page and
        // single-page mode.
        m_szTitle = getIntent().getStringExtra("category");
        if (StringUtils.isEmpty(m_szTitle))
            m_szTitle = "新闻动态";
        mApplication = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateSuccessView();
        m_textTitle.setText(m_szTitle);

        mLayoutInformation = getViewById(R.id.layout_information);
        mTextInformation = getViewById(R.id.text_information);
        mLineInformation = getViewById(R.id.line_information);
        mLayoutDepartment = getViewById(R.id.layout_department);
        mTextDepartmen = getViewById(R.id.text_department);
        mLineDepartmen = getViewById(R.id.line_department);
        mLayoutCounty = getViewById(R.id.layout_county);
        mTextCounty = getViewById(R.id.text_county);
        mLineCounty = getViewById(R.id.line_county);
        mLayoutPark = getViewById(R.id.layout_park);
        mTextPark = getViewById(R.id.text_park);
        mLinePark = getViewById(R.id.line_park);
        m_mViewpager = getViewById(R.id.m_viewpager);

        // Each header tab jumps to its page by index. The page change listener then updates the
        // highlighting.
        mLayoutInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });
        mLayoutDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });
        mLayoutCounty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });
        mLayoutPark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(3);
            }
        });

        // Four-page mode: each page gets its own "type", which NewFragment passes to the request
        // in place of the category.
        if (m_szTitle.equals("新闻动态")) {
            Fragment mfragment1 = new NewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "要闻快讯");
            bundle.putString("category", m_szTitle);
            mfragment1.setArguments(bundle);
            m_listFragment.add(mfragment1);
            Fragment mfragment2 = new NewFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "部门动态");
            bundle2.putString("category", m_szTitle);
            mfragment2.setArguments(bundle2);
            m_listFragment.add(mfragment2);
            Fragment mfragment3 = new NewFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putString("type", "县区动态");
            bundle3.putString("category", m_szTitle);
            mfragment3.setArguments(bundle3);
            m_listFragment.add(mfragment3);
            Fragment mfragment4 = new NewFragment();
            Bundle bundle4 = new Bundle();
            bundle4.putString("type", "园区动态");
            bundle4.putString("category", m_szTitle);
            mfragment4.setArguments(bundle4);
            m_listFragment.add(mfragment4);
        } else {
            // Single-page mode, for example category "搜索" with a "key": NewFragment then searches
            // news titles by that key.
            Fragment mfragment5 = new NewFragment();
            Bundle bundle5 = new Bundle();
            bundle5.putString("category", m_szTitle);
            bundle5.putString("key", getIntent().getStringExtra("key"));
            mfragment5.setArguments(bundle5);
            m_listFragment.add(mfragment5);
            // Only one page exists here, so the tab bar and its divider are hidden.
            findViewById(R.id.layout_menu).setVisibility(View.GONE);
            findViewById(R.id.m_line).setVisibility(View.GONE);
        }
        // The listener calls setPageSelected for both swipes and tab taps.
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(myFragmentPagerAdapter);

        // Setting the adapter does not report page 0 as selected, so the first tab is highlighted
        // and m_nSelect is set here.
        setPageSelected(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the currently selected page, where NewFragment updates the item's
        // collection flag. In single-page mode m_nSelect stays 0.
        m_listFragment.get(m_nSelect).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void action_Right2Image(View v) {
        Intent intent = new Intent(mContext, SearchActivity.class);
        // Opens search with the policy search type and a bottom-to-top transition.
        intent.putExtra("type", SearchViewModel.SearchPolicy);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    @Override
    public void action_Right1Image(View v) {
        // The popup's position 0 is subscriptions and position 1 is collections. The order here
        // must match the checks in the click handler.
        List<BasePopUpWindowModel> listData = new ArrayList<>();
        BasePopUpWindowModel mPopupWindowModel = new BasePopUpWindowModel();
        mPopupWindowModel.m_nId = R.mipmap.icon_pop_subscribe;
        mPopupWindowModel.m_szName = "我的订阅";
        listData.add(mPopupWindowModel);
        BasePopUpWindowModel mPopupWindowModel2 = new BasePopUpWindowModel();
        mPopupWindowModel2.m_nId = R.mipmap.icon_pop_save;
        mPopupWindowModel2.m_szName = "我的收藏";
        listData.add(mPopupWindowModel2);
        ShowPopupWindow(v, listData, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both entries require a logged-in user. Otherwise the login screen opens instead.
                if (position == 0) {
                    if (mApplication.IsLogin()) {
                        jumpActivity(new Intent(mContext, MySubscribePolicyActivity.class));
                    } else {
                        Intent intent = new Intent(mContext, LoginActvity.class);
                        jumpActivity(intent);
                    }
                } else if (position == 1) {
                    if (mApplication.IsLogin()) {
                        jumpActivity(new Intent(mContext, MyCollectActivity.class));
                    } else {
                        Intent intent = new Intent(mContext, LoginActvity.class);
                        jumpActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Returns the prebuilt fragments instead of creating new ones. The count is 1 or 4, depending
     * on the mode chosen in initViews.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int arg0) {
            return m_listFragment.get(arg0);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            setPageSelected(arg0);
        }

    }

    /**
     * Resets all four tabs to the unselected colour with the underline hidden, then highlights the
     * one matching the position. A position above 3 leaves every tab unselected. In single-page
     * mode the hidden tabs are still updated.
     */
    private void setPageSelected(int position) {
        m_nSelect = position;
        mTextInformation.setSelected(false);
        mTextInformation.setTextColor(getResources().getColor(R.color.tvc6));
        mLineInformation.setVisibility(View.INVISIBLE);
        mLineInformation.setBackgroundColor(getResources().getColor(R.color.red));


        mTextDepartmen.setSelected(false);
        mTextDepartmen.setTextColor(getResources().getColor(R.color.tvc6));
        mLineDepartmen.setVisibility(View.INVISIBLE);
        mLineDepartmen.setBackgroundColor(getResources().getColor(R.color.red));


        mTextCounty.setSelected(false);
        mTextCounty.setTextColor(getResources().getColor(R.color.tvc6));
        mLineCounty.setVisibility(View.INVISIBLE);
        mLineCounty.setBackgroundColor(getResources().getColor(R.color.red));

        mTextPark.setSelected(false);
        mTextPark.setTextColor(getResources().getColor(R.color.tvc6));
        mLinePark.setVisibility(View.INVISIBLE);
        mLinePark.setBackgroundColor(getResources().getColor(R.color.red));
        if (position == 0) {
            mTextInformation.setSelected(true);
            mTextInformation.setTextColor(getResources().getColor(R.color.red));
            mLineInformation.setVisibility(View.VISIBLE);
            mLineInformation.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            mTextDepartmen.setSelected(true);
            mTextDepartmen.setTextColor(getResources().getColor(R.color.red));
            mLineDepartmen.setVisibility(View.VISIBLE);
            mLineDepartmen.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {
            mTextCounty.setSelected(true);
            mTextCounty.setTextColor(getResources().getColor(R.color.red));
            mLineCounty.setVisibility(View.VISIBLE);
            mLineCounty.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 3) {
            mTextPark.setSelected(true);
            mTextPark.setTextColor(getResources().getColor(R.color.red));
            mLinePark.setVisibility(View.VISIBLE);
            mLinePark.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Layout containing the tab header, the divider and the ViewPager looked up in initViews.
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_news;
    }
}
