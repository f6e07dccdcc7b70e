// Stand-in for the RongCloud IM SDK, in-process: there is no IM server here. This stand-in-only class is the store
// behind io.rong.imkit.RongIM and io.rong.imlib.RongIMClient: conversations keyed by (type, target id), each holding
// its messages, pin flag, notification status and unread count; the connection state and the current user id (the
// token given to connect); and the app's receive and connection-status listeners.
//
// The far side of the IM (the other users, the service that pushes friend and group changes) is played by the two
// public static hooks deliverIncoming(...) and changeConnectionStatus(...), for tests, the app's host and the stand-in
// server (standin.server.ImPush, which pushes the commands of friend and group changes).
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.CommandMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InProcessIMStore {

    /** Told (on the main looper) after any change of conversations, messages, unread counts or cached infos. */
    public interface Observer {
        void onStoreChanged();
    }

    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        /** Shown in the conversation list (a message was stored, or it was pinned) and not removed since. */
        boolean listed;
        boolean top;
        int unread;
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
        long listedTime;
        final List<Message> messages = new ArrayList<>();

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        Message latest() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        long sortTime() {
            Message latest = latest();
            return latest != null ? Math.max(latest.getSentTime(), listedTime) : listedTime;
        }
    }

    private static InProcessIMStore sInstance = new InProcessIMStore();

    private final Map<String, Conv> mConversations = new LinkedHashMap<>();
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();
    private int mNextMessageId = 1;
    private long mLastTime;
    private String mCurrentUserId;
    private RongIMClient.ConnectionStatusListener.ConnectionStatus mStatus =
            RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private RongIMClient.OnReceiveMessageListener mReceiveListener;
    private RongIMClient.ConnectionStatusListener mStatusListener;
    private String mOpenKey;

    private InProcessIMStore() {
    }

    public static synchronized InProcessIMStore get() {
        return sInstance;
    }

    /** A fresh, empty store: RongIM.init calls it, as a process start would find nothing in memory. */
    public static synchronized void reset() {
        sInstance = new InProcessIMStore();
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---------------------------------------------------------------- hooks for tests and the app's host

    /**
     * Delivers a message from another user (or a CommandMessage from the service) as if it came from the IM server.
     * Chat messages are stored (in PRIVATE chats targetId is the other user; in GROUP chats it is the group) and
     * count as unread unless that conversation is open on screen; a CommandMessage is only handed to the listener.
     * The app's OnReceiveMessageListener is then called on the main looper.
     *
     * @return the message as stored (with its id and sent time)
     */
    public static Message deliverIncoming(Conversation.ConversationType type, String targetId, String senderUserId,
                                          MessageContent content) {
        final InProcessIMStore store = get();
        final Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        final boolean stored = store.storeIncoming(message);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RongIMClient.OnReceiveMessageListener listener = store.mReceiveListener;
                if (listener != null) {
                    listener.onReceived(message, 0);
                }
            }
        });
        if (stored) {
            store.notifyChanged();
        }
        return message;
    }

    /** Changes the connection state as the server would (network loss, kicked off by another login), on the main looper. */
    public static void changeConnectionStatus(final RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                get().setConnectionStatus(status);
            }
        });
    }

    // ---------------------------------------------------------------- listeners, connection

    public void setReceiveListener(RongIMClient.OnReceiveMessageListener listener) {
        mReceiveListener = listener;
    }

    public void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        mStatusListener = listener;
    }

    /** Sets the state and tells the app's connection-status listener. Call on the main looper. */
    public void setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        synchronized (this) {
            mStatus = status;
        }
        if (mStatusListener != null) {
            mStatusListener.onChanged(status);
        }
    }

    public synchronized RongIMClient.ConnectionStatusListener.ConnectionStatus getConnectionStatus() {
        return mStatus;
    }

    public synchronized void setCurrentUserId(String userId) {
        mCurrentUserId = userId;
    }

    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }

    public void addObserver(Observer observer) {
        mObservers.add(observer);
    }

    public void removeObserver(Observer observer) {
        mObservers.remove(observer);
    }

    public void notifyChanged() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : mObservers) {
                    observer.onStoreChanged();
                }
            }
        });
    }

    // ---------------------------------------------------------------- storing

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private Conv conv(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conv conv = mConversations.get(key);
        if (conv == null) {
            conv = new Conv(type, targetId);
            mConversations.put(key, conv);
        }
        return conv;
    }

    private long nextTime() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    public static String objectNameOf(MessageContent content) {
        if (content instanceof TextMessage) return "RC:TxtMsg";
        if (content instanceof ImageMessage) return "RC:ImgMsg";
        if (content instanceof VoiceMessage) return "RC:VcMsg";
        if (content instanceof FileMessage) return "RC:FileMsg";
        if (content instanceof RichContentMessage) return "RC:ImgTextMsg";
        if (content instanceof CommandMessage) return "RC:CmdMsg";
        if (content instanceof RecallNotificationMessage) return "RC:RcNtf";
        return content == null ? null : content.getClass().getSimpleName();
    }

    /** The text a keyword search looks in: text, file name, or title and text of an image-and-text message. */
    static String searchableText(MessageContent content) {
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof FileMessage) return ((FileMessage) content).getName();
        if (content instanceof RichContentMessage) {
            RichContentMessage rich = (RichContentMessage) content;
            return (rich.getTitle() == null ? "" : rich.getTitle()) + "\n" + (rich.getContent() == null ? "" : rich.getContent());
        }
        return null;
    }

    private static boolean countsAsUnread(MessageContent content) {
        return !(content instanceof RecallNotificationMessage);
    }

    private void store(Message message) {
        message.setMessageId(mNextMessageId++);
        message.setSentTime(nextTime());
        message.setObjectName(objectNameOf(message.getContent()));
        Conv conv = conv(message.getConversationType(), message.getTargetId());
        if (!conv.listed) {
            conv.listed = true;
            conv.listedTime = message.getSentTime();
        }
        conv.messages.add(message);
    }

    /** Stores a message the local user sends (already passed through the app's OnSendMessageListener). */
    public synchronized Message storeOutgoing(Message message) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        if (message.getSenderUserId() == null) {
            message.setSenderUserId(mCurrentUserId);
        }
        store(message);
        message.setSentStatus(Message.SentStatus.SENT);
        return message;
    }

    private synchronized boolean storeIncoming(Message message) {
        if (message.getContent() instanceof CommandMessage) {
            message.setObjectName(objectNameOf(message.getContent()));
            message.setSentTime(nextTime());
            return false;
        }
        store(message);
        Conv conv = conv(message.getConversationType(), message.getTargetId());
        if (countsAsUnread(message.getContent()) && !key(conv.type, conv.targetId).equals(mOpenKey)) {
            conv.unread++;
        }
        return true;
    }

    /**
     * Stores a message that reached the app by another way (RongIM.insertMessage): a message of another sender counts
     * as unread like a delivered one, but no receive listener is told.
     */
    public Message insertMessage(Message message) {
        synchronized (this) {
            String me = mCurrentUserId;
            boolean mine = me != null && me.equals(message.getSenderUserId());
            message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSentStatus(Message.SentStatus.SENT);
            if (mine) {
                store(message);
            } else {
                storeIncoming(message);
            }
        }
        notifyChanged();
        return message;
    }

    // ---------------------------------------------------------------- the open conversation

    /** A ConversationFragment is showing this conversation: its unread count is cleared and stays 0 meanwhile. */
    public void openConversation(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            mOpenKey = key(type, targetId);
        }
        clearUnread(type, targetId);
    }

    public synchronized void closeConversation(Conversation.ConversationType type, String targetId) {
        if (key(type, targetId).equals(mOpenKey)) {
            mOpenKey = null;
        }
    }

    // ---------------------------------------------------------------- queries

    private Conversation snapshot(Conv conv) {
        Conversation c = Conversation.obtain(conv.type, conv.targetId);
        c.setTop(conv.top);
        c.setUnreadMessageCount(conv.unread);
        c.setNotificationStatus(conv.status);
        Message latest = conv.latest();
        if (latest != null) {
            c.setLatestMessage(latest.getContent());
            c.setLatestMessageId(latest.getMessageId());
            c.setSenderUserId(latest.getSenderUserId());
            c.setObjectName(latest.getObjectName());
        }
        c.setSentTime(conv.sortTime());
        return c;
    }

    /** The conversation, or null when it is not in the conversation list. */
    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Conv conv = mConversations.get(key(type, targetId));
        return conv != null && conv.listed ? snapshot(conv) : null;
    }

    /** Listed conversations of the given types (all types when none is given): pinned first, then newest first. */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conv> convs = new ArrayList<>();
        List<Conversation.ConversationType> wanted = types == null ? null : Arrays.asList(types);
        for (Conv conv : mConversations.values()) {
            if (conv.listed && (wanted == null || wanted.isEmpty() || wanted.contains(conv.type))) {
                convs.add(conv);
            }
        }
        Collections.sort(convs, new Comparator<Conv>() {
            @Override
            public int compare(Conv a, Conv b) {
                if (a.top != b.top) {
                    return a.top ? -1 : 1;
                }
                return Long.compare(b.sortTime(), a.sortTime());
            }
        });
        List<Conversation> result = new ArrayList<>();
        for (Conv conv : convs) {
            result.add(snapshot(conv));
        }
        return result;
    }

    public synchronized int getUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        List<Conversation.ConversationType> wanted = types == null ? null : Arrays.asList(types);
        for (Conv conv : mConversations.values()) {
            if (conv.listed && (wanted == null || wanted.isEmpty() || wanted.contains(conv.type))) {
                total += conv.unread;
            }
        }
        return total;
    }

    /** All messages of a conversation, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Conv conv = mConversations.get(key(type, targetId));
        return conv == null ? new ArrayList<Message>() : new ArrayList<>(conv.messages);
    }

    /** Up to count messages with an id below oldestId (-1: from the newest), newest first. */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                         int oldestId, int count) {
        List<Message> result = new ArrayList<>();
        Conv conv = mConversations.get(key(type, targetId));
        if (conv == null) {
            return result;
        }
        for (int i = conv.messages.size() - 1; i >= 0 && result.size() < count; i--) {
            Message message = conv.messages.get(i);
            if (oldestId < 0 || message.getMessageId() < oldestId) {
                result.add(message);
            }
        }
        return result;
    }

    synchronized List<Message> searchMessages(Conversation.ConversationType type, String targetId, String keyword,
                                              int count, long beforeTime) {
        List<Message> result = new ArrayList<>();
        Conv conv = mConversations.get(key(type, targetId));
        if (conv == null || keyword.length() == 0) {
            return result;
        }
        for (int i = conv.messages.size() - 1; i >= 0 && result.size() < count; i--) {
            Message message = conv.messages.get(i);
            String text = searchableText(message.getContent());
            if ((beforeTime <= 0 || message.getSentTime() < beforeTime) && text != null && text.contains(keyword)) {
                result.add(message);
            }
        }
        return result;
    }

    synchronized List<SearchConversationResult> searchConversations(String keyword,
                                                                   Conversation.ConversationType[] types,
                                                                   String[] objectNames) {
        final Map<SearchConversationResult, Long> newest = new LinkedHashMap<>();
        List<Conversation.ConversationType> wantedTypes = Arrays.asList(types);
        List<String> wantedNames = Arrays.asList(objectNames);
        if (keyword.length() > 0) {
            for (Conv conv : mConversations.values()) {
                if (!conv.listed || !wantedTypes.contains(conv.type)) {
                    continue;
                }
                int matches = 0;
                Message newestMatch = null;
                for (Message message : conv.messages) {
                    String text = searchableText(message.getContent());
                    if (wantedNames.contains(message.getObjectName()) && text != null && text.contains(keyword)) {
                        matches++;
                        newestMatch = message;
                    }
                }
                if (matches > 0) {
                    Conversation c = snapshot(conv);
                    c.setLatestMessage(newestMatch.getContent());
                    c.setLatestMessageId(newestMatch.getMessageId());
                    c.setSenderUserId(newestMatch.getSenderUserId());
                    c.setObjectName(newestMatch.getObjectName());
                    c.setSentTime(newestMatch.getSentTime());
                    newest.put(new SearchConversationResult(c, matches), newestMatch.getSentTime());
                }
            }
        }
        List<SearchConversationResult> result = new ArrayList<>(newest.keySet());
        Collections.sort(result, new Comparator<SearchConversationResult>() {
            @Override
            public int compare(SearchConversationResult a, SearchConversationResult b) {
                return Long.compare(newest.get(b), newest.get(a));
            }
        });
        return result;
    }

    public synchronized Conversation.ConversationNotificationStatus getNotificationStatus(
            Conversation.ConversationType type, String targetId) {
        Conv conv = mConversations.get(key(type, targetId));
        return conv == null ? Conversation.ConversationNotificationStatus.NOTIFY : conv.status;
    }

    // ---------------------------------------------------------------- changes (each tells the observers)

    public void setNotificationStatus(Conversation.ConversationType type, String targetId,
                                      Conversation.ConversationNotificationStatus status) {
        synchronized (this) {
            conv(type, targetId).status = status;
        }
        notifyChanged();
    }

    /** Pins or unpins; pinning a conversation that is not in the list puts it there. */
    public void setTop(Conversation.ConversationType type, String targetId, boolean top) {
        synchronized (this) {
            Conv conv = conv(type, targetId);
            if (!conv.listed) {
                conv.listed = true;
                conv.listedTime = nextTime();
            }
            conv.top = top;
        }
        notifyChanged();
    }

    public void clearUnread(Conversation.ConversationType type, String targetId) {
        boolean changed;
        synchronized (this) {
            Conv conv = mConversations.get(key(type, targetId));
            changed = conv != null && conv.unread != 0;
            if (changed) {
                conv.unread = 0;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** Deletes every message of the conversation; the conversation itself stays in the list. */
    public void clearMessages(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conv conv = mConversations.get(key(type, targetId));
            if (conv != null) {
                conv.messages.clear();
                conv.unread = 0;
            }
        }
        notifyChanged();
    }

    /** Takes the conversation out of the list (with its pin flag and unread count); its messages are kept. */
    public void removeConversation(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conv conv = mConversations.get(key(type, targetId));
            if (conv != null) {
                conv.listed = false;
                conv.top = false;
                conv.unread = 0;
            }
        }
        notifyChanged();
    }

    /** @return the ids of the messages that were found and deleted */
    public List<Integer> deleteMessages(int... messageIds) {
        List<Integer> deleted = new ArrayList<>();
        synchronized (this) {
            for (Conv conv : mConversations.values()) {
                for (int i = conv.messages.size() - 1; i >= 0; i--) {
                    int id = conv.messages.get(i).getMessageId();
                    for (int wanted : messageIds) {
                        if (id == wanted) {
                            conv.messages.remove(i);
                            deleted.add(id);
                            break;
                        }
                    }
                }
            }
        }
        if (!deleted.isEmpty()) {
            notifyChanged();
        }
        return deleted;
    }

    /**
     * Replaces a stored message's content by a RecallNotificationMessage made by the current user.
     *
     * @return that notification, or null when the message is no longer stored
     */
    public RecallNotificationMessage recallMessage(int messageId) {
        RecallNotificationMessage notification = null;
        synchronized (this) {
            for (Conv conv : mConversations.values()) {
                for (Message message : conv.messages) {
                    if (message.getMessageId() == messageId) {
                        notification = RecallNotificationMessage.obtain(mCurrentUserId != null ? mCurrentUserId
                                : message.getSenderUserId(), nextTime(), message.getObjectName());
                        message.setContent(notification);
                        message.setObjectName(objectNameOf(notification));
                    }
                }
            }
        }
        if (notification != null) {
            notifyChanged();
        }
        return notification;
    }
}
