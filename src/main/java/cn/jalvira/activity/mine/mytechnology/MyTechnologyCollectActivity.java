/*
 * Shows the user's collected items as three swipeable pages, for requirements, supplies and
 * experts, each with a header tab. The fragments are added to m_listFragment in page order and the
 * pager adapter reads that list, so the list index, the page position and the tab all use the same
 * number. Page changes pass through MyOnPageChangeListener into setPageSelected, which records the
 * index in m_nIndex and highlights the matching tab. The delete icon in the title bar uses
 * m_nIndex to call setVisible on the current page's fragment.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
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

public class MyTechnologyCollectActivity extends BaseActivity {

    private LinearLayout m_layoutExpert, m_layoutSupplay, m_layoutRequire;
    private TextView m_textExpert, m_textSupplay, m_textRequire;
    private ImageView m_lineExpert, m_lineSupplay, m_lineRequire;

    private ViewPager m_viewpager;

    /**
     * Index 0 holds the requirement fragment, 1 the supply fragment and 2 the expert fragment;
     * action_Right1Image casts entries by these indices, so the order must stay fixed.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    /**
     * The page shown now, kept in step with the pager only by setPageSelected.
     */
    private int m_nIndex = 0;


    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_collect_list;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("我的收藏");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        updateSuccessView();

        m_layoutExpert = (LinearLayout) findViewById(R.id.layout_expert);
        m_textExpert = (TextView) findViewById(R.id.text_expert);
        m_lineExpert = (ImageView) findViewById(R.id.line_expert);

        m_layoutSupplay = (LinearLayout) findViewById(R.id.layout_supplay);
        m_textSupplay = (TextView) findViewById(R.id.text_supplay);
        m_lineSupplay = (ImageView) findViewById(R.id.line_supplay);

        m_layoutRequire = (LinearLayout) findViewById(R.id.layout_require);
        m_textRequire = (TextView) findViewById(R.id.text_require);
        m_lineRequire = (ImageView) findViewById(R.id.line_require);

        m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);

        // Tabs map to pages in list order, with require going to 0, supply to 1 and expert to 2,
        // even though the header views are looked up in the opposite order above.
        m_layoutRequire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewpager.setCurrentItem(0);
            }
        });

        m_layoutSupplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewpager.setCurrentItem(1);
            }
        });

        m_layoutExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewpager.setCurrentItem(2);
            }
        });

        // Three fragments are added, so the pager has pages 0, 1 and 2.
        MyCollectRequireListFragment fragment1 = new MyCollectRequireListFragment();
        m_listFragment.add(fragment1);

        MyCollectSupplyListFragment fragment2 = new MyCollectSupplyListFragment();
        m_listFragment.add(fragment2);

        MyCollectExpertListFragment fragment3 = new MyCollectExpertListFragment();
        m_listFragment.add(fragment3);

        // Every page change, whether from a swipe or a tab click, reaches setPageSelected through
        // this listener.
        m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpager.setAdapter(adapter);
    }
    /*
     *此方法是当标题右侧显示图标时触发
     */
    @Override
    public void action_Right1Image(View view) {

        // The cast matches the type stored at that index; with m_nIndex at 1, for example, the
        // supply fragment's setVisible runs. Any index other than 0 or 1 is handled as the expert
        // page.
        if (m_nIndex == 0) {
            ((MyCollectRequireListFragment) m_listFragment.get(m_nIndex)).setVisible();

        } else if (m_nIndex == 1) {
            ((MyCollectSupplyListFragment) m_listFragment.get(m_nIndex)).setVisible();
        } else//PS:还可以再扩展
        {
           ((MyCollectExpertListFragment) m_listFragment.get(m_nIndex)).setVisible();
        }
    }
    @Override
    protected void loadData() {

        // Clicking the require tab selects page 0. setPageSelected is also called directly because
        // moving to the page already shown need not raise onPageSelected, and without it the tab
        // highlight would stay unset.
        m_layoutRequire.performClick();
        setPageSelected(0);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Resets all three tabs to the unselected colour with their underline hidden, then highlights
     * the tab for the position. A position outside 0 to 2 leaves every tab unselected but is still
     * stored in m_nIndex. The underline colour is red in both states, so only its visibility marks
     * the selection.
     */
    private void setPageSelected(int position) {

        m_nIndex = position;
        m_textExpert.setSelected(false);
        m_textExpert.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineExpert.setVisibility(View.INVISIBLE);
        m_lineExpert.setBackgroundColor(getResources().getColor(R.color.red));

        m_textSupplay.setSelected(false);
        m_textSupplay.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSupplay.setVisibility(View.INVISIBLE);
        m_lineSupplay.setBackgroundColor(getResources().getColor(R.color.red));

        m_textRequire.setSelected(false);
        m_textRequire.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineRequire.setVisibility(View.INVISIBLE);
        m_lineRequire.setBackgroundColor(getResources().getColor(R.color.red));

        if (position == 0) {
            m_textRequire.setSelected(true);
            m_textRequire.setTextColor(getResources().getColor(R.color.red));
            m_lineRequire.setVisibility(View.VISIBLE);
            m_lineRequire.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {

            m_textSupplay.setSelected(true);
            m_textSupplay.setTextColor(getResources().getColor(R.color.red));
            m_lineSupplay.setVisibility(View.VISIBLE);
            m_lineSupplay.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {

            m_textExpert.setSelected(true);
            m_textExpert.setTextColor(getResources().getColor(R.color.red));
            m_lineExpert.setVisibility(View.VISIBLE);
            m_lineExpert.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Serves pages straight from m_listFragment, so getCount is three once initViews has filled
     * the list.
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
            // After the activity is recreated, the FragmentManager can return a fragment restored
            // from saved state instead of calling getItem. Writing that instance back into
            // m_listFragment keeps action_Right1Image working on the fragment actually on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            m_listFragment.set(position, fragment);
            return fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
