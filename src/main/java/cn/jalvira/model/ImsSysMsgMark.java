/*
 * Pairs a message with a selection flag, initially unselected.
 */
package cn.jalvira.model;

public class ImsSysMsgMark {
    
	public ImsSysMsg m_imsSysMsg = new ImsSysMsg();
	public boolean m_bSelected = false;	//是否已标记
}
