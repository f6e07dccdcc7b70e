/*
 * Serializable per-person sign-in statistics. count and days arrive as strings, so numeric use
 * needs parsing, and no setters exist here.
 */
package cn.jalvira.model;

import java.io.Serializable;

/**
 * 签到统计：某人在一段时间内的签到次数和签到天数
 */
public class SignCount implements Serializable {
    private String userid;
    private String name;
    private String province;
    private String count;   //签到次数
    private String days;    //签到天数

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getCount() {
        return count;
    }

    public String getDays() {
        return days;
    }
}
