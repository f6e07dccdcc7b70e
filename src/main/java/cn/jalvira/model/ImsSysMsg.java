package cn.jalvira.model;

/**
 * Holder for one system message. IDs and time start at 0, strings null, and the message starts
 * unread.
 */
public class ImsSysMsg {
    
	public long    m_ulMsgID = 0;	//消息ID
	public long    m_ulMsgTime = 0;	//消息发送时间
	public String  m_szMsgTitle;   //消息标题
	public String  m_szMsgIntro;	//消息摘要
	public String  m_szSendUser;	//消息发送方用户名称
	public long    m_ulSendUserID = 0;	//消息发送方用户ID
	public String  m_szMsgType;    //消息类型
	public boolean m_bMsgIsRead = false; //消息是否已读
    public String  m_szMsgURL;
}
