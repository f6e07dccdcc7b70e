/*
 * Declares string constants naming custom permissions, grouped in a nested permission class for
 * lookup.
 */
package cn.jalvira;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "cn.jalvira.permission.MIPUSH_RECEIVE";
        public static final String jalvira = "getui.permission.GetuiService.cn.jalvira";
    }
}
