/*
 * Wraps two RongIM conversation settings, pinning to top and the notification mode. Each is sent
 * asynchronously with a callback that ignores success and shows a short Toast on error.
 */
package cn.jalvira.utils;

import android.content.Context;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 融云会话操作：置顶、消息免打扰
 */
public class OperationRong {

    /**
     * 会话置顶 / 取消置顶
     */
    public static void setConversationTop(final Context context, Conversation.ConversationType conversationType,
                                          String targetId, boolean state) {
        // targetId and conversationType go to RongIM unchanged, and nothing here checks them.
        // context is final because the anonymous callback reads it later, when an error arrives.
        RongIM.getInstance().setConversationToTop(conversationType, targetId, state,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(context, "设置置顶失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 消息免打扰：state 为 true 时免打扰，false 时接收提醒
     */
    public static void setConverstionNotif(final Context context, Conversation.ConversationType conversationType,
                                           String targetId, boolean state) {
        // true maps to DO_NOT_DISTURB and false to NOTIFY, so callers pass whether to mute the
        // conversation.
        Conversation.ConversationNotificationStatus status = state
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY;
        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus notificationStatus) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // The same message appears for any ErrorCode; the code itself is not
                        // shown.
                        Toast.makeText(context, "设置免打扰失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
