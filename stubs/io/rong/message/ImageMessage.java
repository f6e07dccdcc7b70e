// Stand-in for the RongCloud IM SDK (io.rong.message.ImageMessage), in-process: an image message that keeps the
// thumbnail and local image Uris it was made with (nothing is uploaded).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private Uri mThumUri;
    private Uri mLocalUri;
    private boolean mIsFull;

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.mThumUri = thumUri;
        message.mLocalUri = localUri;
        message.mIsFull = isFull;
        return message;
    }

    public Uri getThumUri() {
        return mThumUri;
    }

    public Uri getLocalUri() {
        return mLocalUri;
    }

    public boolean isFull() {
        return mIsFull;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mThumUri, flags);
        dest.writeParcelable(mLocalUri, flags);
        dest.writeInt(mIsFull ? 1 : 0);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            Uri thum = in.readParcelable(Uri.class.getClassLoader());
            Uri local = in.readParcelable(Uri.class.getClassLoader());
            return obtain(thum, local, in.readInt() != 0);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
