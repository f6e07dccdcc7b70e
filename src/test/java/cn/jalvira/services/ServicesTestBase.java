package cn.jalvira.services;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import cn.jalvira.activity.homePage.server.ServerActivity;
import cn.jalvira.activity.homePage.server.ServerDetailActivity;
import cn.jalvira.activity.homePage.server.ServerMapActivity;
import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;

import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.fail;

/** Helpers of the service, technology, entrepreneurship and government hub tests (a phone-sized screen). */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp")
abstract class ServicesTestBase extends AppTestBase {

    /**
     * Puts a tile on the home tab's tool grid as a user does on the grid's sort screen (MainPageSortActivity:
     * switch it on, leave the screen), before the tab host starts.
     */
    static void addHomeTile(String name) {
        Activity sort = Robolectric.buildActivity(cn.jalvira.activity.homePage.MainPageSortActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) sort.findViewById(cn.jalvira.R.id.list_view);
        View row = row(list, name);
        ((android.widget.CompoundButton) row.findViewById(cn.jalvira.R.id.checkbox)).setChecked(true);
        sort.findViewById(cn.jalvira.R.id.m_back).performClick();
        idle();
    }

    /** Taps a tile of the home tab's tool grid. */
    static void tapHomeTile(MainActivity main, String name) {
        Activity home = tab(main, cn.jalvira.R.id.tab_home);
        tapItem((AdapterView<?>) home.findViewById(cn.jalvira.R.id.gridview_tool), name);
    }

    /** Idles the main looper for a while (list answers, then the views they fill). */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The tab host, built as the device starts it, with the given tab shown. */
    static Activity tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        settle(300);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        return main;
    }

    /** Waits until a shown text under root contains the given text. */
    static void waitText(View root, String text) {
        waitFor("\"" + text + "\" on screen", () -> texts(root).stream().anyMatch(t -> t.contains(text)));
    }

    static boolean shows(View root, String text) {
        return texts(root).stream().anyMatch(t -> t.contains(text));
    }

    /** Taps the first item of an adapter view whose row shows the text (the adapter's own row view). */
    static void tapItem(AdapterView<?> list, String text) {
        waitFor("a row \"" + text + "\"", () -> position(list, text) >= 0);
        int i = position(list, text);
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        idle();
    }

    /** The first row (after any header) showing exactly the text, else the first one containing it; -1 if none. */
    /** Whether a row of the list (shown or scrolled away) shows the text. */
    static boolean listShows(AdapterView<?> list, String text) {
        return position(list, text) >= 0;
    }

    static int position(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter == null) return -1;
        int first = adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getHeadersCount() : 0;
        int containing = -1;
        for (int i = first; i < adapter.getCount(); i++) {
            if (!adapter.isEnabled(i) && adapter instanceof android.widget.HeaderViewListAdapter) continue;
            List<String> t = texts(adapter.getView(i, null, list));
            if (t.contains(text)) return i;
            if (containing < 0 && t.stream().anyMatch(s -> s.contains(text))) containing = i;
        }
        return containing;
    }

    /** The view of the adapter's row that shows the text, as built by the adapter. */
    static View row(AdapterView<?> list, String text) {
        int i = position(list, text);
        if (i < 0) fail("no row " + text);
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the nearest clickable view around the shown text (rows that are plain views, not adapter rows). */
    static void tapText(View root, String text) {
        waitText(root, text);
        View v = find(root, text);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) fail("nothing to tap around " + text);
        click(v);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The HTML a WebView was last given (loadDataWithBaseURL). */
    static String webText(View web) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data =
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL();
        return data == null || data.data == null ? "" : data.data;
    }

    /** Opens the screen's title-bar menu (right image) and taps the item. */
    static void menu(Activity screen, String item) {
        click(screen.findViewById(cn.jalvira.R.id.m_right1_image));
        android.widget.PopupWindow popup = latestPopup();
        tapItem((AdapterView<?>) popup.getContentView().findViewById(cn.jalvira.R.id.list_popup), item);
    }

    /** Answers the dialog shown last with its positive button. */
    static void confirm() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) fail("no dialog");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the answer to the service-account question the app asks at sign-in (IMCImpl.GetIsService). */
    void askIsService() {
        waitFor("the service-account answer", () -> app().m_bIsService);
    }

    /** As askIsService, for the government account (IMCImpl.GetIsGovernment, GET v2/user/govinfo). */
    void askIsGovernment() {
        waitFor("the government-account answer", () -> app().m_bIsGov);
    }

    /** As askIsGovernment for an account the server refuses: the flag stays off. */
    void askIsGovernmentRefused() {
        settle(500);
        if (app().m_bIsGov) fail("a government account");
    }

    /** Opens the "more" panel of an adapter row and taps one of its buttons. */
    static void rowAction(AdapterView<?> list, String rowText, String action) {
        waitFor("a row \"" + rowText + "\"", () -> position(list, rowText) >= 0);
        View row = row(list, rowText);
        click(row.findViewById(cn.jalvira.R.id.image_more));
        tapText(row, action);
    }

    MainActivity main;

    /** 服务通, opened from its home tile (signed in first when a user is given). */
    ServerActivity openHub(String user, String password) {
        if (user != null) signIn(user, password);
        addHomeTile("服务通");
        main = start();
        tapHomeTile(main, "服务通");
        return nextStarted(ServerActivity.class);
    }

    /** The hub's patent agency service (lisi's), its page shown. */
    ServerDetailActivity openPatentService(String user, String password) {
        ServerActivity hub = openHub(user, password);
        tapItem((AdapterView<?>) hub.findViewById(cn.jalvira.R.id.list_view), "发明专利申请代理");
        ServerDetailActivity detail = nextStarted(ServerDetailActivity.class);
        waitText(detail.getWindow().getDecorView(), "鲁源知识产权服务中心");
        return detail;
    }

    /** The service map (服务通's map button), whose title-bar menu holds "my" screens. */
    ServerMapActivity openMap(String user, String password) {
        ServerActivity hub = openHub(user, password);
        click(hub.findViewById(cn.jalvira.R.id.image_map));
        return nextStarted(ServerMapActivity.class);
    }


    /** Waits until the app starts an activity (after a network answer), then builds it as nextStarted does. */
    <T extends Activity> T opened(Class<T> expected) {
        waitFor("a screen to open", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted(expected);
    }

    /** Finishes a screen the app started for a result and hands its result back, as the device does. */
    static void returnResult(Activity caller, Activity child, int requestCode) {
        org.robolectric.shadows.ShadowActivity c = org.robolectric.Shadows.shadowOf(child);
        android.content.Intent request = new android.content.Intent(child.getIntent());
        org.robolectric.Shadows.shadowOf(caller).receiveResult(request, c.getResultCode(), c.getResultIntent());
        idle();
    }

    static android.widget.PopupWindow latestPopup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static boolean screenStarted() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }
}
