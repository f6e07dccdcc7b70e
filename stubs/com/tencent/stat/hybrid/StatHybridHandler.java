// Stand-in for the Tencent MTA SDK's StatHybridHandler (com.tencent.stat.hybrid): web-page statistics. Nothing is
// collected here; init keeps the context.
package com.tencent.stat.hybrid;

import android.content.Context;

public class StatHybridHandler {

    private static Context s_context;

    public static void init(Context context) {
        s_context = context;
    }

    public static boolean isInitialized() {
        return s_context != null;
    }
}
