/*
 * Builds a modal progress dialog entirely in code, sized by screen density. The panel is a
 * rounded, translucent dark vertical layout with a spinner above a white caption, so a new
 * instance is ready to show without any layout resource, and a touch outside the panel does not
 * dismiss it.
 */
package cn.jalvira.view.localalbum.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvira.R;

/**
 * 转圈的“加载中”对话框。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // This is 20dp in pixels. At density 2.0 it is 40 px of padding on every side, and half of
        // it (20 px) separates the caption from the spinner.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // In ARGB the high byte 0xCC makes the black about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);

        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }
}
