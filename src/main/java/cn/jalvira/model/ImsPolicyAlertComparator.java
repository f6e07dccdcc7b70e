/*
 * Sorts ImsPolicyAlertMark entries by their alert's m_ulAddTime in descending order. For 100 and
 * 200, compare returns 1, so 200 comes first; equal times compare as 0.
 */
package cn.jalvira.model;

import java.util.Comparator;

public class ImsPolicyAlertComparator implements Comparator<ImsPolicyAlertMark> {
    @Override
    public int compare(ImsPolicyAlertMark lhs, ImsPolicyAlertMark rhs) {
        if (lhs.m_ImsPolicyAlert.m_ulAddTime == rhs.m_ImsPolicyAlert.m_ulAddTime) {
            return 0;
        } else {
            if (lhs.m_ImsPolicyAlert.m_ulAddTime < rhs.m_ImsPolicyAlert.m_ulAddTime) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
