// Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient), in-process: the callback and listener types the app
// implements, and the searches the app runs, answered from io.rong.imlib.InProcessIMStore on the main looper.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;

import java.util.List;

public class RongIMClient {

    public enum ErrorCode {
        /** A required argument (conversation type, target id, callback) was missing. */
        PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        /** @param userId the id of the connected user (the token, in this stand-in). */
        public abstract void onSuccess(String userId);

        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param message the incoming message
         * @param left    how many messages of the same delivery are still to come
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    private static final RongIMClient sInstance = new RongIMClient();

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * Conversations of the given types whose messages of the given object names contain keyword. Each result's
     * conversation carries the newest matching message as its latest message; results are newest match first.
     */
    public void searchConversations(final String keyword, final Conversation.ConversationType[] types,
                                    final String[] objectNames,
                                    final ResultCallback<List<SearchConversationResult>> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (keyword == null || types == null || objectNames == null) {
                    callback.onError(ErrorCode.PARAMETER_ERROR);
                    return;
                }
                callback.onSuccess(InProcessIMStore.get().searchConversations(keyword, types, objectNames));
            }
        });
    }

    /**
     * Messages of one conversation that contain keyword, sent before beforeTime (0: no limit), newest first, at most
     * count of them.
     */
    public void searchMessages(final Conversation.ConversationType type, final String targetId, final String keyword,
                               final int count, final long beforeTime, final ResultCallback<List<Message>> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (type == null || targetId == null || keyword == null) {
                    callback.onError(ErrorCode.PARAMETER_ERROR);
                    return;
                }
                callback.onSuccess(InProcessIMStore.get().searchMessages(type, targetId, keyword, count, beforeTime));
            }
        });
    }
}
