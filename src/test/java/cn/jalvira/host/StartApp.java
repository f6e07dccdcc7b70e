/*
 * Drives the app's launch as a device would. It builds the launcher activity from a MAIN/LAUNCHER
 * intent and idles the main looper for three seconds so the splash delay passes. It then builds
 * whichever activity the splash started, found through the intent recorded on the application.
 * show lays out and draws each screen's decor view at display size, writes it as a PNG under
 * target, and prints its texts and the file path.
 */
package cn.jalvira.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import cn.jalvira.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: the stand-in server on loopback, the real MyApplication, the launcher activity
 * (WelcomeActivity) as a launcher intent starts it, then the screen it moves on to. Each screen's texts are
 * printed and a picture of it saved as target/start-N-Name.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), WelcomeActivity.class.getName());
        // setup drives the activity through create, start and resume, so its views exist before
        // show draws them.
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        show(1, screen);
        // as on a device, the splash screen moves on after its delay
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the splash screen opened nothing", next);
        // The class is loaded through the test's own class loader so it matches the classes
        // Robolectric runs the app with; asSubclass throws ClassCastException if the started
        // component is not an Activity.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName(), true,
                getClass().getClassLoader()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(cls, next).setup().get();
        // The condition is always true, so this wait ends on its first check.
        waitFor("the screen to settle", () -> true);
        show(2, screen);
    }

    private static void show(int n, Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The decor view is drawn by hand outside any window pass, so it must be measured with
        // EXACTLY specs and laid out at full display size first; otherwise it would draw at zero
        // size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example, screen 1 of WelcomeActivity becomes target/start-1-WelcomeActivity.png;
        // mkdirs creates target when the run starts without it.
        File file = new File("target", "start-" + n + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + n + ": " + activity.getClass().getName());
        System.out.println("   texts: " + texts(decor));
        System.out.println("   picture: " + file.getAbsolutePath());
    }
}
