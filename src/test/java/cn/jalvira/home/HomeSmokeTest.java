package cn.jalvira.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;
import cn.jalvira.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// scratch: looks at screens (deleted before hand-over)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSmokeTest extends AppTestBase {
    static { System.setProperty("java.vm.name", "Dalvik"); }

    static void shot(Activity a, String name, int h) throws Exception {
        View decor = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h > 0 ? h : dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, h > 0 ? h : dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, h > 0 ? h : dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("/tmp/home-shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/home-shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + texts(decor));
    }

    @Test
    public void homeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(50); }
        ((cn.jalvira.common.base.BaseActivity) home).updateSuccessView();
        shot(main, "home", 2400);
        main.findViewById(R.id.tab_server).performClick();
        end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(50); }
        shot(main, "server", 0);
    }
}
