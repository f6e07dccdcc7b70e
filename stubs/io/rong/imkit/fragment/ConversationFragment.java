// Stand-in for the RongCloud IM SDK (io.rong.imkit.fragment.ConversationFragment), in-process: a support-library
// Fragment (views built in code) that shows one conversation of io.rong.imlib.InProcessIMStore, an input box and a
// send button. The conversation comes from setUri, else from the host activity's intent data,
// rong://<package>/conversation/<type>?targetId=. Sending goes through RongIM.sendMessage (the app's
// OnSendMessageListener, the store, the conversation list). While it is shown, the conversation's unread count stays
// 0. A message tap or long press goes to the app's ConversationBehaviorListener; when that does not take a long
// press, a menu offers to delete the message (or recall one's own), posting the matching io.rong.imkit.model.Event.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

/**
 * Each store change rebuilds the whole list from InProcessIMStore and records the newest message
 * id, so the observer added in onViewCreated is removed in onDestroyView, and onResume and onPause
 * pair openConversation with closeConversation. A bar above the list offers a jump when the
 * RongContext flags allow it. In onResume it shows the unread count and points at the item count
 * minus unread: 20 items with 3 unread gives position 17, and the result never goes below 0. In
 * reload it shows for a newer received message when the list was not at the bottom and an earlier
 * reload had seen a message. Tapping the bar scrolls to that position and hides it.
 */
public class ConversationFragment extends Fragment implements InProcessIMStore.Observer {
    private Uri mUri;
    private Conversation.ConversationType mType;
    private String mTargetId;
    private ListView mList;
    private MessageListAdapter mAdapter;
    private EditText mInput;
    private TextView mBar;
    private int mLastMessageId;
    private int mBarTarget = -1;

    /** Shows the conversation this rong://<package>/conversation/<type>?targetId= Uri names. */
    public void setUri(Uri uri) {
        mUri = uri;
        if (mAdapter != null) {
            readUri();
            reload();
        }
    }

    private void readUri() {
        Uri uri = mUri;
        if (uri == null && getActivity() != null && getActivity().getIntent() != null) {
            uri = getActivity().getIntent().getData();
        }
        mType = null;
        mTargetId = null;
        if (uri == null || uri.getLastPathSegment() == null) {
            return;
        }
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(uri.getLastPathSegment().toLowerCase(Locale.US))) {
                mType = type;
            }
        }
        mTargetId = uri.getQueryParameter("targetId");
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        mBar = new TextView(context);
        mBar.setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xD6));
        mBar.setTextColor(Color.rgb(0x33, 0x99, 0xFF));
        mBar.setGravity(Gravity.CENTER);
        mBar.setPadding(dp(8), dp(6), dp(8), dp(6));
        mBar.setVisibility(View.GONE);
        mBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBarTarget >= 0) {
                    mList.setSelection(mBarTarget);
                }
                mBar.setVisibility(View.GONE);
            }
        });
        root.addView(mBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mList = new ListView(context);
        mList.setDivider(null);
        mList.setStackFromBottom(true);
        mList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mAdapter = new MessageListAdapter(context);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(view.getContext(), view, mAdapter.getItem(position).getMessage());
                }
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = mAdapter.getItem(position).getMessage();
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                if (listener != null && listener.onMessageLongClick(view.getContext(), view, message)) {
                    return true;
                }
                showMessageMenu(message);
                return true;
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setBackgroundColor(Color.WHITE);
        inputRow.setPadding(dp(8), dp(4), dp(8), dp(4));
        mInput = new EditText(context);
        mInput.setHint("请输入消息");
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mInput.setMaxLines(4);
        inputRow.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInput();
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readUri();
        InProcessIMStore.get().addObserver(this);
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mType == null || mTargetId == null) {
            return;
        }
        Conversation conversation = InProcessIMStore.get().getConversation(mType, mTargetId);
        int unread = conversation == null ? 0 : conversation.getUnreadMessageCount();
        RongContext rongContext = RongContext.getInstance();
        if (unread > 0 && rongContext != null && rongContext.getUnreadMessageState()) {
            mBarTarget = Math.max(0, mAdapter.getCount() - unread);
            mBar.setText(unread + "条新消息");
            mBar.setVisibility(View.VISIBLE);
        }
        InProcessIMStore.get().openConversation(mType, mTargetId);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mType != null && mTargetId != null) {
            InProcessIMStore.get().closeConversation(mType, mTargetId);
        }
    }

    @Override
    public void onDestroyView() {
        InProcessIMStore.get().removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onStoreChanged() {
        reload();
    }

    private void reload() {
        if (mAdapter == null) {
            return;
        }
        boolean atBottom = mList.getLastVisiblePosition() >= mAdapter.getCount() - 1;
        mAdapter.clear();
        if (mType != null && mTargetId != null) {
            List<Message> messages = InProcessIMStore.get().getMessages(mType, mTargetId);
            for (Message message : messages) {
                mAdapter.add(UIMessage.obtain(message), mAdapter.getCount());
            }
            if (!messages.isEmpty()) {
                Message newest = messages.get(messages.size() - 1);
                RongContext rongContext = RongContext.getInstance();
                if (mLastMessageId > 0 && newest.getMessageId() > mLastMessageId && !atBottom
                        && newest.getMessageDirection() == Message.MessageDirection.RECEIVE
                        && rongContext != null && rongContext.getNewMessageState()) {
                    mBarTarget = messages.size() - 1;
                    mBar.setText("有新消息");
                    mBar.setVisibility(View.VISIBLE);
                }
                mLastMessageId = newest.getMessageId();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void sendInput() {
        String text = mInput.getText().toString();
        if (mType == null || mTargetId == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mType, TextMessage.obtain(text)));
        mInput.setText("");
        mList.setSelection(mAdapter.getCount());
    }

    private void showMessageMenu(final Message message) {
        final boolean canRecall = message.getMessageDirection() == Message.MessageDirection.SEND
                && !(message.getContent() instanceof RecallNotificationMessage);
        String[] items = canRecall ? new String[]{"删除", "撤回"} : new String[]{"删除"};
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    List<Integer> deleted = InProcessIMStore.get().deleteMessages(message.getMessageId());
                    if (!deleted.isEmpty()) {
                        EventBus.getDefault().post(new Event.MessageDeleteEvent(deleted));
                    }
                } else {
                    RecallNotificationMessage notification = InProcessIMStore.get().recallMessage(message.getMessageId());
                    EventBus.getDefault().post(new Event.MessageRecallEvent(message.getMessageId(), notification,
                            notification != null));
                }
            }
        }).show();
    }
}
