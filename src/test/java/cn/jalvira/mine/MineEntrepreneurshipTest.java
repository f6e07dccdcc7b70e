/*
 * Runs the entrepreneurship favourites screen under Robolectric, from the home tab through to
 * deleting favourites. collect seeds space favourites straight into the Store's sysfavorites
 * table, openCollected walks the screens and the hub's popup menu to the collected-spaces
 * activity, and openTwoCollectedSpaces joins the two so every test starts with the same two spaces
 * listed. The seeding comes before the screen is opened, and no test acts until both rows show.
 * Each test then deletes through the edit bar and a confirmation dialog, checking the visible rows
 * and the table separately.
 */
package cn.jalvira.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.HomePageActivity;
import cn.jalvira.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.jalvira.activity.homePage.entrepreneurship.SpaceActivity;
import cn.jalvira.activity.mine.myentrepreneurship.MyEntrepreneurshipCollectActivity;
import cn.jalvira.main.MainActivity;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Entrepreneurship favourites: the collected spaces, opening one, deleting one or all of them. */
public class MineEntrepreneurshipTest extends MineTestBase {

    /**
     * Builds one favourite row owned by userid 1, category "space", pointing at the given space
     * id. The tests later count only "space" rows, so any other categories already in the table
     * are meant to survive every deletion.
     */
    private static void collect(String spaceId, long time) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("userid", 1);
        f.put("relId", spaceId);
        f.put("category", "space");
        f.put("time", time);
        Store.insert("sysfavorites", null, f);
    }

    /** 创业 更多 → 我的收藏, from the home tab. */
    private MyEntrepreneurshipCollectActivity openCollected() {
        // The account must be signed in before MainActivity is built, since the whole path below
        // starts from its home tab.
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tabs are child activities, so the home page is read from the LocalActivityManager
        // and cast rather than found by id.
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        click(home.findViewById(R.id.text_project_more));
        EntrepreneurShipNewActivity hub = nextStarted(EntrepreneurShipNewActivity.class);
        // The hub's right image opens a popup menu, and idle lets it be shown before its window is
        // searched.
        hub.action_Right1Image(hub.m_right1Image);
        idle();
        ListView menu = null;
        // Popup windows are not part of the activity's view tree, so every view held by the shadow
        // window manager is scanned. The last one holding a list_popup wins, and menu stays null
        // if none does.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(hub.getWindowManager())).getViews()) {
            ListView l = v.findViewById(R.id.list_popup);
            if (l != null) menu = l;
        }
        // Entry 0 of the popup is the one that leads to the collected list; a fresh view for
        // position 0 is built only to pass to performItemClick.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        return nextStarted(MyEntrepreneurshipCollectActivity.class);
    }

    /** zhangsan collected two spaces earlier; opens his collected spaces once both are listed. */
    private MyEntrepreneurshipCollectActivity openTwoCollectedSpaces() {
        collect("701", 1761913600000L);
        collect("702", 1761956800000L);
        MyEntrepreneurshipCollectActivity collected = openCollected();
        PullRefreshListView spaces = collected.findViewById(R.id.list_view);
        // Exactly two rows means both seeded favourites, 701 and 702, have been loaded and shown.
        waitFor("the spaces", () -> rows(spaces) == 2);
        return collected;
    }

    @Test
    public void collectedSpacesAreListedAndDeletedAll() {
        MyEntrepreneurshipCollectActivity collected = openTwoCollectedSpaces();
        PullRefreshListView spaces = collected.findViewById(R.id.list_view);
        // rowWith gives the index of a row containing the text, so any value of 0 or more means
        // that space is listed.
        assertTrue(rowWith(spaces, "济宁高新区众创空间") >= 0);
        assertTrue(rowWith(spaces, "任城区创业孵化器") >= 0);

        // Passing null to action_Right1Image switches the screen to edit mode, which must bring up
        // the delete bar checked next.
        collected.action_Right1Image(null);
        assertEquals(View.VISIBLE, collected.findViewById(R.id.layout_del).getVisibility());
        click(collected.findViewById(R.id.button_all_delete));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is polled until it is empty, because the deletion answer arrives after the
        // click rather than at once.
        waitFor("the deletion", () -> rows(spaces) == 0);
        assertTrue(Store.find("sysfavorites", r -> "space".equals(r.get("category"))).isEmpty());
        // Three rows remain in the table, all of other categories, which shows that delete-all
        // removed the two spaces and nothing else.
        assertEquals(3, Store.all("sysfavorites").size());
    }

    @Test
    public void aCollectedSpaceOpensAndIsDeletedAlone() {
        MyEntrepreneurshipCollectActivity collected = openTwoCollectedSpaces();
        PullRefreshListView spaces = collected.findViewById(R.id.list_view);
        tapRow(spaces, rowWith(spaces, "济宁高新区众创空间"));
        // The space opened from the first row carries the same id, "701", that collect stored as
        // relId.
        assertEquals("701", nextStarted(SpaceActivity.class).getIntent().getStringExtra("spaceid"));

        collected.action_Right1Image(null);
        // Only the second space's checkbox is ticked, so only that space is deleted.
        click(row(spaces, rowWith(spaces, "任城区创业孵化器")).findViewById(R.id.cb_delete));
        click(collected.findViewById(R.id.button_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> rows(spaces) == 1);
        assertTrue(rowWith(spaces, "济宁高新区众创空间") >= 0);
        // One space favourite is left in the table, matching the one row still on screen.
        assertEquals(1, Store.find("sysfavorites", r -> "space".equals(r.get("category"))).size());
    }

    @Test
    public void twoSelectedSpacesAreDeletedTogether() {
        MyEntrepreneurshipCollectActivity collected = openTwoCollectedSpaces();
        PullRefreshListView spaces = collected.findViewById(R.id.list_view);
        collected.action_Right1Image(null);
        // Both rows are ticked by their own checkboxes, rather than with delete-all, to test a
        // multi-row selection.
        click(row(spaces, 0).findViewById(R.id.cb_delete));
        click(row(spaces, 1).findViewById(R.id.cb_delete));
        click(collected.findViewById(R.id.button_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This time the table is watched instead of the list, and the idle after it lets the list
        // catch up before its rows are counted.
        waitFor("the deletion", () -> Store.find("sysfavorites", r -> "space".equals(r.get("category"))).isEmpty());
        idle();
        assertEquals(0, rows(spaces));
    }
}
