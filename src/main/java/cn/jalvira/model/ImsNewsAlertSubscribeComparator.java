/*
 * Orders alerts by m_ulAddTime, largest first. With add times 100 and 200, compare returns 1 for
 * (100, 200), so the later-added alert sorts ahead; equal times return 0.
 */
package cn.jalvira.model;

import java.util.Comparator;

class ImsNewsAlertSubscribeComparator implements Comparator<ImsNewsAlert> {
    @Override
    public int compare(ImsNewsAlert lhs, ImsNewsAlert rhs) {
        if (lhs.m_ulAddTime == rhs.m_ulAddTime) {
            return 0;
        } else {
            if (lhs.m_ulAddTime < rhs.m_ulAddTime) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
