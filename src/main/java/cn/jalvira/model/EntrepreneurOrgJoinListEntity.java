/*
 * Plain holder for five String values, with a getter and setter per field and no logic. The fields
 * are public too, so callers can bypass the accessors.
 */
package cn.jalvira.model;

public class EntrepreneurOrgJoinListEntity {
    public String m_szUid;
    public String m_szSpaceName;
    /**
     * m_ulFhNum and m_ulJoinNum hold text, so any arithmetic on them means parsing first, which
     * fails on null or non-numeric values.
     */
    public String m_ulFhNum;
    public String m_ulJoinNum;
    public String m_img;

    public String getM_szUid() {
        return m_szUid;
    }

    public void setM_szUid(String m_szUid) {
        this.m_szUid = m_szUid;
    }

    public String getM_szSpaceName() {
        return m_szSpaceName;
    }

    public void setM_szSpaceName(String m_szSpaceName) {
        this.m_szSpaceName = m_szSpaceName;
    }

    public String getM_ulFhNum() {
        return m_ulFhNum;
    }

    public void setM_ulFhNum(String m_ulFhNum) {
        this.m_ulFhNum = m_ulFhNum;
    }

    public String getM_ulJoinNum() {
        return m_ulJoinNum;
    }

    public void setM_ulJoinNum(String m_ulJoinNum) {
        this.m_ulJoinNum = m_ulJoinNum;
    }

    public String getM_img() {
        return m_img;
    }

    public void setM_img(String m_img) {
        this.m_img = m_img;
    }
}
