/*
 * Holds one technology-information record, filled from a CmdPacket by looking up each attribute by
 * key. Numeric attributes come through GetAttribUL and text through GetAttrib. The attached user
 * info and the selection flag are not read from the packet, so they stay null and false after the
 * packet constructor.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class ImsTechnologyInfo {

	public String m_szTechnologyID = ""; //技术信息ID
	public String m_szTitle = "";	//技术信息标题
	public String m_szIndustry = "";	//所属行业
	public String m_szField = "";	//所属领域
	public String m_szKeyword = "";	//关键字
	public String m_szType = "";	//信息类型
	public String m_szSubtype = "";	//类型子分类
	public String m_szBrief = "";	//信息概要
	public long m_ulCreateTime = 0;	//创建时间
	public long m_ulRecommend = 0;	//推荐
	public long m_ulViewCount = 0;	//浏览次数
	public long m_ulUserID = 0;	//用户ID
	public String m_szPic = "";	//图片地址
	public String m_szOther = "";	//其它
    /**
     * Filled from the iscollection attribute as a number; it has no explicit initializer, but as a
     * field it still starts at zero.
     */
    public long m_ulIsCollection;   //是否被已登录用户收藏
	public ImsUserInfo imsUserInfo;
	public boolean m_bSelected = false;

	public ImsTechnologyInfo() {}

	public ImsTechnologyInfo(CmdPacket packet) {
		m_szTechnologyID = packet.GetAttrib("technologyid");
		m_szTitle = packet.GetAttrib("title");
		m_szIndustry = packet.GetAttrib("industry");
		m_szField = packet.GetAttrib("field");
		m_szKeyword = packet.GetAttrib("keyword");
		m_szType = packet.GetAttrib("type");
		m_szSubtype = packet.GetAttrib("subtype");
		m_szBrief = packet.GetAttrib("brief");
		m_ulCreateTime = packet.GetAttribUL("createtime");
		m_ulRecommend = packet.GetAttribUL("recommend");
		m_ulViewCount = packet.GetAttribUL("viewcount");
		m_ulUserID = packet.GetAttribUL("userid");
		m_szOther = packet.GetAttrib("other");
		m_szPic = packet.GetAttrib("pic");
        m_ulIsCollection = packet.GetAttribUL("iscollection");
		m_ulViewCount = packet.GetAttribUL("viewcount");
	}
}
