// Stand-in for the RongCloud IM SDK (io.rong.imkit.RongContext), in-process: made by RongIM.init (getInstance() is
// null before it). Keeps the application context and the two display switches the chat screen reads: a "new
// messages" bar when a message arrives while the list is scrolled up, and an "N unread" bar when a chat opens with
// unread messages.
package io.rong.imkit;

import android.content.Context;

public class RongContext {
    private static RongContext sInstance;

    private final Context mContext;
    private boolean mShowNewMessageIcon;
    private boolean mShowUnreadMessageIcon;

    private RongContext(Context context) {
        mContext = context;
    }

    static void init(Context context) {
        sInstance = new RongContext(context);
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void showNewMessageIcon(boolean show) {
        mShowNewMessageIcon = show;
    }

    public void showUnreadMessageIcon(boolean show) {
        mShowUnreadMessageIcon = show;
    }

    public boolean getNewMessageState() {
        return mShowNewMessageIcon;
    }

    public boolean getUnreadMessageState() {
        return mShowUnreadMessageIcon;
    }
}
