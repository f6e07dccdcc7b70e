/*
 * Read-only pair of category id and name; nothing in the class sets either field.
 */
package cn.jalvira.model;

/**
 * 栏目 / 产业分类
 */
public class ColumnInfo {
    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
