/*
 * Reads the default display's height in pixels once, at construction, and afterwards returns only
 * that stored value, so later rotation or size changes are not reflected.
 */
package cn.jalvira.vendor.timeutils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸信息
 */
public class ScreenInfo {

    private final int m_nHeight;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_nHeight = metrics.heightPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public int getHeight() {
        return m_nHeight;
    }
}
