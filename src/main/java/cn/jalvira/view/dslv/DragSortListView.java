/*
 * Turns a long press on a row into a drag. The pressed row is dimmed and shifted with the finger's
 * vertical movement. On release, the row under the finger becomes the target, and both positions
 * go to a DropListener, which must move the data itself. The touch callbacks share the dragged
 * position, its view and the last down Y. m_nDragFrom is INVALID_POSITION whenever no drag is
 * running, and in that case both touch handlers fall back to plain ListView behaviour.
 */
package cn.jalvira.view.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖动排序的列表：长按一行把它拿起（半透明），手指移动时该行跟随，松开时按手指所在行算出目标位置，
 * 通过DropListener.drop(from, to)交给使用者移动数据。
 */
public class DragSortListView extends ListView {

    /**
     * Called at most once per finished drag, and only when the target differs from the source; the
     * list never reorders its adapter itself.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener m_dropListener;
    /** 拿起的行的位置，-1表示没有在拖动 */
    private int m_nDragFrom = INVALID_POSITION;
    /**
     * Only this view's alpha and translation change during a drag, and endDrag puts both back.
     */
    private View m_dragView;
    /**
     * Y of the latest ACTION_DOWN; a move to y 260 after a down at 200 shifts the row 60 pixels
     * down.
     */
    private float m_fDownY;

    public DragSortListView(Context context) {
        super(context);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        m_dropListener = listener;
    }

    private void startDrag(View view, int position) {
        m_nDragFrom = position;
        m_dragView = view;
        m_dragView.setAlpha(0.5f);
        // Keeps an enclosing parent from taking the following moves for its own scrolling while
        // the row is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_fDownY = ev.getY();
        }
        // While a drag runs, every event is claimed so that onTouchEvent receives the moves and
        // the release, even when a child would take them.
        return m_nDragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_fDownY = ev.getY();
        }
        // With no drag running, ordinary scrolling and clicks apply, including the long press that
        // starts a drag.
        if (m_nDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 拿起的行跟着手指上下移动
                m_dragView.setTranslationY(ev.getY() - m_fDownY);
                return true;
            case MotionEvent.ACTION_UP:
                // The source is read before endDrag resets m_nDragFrom, and the target is computed
                // after the row's translation is reset.
                int from = m_nDragFrom;
                endDrag();
                int to = targetPosition(ev.getY());
                if (to != from && m_dropListener != null) {
                    m_dropListener.drop(from, to);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    /**
     * 手指所在的行；在列表最上方之上算第一行，最下一行之下算最后一行。
     */
    private int targetPosition(float y) {
        // Example: with 5 rows and the finger below the last row or in a gap between rows,
        // pointToPosition gives INVALID_POSITION and 4 is chosen. Above the first child it gives
        // the first visible position. With no rows, the clamp turns -1 into 0.
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position == INVALID_POSITION) {
            if (getChildCount() > 0 && y < getChildAt(0).getTop()) {
                position = getFirstVisiblePosition();
            } else {
                position = count - 1;
            }
        }
        return Math.max(0, Math.min(count - 1, position));
    }

    /**
     * Also runs on ACTION_CANCEL, so an aborted gesture never leaves a half-transparent, shifted
     * row.
     */
    private void endDrag() {
        if (m_dragView != null) {
            m_dragView.setAlpha(1f);
            m_dragView.setTranslationY(0);
        }
        m_dragView = null;
        m_nDragFrom = INVALID_POSITION;
    }
}
