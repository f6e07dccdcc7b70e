/*
 * Read-only forum post: fields have getters but no setters. createTime is epoch milliseconds held
 * as a long. images has no initializer, so it is null unless filled.
 */
package cn.jalvira.model.forum;

import java.util.List;

/**
 * 论坛帖子
 */
public class ForumInfoModel {
    private String base_Id;
    private String title;
    private String content;
    private String companyName;     //发帖人单位
    private long createTime;        //发帖时间（毫秒）
    private List<String> images;    //帖子图片

    public String getBase_Id() {
        return base_Id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCompanyName() {
        return companyName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<String> getImages() {
        return images;
    }
}
