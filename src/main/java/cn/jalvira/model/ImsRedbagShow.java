/*
 * Holds one red-packet record decoded from a CmdPacket. The packet constructor copies the id,
 * nickname, title, time, user and red-envelope attributes, and turns the money amount into a
 * two-decimal string. parse builds one such record for each serialized packet string in a list.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsRedbagShow {

	public long m_ulID = 0;	//发送成功红包ID
	public String m_szNickName;	//发送红包者昵称
	public String m_szTitle;	//发送红包祝福语
	public String m_szMoney;	//发送红包金额
	public long m_ulTime = 0;	//发送时间
    public long m_ulUserid = 0;
    public long m_ulRedenvelopeId = 0;

	public ImsRedbagShow() {}

	public ImsRedbagShow(CmdPacket packet) {
		m_ulID = packet.GetAttribUL("id");
		m_szNickName = packet.GetAttrib("nickname");
		m_szTitle = packet.GetAttrib("title");
		// 金额以分为单位，转换为元并保留两位小数
        m_szMoney = String.format("%.2f",packet.GetAttribUL("money") / 100.0);
		
		m_ulTime = packet.GetAttribUL("time");
        m_ulUserid = packet.GetAttribUL("userid");
        m_ulRedenvelopeId = packet.GetAttribUL("redenvelopeId");
	}

	/**
	 * Each element of the raw list must be a String and is loaded into a fresh CmdPacket before
	 * decoding; output keeps input order, and an empty list gives an empty result.
	 */
	public static List<ImsRedbagShow> parse(ArrayList values){
		List<ImsRedbagShow> ImsRedbagShows = new ArrayList<ImsRedbagShow>();
		for (int i = 0; i < values.size(); i++) {
			String attrib = (String) values.get(i);
			CmdPacket packet = new CmdPacket();
			packet.SetString(attrib);
			ImsRedbagShow imsRedbagShow = new ImsRedbagShow(packet);
			ImsRedbagShows.add(imsRedbagShow);
		}

		return ImsRedbagShows;
	}
}
