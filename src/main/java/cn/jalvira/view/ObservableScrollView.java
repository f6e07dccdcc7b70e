/*
 * A ScrollView that passes every change of scroll offset to one optional listener, along with
 * itself and the new and old x and y.
 */
package cn.jalvira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView。
 */
public class ObservableScrollView extends ScrollView {

    /**
     * 滚动位置变化的回调
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Holds at most one listener; setting another replaces it, and null stops the notifications.
     */
    private ScrollViewListener m_scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.m_scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Notified after the superclass has applied the change, so the view's scroll position
        // already equals x and y.
        if (m_scrollViewListener != null) {
            m_scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
