/*
 * Requests Android runtime permission sets through AndPermission. Each public method picks a fixed
 * request code and permission list and hands them to request, which builds a listener that
 * forwards the outcome to the caller's PermissionCallback. getPermissionUtil returns one lazily
 * made instance that holds no per-request state, because every call gets its own listener.
 */
package cn.jalvira.utils;

import android.Manifest;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 运行时权限申请（AndPermission）。已全部授予时直接回调 onSuccessful；否则弹出系统申请，
 * 全部同意回调 onSuccessful，有被拒绝的回调 onFailure（参数为被拒绝的权限）。
 */
public class PermissionRequest {

    /**
     * Each permission set has its own code; the listener receives the code but does not use it to
     * route results.
     */
    private static final int REQUEST_CAMERA = 201;
    private static final int REQUEST_CAMERA_STORAGE = 202;
    private static final int REQUEST_STORAGE = 203;
    private static final int REQUEST_LOCATION = 204;
    private static final int REQUEST_CONTACT = 205;
    private static final int REQUEST_ADD_CONTACT = 206;
    private static final int REQUEST_RECEIVE_SMS = 207;
    private static final int REQUEST_SEND_SMS = 208;

    /**
     * Created on the first getPermissionUtil call and then kept in this static field.
     */
    private static PermissionRequest m_permissionRequest;

    public static PermissionRequest getPermissionUtil() {
        if (m_permissionRequest == null) {
            m_permissionRequest = new PermissionRequest();
        }
        return m_permissionRequest;
    }

    /**
     * 权限申请结果回调
     */
    public static abstract class PermissionCallback {

        /**
         * Called with the permissions AndPermission reports as granted.
         */
        public abstract void onSuccessful(List<String> grantedPermissions);

        /**
         * Called with the permissions reported as denied, so a caller can tell which part of a
         * combined request failed, for example storage but not camera.
         */
        public abstract void onFailure(List<String> deniedPermissions);
    }

    /** 相机 */
    public void requestCam(Context context, PermissionCallback callback) {
        request(context, REQUEST_CAMERA, callback, Manifest.permission.CAMERA);
    }

    /** 相机与存储（拍照后保存图片） */
    public void requestCamStorge(Context context, PermissionCallback callback) {
        request(context, REQUEST_CAMERA_STORAGE, callback, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 读写外部存储 */
    public void requestExternalStorge(Context context, PermissionCallback callback) {
        request(context, REQUEST_STORAGE, callback, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 定位 */
    public void requestLocation(Context context, PermissionCallback callback) {
        request(context, REQUEST_LOCATION, callback, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** 读取通讯录 */
    public void requestContact(Context context, PermissionCallback callback) {
        request(context, REQUEST_CONTACT, callback, Manifest.permission.READ_CONTACTS);
    }

    /** 写入通讯录（保存名片） */
    public void requestAddContract(Context context, PermissionCallback callback) {
        request(context, REQUEST_ADD_CONTACT, callback, Manifest.permission.WRITE_CONTACTS);
    }

    /** 读取收到的短信（监听短信收件箱自动填写验证码） */
    public void requestReceiveSms(Context context, PermissionCallback callback) {
        request(context, REQUEST_RECEIVE_SMS, callback, Manifest.permission.READ_SMS);
    }

    /** 发送短信 */
    public void requestSendSms(Context context, PermissionCallback callback) {
        request(context, REQUEST_SEND_SMS, callback, Manifest.permission.SEND_SMS);
    }

    /**
     * permissions are passed on as given; a null callback is allowed and simply drops the result.
     */
    private void request(Context context, int requestCode, final PermissionCallback callback, String... permissions) {
        // start() comes last, after the request code, permissions and listener are set, so the
        // result can reach the listener.
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(permissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int code, List<String> grantPermissions) {
                        // Checked here, when the result arrives, so a request can be started
                        // without a listener.
                        if (callback != null) {
                            callback.onSuccessful(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int code, List<String> deniedPermissions) {
                        if (callback != null) {
                            callback.onFailure(deniedPermissions);
                        }
                    }
                })
                .start();
    }
}
