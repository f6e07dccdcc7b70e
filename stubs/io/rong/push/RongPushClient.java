// Stand-in for the RongCloud IM SDK's push client (io.rong.push.RongPushClient), in-process: no push service is
// reachable here, so registering a vendor push channel only records its app id and key; messages reach the app
// through io.rong.imlib.InProcessIMStore.deliverIncoming instead.
package io.rong.push;

import android.content.Context;

public class RongPushClient {
    private static String sMiPushAppId;
    private static String sMiPushAppKey;

    /**
     * Stores the id and key only, and registers nothing.
     */
    public static void registerMiPush(Context context, String appId, String appKey) {
        sMiPushAppId = appId;
        sMiPushAppKey = appKey;
    }
}
