// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation): easing curves for chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * Only two of the library's many easing options exist here.
     */
    public enum EasingOption {
        Linear,
        EaseInOutQuad;

        /** The eased fraction for a linear time fraction t in [0, 1]. */
        public float ease(float t) {
            if (this == Linear) {
                return t;
            }
            return t < 0.5f ? 2 * t * t : 1 - (float) Math.pow(-2 * t + 2, 2) / 2;
        }
    }
}
