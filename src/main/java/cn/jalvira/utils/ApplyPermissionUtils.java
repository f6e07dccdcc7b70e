/*
 * Lazily created shared helper. It checks whether every permission in an array is granted, and if
 * not, asks the system for them. The result comes back asynchronously, tagged with the
 * requestCode.
 */
package cn.jalvira.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 直接使用系统接口检查与申请权限，结果由 Activity 的 onRequestPermissionsResult 处理。
 */
public class ApplyPermissionUtils {

    private static ApplyPermissionUtils m_applyPermissionUtils;

    public static ApplyPermissionUtils getCuttingApplyUtils() {
        if (m_applyPermissionUtils == null) {
            m_applyPermissionUtils = new ApplyPermissionUtils();
        }
        return m_applyPermissionUtils;
    }

    /**
     * 所有权限都已授予时返回 true。
     */
    public boolean hasPermission(Activity activity, String[] permissions) {
        // Stops at the first missing permission. An empty array returns true because nothing is
        // missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void applyPermission(Activity activity, String[] permissions, int requestCode) {
        // Returns immediately; the grant outcome is matched to this call only by requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
