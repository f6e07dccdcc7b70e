/*
 * A ScrollView that does not scroll on its own when a nested child gains focus or is laid out
 * again, so the scroll position holds while the content inside refreshes.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 内容刷新时不跳动的ScrollView：里面的列表重新布局、获得焦点时，不自动滚到获得焦点的子控件处，滚动位置保持不变。
 */
public class MyScrollViewNoRefresh extends ScrollView {

    public MyScrollViewNoRefresh(Context context) {
        super(context);
    }

    public MyScrollViewNoRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollViewNoRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ScrollView uses this delta when a child asks to be brought on screen. Returning 0 makes that
     * scroll do nothing, so focus changes never move the view, while explicit scrollTo and fling
     * calls still work.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
