package cn.jalvira.contacts;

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
public class ContactsScratchTest extends AppTestBase {

    static void shot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("/tmp/contacts-shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/contacts-shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + texts(decor));
    }

    static void pause(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(30); }
    }

    @Test
    public void contactsTab() throws Exception {
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pause(1500);
        main.findViewById(R.id.tab_contacts).performClick();
        pause(1500);
        shot(main, "contacts-recent");
        Activity contacts = main.getLocalActivityManager().getCurrentActivity();
        contacts.findViewById(R.id.text_menu_2).performClick();
        pause(800);
        shot(main, "contacts-friends");
        contacts.findViewById(R.id.text_menu_3).performClick();
        pause(800);
        shot(main, "contacts-groups");
        contacts.findViewById(R.id.text_menu_4).performClick();
        pause(800);
        shot(main, "contacts-departs");
    }
}
