// Stand-in for the RongCloud IM SDK (io.rong.imkit.model.UIConversation), in-process: one row of the
// ConversationListFragment, made from a Conversation of the store.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private final Conversation mConversation;

    private UIConversation(Conversation conversation) {
        mConversation = conversation;
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    public Conversation.ConversationType getConversationType() {
        return mConversation.getConversationType();
    }

    public String getConversationTargetId() {
        return mConversation.getTargetId();
    }

    public MessageContent getMessageContent() {
        return mConversation.getLatestMessage();
    }

    public int getUnReadMessageCount() {
        return mConversation.getUnreadMessageCount();
    }

    public boolean isTop() {
        return mConversation.isTop();
    }

    public long getUIConversationTime() {
        return mConversation.getSentTime();
    }

    public String getConversationSenderId() {
        return mConversation.getSenderUserId();
    }
}
