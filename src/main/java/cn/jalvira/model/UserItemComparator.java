/*
 * Sorts contacts by status number in ascending order, treating status 0 as 4, and breaks ties by
 * user name.
 */
package cn.jalvira.model;

import java.util.Comparator;

/**
 * 自定义联系人排序规则
 */
public class UserItemComparator implements Comparator<ImsUserItem> {

    @Override
    public int compare(ImsUserItem o1, ImsUserItem o2) {
        //在线用户想对在前，离线用户相对在后
        short userAStatus = (o1.m_ImsUserInfo.m_usStatus == 0) ? 4 : o1.m_ImsUserInfo.m_usStatus;
        short userBStatus = (o2.m_ImsUserInfo.m_usStatus == 0) ? 4 : o2.m_ImsUserInfo.m_usStatus;
        // For example, statuses 0 and 1 become 4 and 1, which gives 3, so the status-0 user sorts
        // after the other one.
        if (userAStatus == userBStatus) {
            //同在在线或离线相对下，这两个项的大小以他们的userName谁大谁小来相对
            return o1.m_ImsUserInfo.m_szUserName.compareTo(o2.m_ImsUserInfo.m_szUserName);
        } else {
            return userAStatus - userBStatus;
        }
    }
}
