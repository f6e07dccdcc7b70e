/*
 * Plays a live stream through NEMediaPlayer on this SurfaceView and serves as the
 * MediaPlayerControl behind an NEMediaController. setVideoPath rebuilds the player with the stored
 * buffer strategy and decoder choice, then prepares it asynchronously. The surface callback
 * attaches or detaches the display whenever the surface appears or disappears, whether or not a
 * player exists yet. Playback begins at whichever of start() and onPrepared happens last, tracked
 * through m_boolStartWanted and m_boolPrepared. The info, completion and error callbacks toggle
 * the buffering indicator, hide the controller and notify the listeners.
 */
package cn.jalvira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.NEMediaPlayer;

/**
 * 直播视频控件：在SurfaceView上用NEMediaPlayer播放直播流。
 * 设置路径后即打开播放器并异步准备，准备好后如已调用start()则开始播放；
 * 缓冲时显示缓冲提示，出错时回调OnLiveErrorListerner，播放结束时回调OnLiveCompleteListerner。
 */
public class NEVideoView extends SurfaceView implements NEMediaController.MediaPlayerControl {

    /**
     * 直播结束
     */
    public interface OnLiveCompleteListerner {
        void OnComplete();
    }

    /**
     * 直播出错
     */
    public interface OnLiveErrorListerner {
        void OnError();
    }

    /**
     * Recreated on every openVideo and null after releasePlayer; every use checks for null first.
     */
    private NEMediaPlayer m_MediaPlayer;
    private NEMediaController m_MediaController;
    /**
     * Current surface, or null while none exists. openVideo attaches it when it is available;
     * otherwise surfaceCreated does so later.
     */
    private SurfaceHolder m_SurfaceHolder;
    private View m_viewBuffering;
    private View m_viewTopToolBar;
    private String m_strPath;
    /**
     * The buffer strategy and the decoder choice are read only in openVideo, so they must be set
     * before setVideoPath to affect the player.
     */
    private int m_intBufferStrategy = 0;
    private boolean m_boolHardware = false;
    /**
     * No method here reads this flag except isPauseInBackground.
     */
    private boolean m_boolPauseInBackground = true;
    /**
     * True only between onPrepared and the next release or error. start, pause, isPlaying and the
     * touch toggle act on the player only while it is set.
     */
    private boolean m_boolPrepared = false;
    /** start()已调用、准备好后即播放 */
    private boolean m_boolStartWanted = false;
    /**
     * Reported by isPaused. It is set only when pause actually stopped a playing player, and
     * cleared when playback starts or on release.
     */
    private boolean m_boolPaused = false;
    /** 用户手动暂停 */
    private boolean m_boolManualPaused = false;
    /**
     * Any mode other than VIDEO_SCALING_MODE_NONE makes onMeasure fill all the space it is given.
     */
    private int m_intScalingMode = NEMediaController.VIDEO_SCALING_MODE_NONE;
    private OnLiveCompleteListerner m_completeListener;
    private OnLiveErrorListerner m_errorListener;

    public NEVideoView(Context context) {
        super(context);
        init();
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NEVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All constructors route through here, so every instance registers the surface callback and
     * can take focus.
     */
    private void init() {
        getHolder().addCallback(m_SurfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private final SurfaceHolder.Callback m_SurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Hands the new surface to a player that was opened before the surface existed.
            m_SurfaceHolder = holder;
            if (m_MediaPlayer != null) {
                m_MediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            m_SurfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaches the display from the player; the player itself is not released here.
            m_SurfaceHolder = null;
            if (m_MediaPlayer != null) {
                m_MediaPlayer.setDisplay(null);
            }
        }
    };

    public void setBufferStrategy(int strategy) {
        m_intBufferStrategy = strategy;
    }

    public void setBufferingIndicator(View view) {
        m_viewBuffering = view;
    }

    public void setTopToolBar(View view) {
        m_viewTopToolBar = view;
    }

    public void setHardwareDecoder(boolean hardware) {
        m_boolHardware = hardware;
    }

    public void setPauseInBackground(boolean pause) {
        m_boolPauseInBackground = pause;
    }

    public boolean isPauseInBackground() {
        return m_boolPauseInBackground;
    }

    /**
     * 设置播放地址并打开播放器
     */
    public void setVideoPath(String path) {
        // Every call opens a fresh player and discards the current one, even when the path is the
        // same.
        m_strPath = path;
        openVideo();
    }

    public void setMediaController(NEMediaController controller) {
        // Hides the previous controller so that it does not stay on screen after being replaced.
        if (m_MediaController != null) {
            m_MediaController.hide();
        }
        m_MediaController = controller;
        attachMediaController();
    }

    public void setOnLiveCompleteLisener(OnLiveCompleteListerner listener) {
        m_completeListener = listener;
    }

    public void setOnLiveErrorLisener(OnLiveErrorListerner listener) {
        m_errorListener = listener;
    }

    private void attachMediaController() {
        if (m_MediaController != null) {
            m_MediaController.setMediaPlayer(this);
            // Anchors the controller to the parent view when there is one, and to this view
            // otherwise.
            View anchor = getParent() instanceof View ? (View) getParent() : this;
            m_MediaController.setAnchorView(anchor);
        }
    }

    private void openVideo() {
        // A null or empty path returns before anything is touched, so any current player keeps
        // playing.
        if (m_strPath == null || m_strPath.length() == 0) {
            return;
        }
        // The old player is released before the new one is built. The shared listener instances
        // are installed again, so their callbacks act on this view's flags.
        releasePlayer();
        m_boolPrepared = false;
        m_MediaPlayer = new NEMediaPlayer();
        m_MediaPlayer.setBufferStrategy(m_intBufferStrategy);
        m_MediaPlayer.setHardwareDecoder(m_boolHardware);
        m_MediaPlayer.setOnPreparedListener(m_PreparedListener);
        m_MediaPlayer.setOnCompletionListener(m_CompletionListener);
        m_MediaPlayer.setOnErrorListener(m_ErrorListener);
        m_MediaPlayer.setOnInfoListener(m_InfoListener);
        try {
            m_MediaPlayer.setDataSource(m_strPath);
            if (m_SurfaceHolder != null) {
                m_MediaPlayer.setDisplay(m_SurfaceHolder);
            }
            // The indicator shows during preparation and is hidden by BUFFERING_END,
            // FIRST_VIDEO_RENDERED, completion or an error.
            showBuffering(true);
            m_MediaPlayer.prepareAsync();
        } catch (RuntimeException e) {
            e.printStackTrace();
            onPlayError();
        }
    }

    private final NEMediaPlayer.OnPreparedListener m_PreparedListener = new NEMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(NEMediaPlayer player) {
            // Marks the player ready first, so any start() call from here on plays immediately.
            m_boolPrepared = true;
            // Re-attached now that the player can report its state to the controller.
            attachMediaController();
            // Plays only if start() came earlier and the user has not paused by hand; otherwise
            // playback waits for a later start().
            if (m_boolStartWanted && !m_boolManualPaused) {
                player.start();
                m_boolPaused = false;
            }
        }
    };

    private final NEMediaPlayer.OnCompletionListener m_CompletionListener = new NEMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(NEMediaPlayer player) {
            // Clearing the wish means a player opened later does not play automatically until
            // start() is called again.
            m_boolStartWanted = false;
            showBuffering(false);
            if (m_MediaController != null) {
                m_MediaController.hide();
            }
            if (m_completeListener != null) {
                m_completeListener.OnComplete();
            }
        }
    };

    private final NEMediaPlayer.OnErrorListener m_ErrorListener = new NEMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(NEMediaPlayer player, int what, int extra) {
            // Every error code is handled the same way.
            onPlayError();
            return true;
        }
    };

    private final NEMediaPlayer.OnInfoListener m_InfoListener = new NEMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(NEMediaPlayer player, int what, int extra) {
            // Other info codes leave the indicator unchanged.
            if (what == NEMediaPlayer.NELP_BUFFERING_START) {
                showBuffering(true);
            } else if (what == NEMediaPlayer.NELP_BUFFERING_END || what == NEMediaPlayer.NELP_FIRST_VIDEO_RENDERED) {
                showBuffering(false);
            }
            return true;
        }
    };

    private void onPlayError() {
        // Because m_boolPrepared is cleared, start() has no effect after an error until
        // setVideoPath opens a new player.
        m_boolStartWanted = false;
        m_boolPrepared = false;
        showBuffering(false);
        if (m_MediaController != null) {
            m_MediaController.hide();
        }
        if (m_errorListener != null) {
            m_errorListener.OnError();
        }
    }

    private void showBuffering(boolean show) {
        if (m_viewBuffering != null) {
            m_viewBuffering.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void start() {
        // Recorded even before preparation, so that onPrepared can start playback later; it also
        // cancels a manual pause.
        m_boolStartWanted = true;
        m_boolManualPaused = false;
        if (m_MediaPlayer != null && m_boolPrepared) {
            m_MediaPlayer.start();
            m_boolPaused = false;
        }
    }

    @Override
    public void pause() {
        // Only a prepared, playing player is paused. In every case the pending start wish is
        // dropped.
        if (m_MediaPlayer != null && m_boolPrepared && m_MediaPlayer.isPlaying()) {
            m_MediaPlayer.pause();
            m_boolPaused = true;
        }
        m_boolStartWanted = false;
    }

    @Override
    public boolean isPaused() {
        return m_boolPaused;
    }

    @Override
    public boolean isPlaying() {
        // False until the player is prepared, whatever the player itself reports.
        return m_MediaPlayer != null && m_boolPrepared && m_MediaPlayer.isPlaying();
    }

    /**
     * 用户手动暂停或继续
     */
    @Override
    public void manualPause(boolean paused) {
        if (paused) {
            pause();
        } else {
            start();
        }
        // Written after the call because start() clears this flag. For example, manualPause(true)
        // runs pause() and then sets the flag, so a later onPrepared does not auto-start.
        m_boolManualPaused = paused;
    }

    /**
     * 画面缩放方式：0 原始大小（竖屏），1 适应全屏（横屏）；切换后重新布局
     */
    @Override
    public void setVideoScalingMode(int mode) {
        // A new layout is requested because onMeasure depends on this mode.
        m_intScalingMode = mode;
        requestLayout();
        invalidate();
    }

    public int getVideoScalingMode() {
        return m_intScalingMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 未解码的流没有画面尺寸：全屏方式占满可用空间，原始方式按布局给出的大小
        if (m_intScalingMode != NEMediaController.VIDEO_SCALING_MODE_NONE) {
            // Takes the spec sizes as given; for example, a 1080x1920 AT_MOST spec yields
            // 1080x1920, with no video aspect ratio applied.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 释放播放器，停止播放
     */
    public void release_resource() {
        // Clears the play flags and then frees the player; playing again needs setVideoPath
        // followed by start().
        m_boolStartWanted = false;
        m_boolPaused = false;
        showBuffering(false);
        if (m_MediaController != null) {
            m_MediaController.hide();
        }
        releasePlayer();
    }

    private void releasePlayer() {
        if (m_MediaPlayer != null) {
            // Reset before release. Nulling the field afterwards makes later calls and the surface
            // callbacks skip the old player.
            m_MediaPlayer.reset();
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
        m_boolPrepared = false;
    }

    /**
     * 点击画面显示或隐藏控制条；没有控制条时切换顶部工具栏
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP toggles anything. Without a prepared controller the top tool bar switches
        // between VISIBLE and INVISIBLE instead, so the layout keeps its space.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (m_MediaController != null && m_boolPrepared) {
                if (m_MediaController.isShowing()) {
                    m_MediaController.hide();
                } else {
                    m_MediaController.show();
                }
            } else if (m_viewTopToolBar != null) {
                m_viewTopToolBar.setVisibility(m_viewTopToolBar.getVisibility() == View.VISIBLE
                        ? View.INVISIBLE : View.VISIBLE);
            }
            performClick();
        }
        // Consuming every event, including ACTION_DOWN, makes the rest of the gesture arrive here.
        return true;
    }

    @Override
    public boolean performClick() {
        // Runs the default click handling, which invokes any OnClickListener set on this view.
        return super.performClick();
    }
}
