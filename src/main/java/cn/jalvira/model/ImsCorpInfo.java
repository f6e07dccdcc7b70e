/*
 * A plain public-field record of a unit's profile: ids, registration time, employee count, a char
 * flag and text attributes. It has no parsing or parceling code, so callers set every field
 * directly.
 */
package cn.jalvira.model;

/**
 * 单位资料结构属性
 */
public class ImsCorpInfo {
    public long m_ulCorpID;
    public long m_ulUserID;
    public long m_ulRegTime;
    public long m_ulEmployee;
    public String m_strCorpName;
    public String m_strIndustry;
    public String m_strTechField;
    public String m_strContactName;
    public String m_strTelephone;
    public String m_strMobile;
    public String m_strEmail;
    public String m_strProvince;
    public String m_strCity;
    public String m_strRegion;
    public String m_strRegAddress;
    public String m_strZipCode;
    public String m_strRegCapital;
    public String m_strScope;
    public String m_strProduct;
    public String m_strIntro;
    public char m_ucHighTech;
}
