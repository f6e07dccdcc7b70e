// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Conversation), in-process: a snapshot of one conversation
// of io.rong.imlib.InProcessIMStore (type, target, pin flag, unread count, notification status, latest message).
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversation implements Parcelable {

    /** getName() is the lower-case constant name: it is the path segment of rong://.../conversation/<type>. */
    public enum ConversationType {
        PRIVATE, GROUP, CHATROOM;

        public String getName() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private ConversationType mConversationType;
    private String mTargetId;
    private boolean mTop;
    private int mUnreadMessageCount;
    private ConversationNotificationStatus mNotificationStatus = ConversationNotificationStatus.NOTIFY;
    private MessageContent mLatestMessage;
    private int mLatestMessageId;
    private String mSenderUserId;
    private String mObjectName;
    private long mSentTime;

    public static Conversation obtain(ConversationType type, String targetId) {
        Conversation conversation = new Conversation();
        conversation.mConversationType = type;
        conversation.mTargetId = targetId;
        return conversation;
    }

    public ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public boolean isTop() {
        return mTop;
    }

    public void setTop(boolean top) {
        mTop = top;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public void setUnreadMessageCount(int count) {
        mUnreadMessageCount = count;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return mNotificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus status) {
        mNotificationStatus = status;
    }

    public MessageContent getLatestMessage() {
        return mLatestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        mLatestMessage = latestMessage;
    }

    public int getLatestMessageId() {
        return mLatestMessageId;
    }

    public void setLatestMessageId(int id) {
        mLatestMessageId = id;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        mSenderUserId = senderUserId;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String objectName) {
        mObjectName = objectName;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public void setSentTime(long sentTime) {
        mSentTime = sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConversationType == null ? null : mConversationType.name());
        dest.writeString(mTargetId);
        dest.writeInt(mTop ? 1 : 0);
        dest.writeInt(mUnreadMessageCount);
        dest.writeString(mNotificationStatus == null ? null : mNotificationStatus.name());
        dest.writeParcelable(mLatestMessage, flags);
        dest.writeInt(mLatestMessageId);
        dest.writeString(mSenderUserId);
        dest.writeString(mObjectName);
        dest.writeLong(mSentTime);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            Conversation c = new Conversation();
            String type = in.readString();
            c.mConversationType = type == null ? null : ConversationType.valueOf(type);
            c.mTargetId = in.readString();
            c.mTop = in.readInt() != 0;
            c.mUnreadMessageCount = in.readInt();
            String status = in.readString();
            c.mNotificationStatus = status == null ? null : ConversationNotificationStatus.valueOf(status);
            c.mLatestMessage = in.readParcelable(MessageContent.class.getClassLoader());
            c.mLatestMessageId = in.readInt();
            c.mSenderUserId = in.readString();
            c.mObjectName = in.readString();
            c.mSentTime = in.readLong();
            return c;
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
