// Stand-in for the RongCloud IM SDK (io.rong.imkit.model.UIMessage), in-process: a message as a row of
// MessageListAdapter shows it. setContent changes the row only, not the stored message.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {
    private final Message mMessage;
    private MessageContent mContent;

    private UIMessage(Message message) {
        mMessage = message;
        mContent = message.getContent();
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return mMessage;
    }

    public int getMessageId() {
        return mMessage.getMessageId();
    }

    public MessageContent getContent() {
        return mContent;
    }

    public void setContent(MessageContent content) {
        mContent = content;
    }
}
