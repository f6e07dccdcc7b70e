/*
 * Robolectric shadows for the device's notification sound. The Manager shadow answers every
 * RingtoneManager.getRingtone call with a new shadowed Ringtone. Each ringtone's play and stop
 * only set its own flag, which isPlaying reports back, so a check must ask the same instance the
 * app received.
 */
package cn.jalvira.host;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Host side (Robolectric as the device): the device's notification sound. RingtoneManager hands out a
 * ringtone for any sound URI, and playing it only records that it plays (there is no speaker here).
 */
@Implements(Ringtone.class)
public class HostRingtone {
    /**
     * Starts false, so a ringtone reports not playing until play is called; repeated stop calls
     * leave it false.
     */
    private boolean playing;

    @Implementation
    protected void play() {
        playing = true;
    }

    @Implementation
    protected void stop() {
        playing = false;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implements(RingtoneManager.class)
    public static class Manager {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }
}
