// Stand-in for the RongCloud IM SDK (io.rong.message.FileMessage), in-process: a file message; its name is the last
// path segment of the file's Uri.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
    private Uri mLocalPath;
    private String mName;

    public static FileMessage obtain(Uri localPath) {
        FileMessage message = new FileMessage();
        message.mLocalPath = localPath;
        message.mName = localPath == null ? null : localPath.getLastPathSegment();
        return message;
    }

    public Uri getLocalPath() {
        return mLocalPath;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mLocalPath, flags);
        dest.writeString(mName);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel in) {
            FileMessage message = new FileMessage();
            message.mLocalPath = in.readParcelable(Uri.class.getClassLoader());
            message.mName = in.readString();
            return message;
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
