/*
 * Plain public holder pairing a display name string with an integer id.
 */
package cn.jalvira.model;

public class BasePopUpWindowModel {


    public String m_szName;// 显示名称
    public int m_nId;// ID
}
