/*
 * Serializable bean with three location Strings and one int count; PolicyOftenComparator sorts
 * lists of these by the count in descending order.
 */
package cn.jalvira.model;

import java.io.Serializable;

/**
 * @Description:常看政策列表Entity
 */
public class PolicyOftenListEntity implements Serializable {
    private String m_szProvince;//省
    private String m_szCity;//市
    private String m_szDistrict;//区
    /**
     * This int is the key the comparator reads through getM_szCount; it stays 0 when never set.
     */
    private int m_szCount;//区县数量

    public String getM_szProvince() {
        return m_szProvince;
    }

    public void setM_szProvince(String m_szProvince) {
        this.m_szProvince = m_szProvince;
    }

    public String getM_szCity() {
        return m_szCity;
    }

    public void setM_szCity(String m_szCity) {
        this.m_szCity = m_szCity;
    }

    public String getM_szDistrict() {
        return m_szDistrict;
    }

    public void setM_szDistrict(String m_szDistrict) {
        this.m_szDistrict = m_szDistrict;
    }

    public int getM_szCount() {
        return m_szCount;
    }

    public void setM_szCount(int m_szCount) {
        this.m_szCount = m_szCount;
    }
}
