/*
 * Pages through a list of ready-made views. Each view is added to the pager when its page is
 * created and removed when the page is destroyed, and the view itself serves as the page key
 * checked by isViewFromObject.
 */
package cn.jalvira.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器：每一页是一个现成的View（如一页GridView）。
 */
public class ViewPagerGridviewAdapter extends PagerAdapter {

    private List<View> m_listViews;

    public ViewPagerGridviewAdapter(List<View> listViews) {
        this.m_listViews = listViews;
    }

    @Override
    public int getCount() {
        return m_listViews == null ? 0 : m_listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = m_listViews.get(position);
        // Detaches the view from any earlier parent first, because addView throws
        // IllegalStateException for a view that already has one. This can happen when a page is
        // created again before its old container has released it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
