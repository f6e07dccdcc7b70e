/*
 * A ViewGroup that places visible children left to right and starts a new row when the next child
 * would pass the right edge. onMeasure and onLayout apply the same wrapping rule, so the rows
 * measured are the rows laid out. Both skip GONE children and count each child's margins in its
 * width and height. The LayoutParams overrides give every child MarginLayoutParams, which both
 * passes cast to.
 */
package cn.jalvira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右依次排列，一行放不下时换到下一行（如热门搜索词）。
 */
public class FlowLayout extends ViewGroup {

    private int m_nSpacing;    // 子控件之间的横向、纵向间距

    public FlowLayout(Context context) {
        super(context);
        init();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        m_nSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int nWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int nWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width the line limit is Integer.MAX_VALUE, so everything stays on
        // one row.
        int nMaxLine = nWidthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : nWidthSize - getPaddingLeft() - getPaddingRight();

        int nLineWidth = 0, nLineHeight = 0, nHeight = 0, nWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against this layout's own specs with no used space, so a child
            // may be as wide as the whole spec.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int nChildWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int nChildHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when the row already has something in it, so a child wider than
            // the limit still gets a row of its own. Example: limit 300, spacing 10, children 120,
            // 120 and 80. The row reaches 250, then 250 + 10 + 80 = 340 passes 300, so the 80
            // starts row two and the height becomes row one + 10 + row two.
            if (nLineWidth > 0 && nLineWidth + m_nSpacing + nChildWidth > nMaxLine) {
                // 换行，此时占满整行宽度，onLayout按同一宽度换行
                nWidth = nMaxLine;
                nHeight += nLineHeight + m_nSpacing;
                nLineWidth = nChildWidth;
                nLineHeight = nChildHeight;
            } else {
                nLineWidth += (nLineWidth > 0 ? m_nSpacing : 0) + nChildWidth;
                nLineHeight = Math.max(nLineHeight, nChildHeight);
            }
        }
        // Covers the single-row case, where the width is only as wide as that row's content.
        nWidth = Math.max(nWidth, nLineWidth);
        nHeight += nLineHeight;

        setMeasuredDimension(
                resolveSize(nWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(nHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int nMaxRight = r - l - getPaddingRight();
        int nX = getPaddingLeft();
        int nY = getPaddingTop();
        int nLineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int nChildWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int nChildHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same test as onMeasure, written in x positions: nX already includes the left padding
            // and the spacing after the previous child.
            if (nX > getPaddingLeft() && nX + nChildWidth > nMaxRight) {
                nX = getPaddingLeft();
                nY += nLineHeight + m_nSpacing;
                nLineHeight = 0;
            }
            int nLeft = nX + lp.leftMargin;
            int nTop = nY + lp.topMargin;
            child.layout(nLeft, nTop, nLeft + child.getMeasuredWidth(), nTop + child.getMeasuredHeight());
            nX += nChildWidth + m_nSpacing;
            nLineHeight = Math.max(nLineHeight, nChildHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
