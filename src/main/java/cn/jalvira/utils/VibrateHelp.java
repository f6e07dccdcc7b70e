/*
 * Vibrates once for the given number of milliseconds through the system Vibrator service, and does
 * nothing when the service is unavailable.
 */
package cn.jalvira.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 */
public class VibrateHelp {

    /**
     * 震动一次，millisecond 为时长（毫秒）。
     */
    public static void vSimple(Context context, int millisecond) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millisecond);
        }
    }
}
