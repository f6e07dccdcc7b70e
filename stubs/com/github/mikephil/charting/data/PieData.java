// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data): the data set of a pie and how its
// values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {

    private final PieDataSet m_dataSet;
    private IValueFormatter m_formatter;
    private float m_valueTextSize = 13f;
    private int m_valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        m_dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return m_dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        m_formatter = formatter;
    }

    /** The text for a slice's value: the formatter's, or the value with one decimal. */
    public String formatValue(float value, Entry entry) {
        if (m_formatter != null) {
            return m_formatter.getFormattedValue(value, entry);
        }
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    /** Value text size in dp. */
    public void setValueTextSize(float size) {
        m_valueTextSize = size;
    }

    public float getValueTextSize() {
        return m_valueTextSize;
    }

    public void setValueTextColor(int color) {
        m_valueTextColor = color;
    }

    public int getValueTextColor() {
        return m_valueTextColor;
    }
}
