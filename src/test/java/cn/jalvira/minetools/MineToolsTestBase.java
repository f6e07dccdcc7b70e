/*
 * Shared set-up and helpers for the mine-tools tests, built on AppTestBase. Before each test, the
 * permissions the screens need are granted and a content provider is registered. The helpers start
 * the tab host, take the next started screen, answer start-for-result requests, and read or tap
 * list rows by data index or by shown text. The index helpers skip header rows, so a given index
 * always means the same data row. pushPublishingRight feeds a server packet straight into the app
 * and idles, so its effect is in place before the next screen opens.
 */
package cn.jalvira.minetools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the mine-tools part's job tests (meetings I publish and manage, business cards, my technology, field
 * sign-in, footprints, company cars, plans and logs): Retrofit answers on the main looper as on a device, the
 * permissions the screens ask for are granted, and helpers for the tab host, lists and child screens' results.
 */
public abstract class MineToolsTestBase extends AppTestBase {

    @Before
    public void grantPermissions() {
        // Granting the permissions up front means no screen stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registers HostMediaScanner under the authority "media".
        Robolectric.setupContentProvider(HostMediaScanner.class, "media");
    }

    /** The tab host as the app starts it, with the tab of that id shown; returns the tab's screen. */
    protected Activity openTab(int tabId) {
        // setup runs the full create, start and resume lifecycle before any tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(tabId));
        // The tabs are activities hosted by the LocalActivityManager, so the tab on show is its
        // current activity.
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertNotNull(tab);
        return tab;
    }

    /** Like nextStarted, but hands back the controller. */
    protected static <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
        // Each call consumes one start from the application's queue; a start that is never read
        // stays there for the next call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The screen the activity started for a result last, built as the device would; the request is kept in req. */
    protected static <T extends Activity> T nextForResult(Activity from, Class<T> expected, ShadowActivity.IntentForResult[] req) {
        // Reads starts for a result from the form's own shadow, not from the application's queue
        // that nextController uses.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no activity was started for a result", r);
        assertEquals(expected.getName(), r.intent.getComponent().getClassName());
        req[0] = r;
        // The child is built from the same intent, so it receives the extras the form sent.
        return Robolectric.buildActivity(expected, r.intent).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    protected static void returnResult(Activity from, ShadowActivity.IntentForResult req, Activity child) {
        // receiveResult delivers the child's result code and intent to the form's
        // onActivityResult; idle then runs any work that handling posted.
        shadowOf(from).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The data rows of a list (header and footer rows left out). */
    protected static int dataRows(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        // A list with no adapter yet counts as zero rows, so a wait on a list that is still
        // loading keeps polling.
        if (a == null) return 0;
        // Unwrapping drops header and footer rows: a list with one header and 3 items reports 3,
        // not 4.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a.getCount();
    }

    /** The view of data row i, as the list builds it. */
    protected static View row(ListView list, int i) {
        // Adds the header count: with one header, data row 0 is adapter position 1.
        int position = i + list.getHeaderViewsCount();
        // A null convertView makes the adapter build a new row view on every call, detached from
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps data row i. */
    protected static void tapRow(ListView list, int i) {
        int position = i + list.getHeaderViewsCount();
        // The item id is read at the same shifted position as the view.
        list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The index of the first data row that shows the text, or -1. */
    protected static int rowWith(ListView list, String text) {
        // Each row is rebuilt through row to read its texts; the first match wins.
        for (int i = 0; i < dataRows(list); i++) {
            if (texts(row(list, i)).contains(text)) return i;
        }
        return -1;
    }

    /** Taps the grid/list row that shows the text. */
    protected static void tapRow(AdapterView<?> list, String text) {
        // Unlike the index overload, this uses raw adapter positions with header rows included, so
        // a header can be tapped by its text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row " + text);
    }

    protected static String text(Activity a, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A small JPEG picture written where the app asked a camera to put it. */
    protected static void writePicture(File file) throws IOException {
        // Creates any missing folders first so the stream can open.
        file.getParentFile().mkdirs();
        // A 64×48 bitmap filled with one colour, written as JPEG at quality 90.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A page of the stand-in server as a browser gets it. */
    protected static String fetchPage(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8; an error status makes getInputStream throw
            // IOException.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // The connection is closed whether or not the read succeeded.
            c.disconnect();
        }
    }

    /**
     * The publishing right (auth 1) reaches the app only as a pushed user-info packet for the signed-in user
     * (XNS_IM SET_USERINFO, which replaces the app's own user info); sign-in itself does not carry it. This
     * hands the app that push for zhangsan.
     */
    protected void pushPublishingRight() {
        // userid 1 is the user that the tests' Store rows are keyed to.
        CmdPacket p = new CmdPacket("XNS_IM", "SET_USERINFO", 1, 1);
        p.PutAttribUL("userid", 1);
        p.PutAttrib("username", "zhangsan");
        p.PutAttrib("nickname", "张三");
        p.PutAttrib("realname", "张三");
        p.PutAttribUS("auth", (short) 1);
        // The packet goes straight to the app's packet handler, as if the server had sent it; idle
        // lets the resulting main-thread work finish.
        app().OnC2SReceivedPacket(p);
        idle();
    }

    /** Waits until the list shows n data rows. */
    protected static void waitRows(String what, AdapterView<?> list, int n) {
        // The target row count is added to the wait's description.
        waitFor(what + " (" + n + " rows)", () -> dataRows(list) == n);
    }
}
