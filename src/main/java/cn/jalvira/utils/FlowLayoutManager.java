/*
 * Lays RecyclerView items out left to right, wrapping onto new lines, and scrolls them vertically.
 * onLayoutChildren measures and places every item in one pass, shifts each one up by
 * m_nVerticalOffset and records m_nTotalHeight. canScrollVertically and scrollVerticallyBy read
 * both fields, so scrolling works only after a layout pass has set the height.
 */
package cn.jalvira.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子项从左到右排列，一行放不下时换到下一行。
 * 所有子项一次排完（用于标签一类的小列表）；内容高于控件时可竖直滚动。
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /** true 时 RecyclerView 按内容自动测量高度（wrap_content 可用） */
    private final boolean m_bAutoMeasure;
    /**
     * Current scroll distance in pixels, kept between 0 and m_nTotalHeight minus the view height.
     */
    private int m_nVerticalOffset = 0;
    /**
     * Content height including top and bottom padding; it stays 0 until the first layout, so
     * canScrollVertically returns false before then.
     */
    private int m_nTotalHeight = 0;

    public FlowLayoutManager(Context context, boolean autoMeasure) {
        m_bAutoMeasure = autoMeasure;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return m_bAutoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            m_nVerticalOffset = 0;
            m_nTotalHeight = 0;
            return;
        }

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;

            // 放不下就换行；一行的第一个子项即使过宽也放在这一行
            if (x + width > right && x > left) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y - m_nVerticalOffset, x + width, y + height - m_nVerticalOffset);
            x += width;
            lineHeight = Math.max(lineHeight, height);
        }
        m_nTotalHeight = y + lineHeight + getPaddingBottom();

        // 数据变少后偏移不能超过新的可滚动范围
        int maxOffset = Math.max(0, m_nTotalHeight - getHeight());
        if (m_nVerticalOffset > maxOffset) {
            offsetChildrenVertical(m_nVerticalOffset - maxOffset);
            m_nVerticalOffset = maxOffset;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return m_nTotalHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, m_nTotalHeight - getHeight());
        // With a maximum of 300 and an offset of 100, dy 250 gives target 300 and consumed 200;
        // returning less than dy tells RecyclerView the edge was reached.
        int target = Math.max(0, Math.min(maxOffset, m_nVerticalOffset + dy));
        int consumed = target - m_nVerticalOffset;
        m_nVerticalOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
