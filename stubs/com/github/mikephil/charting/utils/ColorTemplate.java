// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils): ready-made palettes. The colours
// are this stand-in's own choice for each palette's mood.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Bright, warm colours. */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(235, 87, 87), Color.rgb(242, 153, 74), Color.rgb(242, 201, 76),
            Color.rgb(111, 207, 151), Color.rgb(86, 204, 242)
    };
    /** Strong, saturated colours. */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 30, 80), Color.rgb(250, 140, 0), Color.rgb(30, 150, 60),
            Color.rgb(20, 100, 200), Color.rgb(130, 50, 170)
    };
    /** Muted blues and greys. */
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 220, 235), Color.rgb(150, 190, 215), Color.rgb(120, 150, 180),
            Color.rgb(90, 120, 150), Color.rgb(180, 200, 200)
    };
    /** Soft, light colours. */
    public static final int[] PASTEL_COLORS = {
            Color.rgb(120, 160, 200), Color.rgb(200, 160, 190), Color.rgb(210, 200, 150),
            Color.rgb(160, 200, 170), Color.rgb(220, 170, 150)
    };
    /** Fresh yellows, greens and pinks. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 230, 140), Color.rgb(250, 240, 150), Color.rgb(250, 200, 140),
            Color.rgb(160, 220, 240), Color.rgb(250, 160, 170)
    };

    /** Android's light holo blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
