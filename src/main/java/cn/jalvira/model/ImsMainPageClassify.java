/*
 * Holds a home-page category as a nullable Integer ID and a name.
 */
package cn.jalvira.model;

/**
 * 首页分类实体类
 */
public class ImsMainPageClassify {
    public Integer m_id;
    public String m_classifyName;
}
