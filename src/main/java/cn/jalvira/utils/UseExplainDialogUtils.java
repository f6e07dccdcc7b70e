/*
 * Shows a module explanation dialog at most once per key unless forced, and remembers each shown
 * key as a boolean in SetMgr under a prefixed name.
 */
package cn.jalvira.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cn.jalvira.R;
import cn.jalvira.dialog.UseExplainDialog;
import cn.jalvira.utils.impl.SetMgr;

/**
 * 模块使用说明弹窗：每个 key 只在第一次进入时自动弹出一次（标记存于 SetMgr），
 * force 为 true 时（点击“说明”按钮）总是弹出。
 */
public class UseExplainDialogUtils {

    private static final String KEY_PREFIX = "use_explain_";

    public static void showDialog(Context context, String key, String title, String content, boolean force) {
        String shownKey = KEY_PREFIX + key;
        if (!force && SetMgr.GetBoolean(shownKey, false)) {
            return;
        }
        // Returning here, before the flag is written, means the dialog still shows automatically
        // on a later visit.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        UseExplainDialog dialog = new UseExplainDialog(context, R.style.userExplainDialog,
                new UseExplainDialog.OnSubmitListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean sure) {
                        // 确定按钮不会自己关闭对话框
                        if (sure) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog.setModuleNameStr(title).setModuleContentStr(content);
        dialog.show();
        // Written after show, whether forced or not, so a forced view also stops later automatic
        // ones.
        SetMgr.PutBoolean(shownKey, true);
    }
}
