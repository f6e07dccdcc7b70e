/*
 * Shows a project calendar screen: a title bar over a ViewPager that holds a single Type1Fragment
 * page. initVariables reads the "isHideTopView" and "tabPage" intent extras and creates m_data;
 * initViews then builds the title bar and pager, so the extras must be read before initViews runs
 * for the top-view setting to apply. Activity results are forwarded to a page fragment chosen from
 * the result code. Packets handed to OnC2SReceivedPacket are filtered by namespace and command
 * before they reach the notice list.
 */
package cn.jalvira.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.project.Type1Fragment;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.model.ImsPolicyNotifyComparator;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainProjectCalActivity extends BaseActivity {

    private MyApplication m_application;

    private RelativeLayout inTitleLayout;
    private ViewPager m_mViewpager;
    private TextView m_textBack;
    private TextView m_textTitle;
    /**
     * Backs both the pager adapter and the onActivityResult routing, so a pager position is always
     * an index into this list.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    private List<ImsPolicyNotify> m_data ;
    private View title_top_view;
    /**
     * Defaults to false; when true, initViews hides title_top_view and shows the in-title layout
     * instead.
     */
    private boolean isHideTopView = false;
    private int tabPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        updateSuccessView();
        inTitleLayout = getViewById(R.id.in_title_layout);
        m_textBack = getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });
        m_textTitle = getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("项目日历");
        title_top_view = findViewById(R.id.title_top_view);
        m_mViewpager = (ViewPager)findViewById(R.id.m_viewpager);

        // This check only works if initVariables has already copied the intent extra into
        // isHideTopView.
        if(isHideTopView){
            title_top_view.setVisibility(View.GONE);
            inTitleLayout.setVisibility(View.VISIBLE);

        }
        // Only one page is added, so the adapter reports a count of 1 and setCurrentItem(0) below
        // selects that page.
        Type1Fragment f1 = new Type1Fragment();
        m_listFragment.add(f1);
        //OnPageChangeListener监听
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        //ViewPage设置数据
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The adapter reads m_listFragment directly, so the list has to be filled before
        // setAdapter is called.
        m_mViewpager.setAdapter(myFragmentPagerAdapter);
        m_mViewpager.setCurrentItem(0);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code that is a valid index into m_listFragment selects that page; any other
        // result code (such as RESULT_OK) is delivered to the current page.
        int index = (resultCode >= 0 && resultCode < m_listFragment.size()) ? resultCode : m_mViewpager.getCurrentItem();
        // With the single page, a resultCode of 0 selects index 0, and RESULT_OK (-1) fails the
        // range check and falls back to getCurrentItem(), which is also 0.
        m_listFragment.get(index).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<>();
        // Both extras fall back to defaults (false and 0) when the launching intent does not set
        // them.
        isHideTopView = getIntent().getBooleanExtra("isHideTopView",false);
        tabPage = getIntent().getIntExtra("tabPage",0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_main_project;
    }

    /**
     * Acts only on the XNS_IM namespace with the FETCH_POLICY_NOTICE command; every other packet
     * is dropped without effect.
     */
    public void OnC2SReceivedPacket(CmdPacket packet) {
        String xns = packet.GetXns();
        String cmd = packet.GetCmd();
        if (xns.equals("XNS_IM")) {
            if (cmd.equals("FETCH_POLICY_NOTICE")) {
                OnFetchPolicyNoticeList(packet);
            }
        }
    }

    /**
     * Appends a new ImsPolicyNotify to m_data and re-sorts the whole list with
     * ImsPolicyNotifyComparator, so m_data is in comparator order after each call.
     */
    private void OnFetchPolicyNoticeList(CmdPacket packet) {
        ImsPolicyNotify imsPolicyNotify = new ImsPolicyNotify();
        m_data.add(imsPolicyNotify);
        ImsPolicyNotifyComparator comparator = new ImsPolicyNotifyComparator();
        Collections.sort(m_data, comparator);
    }

    /**
     * Serves pages straight from the outer m_listFragment, so adding or removing fragments there
     * changes what getItem and getCount return.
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
    }

    /**
     * Every callback is empty; registering this listener has no effect on paging.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

}
