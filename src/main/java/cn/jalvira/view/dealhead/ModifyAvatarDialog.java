package cn.jalvira.view.dealhead;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;

/**
 * 选图片的菜单：默认头像 / 拍照 / 从相册选择 / 取消。
 * 前三项交给调用者实现（doGoToDefault、doGoToPhone、doGoToImg），由它们自己 dismiss()。
 * 第二个参数为 true 时不显示“默认头像”（只有换头像才有默认图片可选）。
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

    private final TextView m_textTitle;
    private final TextView m_textDefault;
    private final TextView m_textPhone;
    private final TextView m_textImg;
    private final TextView m_textCancel;

    public ModifyAvatarDialog(Context context) {
        this(context, false);
    }

    public ModifyAvatarDialog(Context context, boolean hideDefault) {
        super(context, R.style.MyDialogStyle);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        m_textTitle = new TextView(context);
        m_textTitle.setTextColor(context.getResources().getColor(R.color.tvc3));
        m_textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        m_textTitle.setGravity(Gravity.CENTER);
        int padding = (int) (14 * density);
        m_textTitle.setPadding(padding, padding, padding, padding);
        m_textTitle.setVisibility(View.GONE);
        layout.addView(m_textTitle);

        m_textDefault = addItem(layout, "默认头像", density);
        m_textPhone = addItem(layout, "拍照", density);
        m_textImg = addItem(layout, "从相册选择", density);
        m_textCancel = addItem(layout, "取消", density);
        m_textCancel.setTextColor(context.getResources().getColor(R.color.tvc9));
        if (hideDefault) {
            // 连同它上面的分隔线一起隐藏
            layout.getChildAt(layout.indexOfChild(m_textDefault) - 1).setVisibility(View.GONE);
            m_textDefault.setVisibility(View.GONE);
        }

        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    private TextView addItem(LinearLayout layout, String text, float density) {
        View line = new View(getContext());
        line.setBackgroundColor(getContext().getResources().getColor(R.color.gray_line));
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(getContext().getResources().getColor(R.color.tvc3));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        return item;
    }

    /**
     * 标题画在菜单自己的标题行里（对话框的窗口没有标题栏），可带样式（居中、字号等）。
     */
    @Override
    public void setTitle(CharSequence title) {
        m_textTitle.setText(title);
        m_textTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        if (v == m_textDefault) {
            doGoToDefault();
        } else if (v == m_textPhone) {
            doGoToPhone();
        } else if (v == m_textImg) {
            doGoToImg();
        } else if (v == m_textCancel) {
            dismiss();
        }
    }

    /** 选默认头像 */
    public abstract void doGoToDefault();

    /** 拍照 */
    public abstract void doGoToPhone();

    /** 从相册选择 */
    public abstract void doGoToImg();
}
