package cn.jalvira.model;

/**
 * Plain holder for a news item; it has no constructor logic, so all fields start at zero or null.
 */
public class ImsWechatNews
{
	public long 			m_ulNewsID;			// 数据库id;微信转发的数据id
	public long 			m_ulViewCount;		  // 浏览数
	public long 			m_ulWeChatMsgID;	//微信消息ID
	public long				m_ulParentID;		//头条的微信消息id;m_usMsgType
	public long				m_ulDate;			//发布时间
	public String 			m_strTitle;			//文章标题
	public String 			m_strPic;			//图片链接
	public String			m_strContent;		//文章内容摘要
	public String			m_strWeChatURL;		//原文链接
}
