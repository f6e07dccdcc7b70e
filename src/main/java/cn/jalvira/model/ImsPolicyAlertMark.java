/*
 * Pairs an ImsPolicyAlert with a selection flag, starting empty and unselected.
 */
package cn.jalvira.model;

public class ImsPolicyAlertMark {
    public ImsPolicyAlert m_ImsPolicyAlert = new ImsPolicyAlert();
    public boolean m_bSelected = false;
}
