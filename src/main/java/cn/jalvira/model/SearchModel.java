/*
 * Plain holder with three String fields and two int fields, no behavior.
 */
package cn.jalvira.model;

public class SearchModel {

    public String m_szContent;
    public String m_szType;

    public int m_nImage;
    public int m_nRemindImage;
    public String m_szRemindContent;

}
