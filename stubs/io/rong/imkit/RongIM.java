// Stand-in for the RongCloud IM SDK (io.rong.imkit.RongIM), in-process: the app's entry to the IM. It keeps the app's
// providers, listeners and the user/group info caches, and works on io.rong.imlib.InProcessIMStore (conversations,
// messages, unread counts). Every callback the app gets runs on the main looper. connect(token) takes the token as the
// user id. Chats open through the VIEW intent rong://<package>/conversation/<type>?targetId=&title=, which the app's
// manifest maps to its chat activity.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.eventbus.EventBus;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    // ------------------------------------------------------------------ types the app implements

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public enum SentMessageErrorCode {
        NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
    }

    public interface OnSendMessageListener {
        /** @return the message to send (the same or another), or null to send nothing */
        Message onSend(Message message);

        /** @param errorCode null when the message was sent */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface RequestPermissionsListener {
        void onPermissionRequest(String[] permissions, int requestCode);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    // ------------------------------------------------------------------ state

    private static RongIM sInstance = new RongIM();

    private ConversationListBehaviorListener mConversationListBehaviorListener;
    private ConversationBehaviorListener mConversationBehaviorListener;
    private UserInfoProvider mUserInfoProvider;
    private boolean mCacheUserInfo;
    private GroupInfoProvider mGroupInfoProvider;
    private boolean mCacheGroupInfo;
    private GroupUserInfoProvider mGroupUserInfoProvider;
    private boolean mCacheGroupUserInfo;
    private OnSendMessageListener mSendMessageListener;
    private UserInfo mCurrentUserInfo;
    private boolean mMessageAttachedUserInfo;
    private RequestPermissionsListener mRequestPermissionsListener;
    private IGroupMembersProvider mGroupMembersProvider;
    private final Map<String, UserInfo> mUserCache = new HashMap<>();
    private final Map<String, Group> mGroupCache = new HashMap<>();
    private final Map<String, GroupUserInfo> mGroupUserCache = new HashMap<>();

    private static final class UnreadObserverEntry {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;
        int lastCount = -1;

        UnreadObserverEntry(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }
    }

    private final List<UnreadObserverEntry> mUnreadObservers = new ArrayList<>();

    private RongIM() {
        InProcessIMStore.get().addObserver(new InProcessIMStore.Observer() {
            @Override
            public void onStoreChanged() {
                dispatchUnreadCounts();
            }
        });
    }

    /** Starts the IM for this process: an empty store, a RongContext and the default extension module. */
    public static void init(Context context) {
        // No app key is read here; the real RongIM.init takes it from the manifest's
        // RONG_CLOUD_APP_KEY meta-data and cannot connect without it.
        InProcessIMStore.reset();
        sInstance = new RongIM();
        RongContext.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        RongExtensionManager.getInstance().reset();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Connects as the user whose id is the token: the connection-status listener hears CONNECTING then CONNECTED,
     * then callback.onSuccess(userId). An empty token gets onTokenIncorrect().
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                InProcessIMStore store = InProcessIMStore.get();
                // Any non-empty token is accepted and onError is never called here; the real SDK
                // checks the token with the server and calls onTokenIncorrect or onError when that
                // check fails.
                if (token == null || token.trim().length() == 0) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                store.setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
                store.setCurrentUserId(token.trim());
                store.setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onSuccess(token.trim());
                }
            }
        });
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        sInstance.mConversationListBehaviorListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sInstance.mConversationBehaviorListener = listener;
    }

    /** @param isCacheUserInfo keep what the provider returns, instead of asking it each time */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sInstance.mUserInfoProvider = provider;
        sInstance.mCacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sInstance.mGroupInfoProvider = provider;
        sInstance.mCacheGroupInfo = isCacheGroupInfo;
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        sInstance.mGroupUserInfoProvider = provider;
        sInstance.mCacheGroupUserInfo = isCacheGroupUserInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        InProcessIMStore.get().setReceiveListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        InProcessIMStore.get().setConnectionStatusListener(listener);
    }

    // ------------------------------------------------------------------ listeners and providers (instance)

    public void setSendMessageListener(OnSendMessageListener listener) {
        mSendMessageListener = listener;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
        if (userInfo != null && userInfo.getUserId() != null) {
            refreshUserInfoCache(userInfo);
        }
    }

    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    /** Whether sent messages carry the current user's info; kept for the app, nothing here reads it back. */
    public void setMessageAttachedUserInfo(boolean attached) {
        mMessageAttachedUserInfo = attached;
    }

    public void setRequestPermissionListener(RequestPermissionsListener listener) {
        mRequestPermissionsListener = listener;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        // Only stored here; the real SDK asks this provider for a group's members when the user
        // types @ in a group chat.
        mGroupMembersProvider = provider;
    }

    public ConversationListBehaviorListener getConversationListBehaviorListener() {
        return mConversationListBehaviorListener;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return mConversationBehaviorListener;
    }

    // ------------------------------------------------------------------ info caches

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        synchronized (mUserCache) {
            mUserCache.put(userInfo.getUserId(), userInfo);
        }
        InProcessIMStore.get().notifyChanged();
    }

    public void refreshGroupInfoCache(Group group) {
        if (group == null || group.getId() == null) {
            return;
        }
        synchronized (mGroupCache) {
            mGroupCache.put(group.getId(), group);
        }
        InProcessIMStore.get().notifyChanged();
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
        if (groupUserInfo == null || groupUserInfo.getGroupId() == null || groupUserInfo.getUserId() == null) {
            return;
        }
        synchronized (mGroupUserCache) {
            mGroupUserCache.put(groupUserInfo.getGroupId() + "/" + groupUserInfo.getUserId(), groupUserInfo);
        }
        InProcessIMStore.get().notifyChanged();
    }

    /** From the cache, else from the app's UserInfoProvider (null while the app still fetches it). */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        return cachedOrProvided(mUserCache, userId, mCacheUserInfo,
                mUserInfoProvider == null ? null : () -> mUserInfoProvider.getUserInfo(userId));
    }

    public Group getGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        return cachedOrProvided(mGroupCache, groupId, mCacheGroupInfo,
                mGroupInfoProvider == null ? null : () -> mGroupInfoProvider.getGroupInfo(groupId));
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        if (groupId == null || userId == null) {
            return null;
        }
        return cachedOrProvided(mGroupUserCache, groupId + "/" + userId, mCacheGroupUserInfo,
                mGroupUserInfoProvider == null ? null : () -> mGroupUserInfoProvider.getGroupUserInfo(groupId, userId));
    }

    /** The cached value, else the provider's answer (kept when the app asked for caching); null without a provider. */
    private static <T> T cachedOrProvided(Map<String, T> cache, String key, boolean keep,
                                          java.util.function.Supplier<T> provider) {
        synchronized (cache) {
            T cached = cache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        if (provider == null) {
            return null;
        }
        T value = provider.get();
        if (value != null && keep) {
            synchronized (cache) {
                cache.put(key, value);
            }
        }
        return value;
    }

    // ------------------------------------------------------------------ connection

    /** Disconnects; conversations and messages stay in the store. */
    public void disconnect() {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                InProcessIMStore.get().setConnectionStatus(
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    /** The connected user, else the user given to setCurrentUserInfo, else null. */
    public String getCurrentUserId() {
        String id = InProcessIMStore.get().getCurrentUserId();
        if (id == null && mCurrentUserInfo != null) {
            id = mCurrentUserInfo.getUserId();
        }
        return id;
    }

    // ------------------------------------------------------------------ sending

    /**
     * Sends a message of the local user: the app's OnSendMessageListener.onSend may replace it or return null to
     * stop it; otherwise it is stored (the conversation list and unread observers are told) and onSent(message,
     * null) follows. Runs on the main looper.
     */
    public void sendMessage(final Message message) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                Message toSend = message;
                if (toSend.getSenderUserId() == null) {
                    toSend.setSenderUserId(getCurrentUserId());
                }
                if (mSendMessageListener != null) {
                    toSend = mSendMessageListener.onSend(toSend);
                    if (toSend == null) {
                        return;
                    }
                }
                // The current UserInfo is not attached to the message even after
                // setMessageAttachedUserInfo(true); the real SDK puts it into the content of
                // outgoing messages.
                InProcessIMStore.get().storeOutgoing(toSend);
                if (mSendMessageListener != null) {
                    // The error code is always null here; the real SDK passes a
                    // SentMessageErrorCode such as NOT_IN_GROUP or REJECTED_BY_BLACKLIST when the
                    // server refuses the message.
                    mSendMessageListener.onSent(toSend, null);
                }
                InProcessIMStore.get().notifyChanged();
            }
        });
    }

    /**
     * Stores a message that reached the app outside the IM (the app's own server connection) in the conversation
     * (type, targetId) as sent by senderUserId; callback gets the stored message.
     */
    public void insertMessage(final Conversation.ConversationType type, final String targetId,
                              final String senderUserId, final MessageContent content,
                              final RongIMClient.ResultCallback<Message> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (type == null || targetId == null || content == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                    return;
                }
                Message message = Message.obtain(targetId, type, content);
                message.setSenderUserId(senderUserId);
                InProcessIMStore.get().insertMessage(message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    // ------------------------------------------------------------------ opening chats

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    /** Fires VIEW rong://<package>/conversation/<type>?targetId=&title= (NEW_TASK when context is no Activity). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ conversations

    public void getConversation(final Conversation.ConversationType type, final String targetId,
                                final RongIMClient.ResultCallback<Conversation> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (type == null || targetId == null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    return;
                }
                callback.onSuccess(InProcessIMStore.get().getConversation(type, targetId));
            }
        });
    }

    /** The listed conversations of the given types, pinned first, then newest first. */
    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback,
                                    final Conversation.ConversationType... types) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(InProcessIMStore.get().getConversationList(types));
                }
            }
        });
    }

    public void removeConversation(final Conversation.ConversationType type, final String targetId,
                                   final RongIMClient.ResultCallback<Boolean> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (type == null || targetId == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                    return;
                }
                InProcessIMStore.get().removeConversation(type, targetId);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    public void setConversationToTop(final Conversation.ConversationType type, final String targetId,
                                     final boolean isTop, final RongIMClient.ResultCallback<Boolean> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (type == null || targetId == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                    return;
                }
                InProcessIMStore.get().setTop(type, targetId, isTop);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    public void setConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
                                                  final Conversation.ConversationNotificationStatus status,
                                                  final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (type == null || targetId == null || status == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                    return;
                }
                InProcessIMStore.get().setNotificationStatus(type, targetId, status);
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }
        });
    }

    public void getConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
                                                  final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (type == null || targetId == null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    return;
                }
                callback.onSuccess(InProcessIMStore.get().getNotificationStatus(type, targetId));
            }
        });
    }

    public void clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId,
                                          final RongIMClient.ResultCallback<Boolean> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (type == null || targetId == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                    return;
                }
                InProcessIMStore.get().clearUnread(type, targetId);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    // ------------------------------------------------------------------ messages

    /** Deletes all messages of the conversation and posts Event.MessagesClearEvent on io.rong.eventbus.EventBus. */
    public void clearMessages(final Conversation.ConversationType type, final String targetId,
                              final RongIMClient.ResultCallback<Boolean> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (type == null || targetId == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                    return;
                }
                InProcessIMStore.get().clearMessages(type, targetId);
                EventBus.getDefault().post(new Event.MessagesClearEvent(type, targetId));
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    /** Up to count messages older than the message oldestMessageId (-1: from the newest), newest first. */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId,
                                   final int oldestMessageId, final int count,
                                   final RongIMClient.ResultCallback<List<Message>> callback) {
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (type == null || targetId == null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    return;
                }
                callback.onSuccess(InProcessIMStore.get().getHistoryMessages(type, targetId, oldestMessageId, count));
            }
        });
    }

    // ------------------------------------------------------------------ unread observers

    /** The observer hears the unread total of the given types now, and again whenever that total changes. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        if (observer == null) {
            return;
        }
        synchronized (mUnreadObservers) {
            mUnreadObservers.add(new UnreadObserverEntry(observer, types));
        }
        InProcessIMStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatchUnreadCounts();
            }
        });
    }

    private void dispatchUnreadCounts() {
        List<UnreadObserverEntry> entries;
        synchronized (mUnreadObservers) {
            entries = new ArrayList<>(mUnreadObservers);
        }
        for (UnreadObserverEntry entry : entries) {
            int count = InProcessIMStore.get().getUnreadCount(entry.types);
            if (count != entry.lastCount) {
                entry.lastCount = count;
                entry.observer.onCountChanged(count);
            }
        }
    }

    // ------------------------------------------------------------------ display

    /** The name shown for a conversation: the user's or group's name from the app's providers, else the id. */
    public String getConversationTitle(Conversation.ConversationType type, String targetId) {
        String title = null;
        if (type == Conversation.ConversationType.PRIVATE) {
            UserInfo userInfo = getUserInfo(targetId);
            title = userInfo == null ? null : userInfo.getName();
        } else if (type == Conversation.ConversationType.GROUP) {
            Group group = getGroupInfo(targetId);
            title = group == null ? null : group.getName();
        }
        return title == null || title.length() == 0 ? targetId : title;
    }

    /** The name shown for a message's sender: the group card name in groups, else the user's name, else the id. */
    public String getSenderName(Conversation.ConversationType type, String targetId, String senderUserId) {
        if (type == Conversation.ConversationType.GROUP) {
            GroupUserInfo groupUserInfo = getGroupUserInfo(targetId, senderUserId);
            if (groupUserInfo != null && groupUserInfo.getNickname() != null && groupUserInfo.getNickname().length() > 0) {
                return groupUserInfo.getNickname();
            }
        }
        UserInfo userInfo = getUserInfo(senderUserId);
        if (userInfo != null && userInfo.getName() != null && userInfo.getName().length() > 0) {
            return userInfo.getName();
        }
        return senderUserId == null ? "" : senderUserId;
    }
}
