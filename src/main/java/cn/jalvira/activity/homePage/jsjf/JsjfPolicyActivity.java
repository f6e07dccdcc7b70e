/*
 * Hosts a three-tab ViewPager for the tax and fee area. Tab 0 is NewsJsjfFragment (the declare
 * tab), tab 1 is NewsSubFragment (interpretation) and tab 2 is DayListenFragment (listen). Tapping
 * a header only moves the pager. The pager's MyOnPageChangeListener then calls setPageSelected,
 * which redraws the header text and underline, so headers and swipes stay in step. The "pageType"
 * extra chooses the first tab shown. onActivityResult forwards results to one fragment, using the
 * result code as its tab index.
 */
package cn.jalvira.activity.homePage.jsjf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsPolicyNotify;

import java.util.ArrayList;
import java.util.List;

public class JsjfPolicyActivity extends BaseActivity {

    private MyApplication m_application;
    private List<ImsPolicyNotify> m_data;
    /**
     * Filled once in initViews. The list order defines the tab indexes used by the header clicks,
     * setPageSelected and onActivityResult.
     */
    private List<Fragment> m_listFragment=new ArrayList<>();//选项卡页面；
    private LinearLayout m_layoutDeclare;
    private TextView m_textDeclare;
    private ImageView m_lineDeclare;
    private LinearLayout m_layoutInterpretation;//解读;
    private TextView m_textInterpretation;
    private ImageView m_lineInterpretation;
    private LinearLayout m_layoutListen; //听课;
    private TextView m_textListen;
    private ImageView m_lineListen;
    private ViewPager m_mViewpager;
    /**
     * From the "pageType" extra, default 0. Only 2 has a special meaning (open on the listen tab);
     * any other value opens tab 0.
     */
    private int pageType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1Image(false);
        updateSuccessView();
        m_textTitle.setText("减税降费专区");
        m_textBack.setVisibility(View.VISIBLE);
        setShowRight2(false);
        m_layoutDeclare = (LinearLayout) findViewById(R.id.layout_declare);
        m_textDeclare = (TextView) findViewById(R.id.text_declare);
        m_lineDeclare = (ImageView) findViewById(R.id.line_declare);
        m_layoutListen = (LinearLayout) findViewById(R.id.layout_listen);
        m_textListen = (TextView) findViewById(R.id.text_listen);
        m_lineListen = (ImageView) findViewById(R.id.line_listen);
        m_layoutInterpretation = (LinearLayout) findViewById(R.id.layout_interpretation);
        m_textInterpretation = (TextView) findViewById(R.id.text_interpretation);
        m_lineInterpretation = (ImageView) findViewById(R.id.line_interpretation);
        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);
        // The listen header is laid out second here but maps to index 2, and interpretation maps
        // to 1. This matches the order fragments are added below.
        m_layoutDeclare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });
        m_layoutListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });
        m_layoutInterpretation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });
        Fragment fragment = new NewsJsjfFragment();
        m_listFragment.add(fragment);
        fragment = new NewsSubFragment();
        m_listFragment.add(fragment);
        fragment = new DayListenFragment();
        m_listFragment.add(fragment);
        // 给ViewPager设置监听事件;
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(myFragmentPagerAdapter);
        // For tab 2, setCurrentItem changes the page and the page-change callback fires.
        // setPageSelected is still called directly so the headers are right even without that
        // callback.
        if(pageType == 2)
        {
            setPageSelected(2);
            m_mViewpager.setCurrentItem(2);
            m_layoutListen.performClick();
        }
        else
        {
            // The pager starts on page 0, so setCurrentItem(0) reports no change and
            // onPageSelected is not called. setPageSelected(0) highlights the header directly.
            m_layoutDeclare.performClick();//激活第一个界面;
            setPageSelected(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode作为选项卡下标转发给对应的fragment;
        if (resultCode >= 0 && resultCode < m_listFragment.size()) {
            m_listFragment.get(resultCode).onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<>();
        pageType = getIntent().getIntExtra("pageType",0);
    }

    private void setPageSelected(int select) {
        // All three headers are first reset to the unselected colour tvc6 with a hidden underline.
        // Only the chosen one is then highlighted, so a value other than 0–2 leaves every header
        // unselected.
        m_textDeclare.setSelected(false);
        m_textDeclare.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDeclare.setVisibility(View.INVISIBLE);
        m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.red));
        m_textListen.setSelected(false);
        m_textListen.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineListen.setVisibility(View.INVISIBLE);
        m_lineListen.setBackgroundColor(getResources().getColor(R.color.red));
        m_textInterpretation.setSelected(false);
        m_textInterpretation.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInterpretation.setVisibility(View.INVISIBLE);
        m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));
        if (select == 0) {
            m_textDeclare.setSelected(true);
            m_textDeclare.setTextColor(getResources().getColor(R.color.red));
            m_lineDeclare.setVisibility(View.VISIBLE);
            m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (select == 1) {
            m_textInterpretation.setSelected(true);
            m_textInterpretation.setTextColor(getResources().getColor(R.color.red));
            m_lineInterpretation.setVisibility(View.VISIBLE);
            m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (select == 2) {
            m_textListen.setSelected(true);
            m_textListen.setTextColor(getResources().getColor(R.color.red));
            m_lineListen.setVisibility(View.VISIBLE);
            m_lineListen.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getMainLayout() {
        return  R.layout.activity_jsjf;
    }


    @Override
    protected void loadData() {

    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // This is the only path that keeps the headers in step with swipes and header taps.
            setPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Pages come from the prebuilt m_listFragment rather than being created here, so the count
         * is always 3.
         */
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


}
