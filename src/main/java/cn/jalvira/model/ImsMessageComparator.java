/*
 * Orders messages oldest first by m_ulTime, comparing rather than subtracting longs.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class ImsMessageComparator implements Comparator<ImsMessage>{
	@Override
	public int compare(ImsMessage lhs, ImsMessage rhs) {
		return lhs.m_ulTime < rhs.m_ulTime ? -1 : (lhs.m_ulTime == rhs.m_ulTime ? 0 : 1);
	}
}
