/*
 * Callbacks that mark when a wheel's smooth scroll begins and when it ends.
 */
package cn.jalvira.vendor.timeutils;

/**
 * 这个类由包含wheelview的父控件实现，
 * 用于监听wheelview平滑滚动 和平滑滚动结束
 */

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
