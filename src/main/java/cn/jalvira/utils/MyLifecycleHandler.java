/*
 * Counts Activity start, stop, resume and pause events in static counters that only ever increase.
 * It compares the counters in pairs to tell whether any Activity is visible or in the foreground.
 */
package cn.jalvira.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 统计处于前台（resumed）和可见（started）的界面个数，据此判断应用是否在前台。
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so the callbacks of every instance add to the same counts.
     */
    private static int m_nResumed;
    private static int m_nPaused;
    private static int m_nStarted;
    private static int m_nStopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++m_nStarted;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++m_nResumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++m_nPaused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++m_nStopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** 有界面可见 */
    public static boolean isApplicationVisible() {
        // With A started, then B started, then A stopped, the counts are 2 and 1, so the app is
        // still visible.
        return m_nStarted > m_nStopped;
    }

    /** 有界面处于前台 */
    public static boolean isApplicationInForeground() {
        return m_nResumed > m_nPaused;
    }
}
