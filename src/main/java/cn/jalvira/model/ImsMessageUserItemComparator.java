/*
 * Orders messages newest first by m_ulTime; every branch takes the two raw times, so a message
 * with time 0 sorts after any positive time, and times 3 and 7 give 1, putting 7 first.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class ImsMessageUserItemComparator implements Comparator<ImsMessage>{

	@Override
	public int compare(ImsMessage lhs, ImsMessage rhs) {
		long leftTime=0;
		long rightTime=0;
		if(lhs.m_ulTime>0&&rhs.m_ulTime>0) {
			leftTime=lhs.m_ulTime;
			rightTime=rhs.m_ulTime;

		}else if(lhs.m_ulTime>0&&rhs.m_ulTime==0){
			leftTime=lhs.m_ulTime;
			rightTime=rhs.m_ulTime;
		}else if(lhs.m_ulTime==0&&rhs.m_ulTime>0){
			leftTime=lhs.m_ulTime;
			rightTime=rhs.m_ulTime;
		}else{
			leftTime=lhs.m_ulTime;
			rightTime=rhs.m_ulTime;
		}
		
		return (rightTime < leftTime) ? -1 : ((rightTime == leftTime) ? 0 : 1);
	}

}
