/*
 * Shows a two-tab favorites screen: a ViewPager holding two fragments, under two tab headers whose
 * text color and underline follow the current page. initVariables fills m_listFragment, and the
 * pager's adapter reads pages from that list. initViews makes header clicks switch pages, and
 * routes every page change through setPageSelected, which also records the page in m_nIndex. The
 * title-bar right image uses m_nIndex to pick a fragment and calls its setVisible. loadData opens
 * the first tab.
 */
package cn.jalvira.activity.homePage.server;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：企业，服务易站
 */
public class MyServerCollectActivity extends BaseActivity {

    /**
     * The order is fixed: index 0 holds MyServerCollectListOrgFragment and index 1 holds
     * MyServerCollectListFragment. action_Right1Image casts each entry by its index, so reordering
     * the adds in initVariables would cause a ClassCastException.
     */
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();
    private ViewPager m_viewPager;

    private LinearLayout m_layoutOrg;
    private TextView m_textOrg;
    private ImageView m_lineOrg;
    private LinearLayout m_layoutServer;
    private TextView m_textServer;
    private ImageView m_lineServer;

    /**
     * Holds 0 or 1. Only setPageSelected writes it, so it always matches the last page the pager
     * reported.
     */
    private int m_nIndex = 0;		//当前页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_server_collect_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的收藏");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        updateSuccessView();

        m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);
        m_textServer = (TextView) findViewById(R.id.text_server);
        m_lineServer = (ImageView) findViewById(R.id.line_server);

        m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);
        m_textOrg = (TextView) findViewById(R.id.text_org);
        m_lineOrg = (ImageView) findViewById(R.id.line_org);

        m_viewPager = getViewById(R.id.m_viewpager);

        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });

        m_layoutServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });

        // Header clicks only call setCurrentItem. The header styling is then updated through
        // onPageSelected, whether the page changed by a swipe or by a click.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initVariables() {
        MyServerCollectListOrgFragment orgFragment = new MyServerCollectListOrgFragment();
        m_listFragment.add(orgFragment);

        MyServerCollectListFragment myServerCollectListFragment = new MyServerCollectListFragment();
        m_listFragment.add(myServerCollectListFragment);
    }

    @Override
    public void action_Right1Image(View view) {
        // Any index other than 0 or 1 does nothing, because no other page exists.
        if (m_nIndex == 0) {
            ((MyServerCollectListOrgFragment)m_listFragment.get(m_nIndex)).setVisible();
        } else if (m_nIndex == 1) {
            ((MyServerCollectListFragment)m_listFragment.get(m_nIndex)).setVisible();
        }
    }

    @Override
    protected void loadData() {
        // If the pager already shows page 0, setCurrentItem(0) from the click may not fire
        // onPageSelected. setPageSelected(0) is therefore called directly, so the first tab is
        // highlighted either way.
        m_layoutOrg.performClick();
        setPageSelected(0);
    }

    /**
     * Both headers are first reset to the unselected grey style, and then only the header for the
     * given index is turned red and underlined. An index outside 0..1 leaves both headers
     * unselected.
     */
    private void setPageSelected(int index) {
        m_nIndex = index;

        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineServer.setVisibility(View.INVISIBLE);
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));

        m_textOrg.setSelected(false);
        m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOrg.setVisibility(View.INVISIBLE);
        m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));

        if (index == 0) {
            m_textOrg.setSelected(true);
            m_textOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineOrg.setVisibility(View.VISIBLE);
            m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (index == 1) {
            m_textServer.setSelected(true);
            m_textServer.setTextColor(getResources().getColor(R.color.red));
            m_lineServer.setVisibility(View.VISIBLE);
            m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            setPageSelected(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // FragmentPagerAdapter may return a fragment that the FragmentManager already holds,
            // for example after the activity is recreated, without calling getItem. Writing that
            // instance back makes action_Right1Image reach the fragment that is actually attached
            // rather than an unattached copy.
            m_listFragment.set(position, fragment);
            return fragment;
        }
    }

}
