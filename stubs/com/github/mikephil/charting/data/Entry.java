// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data): one value of a chart.
package com.github.mikephil.charting.data;

/**
 * MPAndroidChart's Entry also holds an x value and optional data; this stub keeps only y.
 */
public class Entry {

    private float m_y;

    public Entry(float y) {
        m_y = y;
    }

    public float getY() {
        return m_y;
    }

    public void setY(float y) {
        m_y = y;
    }
}
