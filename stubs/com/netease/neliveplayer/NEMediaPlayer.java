// Stand-in for the NetEase live player SDK's NEMediaPlayer (com.netease.neliveplayer). Nothing is decoded or shown:
// the player keeps its state (source path, idle/prepared/playing/paused/stopped, position, duration) and fires the
// listeners it was given on the main looper. A local file that does not exist fails to prepare (onError); any other
// source prepares. With nothing decoded the length of a source is unknown, so getDuration() is 0 and playback never
// completes on its own (as with a live stream); the position is the time spent playing plus any seek.
package com.netease.neliveplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;

public class NEMediaPlayer {

    /** Error "what": the source cannot be opened. */
    public static final int NELP_ERROR_SOURCE = -10001;
    /** Info "what": playback has started showing the source. */
    public static final int NELP_FIRST_VIDEO_RENDERED = 3;
    public static final int NELP_BUFFERING_START = 701;
    public static final int NELP_BUFFERING_END = 702;

    public interface OnPreparedListener {
        void onPrepared(NEMediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NEMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NEMediaPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(NEMediaPlayer player, int what, int extra);
    }

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, END }

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private State m_state = State.IDLE;
    private String m_path;
    private int m_logLevel;
    private int m_bufferStrategy;
    private boolean m_hardwareDecoder;
    private SurfaceHolder m_display;
    private long m_positionMs;
    private long m_playingSince;

    private OnPreparedListener m_onPrepared;
    private OnCompletionListener m_onCompletion;
    private OnErrorListener m_onError;
    private OnInfoListener m_onInfo;

    public void setLogLevel(int level) {
        m_logLevel = level;
    }

    public int getLogLevel() {
        return m_logLevel;
    }

    public void setBufferStrategy(int strategy) {
        m_bufferStrategy = strategy;
    }

    public void setHardwareDecoder(boolean hardware) {
        m_hardwareDecoder = hardware;
    }

    public void setDisplay(SurfaceHolder holder) {
        m_display = holder;
    }

    /** Sets the source; only in the idle state (after construction or reset()). */
    public void setDataSource(String path) {
        if (m_state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + m_state);
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty source path");
        }
        m_path = path;
        m_state = State.INITIALIZED;
    }

    public String getDataSource() {
        return m_path;
    }

    /** Opens the source; onPrepared or onError follows on the main looper. */
    public void prepareAsync() {
        if (m_state != State.INITIALIZED && m_state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + m_state);
        }
        m_state = State.PREPARING;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_state != State.PREPARING) {
                    return;
                }
                if (isMissingLocalFile(m_path)) {
                    m_state = State.ERROR;
                    if (m_onError != null) {
                        m_onError.onError(NEMediaPlayer.this, NELP_ERROR_SOURCE, 0);
                    }
                    return;
                }
                m_state = State.PREPARED;
                m_positionMs = 0;
                if (m_onPrepared != null) {
                    m_onPrepared.onPrepared(NEMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (m_state == State.STARTED) {
            return;
        }
        if (m_state != State.PREPARED && m_state != State.PAUSED) {
            throw new IllegalStateException("start in state " + m_state);
        }
        boolean first = m_state == State.PREPARED;
        m_state = State.STARTED;
        m_playingSince = SystemClock.uptimeMillis();
        if (first) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_state == State.STARTED && m_onInfo != null) {
                        m_onInfo.onInfo(NEMediaPlayer.this, NELP_FIRST_VIDEO_RENDERED, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (m_state != State.STARTED) {
            return;
        }
        m_positionMs = getCurrentPosition();
        m_state = State.PAUSED;
    }

    public void stop() {
        if (m_state == State.IDLE || m_state == State.END) {
            return;
        }
        m_state = State.STOPPED;
        m_positionMs = 0;
    }

    public void seekTo(long positionMs) {
        if (m_state != State.PREPARED && m_state != State.STARTED && m_state != State.PAUSED) {
            return;
        }
        m_positionMs = Math.max(0, positionMs);
        m_playingSince = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return m_state == State.STARTED;
    }

    /** Milliseconds played (plus any seek). */
    public long getCurrentPosition() {
        if (m_state == State.STARTED) {
            return m_positionMs + (SystemClock.uptimeMillis() - m_playingSince);
        }
        if (m_state == State.PREPARED || m_state == State.PAUSED) {
            return m_positionMs;
        }
        return 0;
    }

    /** Length in milliseconds; 0, as the length of an undecoded source is unknown. */
    public long getDuration() {
        return 0;
    }

    /** Back to idle: the source is forgotten, the listeners stay. */
    public void reset() {
        m_handler.removeCallbacksAndMessages(null);
        m_state = State.IDLE;
        m_path = null;
        m_positionMs = 0;
    }

    /** Ends the player: pending callbacks are dropped and the listeners let go. */
    public void release() {
        m_handler.removeCallbacksAndMessages(null);
        m_state = State.END;
        m_display = null;
        m_onPrepared = null;
        m_onCompletion = null;
        m_onError = null;
        m_onInfo = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        m_onPrepared = listener;
    }

    /** Kept for the app; with no known length, a source does not complete on its own. */
    public void setOnCompletionListener(OnCompletionListener listener) {
        m_onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        m_onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        m_onInfo = listener;
    }

    private static boolean isMissingLocalFile(String path) {
        String local = null;
        if (path.startsWith("file://")) {
            local = path.substring("file://".length());
        } else if (!path.contains("://")) {
            local = path;
        }
        return local != null && !new File(local).exists();
    }
}
