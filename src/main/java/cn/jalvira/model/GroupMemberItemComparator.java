/*
 * Sorts group members by status, lowest first, then by user name.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class GroupMemberItemComparator implements Comparator<ImsGroupMemberItem> {

    @Override
    public int compare(ImsGroupMemberItem lhs, ImsGroupMemberItem rhs) {

        // a status of 0 sorts like status 4
        int m_nLStatus = (lhs.m_imsUserInfo.m_usStatus == 0)?4:lhs.m_imsUserInfo.m_usStatus;
        int m_nRStatus = (rhs.m_imsUserInfo.m_usStatus == 0)?4:rhs.m_imsUserInfo.m_usStatus;

        if(m_nLStatus == m_nRStatus)
            return (lhs.m_imsUserInfo.m_szUserName.compareTo(rhs.m_imsUserInfo.m_szUserName));
        else {
            // The subtraction gives the order. For statuses 0 (treated as 4) and 2 it yields 4 - 2
            // = 2, so the status-0 member sorts after.
            return m_nLStatus-m_nRStatus;
        }
    }
}
