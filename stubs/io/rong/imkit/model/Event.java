// Stand-in for the RongCloud IM SDK (io.rong.imkit.model.Event), in-process: the events posted on
// io.rong.eventbus.EventBus when messages are deleted or recalled (chat screen's long-press menu) or a conversation's
// messages are cleared (RongIM.clearMessages).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class Event {

    public static class MessageDeleteEvent {
        private final List<Integer> mMessageIds;

        public MessageDeleteEvent(List<Integer> messageIds) {
            mMessageIds = new ArrayList<>(messageIds);
        }

        public List<Integer> getMessageIds() {
            return mMessageIds;
        }
    }

    public static class MessagesClearEvent {
        private final Conversation.ConversationType mType;
        private final String mTargetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            mType = type;
            mTargetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return mType;
        }

        public String getTargetId() {
            return mTargetId;
        }
    }

    public static class MessageRecallEvent {
        private final int mMessageId;
        private final RecallNotificationMessage mRecallNotificationMessage;
        private final boolean mRecallSuccess;

        public MessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage, boolean success) {
            mMessageId = messageId;
            mRecallNotificationMessage = recallNotificationMessage;
            mRecallSuccess = success;
        }

        public int getMessageId() {
            return mMessageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return mRecallNotificationMessage;
        }

        public boolean isRecallSuccess() {
            return mRecallSuccess;
        }
    }
}
