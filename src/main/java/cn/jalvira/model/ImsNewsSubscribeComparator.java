/*
 * Sorts ImsNewsAlertMark entries by their alert's m_ulAddTime, newest first. For add times 300 and
 * 500, compare(300, 500) returns 1, placing 500 ahead; ties return 0.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class ImsNewsSubscribeComparator implements Comparator<ImsNewsAlertMark> {
    @Override
    public int compare(ImsNewsAlertMark lhs, ImsNewsAlertMark rhs) {
        if (lhs.m_imsNewsAlert.m_ulAddTime == rhs.m_imsNewsAlert.m_ulAddTime) {
            return 0;
        } else {
            if (lhs.m_imsNewsAlert.m_ulAddTime < rhs.m_imsNewsAlert.m_ulAddTime) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
