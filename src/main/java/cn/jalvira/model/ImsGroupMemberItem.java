/*
 * Holds one group member's details, with its own ImsUserInfo created for each instance so the
 * field is not null at construction.
 */
package cn.jalvira.model;

public class ImsGroupMemberItem {
	public long m_ulGroupID;
	public ImsUserInfo m_imsUserInfo = new ImsUserInfo();
	public String m_szMemberName;
	public String m_szMemberEmail;
	public String m_szMemberMobile;
	public String m_szMemberType;
	public String m_szMemberRemark;
	public long m_ulMemberChatTime;
}
