/*
 * Shows the user's saved items as four swipeable pages (MyEntreSpaceListFragment, MoocFragment,
 * FinancingFragment and InvestOrgFragment), with a tab strip above whose text colour and underline
 * follow the current page. Tab clicks move the ViewPager, and its page-change listener calls
 * setPageSelected, which records the index in m_nIndex and restyles the tabs. The title bar's
 * right image action then uses m_nIndex to call setVisible on the current fragment. The adapter
 * and that action share m_listFragment, so its order fixes both the page positions and the casts.
 */
package cn.jalvira.activity.mine.myentrepreneurship;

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
import cn.jalvira.activity.homePage.entrepreneurship.FinancingFragment;
import cn.jalvira.activity.homePage.entrepreneurship.InvestOrgFragment;
import cn.jalvira.activity.homePage.entrepreneurship.MoocFragment;
import cn.jalvira.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyEntrepreneurshipCollectActivity extends BaseActivity {
    /**
     * Tab containers; each click handler moves the pager to a fixed position rather than one
     * derived from the container's place in the strip.
     */
    private LinearLayout m_layoutSpace;//菜单
    private LinearLayout m_layoutFinancing;//菜单
    private LinearLayout m_layoutInvestOrg;//菜单
    private LinearLayout m_layoutMooc;//菜单

    /**
     * Underline under each tab; setPageSelected makes only the selected tab's line visible.
     */
    private ImageView m_lineSpace;//线
    private ImageView m_lineFinancing;//线
    private ImageView m_lineInvestOrg;//线
    private ImageView m_lineMooc;//线

    private TextView m_textSpace;//文字
    private TextView m_textFinancing;//文字
    private TextView m_textInvestOrg;//文字
    private TextView m_textMooc;//文字

    /**
     * Page fragments in pager order: 0 space, 1 mooc, 2 financing, 3 invest org. The adapter may
     * replace entries in instantiateItem, so code should read pages from here rather than keep its
     * own references.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    private ViewPager m_viewpager;
    /**
     * Index of the page last reported selected; it starts at 0 and changes only in
     * setPageSelected.
     */
    private int m_nIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的收藏");
        // Shows the delete icon at the right of the title; tapping it reaches action_Right1Image.
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        updateSuccessView();

        m_layoutSpace = (LinearLayout) findViewById(R.id.layout_space);
        m_textSpace = (TextView) findViewById(R.id.text_space);
        m_lineSpace = (ImageView)findViewById(R.id.line_space);

        // The financing tab uses the project ids and the invest-org tab the organization ids.
        m_layoutFinancing = (LinearLayout) findViewById(R.id.layout_project);
        m_textFinancing = (TextView) findViewById(R.id.text_project);
        m_lineFinancing = (ImageView)findViewById(R.id.line_project);

        m_layoutInvestOrg = (LinearLayout) findViewById(R.id.layout_organization);
        m_textInvestOrg = (TextView) findViewById(R.id.text_organization);
        m_lineInvestOrg = (ImageView)findViewById(R.id.line_organization);

        m_layoutMooc = (LinearLayout) findViewById(R.id.layout_mooc);
        m_textMooc = (TextView) findViewById(R.id.text_mooc);
        m_lineMooc = (ImageView)findViewById(R.id.line_mooc);

        m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);

        m_layoutSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(0);
            }
        });
        // The mooc tab goes to page 1 and financing to page 2, following the fragment add order
        // below, not the order of the lookups above.
        m_layoutMooc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });
        m_layoutFinancing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(2);
            }
        });
        m_layoutInvestOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(3);
            }
        });

        // This add order defines the positions used by the tab clicks, by setPageSelected and by
        // the casts in action_Right1Image; changing it means updating all three.
        MyEntreSpaceListFragment space = new MyEntreSpaceListFragment();
        m_listFragment.add(space);
        MoocFragment mooc = new MoocFragment();
        m_listFragment.add(mooc);
        FinancingFragment project = new FinancingFragment();
        m_listFragment.add(project);
        InvestOrgFragment org = new InvestOrgFragment();
        m_listFragment.add(org);
        m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpager.setAdapter(myFragmentPagerAdapter);
    }

    /**
     * Passes the delete action to the current page. The cast chosen by m_nIndex must match the
     * fragment type at that position, or a ClassCastException follows; any index other than 0–2
     * falls into the InvestOrgFragment branch.
     */
    @Override
    public void action_Right1Image(View v) {
        if (m_nIndex == 0) {
            ((MyEntreSpaceListFragment) m_listFragment.get(m_nIndex)).setVisible();
        } else if (m_nIndex == 1) {
            ((MoocFragment) m_listFragment.get(m_nIndex)).setVisible();
        } else if (m_nIndex == 2) {
            ((FinancingFragment) m_listFragment.get(m_nIndex)).setVisible();
        } else {
            ((InvestOrgFragment) m_listFragment.get(m_nIndex)).setVisible();
        }
    }

    @Override
    protected void loadData() {

        // The click sets page 0, but the pager already starts there, so the listener may not
        // report a selection; setPageSelected(0) is therefore called directly to style the tabs.
        m_layoutSpace.performClick();
        setPageSelected(0);
    }

    //设置选中的页面
    private void setPageSelected(int nSelected) {
        // Stores the index first, then resets all four tabs to the unselected colour with hidden
        // underlines and highlights only the match. For an nSelected outside 0–3, m_nIndex still
        // changes but every tab stays unselected.
        m_nIndex = nSelected;
        m_textSpace.setSelected(false);
        m_textSpace.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSpace.setVisibility(View.INVISIBLE);
        m_lineSpace.setBackgroundColor(getResources().getColor(R.color.red));

        m_textMooc.setSelected(false);
        m_textMooc.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineMooc.setVisibility(View.INVISIBLE);
        m_lineMooc.setBackgroundColor(getResources().getColor(R.color.red));

        m_textFinancing.setSelected(false);
        m_textFinancing.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineFinancing.setVisibility(View.INVISIBLE);
        m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));

        m_textInvestOrg.setSelected(false);
        m_textInvestOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInvestOrg.setVisibility(View.INVISIBLE);
        m_lineInvestOrg.setBackgroundColor(getResources().getColor(R.color.red));

        if (nSelected == 0) {
            m_textSpace.setSelected(true);
            m_textSpace.setTextColor(getResources().getColor(R.color.red));
            m_lineSpace.setVisibility(View.VISIBLE);
            m_lineSpace.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nSelected == 1) {
            m_textMooc.setSelected(true);
            m_textMooc.setTextColor(getResources().getColor(R.color.red));
            m_lineMooc.setVisibility(View.VISIBLE);
            m_lineMooc.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nSelected == 2) {
            m_textFinancing.setSelected(true);
            m_textFinancing.setTextColor(getResources().getColor(R.color.red));
            m_lineFinancing.setVisibility(View.VISIBLE);
            m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nSelected == 3) {
            m_textInvestOrg.setSelected(true);
            m_textInvestOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineInvestOrg.setVisibility(View.VISIBLE);
            m_lineInvestOrg.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    //我的添加滑动监听器
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Reached both from swipes and from setCurrentItem in the tab clicks, so tab styling
            // lives in one place.
            setPageSelected(arg0);
        }

    }

    /**
     * Serves pages from m_listFragment, and getCount follows its size, so the pager has exactly as
     * many pages as the list.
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the fragment manager already holds a fragment for this position, for example
            // after the activity is recreated, super returns that instance instead of the list
            // entry. Storing it back keeps m_listFragment pointing at the attached fragment, so
            // setVisible reaches the one on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            m_listFragment.set(position, fragment);
            return fragment;
        }
    }

    // ------------------------------基础操作----------------------------------------
    @Override
    public int getMainLayout() {
        // This layout must provide every tab id and m_viewpager looked up in initViews.
        return R.layout.activity_my_entrepreneurship_collect_list;
    }
}
