/*
 * Pairs a message with its unread count, starting at zero.
 */
package cn.jalvira.model;

public class ImsSysMsgItem {

	public ImsSysMsg m_imsSysMsg = new ImsSysMsg();
	public int m_nMsgCount = 0;	//未读消息条数
}
