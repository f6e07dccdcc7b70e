// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): a View that draws the slices of its
// PieData in their colours (as shares of the total when percent values are on), the values' texts, optional entry
// labels, the hole and the translucent ring around it, a legend of colours and labels, and the description. A tap
// on a slice selects it (it moves out) and fires onValueSelected; a tap elsewhere, or on the selected slice, clears
// the selection and fires onNothingSelected. Dragging turns the pie when rotation is on; animateY grows the slices.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {

    private final float m_density;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description m_description = new Description();
    private final Legend m_legend = new Legend();

    private PieData m_data;
    private boolean m_usePercentValues;
    private final float[] m_extraOffsets = new float[4];
    private float m_dragDecelerationFrictionCoef = 0.9f;
    private float m_rotationAngle = 270f;
    private boolean m_rotationEnabled = true;
    private boolean m_highlightPerTap = true;
    private OnChartValueSelectedListener m_listener;
    private boolean m_drawHole = true;
    private int m_holeColor = Color.WHITE;
    private int m_transparentCircleColor = Color.WHITE;
    private int m_transparentCircleAlpha = 100;
    private float m_holeRadius = 50f;
    private float m_transparentCircleRadius = 55f;
    private boolean m_drawCenterText = true;
    private int m_entryLabelColor = Color.WHITE;
    private float m_entryLabelTextSize = 13f;
    private boolean m_drawEntryLabels = true;
    private float m_phase = 1f;
    private int m_selected = -1;

    // geometry of the last drawing, for taps
    private final RectF m_circle = new RectF();
    private float m_radius;

    private float m_touchStartAngle;
    private float m_downX, m_downY;
    private boolean m_dragging;
    private final int m_touchSlop;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_density = getResources().getDisplayMetrics().density;
        m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        m_textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- settings ----

    public void setUsePercentValues(boolean enabled) {
        m_usePercentValues = enabled;
    }

    public Description getDescription() {
        return m_description;
    }

    public Legend getLegend() {
        return m_legend;
    }

    /** Extra space in dp around the chart: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        m_extraOffsets[0] = left;
        m_extraOffsets[1] = top;
        m_extraOffsets[2] = right;
        m_extraOffsets[3] = bottom;
    }

    /** Kept as set: a released drag stops at once on this chart. */
    public void setDragDecelerationFrictionCoef(float coef) {
        // MPAndroidChart keeps a released pie turning and slows it by this factor; this stub only
        // stores it.
        m_dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /** Angle in degrees where the first slice starts (0 is three o'clock, clockwise). */
    public void setRotationAngle(float angle) {
        m_rotationAngle = ((angle % 360) + 360) % 360;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        m_rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        m_highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        m_listener = listener;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        m_drawHole = enabled;
    }

    public void setHoleColor(int color) {
        m_holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        m_transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        m_transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        m_holeRadius = percent;
    }

    /** Radius of the translucent ring in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        m_transparentCircleRadius = percent;
    }

    /** Kept as set; the app gives no centre text, so none is drawn. */
    public void setDrawCenterText(boolean enabled) {
        m_drawCenterText = enabled;
    }

    public void setEntryLabelColor(int color) {
        m_entryLabelColor = color;
    }

    /** Entry label size in dp. */
    public void setEntryLabelTextSize(float size) {
        m_entryLabelTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        m_drawEntryLabels = enabled;
    }

    public void setData(PieData data) {
        m_data = data;
        if (m_data == null || m_selected >= entryCount()) {
            m_selected = -1;
        }
        invalidate();
    }

    public PieData getData() {
        return m_data;
    }

    /** Selects the entries the highlights name (only the first counts on a pie); null clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        if (highlights == null || highlights.length == 0 || highlights[0] == null) {
            m_selected = -1;
        } else {
            int index = (int) highlights[0].getX();
            m_selected = index >= 0 && index < entryCount() ? index : -1;
        }
        invalidate();
    }

    /** Grows the slices from nothing over the given time. */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) {
            animator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return easing.ease(input);
                }
            });
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                m_phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        m_phase = 0f;
        animator.start();
    }

    // ---- drawing ----

    private int entryCount() {
        return m_data == null || m_data.getDataSet() == null ? 0 : m_data.getDataSet().getEntryCount();
    }

    private float dp(float v) {
        return v * m_density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + dp(m_extraOffsets[0]);
        float top = getPaddingTop() + dp(m_extraOffsets[1]);
        float right = getWidth() - getPaddingRight() - dp(m_extraOffsets[2]);
        float bottom = getHeight() - getPaddingBottom() - dp(m_extraOffsets[3]);

        PieDataSet set = m_data == null ? null : m_data.getDataSet();
        float sum = set == null ? 0 : set.getYValueSum();
        if (set == null || set.getEntryCount() == 0 || sum <= 0) {
            m_radius = 0;
            m_textPaint.setColor(Color.GRAY);
            m_textPaint.setTextSize(dp(12));
            // This stub draws a fixed grey text, in place of MPAndroidChart's settable no-data
            // text, and also when the entries sum to zero or less.
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, m_textPaint);
            return;
        }

        if (m_legend.isEnabled()) {
            float[] used = drawLegend(canvas, set, left, top, right, bottom);
            left += used[0];
            right -= used[1];
            top += used[2];
            bottom -= used[3];
        }

        float shift = dp(set.getSelectionShift());
        float size = Math.min(right - left, bottom - top) - 2 * shift;
        if (size <= 0) {
            return;
        }
        m_radius = size / 2;
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        m_circle.set(cx - m_radius, cy - m_radius, cx + m_radius, cy + m_radius);

        float angle = m_rotationAngle;
        float spaceDegrees = set.getEntryCount() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / m_radius) : 0;
        m_paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f * m_phase;
            float drawSweep = Math.max(0, sweep - spaceDegrees);
            RectF oval = new RectF(m_circle);
            if (i == m_selected) {
                double mid = Math.toRadians(angle + sweep / 2);
                oval.offset((float) (Math.cos(mid) * shift), (float) (Math.sin(mid) * shift));
            }
            m_paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + spaceDegrees / 2, drawSweep, true, m_paint);
            angle += sweep;
        }

        if (m_drawHole) {
            m_paint.setColor(m_transparentCircleColor);
            m_paint.setAlpha(m_transparentCircleAlpha);
            canvas.drawCircle(cx, cy, m_radius * m_transparentCircleRadius / 100f, m_paint);
            m_paint.setAlpha(255);
            m_paint.setColor(m_holeColor);
            canvas.drawCircle(cx, cy, m_radius * m_holeRadius / 100f, m_paint);
        }

        drawValues(canvas, set, sum, cx, cy);
        drawDescription(canvas);
    }

    private void drawValues(Canvas canvas, PieDataSet set, float sum, float cx, float cy) {
        float inner = m_drawHole ? m_radius * m_holeRadius / 100f : 0;
        float textRadius = m_drawHole ? (inner + m_radius) / 2 : m_radius * 0.65f;
        float angle = m_rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / sum * 360f * m_phase;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            float shown = m_usePercentValues ? entry.getValue() / sum * 100f : entry.getValue();
            m_textPaint.setTextSize(dp(m_data.getValueTextSize()));
            m_textPaint.setColor(m_data.getValueTextColor());
            canvas.drawText(m_data.formatValue(shown, entry), x, y, m_textPaint);
            if (m_drawEntryLabels && entry.getLabel() != null) {
                m_textPaint.setTextSize(dp(m_entryLabelTextSize));
                m_textPaint.setColor(m_entryLabelColor);
                canvas.drawText(entry.getLabel(), x, y + m_textPaint.getTextSize() * 1.2f, m_textPaint);
            }
            angle += sweep;
        }
    }

    /** Draws the legend and returns the space it takes from the chart: left, right, top, bottom. */
    private float[] drawLegend(Canvas canvas, PieDataSet set, float left, float top, float right, float bottom) {
        float[] used = new float[4];
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(dp(11));
        text.setColor(Color.DKGRAY);
        float form = dp(8);
        float gapX = dp(m_legend.getXEntrySpace());
        float lineHeight = text.getTextSize() + dp(m_legend.getYEntrySpace()) + dp(4);
        boolean vertical = m_legend.getOrientation() == Legend.LegendOrientation.VERTICAL;

        float widest = 0;
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            float w = form + dp(4) + (label == null ? 0 : text.measureText(label));
            widest = Math.max(widest, w);
            total += w + gapX;
        }
        float blockW = vertical ? widest : Math.min(total, right - left);
        float blockH = vertical ? lineHeight * set.getEntryCount() : lineHeight;

        float x0;
        switch (m_legend.getHorizontalAlignment()) {
            case RIGHT:
                x0 = right - blockW;
                break;
            case CENTER:
                x0 = (left + right - blockW) / 2;
                break;
            default:
                x0 = left;
        }
        float y0;
        switch (m_legend.getVerticalAlignment()) {
            case TOP:
                y0 = top + dp(m_legend.getYOffset());
                break;
            case CENTER:
                y0 = (top + bottom - blockH) / 2;
                break;
            default:
                y0 = bottom - blockH - dp(m_legend.getYOffset());
        }

        float x = x0;
        float y = y0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            m_paint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (lineHeight - form) / 2, x + form, y + (lineHeight + form) / 2, m_paint);
            if (label != null) {
                canvas.drawText(label, x + form + dp(4), y + lineHeight / 2 + text.getTextSize() / 3, text);
            }
            if (vertical) {
                y += lineHeight;
            } else {
                x += form + dp(4) + (label == null ? 0 : text.measureText(label)) + gapX;
            }
        }

        if (!m_legend.isDrawInsideEnabled()) {
            if (vertical && m_legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                used[1] = blockW + gapX;
            } else if (vertical && m_legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                used[0] = blockW + gapX;
            } else if (m_legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                used[2] = blockH + dp(m_legend.getYOffset());
            } else if (m_legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                used[3] = blockH + dp(m_legend.getYOffset());
            }
        }
        return used;
    }

    private void drawDescription(Canvas canvas) {
        if (!m_description.isEnabled() || m_description.getText().isEmpty()) {
            return;
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(dp(8));
        text.setColor(Color.DKGRAY);
        text.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(m_description.getText(), getWidth() - getPaddingRight() - dp(5),
                getHeight() - getPaddingBottom() - dp(5), text);
    }

    // ---- touch ----

    private float angleOf(float x, float y) {
        double a = Math.toDegrees(Math.atan2(y - m_circle.centerY(), x - m_circle.centerX()));
        return (float) ((a + 360) % 360);
    }

    /** The slice under the point, or -1. */
    private int sliceAt(float x, float y) {
        PieDataSet set = m_data == null ? null : m_data.getDataSet();
        if (set == null || m_radius <= 0) {
            return -1;
        }
        double distance = Math.hypot(x - m_circle.centerX(), y - m_circle.centerY());
        float inner = m_drawHole ? m_radius * m_holeRadius / 100f : 0;
        if (distance > m_radius || distance < inner) {
            return -1;
        }
        float sum = set.getYValueSum();
        float relative = ((angleOf(x, y) - m_rotationAngle) % 360 + 360) % 360;
        float start = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f * m_phase;
            if (relative >= start && relative < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = event.getX();
                m_downY = event.getY();
                m_dragging = false;
                m_touchStartAngle = angleOf(event.getX(), event.getY()) - m_rotationAngle;
                if (m_rotationEnabled && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!m_dragging && Math.hypot(event.getX() - m_downX, event.getY() - m_downY) > m_touchSlop) {
                    m_dragging = true;
                }
                if (m_dragging && m_rotationEnabled) {
                    setRotationAngle(angleOf(event.getX(), event.getY()) - m_touchStartAngle);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!m_dragging) {
                    performClick();
                    if (m_highlightPerTap) {
                        tap(sliceAt(event.getX(), event.getY()));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(int slice) {
        if (slice < 0 || slice == m_selected) {
            m_selected = -1;
            invalidate();
            if (m_listener != null) {
                m_listener.onNothingSelected();
            }
            return;
        }
        m_selected = slice;
        invalidate();
        if (m_listener != null) {
            PieEntry entry = m_data.getDataSet().getEntryForIndex(slice);
            m_listener.onValueSelected(entry, new Highlight(slice, entry.getValue(), 0));
        }
    }
}
