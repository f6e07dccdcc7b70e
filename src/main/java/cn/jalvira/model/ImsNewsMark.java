/*
 * Pairs an ImsNews with a selection flag, starting empty and unselected.
 */
package cn.jalvira.model;

public class ImsNewsMark {
    public ImsNews m_imsNews = new ImsNews();
    public boolean m_bSelected = false;
}
