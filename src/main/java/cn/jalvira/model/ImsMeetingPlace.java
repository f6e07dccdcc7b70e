/*
 * Plain public-field record of one meeting place, holding no behaviour.
 */
package cn.jalvira.model;

public class ImsMeetingPlace {
	public long m_ulAddTime;			//添加时间
	public long m_ulMeetingID;
	public boolean m_bIsChanged;
	public long m_ulPlaceID;			//主键，自动增长方式
	public String m_szMeetingPlace;		//会场
}
