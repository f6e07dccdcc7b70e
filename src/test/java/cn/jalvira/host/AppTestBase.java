/*
 * Base class of every test in the app. Before each test it starts the server, reloads its data and
 * registers the NatureService binder. Its static helpers then drive the main looper, which is
 * where network answers and UI work arrive. waitFor is the shared way to wait: it idles, checks
 * the condition and sleeps in turn until the condition holds or 30 seconds pass. nextStarted turns
 * the app's latest startActivity intent into a running activity, as a device would.
 */
package cn.jalvira.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.activity.homePage.daylisten.NatureService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's job tests: Robolectric is the app's host (see the host shadows beside this class); the
 * stand-in server runs on loopback with its seed data reloaded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        StandInServer.start();
        // Reset comes after start, so every test begins from the same data.
        StandInServer.reset();
    }

    /**
     * As on a device, binding the app's day-listen service connects to the running service (Robolectric hands a
     * bound connection no binder unless one is registered).
     */
    @Before
    public void runServices() {
        Intent intent = new Intent(app(), NatureService.class);
        // The service is created first, so its onBind binder exists and can be registered for the
        // component. Later bindService calls then receive this binder.
        NatureService service = Robolectric.buildService(NatureService.class, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NatureService.class),
                service.onBind(intent));
    }

    protected MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        // This runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it), or fails after 30 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 30000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling comes before the check, so a condition met by already-queued work returns
            // without sleeping.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background threads, such as network calls, time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Once the interrupt flag is set again, later sleeps return at once, so the loop
                // keeps polling without pausing until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Signs in through the app's own sign-in call and waits until the app counts as signed in. */
    protected void signIn(String name, String password) {
        // The login call goes through the application's own code; the wait ends when IsLogin
        // reports true.
        app().OldLoginHttp(name, password, true, null);
        waitFor("sign-in", () -> app().IsLogin());
    }

    /** Builds and shows the activity the app started last (or fails), as the device would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T nextStarted(Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue of started activities, so each
        // call sees the next one. Null means nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // An intent without a component counts as a mismatch and fails the test.
        if (!expected.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            fail("started " + intent + ", expected " + expected.getName());
        }
        // setup takes the activity through creation to the resumed state with the started intent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * A hidden or gone view is skipped together with its subtree, and empty texts are left out.
     * The traversal is depth-first, parent before children, in child order.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
