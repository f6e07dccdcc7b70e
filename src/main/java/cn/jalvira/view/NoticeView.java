/*
 * Shows one notice at a time in a frame and rolls to the next one on a timer. setAdapter shows
 * item 0 at once. start schedules m_rollTask on this view's message queue, and each run advances
 * the index modulo the count, slides the next view in and schedules itself again. stop and
 * detaching remove the pending task, and the m_bRunning check stops a run that has already been
 * dispatched.
 */
package cn.jalvira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cn.jalvira.adapter.NoticeAdapter;

/**
 * 通知公告滚动条：一次显示一条（由NoticeAdapter生成并填充），start后每隔m_nInterval毫秒向上滚到下一条，
 * 到末尾回到第一条；只有一条时不滚动。stop停止滚动。
 */
public class NoticeView extends FrameLayout {
    /**
     * Delay between rolls and length of the slide, both in milliseconds.
     */
    private static final int m_nInterval = 3000;
    private static final int m_nDuration = 500;

    private NoticeAdapter m_adapter;
    private int m_nCurrent = 0;
    private boolean m_bRunning = false;

    private final Runnable m_rollTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once stopped, when there is no adapter, or when fewer than two
            // items remain.
            if (!m_bRunning || m_adapter == null || m_adapter.getCount() < 2) {
                return;
            }
            // With 3 items the index runs 0, 1, 2, 0.
            m_nCurrent = (m_nCurrent + 1) % m_adapter.getCount();
            showItem(true);
            postDelayed(this, m_nInterval);
        }
    };

    public NoticeView(Context context) {
        super(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 换用新的数据，从第一条开始显示。
     */
    public void setAdapter(NoticeAdapter adapter) {
        m_adapter = adapter;
        m_nCurrent = 0;
        showItem(false);
    }

    public void start() {
        // Clearing first keeps at most one roll pending, so repeated start calls do not speed up
        // rolling.
        stop();
        m_bRunning = true;
        // With one item m_bRunning is still set but nothing is scheduled, and a later setAdapter
        // does not begin rolling by itself.
        if (m_adapter != null && m_adapter.getCount() > 1) {
            postDelayed(m_rollTask, m_nInterval);
        }
    }

    public void stop() {
        m_bRunning = false;
        removeCallbacks(m_rollTask);
    }

    private void showItem(boolean animate) {
        // The last child added is the notice currently shown.
        final View old = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        if (m_adapter == null || m_adapter.getCount() == 0) {
            removeAllViews();
            return;
        }
        View view = m_adapter.getView(this);
        m_adapter.setItem(view, m_adapter.getItem(m_nCurrent));
        // The new notice is added on top before the old one is removed, so both exist during the
        // slide.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (old == null) {
            return;
        }
        // Without animation, as when called from setAdapter, the old view is swapped out at once.
        if (!animate) {
            removeView(old);
            return;
        }
        // 新的一条从下方进入，旧的一条向上移出后移除
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(m_nDuration);
        view.startAnimation(in);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(m_nDuration);
        old.startAnimation(out);
        // Removes the old view once its slide-out has finished; the incoming slide has the same
        // duration.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(old);
            }
        }, m_nDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        // m_bRunning keeps its value, so after the view is attached again rolling resumes only
        // when start is called.
        removeCallbacks(m_rollTask);
        super.onDetachedFromWindow();
    }
}
