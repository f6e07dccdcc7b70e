package cn.jalvira.media;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the media part's job tests: the app's answers arrive on the main looper (Retrofit posts them
 * there on Android), and helpers to start from the tab host and to work lists and drop-downs.
 */
public abstract class MediaTestBase extends AppTestBase {

    /** The tab host as the app starts it, with the tab of that id shown; returns the tab's screen. */
    protected Activity openTab(int tabId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(tabId));
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertNotNull(tab);
        return tab;
    }

    /** Lets time pass on the main looper (animations, delayed posts), then runs what is due. */
    protected static void elapse(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The data rows of a list (header and footer rows left out). */
    protected static int dataRows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the data row at index (after the list's header rows). */
    protected static void tapRow(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The texts of all data rows of a list (each row drawn by its adapter), in order. */
    protected static java.util.List<String> rowTexts(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < dataRows(list); i++) {
            int position = i + list.getHeaderViewsCount();
            out.addAll(texts(list.getAdapter().getView(position, null, list)));
        }
        return out;
    }

    /** Taps the data row that shows the text. */
    protected static void tapRowWith(ListView list, String text) {
        for (int i = 0; i < dataRows(list); i++) {
            int position = i + list.getHeaderViewsCount();
            View row = list.getAdapter().getView(position, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The drop-down the app showed last. */
    protected static PopupWindow latestPopup() {
        PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no drop-down shown", p);
        return p;
    }

    /** Picks the row with that text in the list of the drop-down shown last. */
    protected static void pickInPopup(int listId, String text) {
        AdapterView<?> list = (AdapterView<?>) latestPopup().getContentView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        throw new AssertionError("no row " + text + " in the drop-down " + rows);
    }

    /** A file of 64 MB in the phone's media folder: large enough to be still uploading when it is cancelled. */
    protected static java.io.File largeFile(String name) throws java.io.IOException {
        java.io.File local = new java.io.File(cn.jalvira.utils.CMTool.SYSTEM_MEDIA_ROOT, name);
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(local, "rw")) {
            f.setLength(64L << 20);
        }
        return local;
    }

    /** Cancels the one upload of an upload page while it runs: it leaves the list. */
    protected static void cancelTheOnlyUpload(ListView list) {
        System.out.println("upload page: " + rowTexts(list));
        assertEquals(1, dataRows(list));
        click(list.getAdapter().getView(0, null, list).findViewById(cn.jalvira.R.id.btn_pause));
        click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        System.out.println("after cancel: " + rowTexts(list));
        assertEquals(0, dataRows(list));
        // HttpClient retries the aborted request on the upload thread; it is let end before the next test
        waitFor("the upload thread to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof cn.jalvira.utils.httpdownload.HttpUploadThread));
    }
}
