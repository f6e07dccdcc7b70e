/*
 * Mutable month option for a selectable list: the month label as text, plus a checked flag that
 * callers flip with setChecked.
 */
package cn.jalvira.model;

/**
 * 月份选择项
 */
public class Month {
    private String month;
    private boolean checked;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
