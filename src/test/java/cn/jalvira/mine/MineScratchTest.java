package cn.jalvira.mine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import cn.jalvira.R;
import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// scratch: looks at screens (deleted before hand-over)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineScratchTest extends MineTestBase {

    static void shot(Activity a, String name, int h) throws Exception {
        View decor = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        int hh = h > 0 ? h : dm.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(hh, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, hh);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, hh, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("/tmp/mine-shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/mine-shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + texts(decor));
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(30); }
    }

    @Test
    public void look() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        settle(800);
        shot(main, "mine-out", 0);
        main.findViewById(R.id.tab_todo).performClick();
        settle(500);
        shot(main, "todo-out", 0);
        signIn("wangwu", "111111");
        settle(1500);
        main.findViewById(R.id.tab_home).performClick();
        settle(300);
        main.findViewById(R.id.tab_todo).performClick();
        settle(1500);
        shot(main, "todo-in", 0);
        main.findViewById(R.id.tab_mine).performClick();
        settle(1500);
        shot(main, "mine-in", 0);
    }
}
