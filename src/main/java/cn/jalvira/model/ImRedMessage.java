/*
 * Holds one ImsMessage and one ImsGroupMessage side by side. Both start null and are read and
 * replaced only through the plain getters and setters.
 */
package cn.jalvira.model;

public class ImRedMessage {
    private ImsMessage message;
    private ImsGroupMessage groupMessage;

    public ImsMessage getMessage() {
        return message;
    }

    public void setMessage(ImsMessage message) {
        this.message = message;
    }

    public ImsGroupMessage getGroupMessage() {
        return groupMessage;
    }

    public void setGroupMessage(ImsGroupMessage groupMessage) {
        this.groupMessage = groupMessage;
    }
}
