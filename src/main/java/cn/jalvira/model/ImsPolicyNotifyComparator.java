/*
 * Orders notices by m_ulStartTime ascending, and on equal start times by m_ulEndTime ascending.
 * Start 10/end 50 sorts before start 10/end 80, and both sort before start 20; equal start and end
 * compare as 0.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class ImsPolicyNotifyComparator implements Comparator<ImsPolicyNotify> {
    @Override
    public int compare(ImsPolicyNotify lhs, ImsPolicyNotify rhs) {
        if (lhs.m_ulStartTime != rhs.m_ulStartTime) {
            if (lhs.m_ulStartTime > rhs.m_ulStartTime)
                return 1;
            else
                return -1;
        } else {
            if (lhs.m_ulEndTime > rhs.m_ulEndTime)
                return 1;
            else if (lhs.m_ulEndTime < rhs.m_ulEndTime)
                return -1;
            else
                return 0;
        }
    }
}
