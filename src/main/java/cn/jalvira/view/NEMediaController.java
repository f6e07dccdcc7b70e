/*
 * Shows a playback control bar by inflating a layout into this FrameLayout and displaying it in a
 * PopupWindow at the bottom of the screen, positioned from an anchor view. setAnchorView must be
 * called before show or hide do anything, and show also needs the anchor attached to a window. A
 * showing flag tracks visibility, and a Handler posts FADE_OUT messages that call hide after a
 * timeout. Touches show the bar and schedule or trigger hiding, and listeners hear when it appears
 * or disappears.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.jalvira.R;

public class NEMediaController extends FrameLayout {
	private Context m_Context;
	private PopupWindow m_pwWindow;
	private View m_viewAnchor;
	private MediaPlayerControl m_Player;
	private ImageButton m_imaFullScreen;
	private View m_viewRoot;
	private boolean m_boolPaused = false;
	private boolean m_boolIsFullScreen = false;
	/**
	 * Delay in milliseconds before the auto-hide, since it is passed to sendMessageDelayed.
	 */
	private static final int sDefaultTimeout = 3000;
	private boolean m_boolShowing;
	private int m_intAnimStyle;

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	public static final int VIDEO_SCALING_MODE_NONE = 0;
	public static final int VIDEO_SCALING_MODE_FIT = 1;
	public static final int VIDEO_SCALING_MODE_FILL = 2;
	public static final int VIDEO_SCALING_MODE_FULL = 3;

	private int mVideoScalingMode = VIDEO_SCALING_MODE_FIT;

	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;

	public NEMediaController(Context context) {
		super(context);
		// initController always returns true, so the popup window is always created.
		if (initController(context))
			initFloatingWindow();
	}

	private boolean initController(Context context) {
		this.m_Context = context;
		return true;
	}

	private void initFloatingWindow() {
		this.m_pwWindow = new PopupWindow(m_Context);
		this.m_pwWindow.setFocusable(false);
		this.m_pwWindow.setBackgroundDrawable(null);
		this.m_pwWindow.setOutsideTouchable(true);
		this.m_intAnimStyle = android.R.style.Animation;
	}

	public void setAnchorView(View view) {
		this.m_viewAnchor = view;
		// makeControllerView inflates into this view, so old children are cleared first to avoid
		// stacking a second copy on repeated calls.
		this.removeAllViews();
		// Inflating with this as root and attaching returns the root, so the popup's content is
		// this controller itself.
		this.m_viewRoot = this.makeControllerView();
		this.m_pwWindow.setContentView(this.m_viewRoot);

		this.m_pwWindow.setWidth(LayoutParams.MATCH_PARENT);
		this.m_pwWindow.setHeight(LayoutParams.WRAP_CONTENT);
	}

	protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) this.m_Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflate.inflate(R.layout.mediacontroller, this);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.m_Player = player;
	}

	public void show() {
		this.show(sDefaultTimeout);
	}

	/**
	 * A timeout of 0 schedules no hide; a call while already showing skips the popup step but
	 * still restarts the timer.
	 */
	public void show(int timeout) {
		if (!this.m_boolShowing && this.m_viewAnchor != null
				&& this.m_viewAnchor.getWindowToken() != null) {
			int[] location = new int[2];
			this.m_viewAnchor.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0]
					+ this.m_viewAnchor.getWidth(), location[1]
					+ this.m_viewAnchor.getHeight());
			this.m_pwWindow.setAnimationStyle(this.m_intAnimStyle);

			// Only the anchor's left edge is used: an anchor at screen (40, 200) puts the bar at x
			// 40 on the bottom edge.
			this.m_pwWindow.showAtLocation(this.m_viewAnchor, Gravity.BOTTOM,
					anchorRect.left, 0);

			this.m_boolShowing = true;
			if (this.mShownListener != null)
				this.mShownListener.onShown();
		}

		if (timeout != 0) {
			// Dropping the pending message keeps one timer alive, so an earlier shorter delay
			// cannot hide the bar too soon.
			this.mHandler.removeMessages(FADE_OUT);
			this.mHandler.sendMessageDelayed(
					this.mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	public boolean isShowing() {
		return this.m_boolShowing;
	}

	/**
	 * Built without a Looper argument, so messages run on the looper of the thread that creates
	 * the controller.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			}
		}
	};

	public void hide() {
		if (this.m_viewAnchor == null)
			return;

		if (this.m_boolShowing) {
			try {
				this.m_pwWindow.dismiss();
			} catch (IllegalArgumentException ex) {
			}
			this.m_boolShowing = false;
			if (this.mHiddenListener != null)
				this.mHiddenListener.onHidden();
		}
	}

	public void setOnShownListener(OnShownListener l) {
		this.mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		this.mHiddenListener = l;
	}

	public static interface OnShownListener {
		public void onShown();
	}

	public static interface OnHiddenListener {
		public void onHidden();
	}

	public static interface MediaPlayerControl {
		void start();

		void pause();

		boolean isPaused();

		boolean isPlaying();

		void manualPause(boolean b);

		void setVideoScalingMode(int mode);

	}

	/**
	 * Every touch is consumed; press shows with no new timer, release schedules a hide after 3000
	 * ms, cancel hides at once.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			show(0);
			break;
		case MotionEvent.ACTION_UP:
			show(sDefaultTimeout);
			break;
		case MotionEvent.ACTION_CANCEL:
			hide();
			break;
		default:
			break;
		}
		return true;
	}

	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		// Returning false leaves the trackball event unconsumed, so it can still reach other
		// handlers.
		return false;
	}

}
