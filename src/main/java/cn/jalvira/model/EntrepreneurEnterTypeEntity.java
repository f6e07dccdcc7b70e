/*
 * Mutable pair of a string type and a long count, with public fields, matching getters and
 * setters, and no Parcel support.
 */
package cn.jalvira.model;

public class EntrepreneurEnterTypeEntity {
    public String m_szOrgType;
    public long m_ulOrgNum;


    public String getM_szOrgType() {
        return m_szOrgType;
    }

    public void setM_szOrgType(String m_szOrgType) {
        this.m_szOrgType = m_szOrgType;
    }

    public long getM_ulOrgNum() {
        return m_ulOrgNum;
    }

    public void setM_ulOrgNum(long m_ulOrgNum) {
        this.m_ulOrgNum = m_ulOrgNum;
    }
}
