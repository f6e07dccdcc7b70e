/*
 * Keeps the header row of the current section painted at the top of the list after it scrolls off,
 * and lets the next header push it up. dispatchDraw finds the nearest header at or above the first
 * visible row and builds a private copy of that row's view through createPinned. It then paints
 * that copy over the children and records its position, top and a shown flag. dispatchTouchEvent
 * reads those fields to turn a tap on the painted header into an item click. Adapter, data or size
 * changes drop the cached header so the next draw rebuilds it.
 */
package cn.jalvira.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停的ListView：当前分组的标题行（适配器声明为悬停类型的行）滚出顶部后仍画在列表顶部，
 * 下一个分组标题上来时把它顶上去。点击悬停的标题等同点击该标题行。
 */
public class PinnedSectionListView extends ListView {

    /**
     * 适配器需说明哪种行类型是分组标题（需要悬停）
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Receives the value of getItemViewType; returning true for a type makes every row of that
         * type a section header that can be pinned.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private View m_viewPinned;          // 正在悬停的标题
    private int m_nPinnedPosition = -1; // 悬停标题对应的行
    private int m_nPinnedTop;           // 悬停标题的上边（被下一个标题顶上去时为负）
    /**
     * True only when the last dispatchDraw actually painted the header, so touches can hit the
     * pinned header only while it is on screen.
     */
    private boolean m_bPinnedShown;

    /**
     * True while the current gesture started on the painted header and has not yet moved past the
     * touch slop.
     */
    private boolean m_bTouchPinned;
    private float m_fDownX, m_fDownY;
    private final int m_nTouchSlop;

    private ListAdapter m_adapter;
    /**
     * A data change may move or rebuild rows, so the cached header view and its position are
     * discarded and recreated on the next draw.
     */
    private final DataSetObserver m_observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinned();
        }

        @Override
        public void onInvalidated() {
            clearPinned();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the previous adapter's changes from clearing the header state of
        // this list.
        if (m_adapter != null) {
            m_adapter.unregisterDataSetObserver(m_observer);
        }
        m_adapter = adapter;
        if (m_adapter != null) {
            m_adapter.registerDataSetObserver(m_observer);
        }
        // Cleared before super.setAdapter so the first draw with the new adapter never paints a
        // header view built from the old one.
        clearPinned();
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached header was measured to the old width, so it has to be rebuilt for the new
        // size.
        clearPinned();
    }

    private void clearPinned() {
        m_viewPinned = null;
        m_nPinnedPosition = -1;
        m_bPinnedShown = false;
    }

    /**
     * Returns false for an adapter without the pinned interface or for an out-of-range position,
     * so the scans in dispatchDraw stop cleanly at either end of the list.
     */
    private boolean isPinned(int position) {
        if (!(m_adapter instanceof PinnedSectionListAdapter) || position < 0 || position >= m_adapter.getCount()) {
            return false;
        }
        return ((PinnedSectionListAdapter) m_adapter).isItemViewTypePinned(m_adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reset on every frame, so any early return below leaves the header counted as not shown
        // for touch handling.
        m_bPinnedShown = false;
        if (m_adapter == null || getChildCount() == 0) {
            return;
        }
        int nFirst = getFirstVisiblePosition();
        int nSection = nFirst;
        // Walks back from the first visible row to the closest header; with headers at rows 0 and
        // 10 and first visible row 14, the pinned section is row 10.
        while (nSection >= 0 && !isPinned(nSection)) {
            nSection--;
        }
        if (nSection < 0) {
            return;
        }
        int nTopEdge = getListPaddingTop();
        // 标题行本身正完整地在顶部，无需悬停
        if (nSection == nFirst && getChildAt(0).getTop() >= nTopEdge) {
            return;
        }
        // The header view is rebuilt only when the section changes; scrolling within one section
        // reuses the same view.
        if (m_viewPinned == null || m_nPinnedPosition != nSection) {
            createPinned(nSection);
        }
        int nHeight = m_viewPinned.getHeight();
        // 下一个分组标题上来时把悬停标题顶上去
        m_nPinnedTop = nTopEdge;
        // Scans the visible rows below for the next header and stops at the first one. With top
        // edge 0, header height 40 and the next header's top at 25, the pinned top becomes -15, so
        // 15 px of the header is pushed off.
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(nFirst + i)) {
                int nNextTop = getChildAt(i).getTop();
                if (nNextTop < nTopEdge + nHeight) {
                    m_nPinnedTop = nNextTop - nHeight;
                }
                break;
            }
        }
        canvas.save();
        // The clip starts at the top edge, so the part of a pushed-up header does not draw over
        // the top padding.
        canvas.clipRect(getListPaddingLeft(), nTopEdge, getWidth() - getListPaddingRight(), getHeight());
        // The pinned view was laid out at the origin, so the translate alone places it on screen.
        canvas.translate(getListPaddingLeft(), m_nPinnedTop);
        m_viewPinned.draw(canvas);
        canvas.restore();
        m_bPinnedShown = true;
    }

    private void createPinned(int position) {
        // A null convertView gives a fresh view apart from the list's recycled children, so
        // drawing it does not disturb a visible row.
        View view = m_adapter.getView(position, null, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int nWidth = getWidth() - getListPaddingLeft() - getListPaddingRight();
        int nHeightSpec;
        // A positive fixed height from the row's layout params is kept exactly; otherwise the row
        // takes its natural height.
        if (lp != null && lp.height > 0) {
            nHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            nHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY), nHeightSpec);
        // Laid out at the origin; dispatchDraw moves it into place with a canvas translate each
        // frame.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        m_viewPinned = view;
        m_nPinnedPosition = position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the visible part counts as a hit: with pinned top -15, height 40 and no
                // padding, y from 0 up to 25 lands on the header.
                m_bTouchPinned = m_bPinnedShown && m_viewPinned != null
                        && y >= Math.max(m_nPinnedTop, getListPaddingTop())
                        && y < m_nPinnedTop + m_viewPinned.getHeight();
                m_fDownX = x;
                m_fDownY = y;
                if (m_bTouchPinned) {
                    // Consuming the down keeps the list from starting a press on the row hidden
                    // under the header.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_bTouchPinned && (Math.abs(x - m_fDownX) > m_nTouchSlop || Math.abs(y - m_fDownY) > m_nTouchSlop)) {
                    // 在悬停标题上开始滑动：交给列表滚动
                    m_bTouchPinned = false;
                    // The list never saw the original down, so one is replayed at the recorded
                    // point before this move reaches the list and it scrolls from there.
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.setLocation(m_fDownX, m_fDownY);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                }
                if (m_bTouchPinned) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (m_bTouchPinned) {
                    m_bTouchPinned = false;
                    // The click reports the section's row position and its adapter id, with the
                    // pinned copy as the clicked view.
                    int nPosition = m_nPinnedPosition;
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    performItemClick(m_viewPinned, nPosition, m_adapter.getItemId(nPosition));
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (m_bTouchPinned) {
                    m_bTouchPinned = false;
                    // The cancel is swallowed because the list never received the matching down.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
