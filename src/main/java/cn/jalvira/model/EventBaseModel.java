/*
 * Event posted on EventBus; receivers branch on msg, as MainActivity does with "SessionId" and
 * "logout". The constructors fill msg and at most one of type or data. type has no setter, so it
 * is fixed at construction and is 0 when not given, and ulUserId is set only through its setter.
 */
package cn.jalvira.model;

/**
 * EventBus 事件：msg 说明事件，type / data / ulUserId 随事件携带的值。
 */
public class EventBaseModel {
    private String msg;
    private int type;
    private String data;
    private long ulUserId;

    public EventBaseModel() {
    }

    public EventBaseModel(String msg) {
        this.msg = msg;
    }

    public EventBaseModel(String msg, int type) {
        this.msg = msg;
        this.type = type;
    }

    public EventBaseModel(String msg, String data) {
        this.msg = msg;
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getUlUserId() {
        return ulUserId;
    }

    public void setUlUserId(long ulUserId) {
        this.ulUserId = ulUserId;
    }
}
