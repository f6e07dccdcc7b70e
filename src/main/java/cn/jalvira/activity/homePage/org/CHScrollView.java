/*
 * Horizontal scroll view that keeps the rows of the analysis table in step. Its context must be an
 * AnalysisResultActivity, or the cast in each constructor throws. Touching it marks it as the
 * activity's mTouchView. While it is marked, its scroll changes go to the activity, which moves
 * the other views.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 自定义HorizontalScrollView
 *
 */

public class CHScrollView extends HorizontalScrollView{
    public CHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_activity = (AnalysisResultActivity)context;
    }

    public CHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_activity = (AnalysisResultActivity)context;
    }

    public CHScrollView(Context context) {
        super(context);
        m_activity = (AnalysisResultActivity)context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
         m_activity.mTouchView = this;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Views that are not marked use the default handling, so programmatic syncing does not
        // feed back.
        if(m_activity.mTouchView == this) {
            m_activity.onScrollChanged(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    AnalysisResultActivity m_activity;

}
