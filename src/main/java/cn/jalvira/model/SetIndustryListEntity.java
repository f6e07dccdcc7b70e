/*
 * Serializable list item pairing a display name with a selected flag, read and written only
 * through its getters and setters.
 */
package cn.jalvira.model;

import java.io.Serializable;

public class SetIndustryListEntity implements Serializable {
    private boolean isSelect;// 是否被选中
    private String m_szName; // 名字

    public String getM_szName() {
        return m_szName;
    }

    public void setM_szName(String m_szName) {
        this.m_szName = m_szName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
