/*
 * Shows two favourites lists as pages of a ViewPager under a two-tab header. A tab tap sets the
 * pager's current item, the page-change listener calls setPageSelected, and that stores m_index
 * and restyles both tabs. The title's right image forwards to the fragment at m_index.
 * listFragment is shared by the activity and the adapter, and its order ties each tab position to
 * a fragment type. initViews must run before loadData, which uses the views and pager it sets up.
 */
package cn.jalvira.activity.homePage.collect;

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
 * 类描述: Activity-我的收藏
 */

public class MyCollectActivity extends BaseActivity {
    //对应控件的声明
    private LinearLayout m_layoutOrdering, m_layoutNeed;
    protected TextView m_textOrdering, m_textNeed;
    private ImageView m_lineOrdering, m_lineNeed;

    private ViewPager m_viewpaper;

    /**
     * Index 0 holds NewsFavoriteListFragment and index 1 holds NewsFavoriteInterpretListFragment.
     * Tab positions and the casts in action_Right1Image depend on this order.
     */
    private List<Fragment> listFragment = new ArrayList<Fragment>();

    /**
     * Current page index, written only by setPageSelected. It starts at 0, matching the first tab.
     */
    private int m_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我收藏的政策");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        updateSuccessView();

        m_layoutOrdering = (LinearLayout) getViewById(R.id.layout_ordering);
        m_textOrdering = (TextView) getViewById(R.id.text_ordering);
        m_lineOrdering = (ImageView) getViewById(R.id.line_ordering);
        m_layoutNeed = (LinearLayout) getViewById(R.id.layout_need);
        m_textNeed = (TextView) getViewById(R.id.text_need);
        m_lineNeed = (ImageView) getViewById(R.id.line_need);

        m_viewpaper = (ViewPager) getViewById(R.id.m_viewpager);

        //设置监听事件
        m_layoutOrdering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the first fragment added to listFragment. onPageSelected then
                // restyles the tabs.
                m_viewpaper.setCurrentItem(0);
            }
        });

        m_layoutNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpaper.setCurrentItem(1);
            }

        });

        //创建fragment对象
        NewsFavoriteListFragment newsFavoriteListFragment = new NewsFavoriteListFragment();
        // Adding order decides page order, so the first list becomes page 0 and the interpret list
        // becomes page 1.
        listFragment.add(newsFavoriteListFragment);
        NewsFavoriteInterpretListFragment newsFavoriteInterpretListFragment = new NewsFavoriteInterpretListFragment();
        listFragment.add(newsFavoriteInterpretListFragment);

        //给ViewPager设置事件监听
        m_viewpaper.setOnPageChangeListener(new MyOnPageChangeListener());

        //给ViewPager设置适配器
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // listFragment is already filled at this point, so the adapter reports a count of 2 when
        // attached.
        m_viewpaper.setAdapter(myFragmentPagerAdapter);

    }

    @Override
    public void action_Right1Image(View v) {
        //点击按钮改变当前收藏界面收藏状态
        if (m_index == 0) {
            ((NewsFavoriteListFragment) listFragment.get(m_index)).setVisible();
        } else {
            ((NewsFavoriteInterpretListFragment) listFragment.get(m_index)).setVisible();
        }
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void loadData() {
        //默认选项
        m_layoutOrdering.performClick();
        // Styles the tabs directly. If the pager already shows item 0, the click may produce no
        // page-change callback.
        setPageSelected(0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_collect;
    }

    /**
     * 类描述:自定义FragmentPagerAdapter
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in initViews for this position. The adapter calls this
            // only when the FragmentManager holds no fragment for the page yet.
            return listFragment.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager can hand back an already attached fragment, for example after
            // the activity is recreated, instead of the one from getItem. Writing it back keeps
            // listFragment pointing at the live instance that action_Right1Image calls.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            listFragment.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Two, once initViews has added both fragments.
            return listFragment.size();
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // arg0 is the index of the newly selected page. That index also selects the fragment
            // used by the right title image.
            setPageSelected(arg0);//监听选择
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    //改变下标的选择
    private void setPageSelected(int position) {

        //每次将之前的状态改变
        m_index = position;
        // Both tabs are reset before one is highlighted. A position other than 0 or 1 leaves both
        // tabs unselected while m_index still takes the value.
        m_textOrdering.setSelected(false);
        m_textOrdering.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOrdering.setVisibility(View.INVISIBLE);
        // The underline keeps its red background while hidden. Highlighting therefore only needs
        // to toggle visibility and text colour.
        m_lineOrdering.setBackgroundColor(getResources().getColor(R.color.red));

        m_textNeed.setSelected(false);
        m_textNeed.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineNeed.setVisibility(View.INVISIBLE);
        m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));

        //对左右下标的选中状态进行改变
        if (position == 0) {
            // Marks the first tab as selected: red text and a visible underline, while the other
            // tab keeps the reset style.
            m_textOrdering.setSelected(true);
            m_textOrdering.setTextColor(getResources().getColor(R.color.red));
            m_lineOrdering.setVisibility(View.VISIBLE);
            m_lineOrdering.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textNeed.setSelected(true);
            m_textNeed.setTextColor(getResources().getColor(R.color.red));
            m_lineNeed.setVisibility(View.VISIBLE);
            m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

}
