// Stand-in for the RongCloud IM SDK (io.rong.imkit.fragment.ConversationListFragment), in-process: a support-library
// Fragment (views built in code) listing the conversations of io.rong.imlib.InProcessIMStore whose types the Uri given
// to setUri names as query parameters (rong://<package>/conversationlist?private=..&group=..). Each row shows the
// title from the app's providers, the last message, its time and the unread count; pinned rows come first. A tap (on
// the row or its portrait) goes to the app's ConversationListBehaviorListener and, when that does not take it, opens
// the chat; a long press not taken by the listener offers to pin/unpin or remove the conversation. The list follows
// every change of the store.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationListFragment extends Fragment implements InProcessIMStore.Observer {
    private final List<Conversation.ConversationType> mTypes = new ArrayList<>();
    private final List<UIConversation> mRows = new ArrayList<>();
    private RowAdapter mAdapter;
    private TextView mEmpty;

    /** The conversation types to list are the query parameter names of uri (private, group, ...). */
    public void setUri(Uri uri) {
        mTypes.clear();
        if (uri != null) {
            // Only the names of the query parameters are read here; in the RongCloud SDK each
            // one's value ("true" or "false") also says whether that type's conversations are
            // gathered into one aggregated row, but this stub ignores the value and always lists
            // every conversation of a named type as its own row.
            for (String name : uri.getQueryParameterNames()) {
                for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                    if (type.getName().equals(name.toLowerCase(Locale.US)) && !mTypes.contains(type)) {
                        mTypes.add(type);
                    }
                }
            }
        }
        reload();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        ListView list = new ListView(context);
        mAdapter = new RowAdapter(context);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation row = mRows.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
                if (listener != null && listener.onConversationClick(view.getContext(), view, row)) {
                    return;
                }
                open(view.getContext(), row);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation row = mRows.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
                if (listener != null && listener.onConversationLongClick(view.getContext(), view, row)) {
                    return true;
                }
                showRowMenu(row);
                return true;
            }
        });
        root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mEmpty = new TextView(context);
        mEmpty.setText("暂无会话");
        mEmpty.setTextColor(Color.GRAY);
        mEmpty.setGravity(Gravity.CENTER);
        root.addView(mEmpty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        list.setEmptyView(mEmpty);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InProcessIMStore.get().addObserver(this);
        reload();
    }

    @Override
    public void onDestroyView() {
        InProcessIMStore.get().removeObserver(this);
        mAdapter = null;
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
        mRows.clear();
        if (!mTypes.isEmpty()) {
            for (Conversation conversation : InProcessIMStore.get().getConversationList(
                    mTypes.toArray(new Conversation.ConversationType[0]))) {
                mRows.add(UIConversation.obtain(conversation));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void open(Context context, UIConversation row) {
        RongIM.getInstance().startConversation(context, row.getConversationType(), row.getConversationTargetId(),
                RongIM.getInstance().getConversationTitle(row.getConversationType(), row.getConversationTargetId()));
    }

    private void showRowMenu(final UIConversation row) {
        String[] items = {row.isTop() ? "取消置顶" : "置顶会话", "删除会话"};
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    RongIM.getInstance().setConversationToTop(row.getConversationType(),
                            row.getConversationTargetId(), !row.isTop(), null);
                } else {
                    RongIM.getInstance().removeConversation(row.getConversationType(),
                            row.getConversationTargetId(), null);
                }
            }
        }).show();
    }

    private static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA).format(new Date(time));
    }

    private final class RowAdapter extends BaseAdapter {
        private final Context mContext;

        RowAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private final class Holder {
            TextView portrait;
            TextView title;
            TextView time;
            TextView content;
            TextView unread;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                LinearLayout row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(12), dp(10), dp(12), dp(10));
                holder.portrait = new TextView(mContext);
                holder.portrait.setGravity(Gravity.CENTER);
                holder.portrait.setTextColor(Color.WHITE);
                holder.portrait.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                row.addView(holder.portrait, new LinearLayout.LayoutParams(dp(44), dp(44)));

                LinearLayout texts = new LinearLayout(mContext);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(dp(10), 0, 0, 0);
                LinearLayout top = new LinearLayout(mContext);
                top.setOrientation(LinearLayout.HORIZONTAL);
                holder.title = new TextView(mContext);
                holder.title.setTextColor(Color.BLACK);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.title.setSingleLine(true);
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
                top.addView(holder.title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                holder.time = new TextView(mContext);
                holder.time.setTextColor(Color.GRAY);
                holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                top.addView(holder.time);
                texts.addView(top);

                LinearLayout bottom = new LinearLayout(mContext);
                bottom.setOrientation(LinearLayout.HORIZONTAL);
                bottom.setGravity(Gravity.CENTER_VERTICAL);
                holder.content = new TextView(mContext);
                holder.content.setTextColor(Color.GRAY);
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.content.setSingleLine(true);
                holder.content.setEllipsize(TextUtils.TruncateAt.END);
                bottom.addView(holder.content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                holder.unread = new TextView(mContext);
                holder.unread.setTextColor(Color.WHITE);
                holder.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                holder.unread.setGravity(Gravity.CENTER);
                holder.unread.setMinWidth(dp(18));
                holder.unread.setPadding(dp(4), 0, dp(4), 0);
                GradientDrawable badge = new GradientDrawable();
                badge.setColor(Color.RED);
                badge.setCornerRadius(dp(9));
                holder.unread.setBackground(badge);
                bottom.addView(holder.unread, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(18)));
                texts.addView(bottom);
                row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (Holder) convertView.getTag();
            }
            final UIConversation item = getItem(position);
            String title = RongIM.getInstance().getConversationTitle(item.getConversationType(),
                    item.getConversationTargetId());
            convertView.setBackgroundColor(item.isTop() ? Color.rgb(0xF2, 0xF2, 0xF2) : Color.WHITE);
            GradientDrawable portrait = new GradientDrawable();
            portrait.setCornerRadius(dp(4));
            portrait.setColor(item.getConversationType() == Conversation.ConversationType.GROUP
                    ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0x33, 0x99, 0xFF));
            holder.portrait.setBackground(portrait);
            holder.portrait.setText(title.length() > 0 ? title.substring(0, 1) : "");
            holder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener =
                            RongIM.getInstance().getConversationListBehaviorListener();
                    if (listener != null && listener.onConversationPortraitClick(v.getContext(),
                            item.getConversationType(), item.getConversationTargetId())) {
                        return;
                    }
                    open(v.getContext(), item);
                }
            });
            holder.portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener =
                            RongIM.getInstance().getConversationListBehaviorListener();
                    return listener != null && listener.onConversationPortraitLongClick(v.getContext(),
                            item.getConversationType(), item.getConversationTargetId());
                }
            });
            holder.title.setText(title);
            holder.time.setText(formatTime(item.getUIConversationTime()));
            String content = MessageListAdapter.getContentSummary(item.getMessageContent());
            if (item.getConversationType() == Conversation.ConversationType.GROUP && item.getConversationSenderId() != null
                    && item.getMessageContent() != null && content.length() > 0) {
                content = RongIM.getInstance().getSenderName(item.getConversationType(), item.getConversationTargetId(),
                        item.getConversationSenderId()) + ": " + content;
            }
            holder.content.setText(content);
            int unread = item.getUnReadMessageCount();
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
