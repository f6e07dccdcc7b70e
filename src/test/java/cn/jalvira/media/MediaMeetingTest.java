/*
 * Robolectric tests of the meeting list, search, detail and map screens, reached through the home
 * tab's more link or built from an intent. Expected list sizes are counted from the Store's
 * meetings table through the openMeetings(Predicate) overload, so the list checks follow the data
 * rather than fixed numbers. Each test waits with waitFor until rows or fields reach the expected
 * state before asserting. Drop-down choices are made with pickInPopup and stack, so the type
 * filter is checked on top of the price filter.
 */
package cn.jalvira.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.meeting.MeetingSearchActivity;
import cn.jalvira.viewModel.SearchViewModel;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaMeetingTest extends MediaTestBase {

    /**
     * Builds the tab host and taps the meetings more link; this overload returns the started
     * MeetingActivity, while the Predicate overload only counts rows.
     */
    private MeetingActivity openMeetings() {
        Activity home = openTab(R.id.tab_home);
        click(home.findViewById(R.id.text_meeting_more));
        return nextStarted(MeetingActivity.class);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_meeting);
    }

    /** The open (approved, not deleted) meetings of the store that pass the test. */
    private static int openMeetings(java.util.function.Predicate<Map<String, Object>> test) {
        // A meeting counts only if audit is 1 and deleted is 0; the passed test narrows this
        // further, for example to pricetype 2 for paid meetings.
        return Store.find("meetings", m -> Store.num(m.get("audit")) == 1 && Store.num(m.get("deleted")) == 0
                && test.test(m)).size();
    }

    /** The meeting list from the home tab's "more", filtered by price and type through the drop-downs. */
    @Test
    public void browseAndFilterMeetings() {
        MeetingActivity meetings = openMeetings();
        int all = openMeetings(m -> true);
        // The wait on the full count comes before any row is read; rowTexts draws every data row,
        // so a text anywhere in a row matches.
        waitFor("meeting list", () -> dataRows(list(meetings)) == all);
        List<String> shown = rowTexts(list(meetings));
        assertTrue(shown.contains("2035新动能产业发展峰会"));
        assertTrue(shown.contains("知识产权保护实务培训会"));
        // This checks only that some row shows the closed label, not which meeting shows it.
        assertTrue(shown.contains("报名结束"));

        // Opens the price drop-down; pickInPopup reads the latest popup, so this click has to come
        // first.
        click(meetings.findViewById(R.id.layout_meet_price));
        pickInPopup(R.id.list_view, "收费");
        // The expected count assumes the paid choice selects meetings whose pricetype is 2.
        int paid = openMeetings(m -> Store.num(m.get("pricetype")) == 2);
        waitFor("paid meetings", () -> dataRows(list(meetings)) == paid);
        assertEquals("收费", ((TextView) meetings.findViewById(R.id.text_meet_price)).getText().toString());
        assertTrue(rowTexts(list(meetings)).contains("知识产权保护实务培训会"));
        // The free summit must drop out, which shows that the list was replaced and not appended
        // to.
        assertFalse(rowTexts(list(meetings)).contains("2035新动能产业发展峰会"));

        // The type is picked while the price filter is still set, so the expected count combines
        // both conditions.
        click(meetings.findViewById(R.id.layout_meet_type));
        pickInPopup(R.id.list_view, "知识产权");
        int paidIp = openMeetings(m -> Store.num(m.get("pricetype")) == 2 && "知识产权".equals(m.get("category")));
        waitFor("paid 知识产权 meetings", () -> dataRows(list(meetings)) == paidIp);
        assertEquals("知识产权", ((TextView) meetings.findViewById(R.id.text_meet_type)).getText().toString());
    }

    /** The search icon opens the search box (SearchMeeting); the keyword's meetings are listed. */
    @Test
    public void searchMeetings() {
        MeetingActivity meetings = openMeetings();
        click(meetings.findViewById(R.id.m_right2_image));
        SearchActivity search = nextStarted(SearchActivity.class);
        // The type extra tells the search screen which search to run; 0 is read if the extra is
        // absent.
        assertEquals(SearchViewModel.SearchMeeting, search.getIntent().getIntExtra("type", 0));
        EditText box = (EditText) search.findViewById(R.id.edit_search);
        box.setText("峰会");
        // A search action from the keyboard; idle lets the search screen start the result screen
        // before nextStarted looks for it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        MeetingSearchActivity result = nextStarted(MeetingSearchActivity.class);
        ListView rows = (ListView) result.findViewById(R.id.expert_search);
        // Exactly one meeting is expected to match the keyword.
        waitFor("search hits", () -> dataRows(rows) == 1);
        assertTrue(rowTexts(rows).get(0).contains("峰会"));
        tapRow(rows, 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is keyed by meetingbaseid passed as a string; the single hit is
        // meeting 1001.
        assertEquals("1001", detail.getStringExtra("meetingbaseid"));
    }

    /** A meeting's details, distance and route, favourite on and off, and its grid of actions. */
    @Test
    public void meetingDetailFavouriteAndGrid() {
        // This user holds a ticket and a favourite for the summit in the Store, which the checks
        // below depend on.
        signIn("lisi", "654321");
        MeetingActivity meetings = openMeetings();
        waitFor("meeting list", () -> rowTexts(list(meetings)).contains("2035新动能产业发展峰会"));
        tapRowWith(list(meetings), "2035新动能产业发展峰会");
        MeetingDetailActivity detail = nextStarted(MeetingDetailActivity.class);
        waitFor("detail", () -> "2035新动能产业发展峰会".equals(text(detail, R.id.text_title)));
        assertEquals("山东省济南市历下区泉城路266号泉城国际大厦", text(detail, R.id.text_address));
        assertEquals("免费", text(detail, R.id.text_price));
        assertEquals("济宁新动能服务平台", text(detail, R.id.text_sponsor));
        // The navigation layout becoming visible marks the route as drawn; only after that is the
        // distance prefix checked.
        waitFor("route drawn", () -> detail.findViewById(R.id.layout_navigation).getVisibility() == View.VISIBLE);
        assertTrue(text(detail, R.id.text_distance).startsWith("距离我"));
        // lisi holds a ticket: "continue" and the grid of actions
        assertEquals("继续报名", text(detail, R.id.button_enter));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_menu).getVisibility());
        // findViewById returns only the first view with this id, although the tools tests find two
        // grids carrying it.
        GridView grid = (GridView) detail.findViewById(R.id.gridview_meeting);
        assertNotNull(grid);
        assertEquals(8, grid.getAdapter().getCount());

        // lisi's favourite is on in the seed: the star takes it off, and on again
        ImageView star = detail.findViewById(R.id.image_save);
        click(star);
        // Both the Store row being gone and the star showing the unsaved icon must hold in the
        // same poll; the icon is checked through the resource id the shadow recorded.
        waitFor("favourite removed", () -> favourites(2).isEmpty()
                && shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.icon_meeting_save);
        click(star);
        // Adding the favourite back must leave exactly one row, so toggling does not pile up rows.
        waitFor("favourite added", () -> favourites(2).size() == 1);
    }

    /** The route and map: the address opens the map screen at the geocoded venue. */
    @Test
    public void addressOpensMap() {
        // Built from an intent without any signIn, so the viewer holds no ticket, which is why the
        // grid of actions is expected to be gone.
        Intent in = new Intent(app(), MeetingDetailActivity.class).putExtra("meetingbaseid", "1002");
        MeetingDetailActivity detail = org.robolectric.Robolectric.buildActivity(MeetingDetailActivity.class, in).setup().get();
        waitFor("geocoded", () -> text(detail, R.id.text_distance).startsWith("距离我"));
        click(detail.findViewById(R.id.layout_address));
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals("cn.jalvira.activity.homePage.meeting.MeetingMapActivity", map.getComponent().getClassName());
        assertEquals("会议地点", map.getStringExtra("title"));
        // Only a latitude above 36 is required, not the exact geocoded point.
        assertTrue(map.getDoubleExtra("lat", 0) > 36);
        // a paid meeting shows its price, and a stranger sees no grid of actions
        assertEquals("200", text(detail, R.id.text_price));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_menu).getVisibility());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the favourite rows fresh on every call, so waitFor can poll them.
     */
    private static List<Map<String, Object>> favourites(long uid) {
        return Store.find("meetingfavorites", r -> Store.num(r.get("userid")) == uid);
    }
}
