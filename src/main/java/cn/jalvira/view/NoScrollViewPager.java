/*
 * A ViewPager that ignores all touch input, so pages change only through setCurrentItem.
 */
package cn.jalvira.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手势滑动翻页的ViewPager，只能通过setCurrentItem（如点击Tab）切换页面。
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Leaves the touch unconsumed, so a drag never turns the page.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so child views inside the pages still receive their own taps.
        return false;
    }
}
