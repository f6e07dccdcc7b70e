/*
 * A Robolectric shadow of Environment that reports external storage as mounted, unless a test
 * changes the state with setState. The state is reset between tests.
 */
package cn.jalvira.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host side (Robolectric as the device): external storage is mounted, as on a device with its storage in place,
 * unless a test unmounts it with {@link #setState}.
 */
@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {
    /**
     * The state is static, so a setState call stays in force until reset runs.
     */
    private static String state = Environment.MEDIA_MOUNTED;

    public static void setState(String newState) {
        state = newState;
    }

    @Implementation
    protected static String getExternalStorageState() {
        return state;
    }

    @Resetter
    public static void reset() {
        // The base shadow's state is cleared first, then the storage state goes back to mounted
        // for the next test.
        ShadowEnvironment.reset();
        state = Environment.MEDIA_MOUNTED;
    }
}
