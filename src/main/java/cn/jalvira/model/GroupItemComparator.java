package cn.jalvira.model;

import java.util.Comparator;

public class GroupItemComparator implements Comparator<ImsGroupInfo> {

    /**
     * Orders by group name descending, then by creation time ascending. A null or empty name on
     * either side makes the pair compare equal.
     */
    @Override
    public int compare(ImsGroupInfo lhs, ImsGroupInfo rhs) {
        String m_szName1,m_szName2;
        long m_ulCreateTime1,m_ulCreateTime2;

        m_szName1 = lhs.m_szGroupName;
        m_szName2 = rhs.m_szGroupName;

        m_ulCreateTime1 = lhs.m_ulCreateTime;
        m_ulCreateTime2 = rhs.m_ulCreateTime;

        if(m_szName1 == null || m_szName1.equals("") || m_szName2 == null || m_szName2.equals(""))
            return 0;

        if(!m_szName2.equals(m_szName1))
            return m_szName2.compareTo(m_szName1);
        else
        {
            if(m_ulCreateTime1 != m_ulCreateTime2)
                return (int) (m_ulCreateTime1-m_ulCreateTime2);
        }

        return 0;
    }
}
