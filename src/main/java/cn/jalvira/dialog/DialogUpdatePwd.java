/*
 * Shows a password prompt and hands the result to an optional listener. onCreate inflates
 * dialog_update_pwd, wires the OK and Cancel texts, and finally tells the listener that the dialog
 * exists. Without a listener, OK does nothing and Cancel simply cancels the dialog.
 */
package cn.jalvira.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.utils.IDialogAlertListener;

/**
 * 修改密码前的验证对话框：输入原密码，确定时把输入的密码交给监听者的onDialogOk（由监听者核对并关闭对话框），
 * 取消时调用onDialogCancel。
 */
public class DialogUpdatePwd extends Dialog {

    private IDialogAlertListener m_listener;
    private EditText m_editPwd;

    public DialogUpdatePwd(Context context, IDialogAlertListener listener) {
        // MyDialogStyle sets the window look; the listener may be null.
        super(context, R.style.MyDialogStyle);
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_pwd);
        m_editPwd = (EditText) findViewById(R.id.edit_old_pwd);
        TextView textOk = (TextView) findViewById(R.id.text_dialog_ok);
        TextView textCancel = (TextView) findViewById(R.id.text_dialog_cancel);
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    // Passes the raw text with no trimming, so an empty field arrives as an empty
                    // string.
                    m_listener.onDialogOk(DialogUpdatePwd.this, m_editPwd.getText().toString());
                }
            }
        });
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    // With a listener, closing is left to it: the dialog stays open unless
                    // onDialogCancel dismisses or cancels it.
                    m_listener.onDialogCancel(DialogUpdatePwd.this, null);
                } else {
                    cancel();
                }
            }
        });
        // Called last, after the views and click handlers exist, so the listener can already read
        // or change them.
        if (m_listener != null) {
            m_listener.onDialogCreate(this, null);
        }
    }
}
