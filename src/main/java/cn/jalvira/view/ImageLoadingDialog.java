/*
 * A modal waiting dialog built in code. The constructor applies the dialog style and stops outside
 * taps from cancelling it. onCreate builds a centred column with a spinner and a white label on a
 * translucent rounded background.
 */
package cn.jalvira.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvira.R;

/**
 * 图片加载中的等待框：半透明圆角底上一个转圈和“图片加载中...”。
 */
public class ImageLoadingDialog extends Dialog {

    public ImageLoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        // Only outside touches are blocked; the back key can still cancel, since a Dialog stays
        // cancelable by default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog calls onCreate on the first show(), so these views are built once, not in the
        // constructor.
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int nPadding = dp(20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(nPadding, nPadding, nPadding, nPadding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(dp(8));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        TextView textView = new TextView(context);
        textView.setText("图片加载中...");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpText.topMargin = dp(10);
        layout.addView(textView, lpText);

        setContentView(layout);
    }

    /**
     * Converts dp to pixels with the dialog context's metrics and truncates; for example 40 dp at
     * density 2.75 is 110 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
