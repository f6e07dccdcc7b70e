/*
 * Carries one message string, set once in the constructor and read through getMsg.
 */
package cn.jalvira.activity.homePage.forum;

/**
 * 论坛事件：ForumPublishActivity发布成功后通过EventBus发出（msg为"publish_content_success"），
 * 首页与论坛列表据此刷新发布数和列表。
 */
public class ForumEventMessage {
    private String msg;

    public ForumEventMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
