/*
 * Helpers shared by the home-part tests, built on AppTestBase's looper waiting and text
 * collection. homeTab and serviceTab start MainActivity and return the tab activity embedded in
 * it. The row helpers locate list rows by the texts they show. Each row view is built fresh from
 * the adapter for its position, not read from on-screen children, so the helpers work on lists
 * that were never laid out.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.daylisten.NatureService;
import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;

import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home part's tests start from MainActivity as the user does: the home tab (HomePageActivity) or the service
 * tab (ServerNewActivity), then the app's own buttons and rows.
 */
public abstract class HomeTestBase extends AppTestBase {

    /**
     * This holds the MainActivity started by the last homeTab or serviceTab call; each call
     * replaces it.
     */
    protected MainActivity main;

    /** Starts the app's main screen and returns the home tab's activity, once its lists are in. */
    protected Activity homeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is a child activity run through LocalActivityManager, which
        // HostLocalActivityManager carries out in these tests.
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        AdapterView<?> grid = home.findViewById(R.id.gridview_tool);
        // The grid's adapter may be unset or empty until queued work has run, so the wait idles
        // until it has at least one tool.
        waitFor("the home tab's tool grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return home;
    }

    /** Starts the app's main screen and switches to the service tab. */
    protected Activity serviceTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tab switches the current child, so getCurrentActivity then returns the
        // service tab.
        click(main.findViewById(R.id.tab_server));
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The texts a row of the list shows. */
    protected static List<String> rowTexts(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        return texts(adapter.getView(position, null, list));
    }

    /** Taps the first row whose texts contain the text (as the user taps the row showing it). */
    protected static void tapRow(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row view on each call.
            View row = adapter.getView(i, null, list);
            // A row matches if one of its texts equals the text, or if the text occurs inside the
            // row's "|"-joined texts. For example, "济宁-人才政策" matches a row whose TextView reads
            // exactly that, or one whose text merely contains it.
            if (texts(row).contains(text) || textsJoined(row).contains(text)) {
                // The click goes through the list's item-click listener with the freshly built
                // view; idle then runs whatever the listener posted.
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Only the first matching row is tapped; if no row matches, the test fails, naming the
        // list.
        fail("no row shows " + text + " in " + list);
    }

    /** Waits until the list shows a row with the text. */
    protected static void waitForRow(AdapterView<?> list, String text) {
        waitFor("a row showing " + text, () -> hasRow(list, text));
    }

    /**
     * This uses only the substring check on the joined texts. A null adapter counts as "no row",
     * so waitForRow can poll before the list has been given data.
     */
    protected static boolean hasRow(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) return false;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (textsJoined(adapter.getView(i, null, list)).contains(text)) return true;
        }
        return false;
    }

    protected static String textsJoined(View root) {
        // "|" keeps neighbouring texts apart, so a search text is less likely to match across two
        // views.
        return String.join("|", texts(root));
    }

    /** The first shown TextView under root with exactly this text (a label or button the user taps). */
    protected static View viewWithText(View root, String text) {
        // A hidden or gone view is skipped together with its whole subtree. The search is
        // depth-first in child order, so the first visible exact match wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = viewWithText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    protected static String text(Activity a, int id) {
        // This assumes the view with that id is a TextView; String.valueOf turns a null text into
        // "null".
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }
}
