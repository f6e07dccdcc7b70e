// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the caption in a chart's
// corner.
package com.github.mikephil.charting.components;

public class Description {

    private boolean m_enabled = true;
    /**
     * Empty here; MPAndroidChart defaults to "Description Label".
     */
    private String m_text = "";

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setText(String text) {
        m_text = text == null ? "" : text;
    }

    public String getText() {
        return m_text;
    }
}
