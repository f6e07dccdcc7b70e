// Stand-in for MPAndroidChart's IValueFormatter (com.github.mikephil.charting.formatter): turns a drawn value into
// its text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {

    /**
     * MPAndroidChart's version also takes a data-set index and a ViewPortHandler; this stub takes
     * only value and entry.
     */
    String getFormattedValue(float value, Entry entry);
}
