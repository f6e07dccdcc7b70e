/*
 * A scrolling list that draws rows of adapter text around a centre band and keeps its scroll
 * position as a float counted in items. Dragging moves that position directly. On release a
 * Scroller either flings it or, through justify(), eases it to the nearest whole item, and
 * computeScroll turns the scroller's pixel offset back into items. Every move goes through
 * setPosition, which clamps on non-cyclic wheels and fires the listeners whenever the rounded item
 * changes.
 */
package cn.jalvira.vendor.timeutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择条目，松手后停在最近的一项；中间两条线之间是选中项。
 */
public class WheelView extends View {

    /** 条目文字大小（px），由使用者按屏幕大小设置 */
    public int TEXT_SIZE;

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter m_adapter;
    private boolean m_bCyclic = false;
    private String m_szLabel;
    private int m_nCurrentItem = 0;
    /** 当前滚动位置（以条目为单位，选中项为四舍五入后的值） */
    private float m_fPosition = 0;

    private final List<OnWheelChangedListener> m_changingListeners = new ArrayList<>();

    private final Paint m_paintItem = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Scroller m_scroller;
    private VelocityTracker m_velocityTracker;
    private float m_fLastY;
    private float m_fScrollStart;      // 惯性滚动/回位开始时的位置
    private boolean m_bJustifying;     // 正在回位到最近的一项
    private final int m_nMinFling;
    private final int m_nMaxFling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        m_nMinFling = configuration.getScaledMinimumFlingVelocity();
        m_nMaxFling = configuration.getScaledMaximumFlingVelocity();
        // Default of 16sp converted to pixels; a row is twice this high.
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        m_paintItem.setTextAlign(Paint.Align.CENTER);
        m_paintLine.setColor(Color.parseColor("#DDDDDD"));
        m_paintLine.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setAdapter(WheelAdapter adapter) {
        m_adapter = adapter;
        int nCount = getItemsCount();
        // Only the index is clamped when a shorter adapter arrives, and listeners are not told.
        // The position is reset as well, discarding any fractional or cyclic offset.
        if (nCount > 0 && m_nCurrentItem >= nCount) {
            m_nCurrentItem = nCount - 1;
        }
        m_fPosition = m_nCurrentItem;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        m_bCyclic = cyclic;
        invalidate();
    }

    /** 选中项右侧显示的单位，如“年” */
    public void setLabel(String label) {
        m_szLabel = label;
        invalidate();
    }

    public int getCurrentItem() {
        return m_nCurrentItem;
    }

    public void setCurrentItem(int index) {
        int nCount = getItemsCount();
        if (nCount == 0) {
            return;
        }
        // Out-of-range indices are ignored on a non-cyclic wheel and wrapped on a cyclic one; for
        // example, 13 on 12 items becomes 1.
        if (index < 0 || index >= nCount) {
            if (!m_bCyclic) {
                return;
            }
            index = wrap(index);
        }
        // Stops a running fling or snap so computeScroll does not move the wheel away from the
        // item just set.
        m_scroller.forceFinished(true);
        m_fPosition = index;
        changeCurrent(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        m_changingListeners.add(listener);
    }

    private int getItemsCount() {
        return m_adapter == null ? 0 : m_adapter.getItemsCount();
    }

    private int getItemHeight() {
        return TEXT_SIZE * 2;
    }

    private int wrap(int index) {
        int nCount = getItemsCount();
        // Java's remainder keeps the sign, hence the correction: -1 on 12 items gives -1, then 11.
        // Callers make sure there are items first, since zero would divide by zero.
        int n = index % nCount;
        return n < 0 ? n + nCount : n;
    }

    private void changeCurrent(int index) {
        // Listeners are notified only when the rounded item really changes, not on every pixel of
        // a drag.
        if (index == m_nCurrentItem) {
            return;
        }
        int nOld = m_nCurrentItem;
        m_nCurrentItem = index;
        for (OnWheelChangedListener listener : m_changingListeners) {
            listener.onChanged(this, nOld, index);
        }
    }

    /** 移到新位置，非循环时不超出首尾，并更新选中项 */
    private void setPosition(float position) {
        int nCount = getItemsCount();
        if (nCount == 0) {
            return;
        }
        if (!m_bCyclic) {
            // On a cyclic wheel the position is left unbounded and only the current item is
            // wrapped, so it may run far beyond the count.
            position = Math.max(0, Math.min(nCount - 1, position));
        }
        m_fPosition = position;
        changeCurrent(wrap(Math.round(position)));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        m_paintItem.setTextSize(TEXT_SIZE);
        // The width fits the widest number (at least two digits), plus twice the label and one
        // TEXT_SIZE of margin. The height is five rows: TEXT_SIZE 48 gives 96 px rows and 480 px.
        int nMaxLength = m_adapter == null ? 2 : Math.max(2, m_adapter.getMaximumLength());
        float fWidth = m_paintItem.measureText("0") * nMaxLength;
        if (m_szLabel != null) {
            fWidth += m_paintItem.measureText(m_szLabel) * 2;
        }
        int nWidth = (int) fWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
        int nHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(nWidth, widthMeasureSpec), resolveSize(nHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int nCount = getItemsCount();
        int nItemHeight = getItemHeight();
        float fCenterY = getHeight() / 2f;
        float fCenterX = getWidth() / 2f;
        // 选中框上下两条线
        canvas.drawLine(0, fCenterY - nItemHeight / 2f, getWidth(), fCenterY - nItemHeight / 2f, m_paintLine);
        canvas.drawLine(0, fCenterY + nItemHeight / 2f, getWidth(), fCenterY + nItemHeight / 2f, m_paintLine);
        if (nCount == 0) {
            return;
        }
        m_paintItem.setTextSize(TEXT_SIZE);
        int nCenter = Math.round(m_fPosition);
        // 5 / 2 + 1 = 3 rows on each side, one beyond the two visible ones, so a row sliding in
        // during a scroll is already drawn.
        int nHalf = VISIBLE_ITEMS / 2 + 1;
        for (int i = nCenter - nHalf; i <= nCenter + nHalf; i++) {
            if (!m_bCyclic && (i < 0 || i >= nCount)) {
                continue;
            }
            String szText = m_adapter.getItem(wrap(i));
            if (szText == null) {
                continue;
            }
            float fOffset = (i - m_fPosition) * nItemHeight;
            // The divisor is three rows. One row away gives 1 − 1/3, alpha 170; three rows away
            // hits the 0.15 floor, alpha 38.
            float fDistance = Math.abs(fOffset) / (nItemHeight * (VISIBLE_ITEMS / 2f + 0.5f));
            int nAlpha = (int) (255 * Math.max(0.15f, 1 - fDistance));
            if (i == nCenter) {
                m_paintItem.setColor(Color.parseColor("#222222"));
                if (m_szLabel != null) {
                    szText = szText + m_szLabel;
                }
            } else {
                m_paintItem.setColor(Color.parseColor("#888888"));
            }
            // Set after the colour, because setColor also replaces the alpha.
            m_paintItem.setAlpha(nAlpha);
            // Shifting the baseline by half of descent plus ascent centres the glyphs vertically
            // on the row's centre.
            float fBaseline = fCenterY + fOffset - (m_paintItem.descent() + m_paintItem.ascent()) / 2f;
            canvas.drawText(szText, fCenterX, fBaseline, m_paintItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (m_velocityTracker == null) {
            m_velocityTracker = VelocityTracker.obtain();
        }
        m_velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_scroller.forceFinished(true);
                m_fLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float fDy = event.getY() - m_fLastY;
                m_fLastY = event.getY();
                // Moving the finger down by one row height lowers the position by one item,
                // bringing the previous item to the centre.
                setPosition(m_fPosition - fDy / getItemHeight());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                m_velocityTracker.computeCurrentVelocity(1000, m_nMaxFling);
                float fVelocity = m_velocityTracker.getYVelocity();
                m_velocityTracker.recycle();
                m_velocityTracker = null;
                // A cancelled gesture never flings; it only snaps to the nearest item.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(fVelocity) > m_nMinFling) {
                    m_bJustifying = false;
                    m_fScrollStart = m_fPosition;
                    // The scroller counts pixels from zero relative to m_fScrollStart. The
                    // velocity is negated so a downward swipe moves to lower items, and the bounds
                    // allow up to four full turns of the list either way.
                    m_scroller.fling(0, 0, 0, (int) -fVelocity, 0, 0,
                            -getItemHeight() * getItemsCount() * 4, getItemHeight() * getItemsCount() * 4);
                    postInvalidateOnAnimation();
                } else {
                    justify();
                }
                break;
            }
        }
        return true;
    }

    /** 回位到最近的一项 */
    private void justify() {
        float fTarget = Math.round(m_fPosition);
        // Pixel distance to the nearest item. Under one pixel it truncates to zero, and the
        // position is set directly.
        int nDistance = (int) ((fTarget - m_fPosition) * getItemHeight());
        if (nDistance == 0) {
            setPosition(fTarget);
            return;
        }
        m_bJustifying = true;
        m_fScrollStart = m_fPosition;
        // A 200 ms ease. Truncation can leave the end short by under a pixel, which the final
        // rounding in computeScroll removes.
        m_scroller.startScroll(0, 0, 0, nDistance, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (m_scroller.isFinished()) {
            return;
        }
        boolean bMore = m_scroller.computeScrollOffset();
        // Start 3.2 with the scroller at 48 px and 96 px rows gives 3.7.
        float fPosition = m_fScrollStart + m_scroller.getCurrY() / (float) getItemHeight();
        // Reaching either end of a non-cyclic wheel stops the fling; setPosition clamps it, and
        // the justify that follows then snaps.
        if (!m_bCyclic && (fPosition < 0 || fPosition > getItemsCount() - 1)) {
            // 滚到头了
            m_scroller.forceFinished(true);
            bMore = false;
        }
        setPosition(fPosition);
        if (bMore && !m_scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (!m_bJustifying) {
            justify();
        } else {
            m_bJustifying = false;
            setPosition(Math.round(m_fPosition));
        }
    }
}
