/*
 * Hosts two meeting grid fragments in a swipeable pager, with two dot views underneath that show
 * which page is active. m_dots is created in initVariables and filled in initViews, so initViews
 * relies on initVariables having run first. The page-change listener passes the selected index to
 * setPageSelected, which gives the matching dot the focused background and resets the others.
 */
package cn.jalvira.activity.homePage.meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MeetingViewPagerActivity extends BaseActivity {

    private MyApplication m_application;
    private ViewPager m_mViewpager;
    private TextView m_dotOne;
    private TextView m_dotTwo;
    /**
     * Dot views in page order: index i marks page i, so this list has to stay the same length as
     * m_listFragment.
     */
    private List<TextView> m_dots;
    /**
     * Pages handed out by the adapter, in order; each fragment is created once in initViews and
     * then reused.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_viewpager;
    }

    protected void initViews(Bundle savedInstanceState) {
        m_textTitle.setText("会议");
        m_textBack.setVisibility(View.VISIBLE);
        m_mViewpager = (ViewPager) findViewById(R.id.viewpager_meeting);
        m_dotOne = getViewById(R.id.view_one);
        // The order dots are added fixes which dot belongs to which page: first dot, first page.
        m_dots.add(m_dotOne);

        m_dotTwo = getViewById(R.id.view_two);
        m_dots.add(m_dotTwo);

        MeetingGridViewFragment meetingGridViewFragment = new MeetingGridViewFragment();
        m_listFragment.add(meetingGridViewFragment);

        MeetingGridViewsFragment meetingGridViewFragments = new MeetingGridViewsFragment();
        m_listFragment.add(meetingGridViewFragments);

        // The listener is attached before the adapter so that page changes from the start update
        // the dots.
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(adapter);
    }

    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_dots = new ArrayList<>();
    }

    @Override
    protected void loadData() {
        // This screen loads no remote data, so the content view is shown right away.
        updateSuccessView();
    }

    /**
     * For position 1, dot two gets dot_focused and dot one gets dot_normal.
     */
    private void setPageSelected(int position) {
        for (int i = 0; i < m_dots.size(); i++) {
            if(i == position){
                m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter asks for an item only when it
            // holds no fragment for that position yet.
            return m_listFragment.get(position);
        }
        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            setPageSelected(index);
        }

        /**
         * Only the final page selection matters, so the scroll callbacks do nothing.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
