// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.adapter.MessageListAdapter), in-process: the rows of a chat
// (ConversationFragment) and of the app's history screen. A row shows the sender's name (from the app's providers;
// a tap on it goes to the app's ConversationBehaviorListener.onUserPortraitClick), the time and the message text;
// the local user's messages are on the right. Rows are built in code.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<UIMessage> mMessages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    /** Inserts at position (0: above all rows; getCount(): below them). */
    public void add(UIMessage message, int position) {
        mMessages.add(Math.max(0, Math.min(position, mMessages.size())), message);
    }

    public void remove(int position) {
        mMessages.remove(position);
    }

    public void clear() {
        mMessages.clear();
    }

    /** @return the row of the message with this id, or -1 */
    public int findPosition(long messageId) {
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mMessages.get(position).getMessageId();
    }

    /** The text a row or a conversation-list line shows for a message content. */
    public static String getContentSummary(MessageContent content) {
        if (content instanceof TextMessage) {
            String text = ((TextMessage) content).getContent();
            return text == null ? "" : text;
        }
        // Each content type becomes one fixed line of text, so images, voice, files and rich
        // content show only as bracketed labels, whereas the SDK draws each message type through
        // its own registered item provider.
        if (content instanceof ImageMessage) return "[图片]";
        if (content instanceof VoiceMessage) return "[语音] " + ((VoiceMessage) content).getDuration() + "\"";
        if (content instanceof FileMessage) return "[文件] " + ((FileMessage) content).getName();
        if (content instanceof RichContentMessage) return "[图文] " + ((RichContentMessage) content).getTitle();
        if (content instanceof RecallNotificationMessage) {
            String operator = ((RecallNotificationMessage) content).getOperatorId();
            if (operator != null && operator.equals(RongIM.getInstance().getCurrentUserId())) {
                return "你撤回了一条消息";
            }
            UserInfo userInfo = RongIM.getInstance().getUserInfo(operator);
            return (userInfo != null && userInfo.getName() != null ? userInfo.getName() : operator) + "撤回了一条消息";
        }
        if (content instanceof CommandMessage) return "";
        return content == null ? "" : "[消息]";
    }

    private static final class Holder {
        LinearLayout root;
        TextView name;
        TextView bubble;
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            holder = new Holder();
            holder.root = new LinearLayout(mContext);
            holder.root.setOrientation(LinearLayout.VERTICAL);
            holder.root.setPadding(dp(12), dp(6), dp(12), dp(6));
            holder.name = new TextView(mContext);
            holder.name.setTextColor(Color.GRAY);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.bubble = new TextView(mContext);
            holder.bubble.setTextColor(Color.BLACK);
            holder.bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
            holder.root.addView(holder.name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.root.addView(holder.bubble, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.root.setTag(holder);
            convertView = holder.root;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final UIMessage item = getItem(position);
        final Message message = item.getMessage();
        MessageContent content = item.getContent();
        if (content instanceof RecallNotificationMessage) {
            holder.root.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.name.setVisibility(View.GONE);
            holder.name.setOnClickListener(null);
            holder.bubble.setBackground(null);
            holder.bubble.setTextColor(Color.GRAY);
            holder.bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.bubble.setText(getContentSummary(content));
            return convertView;
        }
        boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
        holder.root.setGravity(mine ? Gravity.END : Gravity.START);
        final String senderId = message.getSenderUserId();
        String name = RongIM.getInstance().getSenderName(message.getConversationType(), message.getTargetId(), senderId);
        String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getSentTime()));
        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(mine ? time + "  " + name : name + "  " + time);
        // This stub shows no portrait, so the name-and-time line is what a tap hits to reach
        // onUserPortraitClick, which the SDK fires from the sender's portrait; if no UserInfo is
        // found, one is made whose name is the sender id.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                if (listener == null || senderId == null) {
                    return;
                }
                UserInfo userInfo = RongIM.getInstance().getUserInfo(senderId);
                if (userInfo == null) {
                    userInfo = new UserInfo(senderId, senderId, null);
                }
                listener.onUserPortraitClick(v.getContext(), message.getConversationType(), userInfo);
            }
        });
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(6));
        bubble.setColor(mine ? Color.rgb(0xA0, 0xE7, 0x5A) : Color.WHITE);
        holder.bubble.setBackground(bubble);
        holder.bubble.setTextColor(Color.BLACK);
        holder.bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.bubble.setText(getContentSummary(content));
        return convertView;
    }
}
