/*
 * Shows four status lists of the user's published items behind four tabs, with one ViewPager page
 * per tab. The "type" extra decides once, in initViews, whether every page is a MyNeedListFragment
 * ("1") or a MyServerListFragment (anything else), and each page gets its own "type" argument from
 * "1" to "4". Tab clicks move the pager, and page changes go through MyOnPageChangeListener, which
 * repaints the tab strip via setPageSelected and tells that page's fragment to reload.
 * m_listFragment is shared by the adapter and the listener, and instantiateItem keeps it pointing
 * at the live fragments.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts four list pages in a ViewPager, one per tab (draft, check, approve, return): my demands
 * (MyNeedListFragment) for "type" 1, my services (MyServerListFragment) otherwise. Tab i drives
 * page i.
 */
public class MyServerIssueListActivity extends BaseActivity {
    private LinearLayout m_layoutDraft;
    private TextView m_textDraft;
    private ImageView m_lineDraft;
    private LinearLayout m_layoutCheck;
    private TextView m_textCheck;
    private ImageView m_lineCheck;
    private LinearLayout m_layoutApprove;
    private TextView m_textApprove;
    private ImageView m_lineApprove;
    private LinearLayout m_layoutReturn;
    private TextView m_textReturn;
    private ImageView m_lineReturn;
    private List<Fragment> m_listFragment = new ArrayList<>();
    private ViewPager m_viewPager;
    private PopupWindow m_popupWindow;
    private int m_nIndex = 0;
    private String m_type = "";
    private String m_index = "";

    @Override
    protected void initVariables() {
        // A missing "type" extra leaves m_type null; since it is only tested with
        // "1".equals(m_type), null falls to the MyServerListFragment branch.
        m_type = getIntent().getStringExtra("type");
        m_index = getIntent().getStringExtra("index");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title is fixed and is the same whether the pages list demands or services.
        setTitle("我发布的服务");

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

        m_viewPager = (ViewPager) findViewById(R.id.m_viewpager);

        // Each tab only moves the pager; the highlight and the reload follow from the page change
        // listener once it is attached.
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

        // The fragment class is chosen per page from m_type, so all four pages are of one class.
        // onPageSelected casts with the same test, and the two must stay in step. Page i gets
        // "type" i+1, which the fragment maps to its own request filter.
        Fragment fragment1 = "1".equals(m_type) ? new MyNeedListFragment() : new MyServerListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", "1");
        fragment1.setArguments(bundle1);
        m_listFragment.add(fragment1);
        Fragment fragment2 = "1".equals(m_type) ? new MyNeedListFragment() : new MyServerListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "2");
        fragment2.setArguments(bundle2);
        m_listFragment.add(fragment2);
        Fragment fragment3 = "1".equals(m_type) ? new MyNeedListFragment() : new MyServerListFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type", "3");
        fragment3.setArguments(bundle3);
        m_listFragment.add(fragment3);
        Fragment fragment4 = "1".equals(m_type) ? new MyNeedListFragment() : new MyServerListFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("type", "4");
        fragment4.setArguments(bundle4);
        m_listFragment.add(fragment4);
        // The adapter reads m_listFragment, so the list must be filled before setAdapter.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);

        // m_index picks the opening tab: empty or "1" opens page 0, and "2" to "4" open pages 1 to
        // 3. performClick moves the pager, and setPageSelected paints the tab by hand because no
        // listener is attached yet. Any other value runs neither, so the pager stays on page 0
        // with no tab highlighted. For example, "3" clicks the approve tab, the pager goes to page
        // 2, and tab 2 turns red.
        if (StringUtils.isEmpty(m_index)) {
            m_layoutDraft.performClick();
            setPageSelected(0);
        } else {
            if ("1".equals(m_index)) {
                m_layoutDraft.performClick();
                setPageSelected(0);
            } else if ("2".equals(m_index)) {
                m_layoutCheck.performClick();
                setPageSelected(1);
            } else if ("3".equals(m_index)) {
                m_layoutApprove.performClick();
                setPageSelected(2);
            } else if ("4".equals(m_index)) {
                m_layoutReturn.performClick();
                setPageSelected(3);
            }
        }
        // The listener goes on after the first tab is chosen: the fragments don't exist yet and
        // load their own list once created, so only later page changes reach onPageSelected.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is only
     * called for a position that has no fragment there yet.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        // Keeps m_listFragment pointing at the instance actually shown, which after recreation is
        // the one restored by the FragmentManager.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            m_listFragment.set(position, fragment);
            return fragment;
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The cast must match the class built in initViews for the same m_type, and the
            // fragment comes from m_listFragment, which instantiateItem keeps current. setRefresh
            // resets that page to its first chunk each time it is selected, so returning to a tab
            // refetches its list.
            setPageSelected(position);
            if ("1".equals(m_type)) {
                ((MyNeedListFragment) m_listFragment.get(position)).setRefresh();
            } else {
                ((MyServerListFragment) m_listFragment.get(position)).setRefresh();
            }
        }
    }

    /**
     * Resets all four tabs to grey text with a hidden line first, then paints only the one at
     * nIndex red with a visible line. An nIndex outside 0 to 3 leaves all four reset. m_nIndex
     * records the last index passed in.
     */
    private void setPageSelected(int nIndex) {
        m_nIndex = nIndex;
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

        if (nIndex == 0) {
            m_textDraft.setSelected(true);
            m_textDraft.setTextColor(getResources().getColor(R.color.red));
            m_lineDraft.setVisibility(View.VISIBLE);
            m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nIndex == 1) {
            m_textCheck.setSelected(true);
            m_textCheck.setTextColor(getResources().getColor(R.color.red));
            m_lineCheck.setVisibility(View.VISIBLE);
            m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nIndex == 2) {
            m_textApprove.setSelected(true);
            m_textApprove.setTextColor(getResources().getColor(R.color.red));
            m_lineApprove.setVisibility(View.VISIBLE);
            m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nIndex == 3) {
            m_textReturn.setSelected(true);
            m_textReturn.setTextColor(getResources().getColor(R.color.red));
            m_lineReturn.setVisibility(View.VISIBLE);
            m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_server_need_list;
    }
}
