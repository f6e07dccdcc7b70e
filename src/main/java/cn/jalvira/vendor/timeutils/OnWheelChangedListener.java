/*
 * Callback that reports a wheel's selection moving from one value to another.
 */
package cn.jalvira.vendor.timeutils;

/**
 * 这个类由包含wheelview的父控件实现，
 * 用于wheelview选择条目进行监听
 */

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
