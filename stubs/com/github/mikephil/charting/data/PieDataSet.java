// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data): the slices of a pie, their colours
// (reused in turn when there are more slices than colours), the gap between slices and how far a selected slice
// moves out.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> m_entries;
    private final String m_label;
    private final List<Integer> m_colors = new ArrayList<>();
    private float m_sliceSpace;
    private float m_selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        m_entries = entries == null ? new ArrayList<PieEntry>() : entries;
        m_label = label;
        m_colors.add(Color.rgb(140, 234, 255));
    }

    public List<PieEntry> getValues() {
        return m_entries;
    }

    public int getEntryCount() {
        return m_entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return m_entries.get(index);
    }

    public String getLabel() {
        return m_label;
    }

    public void setColors(List<Integer> colors) {
        m_colors.clear();
        if (colors != null) {
            m_colors.addAll(colors);
        }
    }

    public int getColor(int index) {
        // An empty colour list gives grey here, whereas MPAndroidChart takes the index modulo the
        // list size and fails on an empty list.
        if (m_colors.isEmpty()) {
            return Color.GRAY;
        }
        return m_colors.get(index % m_colors.size());
    }

    /** Gap between slices in dp (at most 20). */
    public void setSliceSpace(float space) {
        // The clamped value is kept in dp here, while MPAndroidChart converts it to pixels before
        // storing it.
        m_sliceSpace = Math.max(0f, Math.min(20f, space));
    }

    public float getSliceSpace() {
        return m_sliceSpace;
    }

    /** How far in dp a selected slice moves outwards. */
    public void setSelectionShift(float shift) {
        // The value is stored in dp unchanged, whereas MPAndroidChart converts the shift to
        // pixels.
        m_selectionShift = shift;
    }

    public float getSelectionShift() {
        return m_selectionShift;
    }

    /** Sum of the slice values. */
    public float getYValueSum() {
        float sum = 0;
        for (PieEntry entry : m_entries) {
            sum += Math.abs(entry.getValue());
        }
        return sum;
    }
}
