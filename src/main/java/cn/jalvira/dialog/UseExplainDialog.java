/*
 * An instructions dialog with a title, module name, module text, submit button and close icon, set
 * up through chained setters that only store strings. The strings reach the views in initView,
 * which runs from onCreate when the dialog is first shown, so text setters called after that do
 * not change what is displayed. show() then centres the window at full width with side padding.
 * Submit reports true to the listener and leaves the dialog open, while close reports false and
 * dismisses it.
 */
package cn.jalvira.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用说明对话框
 */
public class UseExplainDialog extends Dialog implements View.OnClickListener {



    private TextView mTitle;
    /**
     * Defaults for the title and button text; setTitle and setSubmitStr replace them before the
     * first show.
     */
    private String mTitleStr = "使用说明";

    private TextView mModuleName;
    private String mModuleNameStr;

    private TextView mModuleContent;
    private String mModuleContentStr;

    private TextView mSubmit;
    private String mSubmitStr = "确定";
    private Context mContext;

    private ImageView mClose;

    private OnSubmitListener listener;

    public UseExplainDialog(Context context) {
        super(context, R.style.userExplainDialog);
        this.mContext = context;
    }

    public UseExplainDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }


    public UseExplainDialog(Context context, int themeResId, OnSubmitListener submitListener) {
        super(context, themeResId);
        this.mContext = context;
        this.listener = submitListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_explain);
        setCanceledOnTouchOutside(false);  //点击空白处不消失
        initView();
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度充满全屏
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(60, 0, 60, 0);  //设置Dialog左右两侧的边距
        getWindow().setAttributes(attributes);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mModuleName = findViewById(R.id.tv_module_name);
        mModuleContent = findViewById(R.id.tv_module_content);
        mSubmit = findViewById(R.id.btn_submit);
        mClose = findViewById(R.id.iv_close);

        mSubmit.setOnClickListener(this);
        mClose.setOnClickListener(this);

        // A null or empty string skips setText, so the view keeps the text from the layout.
        if (!TextUtils.isEmpty(mTitleStr)) {
            mTitle.setText(mTitleStr);
        }
        if (!TextUtils.isEmpty(mSubmitStr)) {
            mSubmit.setText(mSubmitStr);
        }
        if (!TextUtils.isEmpty(mModuleNameStr)) {
            mModuleName.setText(mModuleNameStr);
        }
        if (!TextUtils.isEmpty(mModuleContentStr)) {
            mModuleContent.setText(mModuleContentStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit does not dismiss the dialog; the listener has to close it, for example
            // through closeDialog.
            case R.id.btn_submit:
                if (listener != null) {
                    listener.onClick(UseExplainDialog.this, true);
                }
                break;
            case R.id.iv_close:
                if (listener != null) {
                    listener.onClick(UseExplainDialog.this, false);
                }
                dismiss();
                break;
        }
    }


    public UseExplainDialog setTitle(String title) {
        this.mTitleStr = title;
        return this;
    }

    public UseExplainDialog setSubmitStr(String submitStr) {
        this.mSubmitStr = submitStr;
        return this;
    }

    public UseExplainDialog setModuleNameStr(String moduleNameStr) {
        this.mModuleNameStr = moduleNameStr;
        return this;
    }

    public UseExplainDialog setModuleContentStr(String moduleContentStr) {
        this.mModuleContentStr = moduleContentStr;
        return this;
    }

    /**
     * mClose is assigned only in initView, so this must be called after the dialog has been
     * created; before that mClose is null and the call throws NullPointerException.
     */
    public UseExplainDialog setCloseImg(int imgId){
        mClose.setImageResource(imgId);
        return this;
    }

    public UseExplainDialog closeDialog(){
        dismiss();
        return this;
    }

    /**
     * Each call starts its own Timer, whose background thread dismisses the dialog after
     * seconds*1000 milliseconds and then cancels that timer. For example, 3 gives 3000 ms. A
     * negative value makes schedule throw IllegalArgumentException, and the int product overflows
     * above 2147483 seconds.
     */
    public UseExplainDialog closeDialog(int seconds){
       Timer t = new Timer();
       t.schedule(new TimerTask() {
           @Override
           public void run() {
               UseExplainDialog.this.dismiss();
               t.cancel();
           }
       },seconds*1000);

        return this;
    }

    /**
     * sure is true when the submit button is pressed and false when the close icon is pressed.
     */
    public interface OnSubmitListener {
        void onClick(Dialog dialog, boolean sure);
    }
}
