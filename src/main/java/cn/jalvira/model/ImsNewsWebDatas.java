/*
 * Java-serializable search hit with public fields; only Field and Type also have getters, and the
 * other fields are read directly.
 */
package cn.jalvira.model;

import java.io.Serializable;

/**
 * 站内搜索结果的一条记录
 */
public class ImsNewsWebDatas implements Serializable {
    public String BaseId;
    public String Name;
    public String UpdateTime;
    public String ImagePath;
    public String Field;
    public String Type;
    public long m_ulIsCollection;   //是否被已登录用户收藏

    public String getField() {
        return Field;
    }

    public String getType() {
        return Type;
    }
}
