// Stand-in for the Baidu mobile statistics SDK's StatService (com.baidu.mobstat). Statistics go nowhere here: every
// call is accepted and does nothing.
package com.baidu.mobstat;

import android.content.Context;

/**
 * The real SDK records sessions and events and sends them to Baidu's statistics service.
 */
public class StatService {

    public static void onResume(Context context) {
        // no statistics are collected
    }

    public static void onPause(Context context) {
        // no statistics are collected
    }

    public static void setAppKey(String appKey) {
        // no statistics are collected
    }

    public static void setSessionTimeOut(int seconds) {
        // no statistics are collected
    }

    public static void setOn(Context context, int exceptionType) {
        // no statistics are collected
    }

    public static void setLogSenderDelayed(int seconds) {
        // no statistics are collected
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
        // no statistics are collected
    }
}
