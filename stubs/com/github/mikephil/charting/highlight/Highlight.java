// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight): which value of a chart is
// selected.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float m_x;
    private final float m_y;
    private final int m_dataSetIndex;

    /** x is the index of the entry, y its value. */
    public Highlight(float x, float y, int dataSetIndex) {
        m_x = x;
        m_y = y;
        m_dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return m_x;
    }

    public float getY() {
        return m_y;
    }

    public int getDataSetIndex() {
        return m_dataSetIndex;
    }
}
