/*
 * Serves a fixed list of fragments as pager pages, with each page's title taken from the same
 * index in a second list.
 */
package cn.jalvira.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器：每页一个Fragment，页标题取自titles（与fragments一一对应），供TabLayout显示。
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> m_listFragments;
    private List<String> m_listTitles;

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        m_listFragments = fragments;
        m_listTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return m_listFragments.get(position);
    }

    @Override
    public int getCount() {
        return m_listFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must have at least as many entries as there are fragments. getCount follows the
        // fragment list, so a shorter title list throws IndexOutOfBoundsException for the extra
        // pages.
        return m_listTitles.get(position);
    }
}
