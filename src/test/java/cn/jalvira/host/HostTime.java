/*
 * Robolectric shadow that makes Time.setToNow set the real Time object from the host's
 * System.currentTimeMillis, so app code that reads the current time sees the host clock.
 */
package cn.jalvira.host;

import android.text.format.Time;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host side (Robolectric as the device): Time.setToNow reads the device's clock (left to itself it answers 1970
 * here).
 */
@Implements(Time.class)
public class HostTime {
    @RealObject
    private Time real;

    @Implementation
    protected void setToNow() {
        real.set(System.currentTimeMillis());
    }
}
