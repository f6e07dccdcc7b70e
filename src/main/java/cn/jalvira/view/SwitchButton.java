/*
 * Draws a CompoundButton as a rounded track with a white round thumb, coloured and placed by the
 * checked state, while clicks toggle through CompoundButton's own handling. onMeasure asks for a
 * 48x28 dp track plus padding, and onDraw fits the track into whatever size it is given.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，画成滑轨加圆形滑块（开：滑块在右、滑轨为主题色；关：滑块在左、滑轨为灰色）。
 */
public class SwitchButton extends CompoundButton {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();
    private int m_nTrackWidth;
    private int m_nTrackHeight;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        m_nTrackWidth = dp(48);
        m_nTrackHeight = dp(28);
        setClickable(true);
        setFocusable(true);
        // Removing the default button drawable leaves only the track and thumb painted in onDraw.
        setButtonDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Repaints so the thumb and track colour follow the new state.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted size unless the spec limits it; under an exact or smaller
        // at-most spec the view gets less, and onDraw shrinks the track to match.
        int nWidth = resolveSize(m_nTrackWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int nHeight = resolveSize(m_nTrackHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(nWidth, nHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int nContentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int nContentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track can shrink to the content area but never grows beyond its default size.
        float fTrackWidth = Math.min(m_nTrackWidth, nContentWidth);
        float fTrackHeight = Math.min(m_nTrackHeight, nContentHeight);
        // 按gravity水平放置，垂直居中
        float fLeft;
        // Absolute gravity turns start and end into left and right for the layout direction;
        // anything other than right or horizontal centre is placed at the left.
        int nGravity = Gravity.getAbsoluteGravity(getGravity(), getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (nGravity == Gravity.RIGHT) {
            fLeft = getWidth() - getPaddingRight() - fTrackWidth;
        } else if (nGravity == Gravity.CENTER_HORIZONTAL) {
            fLeft = getPaddingLeft() + (nContentWidth - fTrackWidth) / 2f;
        } else {
            fLeft = getPaddingLeft();
        }
        float fTop = getPaddingTop() + (nContentHeight - fTrackHeight) / 2f;
        float fRadius = fTrackHeight / 2f;

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(isChecked() ? Color.parseColor("#1E88E5") : Color.parseColor("#DDDDDD"));
        if (!isEnabled()) {
            // The half alpha fades only the track, because the later setColor(WHITE) sets a full
            // opaque colour again for the thumb.
            m_paint.setAlpha(128);
        }
        m_rect.set(fLeft, fTop, fLeft + fTrackWidth, fTop + fTrackHeight);
        canvas.drawRoundRect(m_rect, fRadius, fRadius, m_paint);

        // At density 2 the track is 96x56 px, so the track radius is 28, the thumb radius 24, and
        // a checked thumb centre sits 68 px from the track's left edge.
        float fThumbRadius = fRadius - dp(2);
        float fThumbX = isChecked() ? fLeft + fTrackWidth - fRadius : fLeft + fRadius;
        m_paint.setColor(Color.WHITE);
        canvas.drawCircle(fThumbX, fTop + fRadius, fThumbRadius, m_paint);
    }

    /**
     * The converted pixel value is truncated to an int.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
