/*
 * Hosts the policy-subscription screen as a tabbed, non-swipeable pager. initData builds matching
 * fragment and title lists, currently holding one CustomJNFragment page. initTabAndViewPager feeds
 * those lists to the tabs and the pager adapter. initViews then selects the page given by the
 * "which" intent extra.
 */
package cn.jalvira.activity.homePage.jnsubscribe;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jalvira.R;
import cn.jalvira.adapter.MyFragmentAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddSubscribeActivity extends BaseActivity {

    private Context                 m_context;
    private TabLayout               m_tabLayout;
    private NoScrollViewPager       m_viewPager;
    private View                    m_viewLine;

    private String                  m_title;

    private List<Fragment>          listFragments;
    private List<String>            listTitles;
    private MyFragmentAdapter       fragmentPagerAdapter;

    private int                     m_which;

    @Override
    protected void initVariables() {
        m_context = this;

        m_title = getIntent().getStringExtra("title");
        // The page index to open first, defaulting to 0 when the extra is absent.
        m_which = getIntent().getIntExtra("which",0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("订阅政策");
        m_viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        m_tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        m_viewLine = findViewById(R.id.view_line);

        // initData must run first, because initTabAndViewPager reads listTitles and builds the
        // adapter from both lists.
        initData();
        initTabAndViewPager();

        // ViewPager clamps out-of-range indexes, so with one page any "which" value, for example
        // 3, shows page 0.
        m_viewPager.setCurrentItem(m_which);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_subscribe;
    }

    private void initData() {
        listFragments = new ArrayList<>();
        listTitles = new ArrayList<>();

        // Fixed mode spreads the tabs across the full width instead of scrolling them.
        m_tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The fragment gets its title through arguments, and its entry in listFragments must stay
        // at the same index as its title in listTitles.
        Fragment dtFragment = new CustomJNFragment();
        Bundle dtBundle = new Bundle();
        dtBundle.putString("title","自定义订阅");
        dtFragment.setArguments(dtBundle);

        listFragments.add(dtFragment);
        listTitles.add("自定义订阅");
    }

    private void initTabAndViewPager() {
        for (String title : listTitles) {
            m_tabLayout.addTab(m_tabLayout.newTab().setText(title));
        }

        fragmentPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), listFragments, listTitles);
        m_viewPager.setAdapter(fragmentPagerAdapter);

        // setupWithViewPager links tab selection to pager pages and rebuilds the tabs from the
        // adapter's page titles.
        m_tabLayout.setupWithViewPager(m_viewPager);
        m_tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);

        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
