/*
 * Mutable forum comment whose creation time is a java.sql.Timestamp. That class is a Date
 * subclass, so the time can be formatted like any Date.
 */
package cn.jalvira.model.forum;

import java.sql.Timestamp;

/**
 * 论坛帖子评论
 */
public class ForumCommentModel {
    private String content;
    private String companyName;     //评论人单位
    private Timestamp createTime;   //评论时间

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
