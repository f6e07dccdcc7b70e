/*
 * Orders items newest first by the time of whichever member m_szType selects (user, group or sys);
 * any other type counts as time 0, so it sorts after any positive time. Times 5 and 9 give 1,
 * putting 9 first.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class ImsMessageItemComparator implements Comparator<ImsMessageItem>{

	@Override
	public int compare(ImsMessageItem lhs, ImsMessageItem rhs) {
		
		long leftTime = 0;
		long rightTime = 0;
		
		if(lhs.m_szType.equals("user")){
			leftTime = lhs.m_imsMessage.m_ulTime;
		}else if(lhs.m_szType.equals("group")){
			leftTime = lhs.m_imsGroupMessageItem.m_ulTime;
		}else if(lhs.m_szType.equals("sys")){
			leftTime = lhs.m_imsSysNotify.m_ulTime;
		}
		
		if(rhs.m_szType.equals("user"))
			rightTime = rhs.m_imsMessage.m_ulTime;
		else if(rhs.m_szType.equals("group")){
			rightTime = rhs.m_imsGroupMessageItem.m_ulTime;
		}else if(rhs.m_szType.equals("sys")){
			rightTime = rhs.m_imsSysNotify.m_ulTime;
		}
		
		return rightTime > leftTime ? 1 : (rightTime < leftTime ? -1 : 0);
	}

}
