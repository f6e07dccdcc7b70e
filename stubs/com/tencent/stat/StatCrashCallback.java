// Stand-in for the Tencent MTA SDK's StatCrashCallback (com.tencent.stat): told of crashes.
package com.tencent.stat;

public interface StatCrashCallback {

    void onJniNativeCrash(String tombstoneMessage);

    void onJavaCrash(Thread thread, Throwable throwable);
}
