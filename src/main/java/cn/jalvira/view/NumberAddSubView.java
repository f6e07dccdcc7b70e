/*
 * Builds a bordered minus, value, plus counter entirely in code and keeps the value at 1 or more.
 * A click on either text button changes m_nValue, refreshes the display through updateValue and
 * then reports the new value to the listener. Only the buttons change the value, so it always
 * starts at 1.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件：[-] 数量 [+]，数量从1开始，最少为1；每次加、减后回调当前数量。
 */
public class NumberAddSubView extends LinearLayout implements View.OnClickListener {

    /**
     * 点击加、减按钮的回调，value为变化后的数量
     */
    public interface OnButtonClickListenter {
        void onButtonSubClick(View view, int value);

        void onButtonAddClick(View view, int value);
    }

    /**
     * Lower bound only; there is no matching upper limit.
     */
    private static final int MIN_VALUE = 1;

    private TextView m_textSub;
    private TextView m_textAdd;
    private TextView m_textValue;
    private int m_nValue = MIN_VALUE;
    private OnButtonClickListenter m_listener;

    public NumberAddSubView(Context context) {
        super(context);
        init(context);
    }

    public NumberAddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberAddSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One white rounded background with a 1 px grey stroke wraps all three cells.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(1, Color.parseColor("#DDDDDD"));
        border.setCornerRadius(dp(3));
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(HORIZONTAL);
        box.setBackground(border);

        m_textSub = button(context, "-");
        m_textValue = new TextView(context);
        m_textValue.setGravity(Gravity.CENTER);
        m_textValue.setTextColor(Color.parseColor("#333333"));
        m_textValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        m_textAdd = button(context, "+");

        // The row is a 32 dp button, a 48 dp value and another 32 dp button, separated by 1 px
        // dividers that match the box height.
        box.addView(m_textSub, new LayoutParams(dp(32), dp(32)));
        box.addView(divider(context), new LayoutParams(1, LayoutParams.MATCH_PARENT));
        box.addView(m_textValue, new LayoutParams(dp(48), dp(32)));
        box.addView(divider(context), new LayoutParams(1, LayoutParams.MATCH_PARENT));
        box.addView(m_textAdd, new LayoutParams(dp(32), dp(32)));
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The view listens to both buttons itself, and onClick tells them apart by identity.
        m_textSub.setOnClickListener(this);
        m_textAdd.setOnClickListener(this);
        // Shows the starting value 1 with the minus already greyed.
        updateValue();
    }

    public void setOnButtonClickListenter(OnButtonClickListenter listener) {
        m_listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == m_textSub) {
            // At the minimum a minus click does nothing, and the listener is not called.
            if (m_nValue > MIN_VALUE) {
                m_nValue--;
                updateValue();
                if (m_listener != null) {
                    m_listener.onButtonSubClick(v, m_nValue);
                }
            }
        } else if (v == m_textAdd) {
            // A plus click is always accepted.
            m_nValue++;
            updateValue();
            if (m_listener != null) {
                m_listener.onButtonAddClick(v, m_nValue);
            }
        }
    }

    private void updateValue() {
        m_textValue.setText(String.valueOf(m_nValue));
        // 已是最小值时减号置灰
        m_textSub.setTextColor(Color.parseColor(m_nValue > MIN_VALUE ? "#333333" : "#CCCCCC"));
    }

    private TextView button(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(Color.parseColor("#333333"));
        return textView;
    }

    private View divider(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#DDDDDD"));
        return view;
    }

    /**
     * Converts dp to pixels with this view's display density and truncates the result; for
     * example, 32 dp at density 3 gives 96 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
