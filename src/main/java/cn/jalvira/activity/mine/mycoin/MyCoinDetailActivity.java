/*
 * Shows a coin screen with two text tabs over a ViewPager of fragments, and an indicator layout
 * that slides under the chosen tab. initVariables reads the saved tab labels, falling back to a
 * default pair, and builds the fragment list in label order. initViews needs both of these ready,
 * because it attaches the adapter and fills the tab text from them. Tab clicks, page swipes and
 * one posted callback all route through SelectTab. SelectTab restyles both tabs and calls
 * MoveArrow, which offsets the indicator by half the window width for each tab.
 */
package cn.jalvira.activity.mine.mycoin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.impl.SetMgr;

import java.util.ArrayList;
import java.util.List;

public class MyCoinDetailActivity extends BaseActivity {

    private TextView m_textMenu1;
    private TextView m_textMenu2;
    private LinearLayout m_layoutArrow;
    private ViewPager m_viewPager;

    private int m_nLeftMargin;
    private int m_nPosition;
    private int m_nTextWidth;

    private CoinFragmentPagerAdapter m_adapter;
    private List<Fragment> m_fragmentsList;

    private TextView m_textCoin;  //我的积分

    private String m_szSumScore;
    private MyApplication m_application;

    /**
     * Static, so the labels parsed last are shared by every instance of this activity.
     */
    static String m_menus;  //保存的类型分类的内容
    static String[] m_menusCoinList;  //存放我的积分的内容


    @Override

    public int getMainLayout() {
        return R.layout.activity_my_coin_detail;
    }

    @Override
    protected void initVariables() {
        // Left inset of the indicator under tab 0, in pixels, e.g. 15dp is 45px at density 3.
        m_nLeftMargin = CMTool.dip2px(this, 15f);
        m_application = (MyApplication) getApplication();
        // The extra may be absent; the coin text then shows only the unit line.
        m_szSumScore = getIntent().getStringExtra("sumscore");

        MenusList();
        FragmentList();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("积分规则");
        m_textBack.setVisibility(View.VISIBLE);
        m_textMenu1 = getViewById(R.id.text_menu_declare);
        m_textMenu2 = getViewById(R.id.text_menu_policy);
        m_viewPager = getViewById(R.id.vPager);
        m_layoutArrow = getViewById(R.id.layout_arrow);
        m_textCoin = getViewById(R.id.text_coin);


        InitViewPager();
        // Tab text and fragment order both come from m_menusCoinList, so tab N and page N stay
        // paired.
        m_textMenu1.setText(m_menusCoinList[0].toString().trim());
        m_textMenu2.setText(m_menusCoinList[1].toString().trim());
        m_textCoin.setText((m_szSumScore == null ? "" : m_szSumScore)+"\n"+"积分");

        // Posted so it runs from the message queue after this setup finishes; it sets m_nTextWidth
        // before the first SelectTab, because MoveArrow derives the indicator width from it. A
        // 1080px window gives 540px per tab.
        m_textMenu2.post(new Runnable() {
            @Override
            public void run() {
                m_viewPager.setCurrentItem(0);
                m_nTextWidth = CMTool.getWindowWidth()/2;
                SelectTab(0);
            }
        });

        m_textMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });
        m_textMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });
    }


    //存放类型所有列表，String
    private void MenusList() {
        // Reads the saved labels, defaulting to an empty string when nothing is stored.
        m_menus = SetMgr.GetString("menusCoin", "");
        //删除其中的字符串
        m_menus = m_menus.replace("[", "").replace("]", "")
                .replace(" ", "");
        // A saved value is kept only if it is non-empty and exactly as long as the default (9
        // characters) after brackets and spaces are stripped. For example, "[积分特权, 获取积分]" strips
        // to 9 characters and is kept. Anything else is replaced by the default, which is written
        // back.
        if (m_menus.equals("") || m_menus.length() != "积分特权,获取积分".length()) {
            m_menus = "积分特权,获取积分";
            SetMgr.PutString("menusCoin", m_menus);
        }
        m_menusCoinList = m_menus.split(",");

    }

    //fragment数据列表
    private void FragmentList() {
        m_fragmentsList = new ArrayList<Fragment>();
        CoinPrivilegeFragment fragment1 = new CoinPrivilegeFragment();
        CoinGetFragment fragment2 = new CoinGetFragment();

        // Each trimmed label picks its fragment; a label matching neither name adds no page, so
        // the page count can fall below the label count.
        for (String multiMenu : m_menusCoinList) {
            multiMenu = multiMenu.trim();
            if (multiMenu.equals("积分特权"))
                m_fragmentsList.add(fragment1);
            else if (multiMenu.equals("获取积分"))
                m_fragmentsList.add(fragment2);
        }
    }
    @Override
    protected void loadData() {
        updateSuccessView();
    }


    private void InitViewPager() {

        m_adapter = new CoinFragmentPagerAdapter(
                getSupportFragmentManager(),
                m_fragmentsList);

        m_viewPager.setAdapter(m_adapter);
        // Swipes report through this listener so tab styling follows the visible page.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    private class CoinFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentsList;

        /**
         * @param fm        管理器
         * @param fragments 碎片列表
         */
        public CoinFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            fragmentsList = fragments;
        }

        /**
         * 返回标题的所有数目
         */
        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        /**
         * 返回选中的碎片
         */
        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page whenever the
            // adapter reports a data change.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps the tabs and the indicator in step when the page changes by swiping rather
            // than by a tab click.
            SelectTab(position);
        }

        /**
         * 当滚动状态改变时调用
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * @param nPosition 当前索引
     */
    private void SelectTab(int nPosition) {
        // Both tabs are reset first so only the chosen one ends up highlighted; a position other
        // than 0 or 1 leaves both plain.
        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu1.setTextSize(16);
        m_textMenu2.setTextSize(16);
        m_textMenu1.setTextColor(getResources().getColor(R.color.tvc3));
        m_textMenu2.setTextColor(getResources().getColor(R.color.tvc3));

        m_nPosition = nPosition;
        MoveArrow(m_nPosition);

        if (nPosition == 0) {
            m_textMenu1.setSelected(true);
            m_textMenu1.setTextSize(18);
            m_textMenu1.setTextColor(getResources().getColor(R.color.red));
        } else if (nPosition == 1) {
            m_textMenu2.setSelected(true);
            m_textMenu2.setTextSize(18);
            m_textMenu2.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void MoveArrow(int nPosition) {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) m_layoutArrow
                .getLayoutParams();
        // The indicator is one tab width minus 30dp: 540px minus 90px at density 3 gives 450px.
        linearParams.width = m_nTextWidth - CMTool.dip2px(MyCoinDetailActivity.this, 30f);

        if (nPosition == 0) {
            linearParams.leftMargin = m_nLeftMargin;
            m_layoutArrow.setLayoutParams(linearParams);
        } else if (nPosition == 1) {
            // Shifts the indicator by one tab width, e.g. 45px plus 540px gives a left margin of
            // 585px.
            linearParams.leftMargin = m_nLeftMargin + m_nTextWidth;
            m_layoutArrow.setLayoutParams(linearParams);
        } else if (nPosition == 2) {
            linearParams.leftMargin = m_nLeftMargin + m_nTextWidth * 2;
            m_layoutArrow.setLayoutParams(linearParams);
        }
    }
}
