/*
 * An EditText that draws its own clear icon in the right compound-drawable slot and handles taps
 * on it. updateDelIcon shows the icon only while the field has focus and text, and it runs after
 * every text change and focus change. onTouchEvent clears the text when a finger lifts over the
 * icon's area, then calls the registered onClear. The icon is a DelDrawable painted in code, so no
 * image resource is needed.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击图标清空内容并回调onClear。
 */
public class EditTextWithDel extends EditText {

    /**
     * 点击清除图标、内容被清空后的回调
     */
    public interface onClear {
        void onChanged();
    }

    /**
     * Created once in init() with fixed 18 dp square bounds; updateDelIcon and onTouchEvent
     * compare against this exact instance.
     */
    private Drawable m_drawableDel;
    private onClear m_onClear;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int nSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        m_drawableDel = new DelDrawable();
        // setCompoundDrawables uses the drawable's own bounds, so they must be set before the icon
        // is ever placed.
        m_drawableDel.setBounds(0, 0, nSize, nSize);
        updateDelIcon();
    }

    public void setOnClear(onClear clear) {
        m_onClear = clear;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateDelIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelIcon();
    }

    private void updateDelIcon() {
        if (m_drawableDel == null) {
            // 父类构造时设置文字也会走到这里，此时图标还没建好
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean bShow = isFocused() && length() > 0;
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged, and the set call is skipped when the slot already holds the wanted value.
        Drawable right = bShow ? m_drawableDel : null;
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == m_drawableDel) {
            int nRight = getWidth() - getPaddingRight();
            // The hit area starts at the icon's left edge, including the drawable padding, and
            // runs to the full view width, so the right padding also counts. Example: width 600,
            // right padding 20, icon 54 and drawable padding 10 accept taps from x = 516 to 600.
            int nLeft = nRight - m_drawableDel.getBounds().width() - getCompoundDrawablePadding();
            if (event.getX() >= nLeft && event.getX() <= getWidth()) {
                // Clearing the text triggers onTextChanged, which hides the icon; returning true
                // keeps this release from reaching the EditText.
                setText("");
                if (m_onClear != null) {
                    m_onClear.onChanged();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 清除图标：灰色圆底上的白色叉
     */
    private static class DelDrawable extends Drawable {
        private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The cross arms reach 0.4 of the radius from the centre and the stroke is a quarter
            // of the radius. For 54 px bounds the radius is 27, each arm about 10.8 and the stroke
            // about 6.75.
            float fRadius = Math.min(bounds.width(), bounds.height()) / 2f;
            float fCx = bounds.exactCenterX();
            float fCy = bounds.exactCenterY();
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(Color.parseColor("#BBBBBB"));
            canvas.drawCircle(fCx, fCy, fRadius, m_paint);
            m_paint.setColor(Color.WHITE);
            m_paint.setStrokeWidth(fRadius / 4f);
            m_paint.setStrokeCap(Paint.Cap.ROUND);
            float fArm = fRadius * 0.4f;
            canvas.drawLine(fCx - fArm, fCy - fArm, fCx + fArm, fCy + fArm, m_paint);
            canvas.drawLine(fCx - fArm, fCy + fArm, fCx + fArm, fCy - fArm, m_paint);
        }

        @Override
        public void setAlpha(int alpha) {
            m_paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            m_paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
