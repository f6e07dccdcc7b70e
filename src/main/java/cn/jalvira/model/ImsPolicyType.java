/*
 * Plain holder for a policy type's id, name and two string ids.
 */
package cn.jalvira.model;

public class ImsPolicyType {
    public long m_ulTypeID;
    public String m_szTypeName;
    public String m_szLocalID;
    public String m_szCentralID;
}
