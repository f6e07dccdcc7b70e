/*
 * Finishes an activity after five minutes without onActivity() calls, using one delayed Runnable
 * on the main looper that each call cancels and posts again; the constructor starts the first
 * countdown.
 */
package cn.jalvira.utils.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面长时间没有扫到东西就关掉它，免得相机一直开着耗电。
 * 每次扫到码调用 onActivity() 重新计时；界面销毁时调用 shutdown()。
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity m_activity;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_finishTask = new Runnable() {
        @Override
        public void run() {
            m_activity.finish();
        }
    };
    private boolean m_bShutdown;

    public InactivityTimer(Activity activity) {
        m_activity = activity;
        onActivity();
    }

    public void onActivity() {
        m_handler.removeCallbacks(m_finishTask);
        // Once shutdown() has run, calls only cancel, so this timer never finishes the activity
        // again.
        if (!m_bShutdown) {
            m_handler.postDelayed(m_finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public void shutdown() {
        m_bShutdown = true;
        m_handler.removeCallbacks(m_finishTask);
    }
}
