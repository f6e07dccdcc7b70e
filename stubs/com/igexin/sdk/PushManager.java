// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk). No push service here: initialize() makes this
// device's client id once (random, 32 hex digits) and keeps it in the app's preferences; getClientid() returns it,
// or null before initialize() was ever called on this device.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "getui_standin";
    private static final String KEY_CLIENT_ID = "client_id";
    private static PushManager s_instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (s_instance == null) {
            s_instance = new PushManager();
        }
        return s_instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            prefs.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
