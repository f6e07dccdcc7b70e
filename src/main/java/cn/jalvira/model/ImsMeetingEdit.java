/*
 * Holds a meeting edit event. It keeps the review status before and after the edit plus the edited
 * meeting. The meeting has a setter but no getter here, so only the two statuses can be read back
 * from this class.
 */
package cn.jalvira.model;

/**
 * 会议编辑事件：编辑前后的审核状态和编辑后的会议
 */
public class ImsMeetingEdit {
    private long oldStatus;
    private long newStatus;
    private ImsMeetingDetail imsMeeting;

    public long getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(long oldStatus) {
        this.oldStatus = oldStatus;
    }

    public long getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(long newStatus) {
        this.newStatus = newStatus;
    }

    public void setImsMeeting(ImsMeetingDetail imsMeeting) {
        this.imsMeeting = imsMeeting;
    }
}
