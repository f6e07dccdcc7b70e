// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent), in-process: the base of every message
// content kept by io.rong.imlib.InProcessIMStore. Contents are Parcelable so that a Conversation (which carries its
// latest content) can be put into an Intent.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
