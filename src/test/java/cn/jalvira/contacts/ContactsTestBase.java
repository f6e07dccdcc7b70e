/*
 * Helpers that drive the app's real screens in Robolectric the way a user does, and read back what
 * those screens show. The contacts screen is reached as the activity hosted by MainActivity's
 * contacts tab. Clicks on lists and popups lay out the window first, because list rows exist as
 * child views only after a layout pass. Waiting is done by settle, which moves the main looper's
 * clock while real time passes, so work on other threads can post back. Started screens are taken
 * from the application's queue of started intents, in the order the app opened them.
 */
package cn.jalvira.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.contacts.ContactsActivity;
import cn.jalvira.activity.contacts.RYChatActivity;
import cn.jalvira.activity.contacts.group.GroupInfoActivity;
import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the contacts part's tests: sign in and open the contacts tab of the real MainActivity, move the
 * clock so that pagers and popups settle, find views by type and text, follow the rong:// chat intents.
 */
public abstract class ContactsTestBase extends AppTestBase {

    /**
     * The MainActivity of the last openContacts call. The contacts screen is a child activity
     * inside it, so it must stay open while that screen is used.
     */
    protected MainActivity m_main;

    /** Runs the main looper with the clock moving for about ms (pager scrolls, posted work, network answers). */
    protected static void settle(long ms) {
        // Example: settle(300) makes about 15 passes of 20 ms real sleep each, moving the looper's
        // clock by up to about 1.5 s, more than ms itself. The real sleep lets threads outside the
        // looper deliver their answers.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still ends by the wall clock.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Signs in, starts the app's main screen, waits until friends, groups and colleagues are loaded and opens the contacts tab. */
    protected ContactsActivity openContacts(String name, String password) {
        signIn(name, password);
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the tab is opened, either the friend groups or the groups must be in, and either
        // the departments or their members.
        waitFor("contact lists", () -> app().GetUserGroupItem().size() > 3 || !app().GetGroupItem().isEmpty());
        waitFor("colleagues", () -> !app().GetImsDepartItem().isEmpty() || app().m_DepartMgrImpl.GetImsDepartMemberItem().size() > 0);
        click(m_main.findViewById(R.id.tab_contacts));
        settle(300);
        // The contacts tab is not a view but the current child activity of the
        // LocalActivityManager.
        return (ContactsActivity) m_main.getLocalActivityManager().getCurrentActivity();
    }

    /** Clicks one of the four tabs of the contacts screen (1 最近, 2 好友, 3 群组, 4 同事). */
    protected static void tab(ContactsActivity contacts, int index) {
        // index is 1-based: 0 or 5 falls outside this array and throws.
        int[] ids = {R.id.text_menu_1, R.id.text_menu_2, R.id.text_menu_3, R.id.text_menu_4};
        click(contacts.findViewById(ids[index - 1]));
        // settle lets the pager scroll to the chosen page.
        settle(500);
    }

    /**
     * Every view of the type under root, root included, in depth-first order with each parent
     * before its children.
     */
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collectAll(root, type, out);
        return out;
    }

    private static <T extends View> void collectAll(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectAll(g.getChildAt(i), type, out);
            }
        }
    }

    /** The first shown view of the type under root (a shown list of a pager's current page comes first). */
    protected static <T extends View> T first(View root, Class<T> type) {
        // Hidden views are passed over, so a list on a pager page that is off screen is not
        // picked.
        for (T v : all(root, type)) {
            if (v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no shown " + type.getSimpleName());
    }

    /** The shown TextView whose text equals text. */
    protected static TextView withText(View root, String text) {
        for (TextView v : all(root, TextView.class)) {
            // Only a whole-text match counts, not a part.
            if (v.isShown() && text.equals(v.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no shown text \"" + text + "\" in " + texts(root));
    }

    protected static View root(Activity activity) {
        // The decor view holds the whole window, so the search also covers views outside the
        // content view.
        return activity.getWindow().getDecorView();
    }

    /** The list's row views (the list is laid out first, so that its rows exist). */
    protected static List<String> rowTexts(AbsListView list) {
        // Only the rows laid out in the 1080 by 2400 window are read. Rows below the bottom of the
        // window are missing from the result.
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.addAll(texts(list.getChildAt(i)));
        }
        return out;
    }

    protected static void layout(View view) {
        // Measures and lays out the whole window, not just the view, at a fixed 1080 by 2400 px,
        // so a list creates as many rows as fit.
        View top = view.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 2400);
    }

    /** Taps the list row at position as the user does (the adapter's view at that row). */
    protected static void tapRow(AbsListView list, int position) {
        layout(list);
        ListAdapter adapter = list.getAdapter();
        // The child index is the position minus the first visible position: with rows shown from 3
        // on, position 5 is child 2. A row that is not on screen gets a fresh view from the
        // adapter, so the click still reaches the listener.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /** Taps the first row whose texts contain text. */
    protected static void tapRow(AbsListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Turns the child index back into an adapter position.
                tapRow(list, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list));
    }

    /** Clicks a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE / NEGATIVE). */
    protected static void dialogButton(int which) {
        // Only an AlertDialog has these buttons; any other type of dialog fails the cast below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    protected static void confirm() {
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The next activity the app started, checked against the type, without building it. */
    protected static Intent nextIntent() {
        // getNextStartedActivity takes the intent off the queue, so each started screen is read
        // once and in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /**
     * Follows the chat intent the app started last (VIEW rong://<package>/conversation/<type>?targetId=): checks
     * that the manifest maps it to RYChatActivity and builds that screen with it.
     */
    protected RYChatActivity nextChat(String type, String targetId) {
        // The peek waits without taking the intent, which nextIntent then takes.
        waitFor("the chat to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("rong", intent.getData().getScheme());
        assertEquals(type, intent.getData().getLastPathSegment());
        assertEquals(targetId, intent.getData().getQueryParameter("targetId"));
        // Resolving through the package manager proves that the manifest's intent filter matches.
        // The class is then set explicitly so the screen can be built.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest maps no activity to " + intent.getData(), info);
        assertEquals(RYChatActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(RuntimeEnvironment.getApplication(), RYChatActivity.class.getName());
        RYChatActivity chat = Robolectric.buildActivity(RYChatActivity.class, intent).setup().get();
        settle(200);
        return chat;
    }

    /** Opens a group's chat from 群组, then its info screen (the chat's top-right button), once its members are in. */
    protected GroupInfoActivity openGroupInfo(ContactsActivity contacts, String name, String id) {
        tab(contacts, 3);
        tapRow((ListView) contacts.findViewById(R.id.list_my_group), name);
        RYChatActivity chat = nextChat("group", id);
        click(chat.m_right1Image);
        GroupInfoActivity info = nextStarted(GroupInfoActivity.class);
        // The group id is passed as a string; the list stays null until that group's members are
        // loaded.
        waitFor("members", () -> app().GetGroupMemberList(id) != null);
        settle(200);
        return info;
    }

    /** Taps the item of the popup menu shown last (BaseActivity.ShowPopupWindow) whose text is text. */
    protected static void menuItem(String text) {
        tapRow(shownList(R.id.list_popup), text);
    }

    /** The list with this id in the popup window shown last that holds it. */
    protected static AbsListView shownList(int id) {
        // WindowManagerGlobal holds every window's root view, oldest first, so walking backwards
        // finds the newest window that shows the id.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View list = windows.get(i).findViewById(id);
            if (list != null && list.isShown()) return (AbsListView) list;
        }
        throw new AssertionError("no popup list is shown");
    }

    /** Clicks the shown text of a popup window (the last window that holds it). */
    protected static void popupText(String text) {
        // The same newest-first search over windows as shownList, by exact text.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (TextView v : all(windows.get(i), TextView.class)) {
                if (v.isShown() && text.equals(v.getText().toString())) {
                    click(v);
                    return;
                }
            }
        }
        throw new AssertionError("no popup shows \"" + text + "\"");
    }

    /** The content of the dialog shown last. */
    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Returns the decor view, so that findViewById reaches the views of a custom dialog
        // layout.
        return dialog.getWindow().getDecorView();
    }

    protected static void assertShows(View root, String text) {
        // Matches one whole text exactly; assertShowsPart below also accepts a text that contains
        // part.
        assertTrue("\"" + text + "\" not shown in " + texts(root), texts(root).contains(text));
    }

    protected static void assertShowsPart(View root, String part) {
        for (String t : texts(root)) {
            if (t.contains(part)) {
                return;
            }
        }
        throw new AssertionError("no text holding \"" + part + "\" in " + texts(root));
    }
}
