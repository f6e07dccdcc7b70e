/*
 * Serializable forum category entry. It holds id, name and summary as text, and image as a
 * relative path that must be joined to a base address before loading. Post and comment totals are
 * kept as ints.
 */
package cn.jalvira.model.forum;

import java.io.Serializable;

/**
 * 论坛：十大产业（帖子分类）
 */
public class TenIndustryModel implements Serializable {
    private String categoryId;
    private String categoryName;
    private String summary;         //产业简介
    private String image;           //图片相对路径
    private int publishNumber;      //发帖数
    private int commentNumber;      //评论数

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage() {
        return image;
    }

    public int getPublishNumber() {
        return publishNumber;
    }

    public int getCommentNumber() {
        return commentNumber;
    }
}
