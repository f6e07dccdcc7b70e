/*
 * Draws a pie chart from the public sweepAngles array, given in degrees, inside the largest square
 * that can be centred in the padded area. Slices start at 12 o'clock and run clockwise, each
 * beginning where the previous one ended, and take their colour from a five-colour palette by
 * index. Assigning sweepAngles does not trigger a redraw, so invalidate must be called afterwards.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图：humidity为各扇区所占的角度（合计360），从正上方起顺时针依次绘制，颜色按扇区序号循环。
 */
public class PinChart extends View {

    /**
     * The palette repeats, so slice 5 reuses the first colour.
     */
    private static final int[] COLORS = {Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
            Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x8E, 0x24, 0xAA)};

    /** 各扇区的角度 */
    public float[] sweepAngles;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();

    public PinChart(Context context) {
        super(context);
    }

    public PinChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 200 dp square; for example, at density 2 that is 400 px, and with an EXACTLY
        // 300 px width the height is capped at 300.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(Math.min(width, size), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while the array is null.
        float[] angles = sweepAngles;
        if (angles == null) {
            return;
        }
        float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn when padding takes up all of the space.
        if (diameter <= 0) {
            return;
        }
        // Centres the square along the axis with space left over; for example, 500 by 300 px with
        // no padding gives a left of 100 and a top of 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - diameter) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - diameter) / 2;
        m_rect.set(left, top, left + diameter, top + diameter);
        // drawArc measures angles clockwise from 3 o'clock, so -90 is straight up.
        float start = -90;
        for (int i = 0; i < angles.length; i++) {
            m_paint.setColor(COLORS[i % COLORS.length]);
            // useCenter set to true draws wedges rather than bare arcs. Angles that do not add up
            // to 360 leave a gap or overlap the first slice.
            canvas.drawArc(m_rect, start, angles[i], true, m_paint);
            start += angles[i];
        }
    }
}
