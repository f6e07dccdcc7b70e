// Stand-in for the Tencent MTA SDK's StatCrashReporter (com.tencent.stat). With the Java crash handler on, an
// uncaught exception is handed to the added callbacks and then to the handler that was there before; nothing is
// reported anywhere. Native crashes cannot happen in this build, so that switch is only kept.
package com.tencent.stat;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatCrashReporter {

    private static StatCrashReporter s_instance;

    private final List<StatCrashCallback> m_callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean m_javaCrashHandler;
    private boolean m_jniNativeCrash;
    private boolean m_handlerInstalled;

    private StatCrashReporter() {
    }

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (s_instance == null) {
            s_instance = new StatCrashReporter();
        }
        return s_instance;
    }

    public synchronized void setJavaCrashHandlerStatus(boolean on) {
        m_javaCrashHandler = on;
        if (on && !m_handlerInstalled) {
            m_handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (m_javaCrashHandler) {
                        for (StatCrashCallback callback : m_callbacks) {
                            callback.onJavaCrash(thread, throwable);
                        }
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    public boolean getJavaCrashHandlerStatus() {
        return m_javaCrashHandler;
    }

    public void setJniNativeCrashStatus(boolean on) {
        m_jniNativeCrash = on;
    }

    public boolean getJniNativeCrashStatus() {
        return m_jniNativeCrash;
    }

    public void addCrashCallback(StatCrashCallback callback) {
        if (callback != null) {
            m_callbacks.add(callback);
        }
    }
}
