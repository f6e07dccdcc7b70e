/*
 * Extends the pull-to-refresh list so that moves more horizontal than vertical are never
 * intercepted. A horizontally scrolling child in a header row then keeps receiving them, while
 * other moves fall through to normal ListView interception. Pull-to-refresh itself still runs in
 * the parent's dispatchTouchEvent.
 */
package cn.jalvira.view.pulltorefreshlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 带ViewPager头部的下拉刷新列表：横向滑动留给头部的ViewPager翻页，纵向滑动才由列表滚动/下拉刷新。
 */
public class PullRefreshListViewViewpaper extends PullRefreshListView {

    /**
     * Down position of the current gesture, compared with every later move to judge its direction.
     */
    private float m_fInterceptX, m_fInterceptY;

    public PullRefreshListViewViewpaper(Context context) {
        super(context);
    }

    public PullRefreshListViewViewpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshListViewViewpaper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListView getListView() {
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fInterceptX = ev.getX();
                m_fInterceptY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向为主的滑动不拦截，交给头部的ViewPager
                if (Math.abs(ev.getX() - m_fInterceptX) > Math.abs(ev.getY() - m_fInterceptY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
