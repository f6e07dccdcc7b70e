package cn.jalvira.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.server.ServerActivity;
import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// scratch: looks at screens (deleted before hand-over)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesScratchTest extends AppTestBase {
    static { System.setProperty("java.vm.name", "Dalvik"); }

    static void shot(Activity a, String name, int h) throws Exception {
        View decor = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        int hh = h > 0 ? h : dm.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(hh, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, hh);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, hh, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("/tmp/svc-shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/svc-shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + texts(decor));
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(30); }
    }

    static void tile(Activity home, String name) {
        tile(home, R.id.gridview_tool, name);
    }

    static void tile(Activity home, int id, String name) {
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(id);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            View v = grid.getAdapter().getView(i, null, grid);
            if (texts(v).contains(name)) {
                grid.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + name + " in " + texts(grid));
    }

    @Test
    public void look() throws Exception {
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        main.findViewById(R.id.tab_home).performClick();
        settle(500);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.text_project_more).performClick();
        Activity entre = nextStarted(cn.jalvira.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity.class);
        settle(1500);
        shot(entre, "entre", 0);
        entre.findViewById(R.id.image_map).performClick();
        Activity map = nextStarted(cn.jalvira.activity.homePage.server.ServerMapActivity.class);
        settle(1500);
        shot(map, "map", 0);
    }
}
