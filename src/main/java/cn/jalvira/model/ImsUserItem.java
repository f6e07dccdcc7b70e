/*
 * Groups a user record with an inviter, chat time, group ID and acceptance flag.
 */
package cn.jalvira.model;

public class ImsUserItem {
	public ImsUserInfo m_ImsUserInfo = new ImsUserInfo();
	public long m_ulInvitatorID;    //邀请人ID，来自群的人有一个邀请人
	public long m_ulChatTime;
	public long m_ulGroupID;
	public char m_ucAcceptFlag;

}
