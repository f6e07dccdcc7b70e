/*
 * Detects EMUI and MIUI by reading their system properties through reflection, and detects Flyme
 * by searching Build.DISPLAY without regard to case.
 */
package cn.jalvira.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机系统（华为 EMUI、魅族 Flyme、小米 MIUI），依据各系统写入的系统属性。
 */
public class OSJudgementUtil {

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION));
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    /**
     * Flyme 在 Build.DISPLAY 中带有 "Flyme" 字样。
     */
    public static boolean isFlyMe() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * 通过 android.os.SystemProperties 读取属性，读不到时返回 ""。
     */
    private static String getSystemProperty(String key) {
        // Any failure, from a missing class or method to an invoke error, becomes "", which makes
        // isEMUI and isMIUI return false.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The method is static, so the receiver is null; the second argument is the default
            // returned for an unset property.
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
