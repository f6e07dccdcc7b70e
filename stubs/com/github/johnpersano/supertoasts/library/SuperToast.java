// Stand-in for the SuperToasts library's SuperToast (com.github.johnpersano.supertoasts.library): shows its text in
// a plain Toast. isShowing() is true from show()/myShow() until its duration has passed; myShow() puts the new text
// on the toast already showing and restarts its time. Frame, animations and colour are kept as set (a plain Toast
// has none of them).
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

public class SuperToast {

    /** Duration in milliseconds when none is set. */
    private static final int DEFAULT_DURATION = 2000;
    /** Toast's own long duration; longer SuperToast durations use it. */
    private static final int TOAST_LONG_MS = 3500;

    private final Context m_context;
    private String m_text = "";
    private int m_duration = DEFAULT_DURATION;
    private int m_frame;
    private int m_animations;
    private int m_color;
    private Toast m_toast;
    private long m_showingUntil;

    public SuperToast(Context context) {
        m_context = context;
    }

    public SuperToast setText(String text) {
        m_text = text == null ? "" : text;
        return this;
    }

    public String getText() {
        return m_text;
    }

    /** In milliseconds. */
    public SuperToast setDuration(int duration) {
        m_duration = duration;
        return this;
    }

    public int getDuration() {
        return m_duration;
    }

    public SuperToast setFrame(int frame) {
        m_frame = frame;
        return this;
    }

    public SuperToast setAnimations(int animations) {
        m_animations = animations;
        return this;
    }

    public SuperToast setColor(int color) {
        m_color = color;
        return this;
    }

    /** Shows the text, replacing this toast if it is still on screen. */
    public void show() {
        if (m_toast != null) {
            m_toast.cancel();
        }
        // Toast has only its two lengths, so a 5000 ms duration shows for Toast's long time while
        // isShowing() stays true for the full 5000 ms; the library's SuperToast keeps its own view
        // up for the set duration.
        m_toast = Toast.makeText(m_context, m_text, m_duration >= TOAST_LONG_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        m_toast.show();
        m_showingUntil = SystemClock.uptimeMillis() + m_duration;
    }

    /** Puts the current text on the toast on screen (or shows a new one) and restarts its time. */
    public void myShow() {
        if (m_toast == null || !isShowing()) {
            show();
            return;
        }
        m_toast.setText(m_text);
        m_toast.show();
        m_showingUntil = SystemClock.uptimeMillis() + m_duration;
    }

    public boolean isShowing() {
        return m_toast != null && SystemClock.uptimeMillis() < m_showingUntil;
    }
}
