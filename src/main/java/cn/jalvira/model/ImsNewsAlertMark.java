/*
 * Pairs an ImsNewsAlert with a selection flag, starting empty and unselected.
 */
package cn.jalvira.model;

//资讯订阅
public class ImsNewsAlertMark {
    public ImsNewsAlert m_imsNewsAlert = new ImsNewsAlert();
    public boolean m_bSelected = false;
}
