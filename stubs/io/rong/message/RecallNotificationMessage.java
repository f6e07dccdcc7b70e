// Stand-in for the RongCloud IM SDK (io.rong.message.RecallNotificationMessage), in-process: the content that takes
// the place of a recalled message (who recalled it, when, and what kind of message it was).
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class RecallNotificationMessage extends MessageContent {
    private String mOperatorId;
    private long mRecallTime;
    private String mOriginalObjectName;

    public static RecallNotificationMessage obtain(String operatorId, long recallTime, String originalObjectName) {
        RecallNotificationMessage message = new RecallNotificationMessage();
        message.mOperatorId = operatorId;
        message.mRecallTime = recallTime;
        message.mOriginalObjectName = originalObjectName;
        return message;
    }

    public String getOperatorId() {
        return mOperatorId;
    }

    public long getRecallTime() {
        return mRecallTime;
    }

    public String getOriginalObjectName() {
        return mOriginalObjectName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOperatorId);
        dest.writeLong(mRecallTime);
        dest.writeString(mOriginalObjectName);
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel in) {
            return obtain(in.readString(), in.readLong(), in.readString());
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };
}
