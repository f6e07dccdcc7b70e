/*
 * Lets a ViewPager take its height from its pages instead of needing a fixed height. When the
 * height spec is not EXACTLY, onMeasure measures the attached pages, keeps the tallest, and
 * measures again with that height fixed.
 */
package cn.jalvira.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度可随内容自适应（wrap_content）的ViewPager：取各页中最高的一页作为自身高度，可嵌在ScrollView中使用。
 */
public class CustomViewpager extends ViewPager {

    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // 先让ViewPager建好各页，再按页面内容量高度
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Pages get the pager's inner width exactly and an unspecified height, so each reports
            // its full content height; only pages currently attached as children count. Example:
            // pages of 200 and 350 px with 10 px top and bottom padding give 370, which an AT_MOST
            // limit of 300 cuts to 300.
            int nChildWidthSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int nHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(nChildWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                nHeight = Math.max(nHeight, child.getMeasuredHeight());
            }
            nHeight += getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                nHeight = Math.min(nHeight, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
