/*
 * Hosts four meeting lists, drafts, under review, approved and returned, as pages of a ViewPager
 * with a custom tab row above it. The page order is fixed by the order fragments are added to
 * listFragment, and the same indices 0 to 3 are hard-coded in the tab click handlers and in
 * setPageSelected, so all three must change together. Tab clicks only move the pager; the pager's
 * page-selected callback then restyles the tabs, so the highlight follows the pager rather than
 * the click.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** 会议管理 */

public class MyMeetingManagerActivity extends BaseActivity {

    private ViewPager m_viewPager;
    /**
     * Backs MyFragmentPagerAdapter; its positions are the page indices used by the tabs.
     */
    private List<Fragment> listFragment = new ArrayList<Fragment>();

    private LinearLayout m_layoutDraft;
    private TextView m_textDraft;
    private LinearLayout m_layoutCheck;
    private TextView m_textCheck;
    private LinearLayout m_layoutApprove;
    private TextView m_textApprove;
    private LinearLayout m_layoutReturn;
    private TextView m_textReturn;
    private ImageView m_lineDraft, m_lineCheck, m_lineApprove, m_lineReturn;

    /**
     * Public, unlike the approved and returned fragments, which are held only in listFragment.
     */
    public Fragment m_fragmentDraf;
    public Fragment m_fragmentCheck;

    /**
     * Fragments are created once here and reused; FragmentPagerAdapter calls getItem only for
     * pages it has not yet attached.
     */
    @Override
    protected void initVariables() {

        /* 草稿箱 */
        m_fragmentDraf = new MyMeetingDraftListFragment();
        listFragment.add(m_fragmentDraf);

        /* 审核中 */
        m_fragmentCheck = new MyMeetingCheckListFragment();
        listFragment.add(m_fragmentCheck);

        /* 已审核 */
        MyMeetingApproveListFragment m_fragmentApprove = new MyMeetingApproveListFragment();
        listFragment.add(m_fragmentApprove);

        /* 已退回 */
        MyMeetingReturnListFragment m_fragmentRetur = new MyMeetingReturnListFragment();
        listFragment.add(m_fragmentRetur);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我管理的会议");
        updateSuccessView();

        m_layoutDraft = (LinearLayout) findViewById(R.id.layout_draft);
        m_textDraft = (TextView) findViewById(R.id.text_draft);
        m_lineDraft = (ImageView) findViewById(R.id.line_draft);

        m_layoutCheck = (LinearLayout) findViewById(R.id.layout_check);
        m_textCheck = (TextView) findViewById(R.id.text_check);
        m_lineCheck = (ImageView) findViewById(R.id.line_check);

        m_layoutApprove = (LinearLayout) findViewById(R.id.layout_approve);
        m_textApprove = (TextView) findViewById(R.id.text_approve);
        m_lineApprove = (ImageView) findViewById(R.id.line_approve);

        m_layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
        m_textReturn = (TextView) findViewById(R.id.text_return);
        m_lineReturn = (ImageView) findViewById(R.id.line_return);

        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        // Each tab only sets the pager position; styling happens in the page-change listener.
        m_layoutDraft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layoutApprove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_viewPager.setCurrentItem(2);
            }
        });
        m_layoutReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_viewPager.setCurrentItem(3);
            }
        });
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
         // Selects page 0 through the draft tab and then styles it directly, because
         // setCurrentItem on the page already shown reports no page change, so onPageSelected
         // would not run on first load.
         m_layoutDraft.performClick();
         setPageSelected(0);
    }



    /** 设置选中的标签页 */
    private void setPageSelected(int position) {
        // All four tabs are first reset to unselected, tvc6 text and a hidden underline, so at
        // most one is highlighted afterwards; a position outside 0 to 3 leaves none highlighted.
        m_textDraft.setSelected(false);
        m_textDraft.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDraft.setVisibility(View.INVISIBLE);
        m_lineDraft.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textCheck.setSelected(false);
        m_textCheck.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCheck.setVisibility(View.INVISIBLE);
        m_lineCheck.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textApprove.setSelected(false);
        m_textApprove.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineApprove.setVisibility(View.INVISIBLE);
        m_lineApprove.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textReturn.setSelected(false);
        m_textReturn.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineReturn.setVisibility(View.INVISIBLE);
        m_lineReturn.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));


        // The chosen tab gets red text and a visible red underline.
        if (position == 0) {
            m_textDraft.setSelected(true);
            m_textDraft.setTextColor(getResources().getColor(R.color.red));
            m_lineDraft.setVisibility(View.VISIBLE);
            m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textCheck.setSelected(true);
            m_textCheck.setTextColor(getResources().getColor(R.color.red));
            m_lineCheck.setVisibility(View.VISIBLE);
            m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {
            m_textApprove.setSelected(true);
            m_textApprove.setTextColor(getResources().getColor(R.color.red));
            m_lineApprove.setVisibility(View.VISIBLE);
            m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 3) {
            m_textReturn.setSelected(true);
            m_textReturn.setTextColor(getResources().getColor(R.color.red));
            m_lineReturn.setVisibility(View.VISIBLE);
            m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_meeting_manager_list;
    }

    /**
     * Serves the prebuilt fragments from listFragment, so getCount is 4 and the pager never asks
     * for a position beyond the list.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }
    }

    /**
     * Only page selection matters; the scroll callbacks are left empty.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Fires for both swipes and tab clicks, keeping tab styling in one place.
         */
        @Override
        public void onPageSelected(int arg0) {
            setPageSelected(arg0);
        }
    }

}
