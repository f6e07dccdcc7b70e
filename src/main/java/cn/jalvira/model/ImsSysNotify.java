package cn.jalvira.model;

/**
 * Notification record. Text fields default to "" rather than null, so they can be shown or joined
 * before being set.
 */
public class ImsSysNotify {

	public long m_ulUID = 0; //通知ID
	public long m_ulFromUID = 0;	//消息来源用户ID，可以是用户id、企业用户id、或者单位用户id
	public short m_usType = 0;	//消息类型(0-好友添加请求，1-群组添加，2-群邀请，3-客服提醒，4-系统通知，5-应用推送，6-好友删除)
	public String m_szFromNickName = ""; //消息来源用户昵称
	public String m_szMsg = ""; //消息内容
	public long m_ulToUID = 0;	//通知接受者用户ID
	public long m_ulGroupID = 0; //群组ID,针对群组和群邀请
	public long m_ulStatus = 0; //当前处理状态(0-未处理，1-已处理)
	public String m_szNotifyText = "";  //放入通知
	public long m_ulTime = 0;   //通知时间
	public long m_ulUserHeader = 0;	//用户头像
	public long m_ulHeaderPhoto = 0;	//临时头像
	public String m_szRemark = ""; //消息发送来源
}
