/*
 * Orders tickets newest first by m_ulTicketAddTime: add times 100 and 200 give 1, placing 200
 * first.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class ImsMeetingTicketComparator implements Comparator<ImsMeetingTicket>{

	@Override
	public int compare(ImsMeetingTicket lhs, ImsMeetingTicket rhs) {
		if(lhs.m_ulTicketAddTime == rhs.m_ulTicketAddTime)
			return 0;
		else if(lhs.m_ulTicketAddTime < rhs.m_ulTicketAddTime)
			return 1;
		else
			return -1;	
	}

}
