/*
 * Posts a runnable to a view after about one frame at 60 fps, which integer division makes 16 ms.
 */
package cn.jalvira.utils.imageutil;

import android.view.View;

public class Compat {
	
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
            view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }

}
