/*
 * Shows a two-tab favourites screen: a ViewPager of SubscribePolicyFragment pages, with tab labels
 * and a sliding arrow kept in step with it. initVariables reads the tab list from SetMgr and
 * builds the fragment list. initViews then builds the adapter from that list and labels the tabs
 * from it, so initVariables has to run first. Tab clicks, page swipes and the first posted pass
 * all go through SelectTab, which restyles the labels and moves the arrow through MoveArrow.
 */
package cn.jalvira.activity.mine.subscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.impl.SetMgr;

import java.util.ArrayList;
import java.util.List;

public class MyFavouritePolicyActivity extends BaseActivity {
    private LinearLayout m_layoutArrow;
    private TextView m_textMenu1;
    private TextView m_textMenu2;
    private ViewPager m_viewPager;

    private int m_nLeftMargin;    // 左边距
    private int m_nTextWidth;    // 标题宽度

    /**
     * Static, so shared by every instance of this screen; MenusList overwrites both each time
     * initVariables runs.
     */
    static String m_menus;
    static String[] m_menusPolicyList;

    private MainFragmentPagerAdapter m_adapter;
    private List<Fragment> m_fragmentsList;

    @Override
    public int getMainLayout() {
        return R.layout.activity_subcribe_policy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_search);

        m_textTitle.setText("我的收藏");
        m_textBack.setVisibility(View.VISIBLE);
        m_textMenu1 = (TextView) getViewById(R.id.text_menu_declare);
        m_textMenu1.setText("资讯");
        m_textMenu2 = (TextView) getViewById(R.id.text_menu_policy);
        m_textMenu2.setText("解读");
        m_viewPager = (ViewPager) getViewById(R.id.vPager);
        m_layoutArrow = (LinearLayout) getViewById(R.id.layout_arrow);
        InitViewPager();

        // Replaces the literal labels above with the stored ones; indexes 0 and 1 assume the split
        // list has at least two entries.
        m_textMenu1.setText(m_menusPolicyList[0].toString().trim());
        m_textMenu2.setText(m_menusPolicyList[1].toString().trim());

        // Posted to run on the UI thread after this setup returns, and m_nTextWidth is 0 until
        // then; with a 1080 px wide window it becomes 540, half the screen per tab.
        m_textMenu2.post(new Runnable() {
            public void run() {
                m_viewPager.setCurrentItem(0);
                m_nTextWidth = CMTool.getWindowWidth() / 2;
                SelectTab(0);
            }
        });

        m_textMenu1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });

        m_textMenu2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });
    }

    @Override
    protected void initVariables() {
        m_nLeftMargin = CMTool.dip2px(this, 15);
        MenusList();
        FragmentList();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void MenusList() {
        // A stored value such as "[资讯, 解读]" loses its brackets and spaces to become "资讯,解读". That
        // is five characters, so it passes the length check and splits into two labels.
        m_menus = SetMgr.GetString("favouritePolicy", "");
        m_menus = m_menus.replace("[", "");
        m_menus = m_menus.replace("]", "");
        m_menus = m_menus.replace(" ", "");
        // Any value that is empty or not exactly five characters long is replaced by the default
        // pair, which is written to the "menus" key rather than the key read above.
        if (m_menus.equals("") || m_menus.length() != 5) {
            m_menus = "资讯,解读";
            SetMgr.PutString("menus", m_menus);
        }

        m_menusPolicyList = m_menus.split(",");
    }

    private void FragmentList() {
        m_fragmentsList = new ArrayList<>();
        SubscribePolicyFragment newsCollect = new SubscribePolicyFragment();
        SubscribePolicyFragment policyCollect = new SubscribePolicyFragment();
        // Pages follow the order of the stored labels; a label matching neither text adds no page.
        for (String string : m_menusPolicyList) {
            String szButton = string.trim();
            if (szButton.equals("资讯")) {
                m_fragmentsList.add(newsCollect);
            } else if (szButton.equals("解读")) {
                m_fragmentsList.add(policyCollect);
            }
        }
    }

    private void InitViewPager() {
        m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), m_fragmentsList);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentsList;

        public MainFragmentPagerAdapter(FragmentManager fm,
                                        List<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            SelectTab(arg0);
        }
    }

    /**
     * Sets both tabs to unselected at 16 sp, moves the arrow, then marks the chosen tab selected
     * at 20 sp; a position other than 0 or 1 leaves both tabs plain.
     */
    private void SelectTab(int position) {
        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu1.setTextSize(16);
        m_textMenu2.setTextSize(16);

        MoveArrow(position);

        if (position == 0) {
            m_textMenu1.setSelected(true);
            m_textMenu1.setTextSize(20);
        } else if (position == 1) {
            m_textMenu2.setSelected(true);
            m_textMenu2.setTextSize(20);
        }
    }

    private void MoveArrow(int position) {
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) m_layoutArrow.getLayoutParams();
        // The arrow is 30 dp narrower than a tab: with m_nTextWidth 540 and 3 px per dp it is 450
        // px wide, with a left margin of 45 px for tab 0 or 585 px for tab 1.
        Params.width = m_nTextWidth - CMTool.dip2px(this, 30);
        if (position == 0) {
            Params.leftMargin = m_nLeftMargin;
            m_layoutArrow.setLayoutParams(Params);
        } else if (position == 1) {
            Params.leftMargin = m_nLeftMargin + m_nTextWidth;
            m_layoutArrow.setLayoutParams(Params);
        }
    }
}
