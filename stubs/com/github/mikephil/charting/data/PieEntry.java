// Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data): one slice's value and label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String m_label;

    public PieEntry(float value, String label) {
        super(value);
        m_label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return m_label;
    }
}
