/*
 * Drives the app from sign-in through the home page's meeting link, a named meeting and that
 * meeting's 抽奖 grid entry, then checks that the VoteActivity it starts shows the title 活动列表 and
 * that its WebView loads the address built from Cmd.HttpMeetingActivity. Each step waits for rows
 * that load asynchronously before tapping them, and each new page is taken from the queue of
 * started activities, so the clicks must happen in this order.
 */
package cn.jalvira.mine;

import android.webkit.WebView;
import android.widget.GridView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.HomePageActivity;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.mine.VoteActivity;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.Cmd;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.ListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vote page: a meeting's 抽奖 entry opens it on the meeting's activity page. */
public class MineVoteTest extends MineTestBase {

    @Test
    public void votePageLoadsTheMeetingsActivities() {
        signIn("lisi", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity hosts its tabs through a LocalActivityManager, and the current child right
        // after setup is expected to be the home page; if it is not, the cast throws
        // ClassCastException.
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        click(home.findViewById(R.id.text_meeting_more));
        MeetingActivity meetings = nextStarted(MeetingActivity.class);
        ListView list = meetings.findViewById(R.id.list_meeting);
        waitFor("the meetings", () -> rowWith(list, "2035新动能产业发展峰会") >= 0);
        tapRow(list, rowWith(list, "2035新动能产业发展峰会"));
        MeetingDetailActivity detail = nextStarted(MeetingDetailActivity.class);
        // The grid may not exist yet when the detail page first shows, so the null check has to
        // come before the row search.
        waitFor("the meeting", () -> detail.findViewById(R.id.gridview_meeting) != null
                && rowWith((GridView) detail.findViewById(R.id.gridview_meeting), "抽奖") >= 0);
        GridView grid = detail.findViewById(R.id.gridview_meeting);
        int vote = rowWith(grid, "抽奖");
        // The row's view, its position and its id (here the position again) are passed as the
        // click arguments, so the grid's item click listener runs as if the cell were tapped.
        grid.performItemClick(row(grid, vote), vote, vote);
        idle();
        VoteActivity page = nextStarted(VoteActivity.class);
        assertEquals("活动列表", page.m_textTitle.getText().toString());
        WebView web = page.findViewById(R.id.webView);
        assertEquals(Cmd.HttpMeetingActivity + "1001?ssid=2", shadowOf(web).getLastLoadedUrl());
    }
}
