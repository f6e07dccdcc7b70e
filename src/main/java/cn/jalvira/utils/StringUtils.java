/*
 * Null-tolerant helpers for checking empty text, collections, maps and TextViews, reading trimmed
 * input, and formatting money, percentages and dates for display.
 */
package cn.jalvira.utils;

import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * 字符串与空值判断工具
 */
public class StringUtils {

    /**
     * null 或长度为 0 的文本为空。空白字符不算空："  " 不是空串。
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * null 或没有元素的集合为空。
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 控件为 null 或其中文字为空时为空。
     */
    public static boolean isEmpty(TextView view) {
        // Text made only of whitespace still counts as not empty here, unlike getEditText, which
        // trims.
        return view == null || isEmpty(view.getText());
    }

    /**
     * 取输入框的文字并去掉首尾空白；控件为 null 时返回 ""。
     */
    public static String getEditText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /**
     * null 变成 ""，其余原样返回，方便直接 setText。
     */
    public static String checkEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 金额：固定两位小数，例如 99.5 显示为 "99.50"。
     */
    public static String getFormatDouble(double value) {
        // The 0 before the point keeps a leading zero and there is no grouping, so 0.5 gives
        // "0.50" and 1234567.8 gives "1234567.80".
        return new DecimalFormat("######0.00").format(value);
    }

    /**
     * 百分比数值：最多两位小数，去掉末尾的 0，例如 98.5 显示为 "98.5"，100.0 显示为 "100"。
     */
    public static String getFormatDouble100(double value) {
        return new DecimalFormat("######0.##").format(value);
    }

    /**
     * 毫秒时间转为 "yyyy-MM-dd"。
     */
    public static String toDateMill(long timeMillis) {
        // Builds a new SimpleDateFormat on each call, since instances are not thread-safe; the
        // date uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));
    }
}
