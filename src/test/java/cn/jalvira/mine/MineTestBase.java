/*
 * Helpers for the Mine and To-do tests that reach list rows through the list's data adapter rather
 * than through the views on screen. data unwraps the pull-to-refresh wrapper, and rows, row,
 * rowWith, tapRow and longPress all build on it, while loadMore reaches one position past the last
 * data row to the footer.
 */
package cn.jalvira.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import cn.jalvira.host.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Base of the Mine and To-do part's tests: finding, tapping and paging the rows of the app's lists. */
public abstract class MineTestBase extends AppTestBase {

    /** Like nextStarted, but hands back the controller, for screens the test comes back to. */
    protected static <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
        // Consumes the next started intent, so a later nextStarted or nextController sees the one
        // after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs creation through resume, and the returned controller lets a test pause,
        // resume or finish the screen later.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The list's own adapter (without the pull-to-refresh footer), or null before it has one. */
    protected static Adapter data(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // Unwrapping keeps counts and positions to data rows only, with the footer left out.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** How many data rows the list has. */
    protected static int rows(AdapterView<?> list) {
        Adapter a = data(list);
        // Zero while the list has no adapter yet, so waitFor conditions can poll rows before the
        // first load.
        return a == null ? 0 : a.getCount();
    }

    /** Taps the list's load-more bar (the pull-to-refresh footer) and runs what is due. */
    protected static void loadMore(android.widget.ListView list) {
        // The footer sits right after the data rows in the wrapping adapter, so with 10 data rows
        // position 10 returns it; this assumes the list has no header views.
        View footer = list.getAdapter().getView(rows(list), null, list);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        idle();
    }

    /** A long press on data row i, as the list reports it. */
    protected static void longPress(android.widget.ListView list, int i) {
        // The listener is called directly with position and id both i, on a freshly built row
        // view, so it fails if the list has no long-click listener.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
        idle();
    }

    /** A tap on data row i, as the list reports it. */
    protected static void tapRow(android.widget.ListView list, int i) {
        // The id comes from the data adapter, matching what it reports for row i.
        list.performItemClick(row(list, i), i, data(list).getItemId(i));
        idle();
    }

    /** The first data row whose texts include the text, or -1. */
    protected static int rowWith(AdapterView<?> list, String text) {
        for (int i = 0; i < rows(list); i++) {
            // Each check builds the row view anew, so the scan costs one getView per row and
            // returns the topmost match.
            if (texts(row(list, i)).contains(text)) return i;
        }
        return -1;
    }

    /** The view of data row i, as the list builds it. */
    protected static View row(AdapterView<?> list, int i) {
        // A null convertView forces a fresh view, so the result reflects the adapter's current
        // data even for rows not laid out on screen.
        return data(list).getView(i, null, list);
    }
}
