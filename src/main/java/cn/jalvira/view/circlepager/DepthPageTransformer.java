package cn.jalvira.view.circlepager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 画廊翻页效果：当前页原样显示，离开中心的页按距离缩小并变淡（最小缩放MIN_SCALE、最小透明度MIN_ALPHA）。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // position：0为当前页，-1/1为左右相邻页，更远的页按±1处理
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
