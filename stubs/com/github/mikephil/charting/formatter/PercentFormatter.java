// Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting.formatter): a percentage with one
// decimal, e.g. "75.0 %".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.util.Locale;

public class PercentFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry) {
        // Unlike the library's DecimalFormat pattern, this stub never groups thousands.
        return String.format(Locale.ROOT, "%.1f %%", value);
    }
}
