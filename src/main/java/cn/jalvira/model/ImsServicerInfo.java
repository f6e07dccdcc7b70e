package cn.jalvira.model;

/**
 * Plain holder for an enterprise user's profile. m_ulServID and m_ulUserID are separate IDs, both
 * 0 until set; string fields start null.
 */
public class ImsServicerInfo {

	public long m_ulServID = 0;	//服务用户ID
	public long  m_ulUserID = 0;	//对应用户ID

	public String m_szServName;	//企业名称
	public String m_szProvince;
	public String m_szCity;
	public String m_szRegAddress;	//注册地
	public String m_szZipCode;	//地址邮编
	public String m_szEmail;
	public long m_ulRegTime = 0;	//注册时间
	public String m_szRegCapital;	//注册资本
	public String m_szServType;	//单位性质
	public String m_szServCertify;	//已有认证
	public String m_szServScope;	//经营范围
	public String m_szServBrief;	//单位简介
	public String m_szServProduct;	//主营商品或业务
	public String m_szContactName;	//联系人姓名
	public String m_szTelephone;
	public String m_szMobile;
	public String m_szRegion;
}
