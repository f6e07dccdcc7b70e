/*
 * A loading dialog inflated from myprogress_loadingbar with title, divider and message text views.
 * Every constructor calls initView first, because the text fields are null until it runs. The
 * constructors differ in what they show: the context-only one leaves visibility and cancelability
 * at their defaults, the flag-only one hides title and divider, the value one also sets the
 * message, and the title one shows title, divider and message. setTitle and setMsg change the
 * texts afterwards.
 */
package cn.jalvira.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.R;

public class MyProgressDialog extends Dialog {
    private Context m_context;
    private View m_viewLoad;// 视图
    private TextView m_textTitle;
    private TextView m_textValue;
    private TextView m_textDivider;

    public MyProgressDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.m_context = context;
        initView();
    }

    public MyProgressDialog(Context context, boolean flagCancel) {
        super(context, R.style.MyDialogStyle);
        this.m_context = context;
        initView();
        m_textTitle.setVisibility(View.GONE);
        m_textDivider.setVisibility(View.GONE);
        setCancelable(flagCancel);
    }

    public MyProgressDialog(Context context, String value, boolean flagCancel) {
        super(context, R.style.MyDialogStyle);
        this.m_context = context;
        initView();
        m_textTitle.setVisibility(View.GONE);
        m_textDivider.setVisibility(View.GONE);
        m_textValue.setText(value);
        setCancelable(flagCancel);
    }

    public MyProgressDialog(Context context, String title, String value, boolean flagCancel) {
        super(context, R.style.MyDialogStyle);
        this.m_context = context;
        initView();
        m_textTitle.setText(title);
        m_textDivider.setVisibility(View.VISIBLE);
        m_textValue.setText(value);
        setCancelable(flagCancel);
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // The layout is inflated with no parent and then set as the content view. Calling this
        // public method again replaces the view and rebinds all three text fields.
        LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_viewLoad = inflater.inflate(R.layout.myprogress_loadingbar, null);
        m_textTitle = (TextView) m_viewLoad.findViewById(R.id.pro_title);
        m_textValue = (TextView) m_viewLoad.findViewById(R.id.pro_value);
        m_textDivider = (TextView) m_viewLoad.findViewById(R.id.pro_divider);
        setContentView(m_viewLoad);
    }
    /**
     * Shows the title and divider even when a constructor hid them, so calling it on a dialog made
     * with flagCancel brings both back.
     */
    public void setTitle(String str) {
        if (m_textTitle != null) {
            m_textTitle.setText(str);
            m_textTitle.setVisibility(View.VISIBLE);
            m_textDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setMsg(String str) {
        if (m_textValue != null)
            m_textValue.setText(str);
    }

}
