// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): where the list of colours and
// labels is drawn and how its entries are spaced.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment m_vertical = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment m_horizontal = LegendHorizontalAlignment.LEFT;
    private LegendOrientation m_orientation = LegendOrientation.HORIZONTAL;
    private boolean m_drawInside;
    private boolean m_enabled = true;
    private float m_xEntrySpace = 6f;
    private float m_yEntrySpace;
    private float m_yOffset = 3f;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        m_vertical = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return m_vertical;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        m_horizontal = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return m_horizontal;
    }

    public void setOrientation(LegendOrientation orientation) {
        m_orientation = orientation;
    }

    public LegendOrientation getOrientation() {
        return m_orientation;
    }

    /** Whether the legend is drawn over the chart instead of beside it. */
    public void setDrawInside(boolean inside) {
        m_drawInside = inside;
    }

    public boolean isDrawInsideEnabled() {
        return m_drawInside;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /** Horizontal space between entries in dp. */
    public void setXEntrySpace(float space) {
        m_xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return m_xEntrySpace;
    }

    /** Vertical space between entries in dp. */
    public void setYEntrySpace(float space) {
        m_yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return m_yEntrySpace;
    }

    /** Distance in dp from the chart's top or bottom edge. */
    public void setYOffset(float offset) {
        m_yOffset = offset;
    }

    public float getYOffset() {
        return m_yOffset;
    }
}
