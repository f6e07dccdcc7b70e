/*
 * Colors the status bar by adding a hidden View, as tall as the status bar, to the top of the
 * window's DecorView. setStatusBarTintEnabled shows it only if the window already had the
 * translucent-status flag when the manager was built. setStatusBarTintResource sets its
 * background.
 */
package cn.jalvira.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在 DecorView 顶部放一个与状态栏等高的 View，用它的背景给透明的状态栏上色。
 * 只有窗口设了透明状态栏（FLAG_TRANSLUCENT_STATUS）时才着色，否则内容本就在状态栏之下，无需着色。
 */
public class SystemBarTintManager {

    private final View m_statusBarTintView;
    private final boolean m_bStatusBarTranslucent;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        // Read once here, so a FLAG_TRANSLUCENT_STATUS added after construction is not seen and
        // the tint stays hidden.
        m_bStatusBarTranslucent = (window.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();

        m_statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        m_statusBarTintView.setLayoutParams(params);
        // Starts hidden, so nothing shows until setStatusBarTintEnabled(true).
        m_statusBarTintView.setVisibility(View.GONE);
        decorViewGroup.addView(m_statusBarTintView);
    }

    /**
     * 打开或关闭状态栏着色（关闭时隐藏着色 View）。
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        m_statusBarTintView.setVisibility(enabled && m_bStatusBarTranslucent ? View.VISIBLE : View.GONE);
    }

    /**
     * 用颜色或图片资源给状态栏上色。
     */
    public void setStatusBarTintResource(int res) {
        m_statusBarTintView.setBackgroundResource(res);
    }

    private static int getStatusBarHeight(Resources res) {
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform dimen was not found, which gives a tint view of zero
        // height.
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }
}
