/*
 * Subclass that adds setters for the inherited mConversation and mMatchCount fields. This lets a
 * copy of a Rong Cloud search result be assembled field by field.
 */
package cn.jalvira.model;

import io.rong.imlib.model.Conversation;

/**
 * 聊天记录搜索结果（会话 + 匹配条数），由融云的搜索结果复制而来。
 */
public class SearchConversationResult extends io.rong.imlib.model.SearchConversationResult {

    public SearchConversationResult() {
        super();
    }

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    public void setMatchCount(int matchCount) {
        mMatchCount = matchCount;
    }
}
