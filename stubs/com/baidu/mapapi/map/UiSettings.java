// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map): which gestures the map view accepts. This
// map view pans by dragging; rotating and tilting are kept as settings only (the flat map has neither).
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean m_scroll = true;
    private boolean m_rotate = true;
    private boolean m_overlooking = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        m_scroll = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        m_rotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        m_overlooking = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return m_scroll;
    }

    public boolean isRotateGesturesEnabled() {
        return m_rotate;
    }

    public boolean isOverlookingGesturesEnabled() {
        return m_overlooking;
    }
}
