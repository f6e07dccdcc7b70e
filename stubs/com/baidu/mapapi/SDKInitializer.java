// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi). No map engine to start here: it keeps the
// application context so that resource-based map icons can be decoded later.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context s_context;

    public static void initialize(Context context) {
        if (context != null) {
            s_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The context given to initialize, or null before it is called. */
    public static Context getContext() {
        return s_context;
    }
}
