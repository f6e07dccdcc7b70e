/*
 * Draws a pinned group header over an ExpandableListView. After every scroll and layout,
 * configureHeaderView maps the first visible row to its group and child, asks the adapter for a
 * header state, fills the header and places it, and dispatchDraw then paints it above the rows.
 * The adapter must also implement HeaderAdapter for any of this to happen. onScroll also reports
 * each change of group to the ICustomListener. dispatchTouchEvent turns a tap on the header into a
 * group click but hands a drag that starts there back to the list.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.jalvira.interfaces.ICustomListener;

/**
 * 分组标题悬停的ExpandableListView：当前分组的标题（setHeaderView给的View，由适配器configureHeader填内容）
 * 固定在列表顶部，下一个分组上来时被顶上去；点击悬停标题等同点击该分组行。
 * 滚动到另一个分组时通过setSelectPosition的监听回调该分组序号。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * 悬停标题的适配器接口
     */
    public interface HeaderAdapter {
        /**
         * 顶部是groupPosition组的childPosition行（-1为分组行）时标题的状态：
         * 0 不显示，1 显示在顶部，2 正被下一个分组顶上去
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * 按分组填写标题内容，alpha为顶上去时的透明度（0~255）
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    /**
     * States returned by getHeaderState. Any other value leaves m_bHeaderVisible as it was.
     */
    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;

    private View m_viewHeader;
    private HeaderAdapter m_adapter;
    /**
     * Set in configureHeaderView and read by dispatchDraw and dispatchTouchEvent.
     */
    private boolean m_bHeaderVisible;
    private int m_nHeaderWidth;
    private int m_nHeaderHeight;
    /**
     * Group the header last showed. It is -1 until the first configuration, and while it is -1 a
     * header tap does nothing.
     */
    private int m_nHeaderGroup = -1;

    private ICustomListener m_selectListener;
    /**
     * Last group reported to the listener. It is reset when the adapter changes, so the first
     * scroll afterwards reports again.
     */
    private int m_nSelectGroup = -1;

    /**
     * True while a gesture that began on the header is being withheld from the list.
     */
    private boolean m_bTouchHeader;
    private float m_fDownX, m_fDownY;
    private int m_nTouchSlop;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Movement beyond this many pixels turns a press on the header into a scroll.
        m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The list listens to its own scrolls; a caller's setOnScrollListener would replace this
        // and stop the header from updating.
        setOnScrollListener(this);
    }

    /**
     * 设置悬停标题的View
     */
    public void setHeaderView(View view) {
        m_viewHeader = view;
        if (m_viewHeader != null) {
            // The header is never added as a child, so it may have no layout params, and
            // measureChild reads them.
            if (m_viewHeader.getLayoutParams() == null) {
                m_viewHeader.setLayoutParams(generateDefaultLayoutParams());
            }
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * 滚动到另一个分组时回调：onCustomListener(分组序号, 分组数据, 第一个可见行)
     */
    public void setSelectPosition(ICustomListener listener) {
        m_selectListener = listener;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement HeaderAdapter turns the header off entirely.
        m_adapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
        m_nSelectGroup = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (m_viewHeader != null) {
            // Measured against the list's own specs, so the header can take up the list's full
            // width.
            measureChild(m_viewHeader, widthMeasureSpec, heightMeasureSpec);
            m_nHeaderWidth = m_viewHeader.getMeasuredWidth();
            m_nHeaderHeight = m_viewHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (m_viewHeader != null) {
            // Placed at the top and then reconfigured, because a layout can change which row comes
            // first.
            m_viewHeader.layout(0, 0, m_nHeaderWidth, m_nHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按第一个可见行决定标题是否显示、显示哪个分组以及位置
     */
    private void configureHeaderView(int firstVisible) {
        if (m_viewHeader == null || m_adapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0 || getChildCount() == 0) {
            m_bHeaderVisible = false;
            return;
        }
        // Converts the flat index into a packed group and child pair; the child is -1 on a group
        // row.
        long packed = getExpandableListPosition(firstVisible);
        int nGroup = getPackedPositionGroup(packed);
        int nChild = getPackedPositionChild(packed);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            m_bHeaderVisible = false;
            return;
        }
        switch (m_adapter.getHeaderState(nGroup, nChild)) {
            case PINNED_HEADER_GONE:
                m_bHeaderVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                m_adapter.configureHeader(m_viewHeader, nGroup, nChild, 255);
                // Lays the header out only when it has moved, avoiding a layout on every scroll
                // frame.
                if (m_viewHeader.getTop() != 0) {
                    m_viewHeader.layout(0, 0, m_nHeaderWidth, m_nHeaderHeight);
                }
                m_bHeaderVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP: {
                // The bottom edge of the first visible row decides how far the header is pushed
                // up.
                int nBottom = getChildAt(0).getBottom();
                int nY;
                int nAlpha;
                // Example: with a header height of 60 and a first-row bottom of 45, y is -15 and
                // alpha is 255*45/60 = 191. At a bottom of 0 the header is fully off screen with
                // alpha 0.
                if (nBottom < m_nHeaderHeight) {
                    nY = nBottom - m_nHeaderHeight;
                    nAlpha = 255 * (m_nHeaderHeight + nY) / m_nHeaderHeight;
                } else {
                    nY = 0;
                    nAlpha = 255;
                }
                m_adapter.configureHeader(m_viewHeader, nGroup, nChild, nAlpha);
                if (m_viewHeader.getTop() != nY) {
                    m_viewHeader.layout(0, nY, m_nHeaderWidth, m_nHeaderHeight + nY);
                }
                m_bHeaderVisible = true;
                break;
            }
        }
        // Remembered for header taps. It is updated even when the state hides the header.
        m_nHeaderGroup = nGroup;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (m_bHeaderVisible && m_viewHeader != null) {
            // Drawn after the rows so it covers them. The header is not a child, so this is the
            // only place it is drawn.
            drawChild(canvas, m_viewHeader, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // There are no rows yet to map to a group.
        if (getChildCount() == 0) {
            return;
        }
        configureHeaderView(firstVisibleItem);
        long packed = getExpandableListPosition(firstVisibleItem);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        int nGroup = getPackedPositionGroup(packed);
        // Reports only when the group changes; for example, scrolling from group 2 into group 3
        // fires once, with 3.
        if (nGroup != m_nSelectGroup) {
            m_nSelectGroup = nGroup;
            if (m_selectListener != null) {
                m_selectListener.onCustomListener(nGroup, getExpandableListAdapter().getGroup(nGroup), firstVisibleItem);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts only inside the visible header's current bounds, which move up
                // while the header is being pushed.
                m_bTouchHeader = m_bHeaderVisible && m_viewHeader != null
                        && y >= m_viewHeader.getTop() && y < m_viewHeader.getBottom()
                        && x >= 0 && x < m_nHeaderWidth;
                m_fDownX = x;
                m_fDownY = y;
                if (m_bTouchHeader) {
                    // Returning without forwarding keeps the down from the list, so no row under
                    // the header shows as pressed.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_bTouchHeader && (Math.abs(x - m_fDownX) > m_nTouchSlop || Math.abs(y - m_fDownY) > m_nTouchSlop)) {
                    // 在标题上开始滑动：交给列表滚动
                    m_bTouchHeader = false;
                    // Replays the withheld down at its original point so the list starts the drag
                    // there; this move then falls through to the list below.
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.setLocation(m_fDownX, m_fDownY);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                }
                if (m_bTouchHeader) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the header becomes a group click and never reaches the row beneath it.
                if (m_bTouchHeader) {
                    m_bTouchHeader = false;
                    onHeaderClick();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled header gesture is swallowed, because the list never saw its down.
                if (m_bTouchHeader) {
                    m_bTouchHeader = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击悬停标题：按点击该分组行处理（分组点击监听可拦截），收起后把该分组行滚到顶部
     */
    private void onHeaderClick() {
        int nGroup = m_nHeaderGroup;
        if (nGroup < 0) {
            return;
        }
        // Flat position of the group's own row, so that click handling sees that row's real index.
        int nFlat = getFlatListPosition(getPackedPositionForGroup(nGroup));
        playSoundEffect(SoundEffectConstants.CLICK);
        // Takes the normal group-click path, which toggles expansion unless a group click listener
        // consumes the click.
        performItemClick(m_viewHeader, nFlat, getItemIdAtPosition(nFlat));
        boolean bExpanded = isGroupExpanded(nGroup);
        // Stores 1 in the adapter if the group is now expanded and 0 if it is now collapsed.
        m_adapter.setGroupClickStatus(nGroup, bExpanded ? 1 : 0);
        if (!bExpanded) {
            // After a collapse, the group row is scrolled to the top of the list.
            setSelectedGroup(nGroup);
        }
    }
}
