/*
 * Receives a dialog's create, OK, cancel and control events, each with the dialog and an extra
 * object.
 */
package cn.jalvira.utils;

import android.app.Dialog;

/**
 * 对话框事件回调，extra 为对话框携带的参数或结果。
 */
public interface IDialogAlertListener {

    void onDialogCreate(Dialog dialog, Object extra);

    void onDialogOk(Dialog dialog, Object extra);

    void onDialogCancel(Dialog dialog, Object extra);

    void onDialogControl(Dialog dialog, Object extra);
}
