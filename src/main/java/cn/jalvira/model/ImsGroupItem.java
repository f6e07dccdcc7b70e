/*
 * Pairs a group ID with its name, plus a changed flag that neither constructor sets, so it starts
 * false.
 */
package cn.jalvira.model;

public class ImsGroupItem {
	
	public long m_ulGroupID;
	public String m_szGroupName;
	public boolean m_bIsChanged;
	
	public ImsGroupItem(long group_id,String group_name)
	{
		m_ulGroupID = group_id;
		m_szGroupName = group_name;
	}
	
	public ImsGroupItem()
	{
		m_ulGroupID = 0;
		m_szGroupName = "";
	}
}
