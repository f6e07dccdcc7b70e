/*
 * Opens meeting favourites from the home page's meeting section and deletes the only one with a
 * long press. The favourites entry is found in the popup menu by its text rather than by its
 * position. The test checks the row count, the success toast and the meetingfavorites table for
 * userid 2.
 */
package cn.jalvira.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.HomePageActivity;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingFavouriteActivity;
import cn.jalvira.main.MainActivity;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Meeting favourites. */
public class MineFavouritesTest extends MineTestBase {

    @Test
    public void meetingFavouritesListAndDelete() {
        // This account has exactly one meeting favourite, which the row count checked below relies
        // on.
        signIn("lisi", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        click(home.findViewById(R.id.text_meeting_more));
        MeetingActivity meetings = nextStarted(MeetingActivity.class);
        click(meetings.m_right1Image);
        // The popup menu lives in a separate window, so the shadow window manager's views are
        // searched for its list.
        ListView menu = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(meetings.getWindowManager())).getViews()) {
            ListView l = v.findViewById(R.id.list_popup);
            if (l != null) menu = l;
        }
        // The entry is looked up by its label. If no row matches, favourites stays -1 and the
        // getView call below fails.
        int favourites = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (texts(menu.getAdapter().getView(i, null, menu)).contains("我收藏的会议")) favourites = i;
        }
        menu.performItemClick(menu.getAdapter().getView(favourites, null, menu), favourites, favourites);
        idle();

        MeetingFavouriteActivity saved = nextStarted(MeetingFavouriteActivity.class);
        PullRefreshListView list = saved.findViewById(R.id.list_meeting_ticket);
        // One row is expected, holding the meeting title checked next.
        waitFor("my favourites", () -> rows(list) == 1);
        assertTrue(texts(row(list, 0)).contains("2035新动能产业发展峰会"));
        // A long press brings up a delete confirmation, and its positive button sends the
        // deletion.
        longPress(list, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is checked only once the success toast has appeared, since the reply comes
        // after the click.
        waitFor("the deletion", () -> "删除成功".equals(latestToast()));
        assertEquals(0, rows(list));
        // No meeting favourite with userid 2 may remain in the table.
        assertTrue(Store.find("meetingfavorites", r -> Store.num(r.get("userid")) == 2).isEmpty());
    }
}
