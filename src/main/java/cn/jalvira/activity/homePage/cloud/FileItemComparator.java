/*
 * Supplies a Comparator for file item lists that returns -1, 0 or 1 from two checks: the type-1
 * test picks the group, then the time comparison decides within that group.
 */
package cn.jalvira.activity.homePage.cloud;

import cn.jalvira.model.ImsFileItem;

import java.util.Comparator;

// 类型为1的项排在前面，同类项按修改时间降序排列
public class FileItemComparator implements Comparator<ImsFileItem> {

    @Override
    public int compare(ImsFileItem lhs, ImsFileItem rhs) {
        if (lhs.m_ulFileType == 1L &&
                rhs.m_ulFileType == 1L) {
            if (lhs.m_ulMotifyTime < rhs.m_ulMotifyTime)
                return 1;
            else if (lhs.m_ulMotifyTime == rhs.m_ulMotifyTime)
                return 0;
            else
                return -1;
        }

        // Mixed pairs are decided by type alone, so a type-1 item with time 1 still comes before
        // any other item with time 9.
        if (lhs.m_ulFileType == 1L)
            return -1;
        if (rhs.m_ulFileType == 1L)
            return 1;

        if (lhs.m_ulMotifyTime < rhs.m_ulMotifyTime)
            return 1;
        else if (lhs.m_ulMotifyTime == rhs.m_ulMotifyTime)
            return 0;
        else
            return -1;
    }
}
