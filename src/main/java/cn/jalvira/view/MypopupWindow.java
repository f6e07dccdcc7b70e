/*
 * A PopupWindow that handles a drop-down with MATCH_PARENT height by first setting the height to
 * the exact pixel span from the anchor's bottom edge to the bottom of the visible window frame.
 * The anchor and everything above it stay uncovered.
 */
package cn.jalvira.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉弹窗：高度为MATCH_PARENT时，showAsDropDown只铺满锚点下方的区域（锚点本身和其上方仍可见），
 * 而不是把整个窗口盖住。
 */
public class MypopupWindow extends PopupWindow {

    public MypopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Anchor bottom in screen coordinates; for example, a top of 200 plus a height of 100
            // gives 300.
            int nAnchorBottom = location[1] + anchor.getHeight();
            int nScreenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            Rect rectFrame = new Rect();
            anchor.getWindowVisibleDisplayFrame(rectFrame);
            // Falls back to the display height while the visible frame reports a bottom of 0. With
            // a bottom of 1920 and an anchor bottom of 300, the popup height becomes 1620.
            int nBottom = rectFrame.bottom > 0 ? rectFrame.bottom : nScreenHeight;
            // If the anchor already reaches the bottom, MATCH_PARENT is left as is. The computed
            // height persists on the window, so later calls skip this branch and reuse it.
            if (nBottom > nAnchorBottom) {
                setHeight(nBottom - nAnchorBottom);
            }
        }
        super.showAsDropDown(anchor);
    }
}
