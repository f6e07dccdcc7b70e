/*
 * Wraps one message, notification or group message; m_szType names which one is meaningful, and
 * all three are allocated with the type empty.
 */
package cn.jalvira.model;

//消息和通知数据项，类型根据m_szType来判断
public class ImsMessageItem
{
	//消息存储
	public ImsMessage         m_imsMessage;
	//通知消息存储
	public ImsSysNotify       m_imsSysNotify;
	//讨论组
	public ImsGroupMessage    m_imsGroupMessageItem;
	
	public int                m_nMessageCount = 0;
	
	public String             m_szType;
	
	public ImsMessageItem()
	{
		m_imsMessage = new ImsMessage();
		m_imsSysNotify = new ImsSysNotify();
		m_imsGroupMessageItem = new ImsGroupMessage();

		m_nMessageCount = 0;
		
		m_szType = "";
	}
}
