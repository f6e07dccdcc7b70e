/*
 * Orders PolicyOftenListEntity items by getM_szCount, highest first.
 */
package cn.jalvira.model;

import java.util.Comparator;

/**
 * @Description:常看政策按数量降序排列
 */
public class PolicyOftenComparator implements Comparator<PolicyOftenListEntity> {

    @Override
    public int compare(PolicyOftenListEntity o1, PolicyOftenListEntity o2) {
        // Returning -1 when o1 has the larger count puts it first: counts 5 and 3 give -1, and
        // equal counts give 0.
        int i = 0;
        if (o1.getM_szCount() > o2.getM_szCount()) {
            i = -1;
        } else if (o1.getM_szCount() < o2.getM_szCount()) {
            i = 1;
        } else if (o1.getM_szCount() == o2.getM_szCount()) {
            i = 0;
        }
        return i;
    }

}
