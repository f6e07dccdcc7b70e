// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.SearchConversationResult), in-process: one conversation
// found by RongIMClient.searchConversations, with the number of its messages that matched. Parcelable, since the app
// passes a list of them in an Intent; the app's cn.jalvira.model.SearchConversationResult extends it.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchConversationResult implements Parcelable {
    protected Conversation mConversation;
    protected int mMatchCount;

    public SearchConversationResult() {
    }

    public SearchConversationResult(Conversation conversation, int matchCount) {
        mConversation = conversation;
        mMatchCount = matchCount;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public int getMatchCount() {
        return mMatchCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getConversation(), flags);
        dest.writeInt(getMatchCount());
    }

    public static final Creator<SearchConversationResult> CREATOR = new Creator<SearchConversationResult>() {
        @Override
        public SearchConversationResult createFromParcel(Parcel in) {
            Conversation conversation = in.readParcelable(Conversation.class.getClassLoader());
            return new SearchConversationResult(conversation, in.readInt());
        }

        @Override
        public SearchConversationResult[] newArray(int size) {
            return new SearchConversationResult[size];
        }
    };
}
