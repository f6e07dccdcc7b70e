/*
 * Turns on Java and native crash reporting in Tencent's MTA crash reporter and registers a
 * callback that writes each reported crash to the error log.
 */
package cn.jalvira.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;

/**
 * 腾讯 MTA 崩溃上报模块：打开 Java 与 Native 崩溃上报，并把上报的崩溃写入日志。
 */
public class MTACrashModule {

    private static final String TAG = "MTACrashModule";

    public static void initMtaCrashModule(Context context) {
        // Passes the application context, so an Activity handed in as the context is not what the
        // reporter receives.
        StatCrashReporter reporter = StatCrashReporter.getStatCrashReporter(context.getApplicationContext());
        reporter.setJavaCrashHandlerStatus(true);
        reporter.setJniNativeCrashStatus(true);
        reporter.addCrashCallback(new StatCrashCallback() {
            @Override
            public void onJniNativeCrash(String tombstoneMsg) {
                Log.e(TAG, "native crash: " + tombstoneMsg);
            }

            @Override
            public void onJavaCrash(Thread thread, Throwable ex) {
                Log.e(TAG, "java crash in " + thread.getName(), ex);
            }
        });
    }
}
