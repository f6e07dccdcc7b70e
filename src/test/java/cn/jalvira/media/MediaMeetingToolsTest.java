/*
 * Robolectric tests of a meeting's materials and of the business-card swap, both entered through
 * the grid of actions on the summit's detail screen. openSummit signs in, walks from the home tab
 * through the meeting list to the summit, and waits until two action grids exist. tapGrid then
 * searches both grids for a cell showing the label and clicks it. Results are checked through the
 * captured intents, the file written to external storage and the Store's businesscards and
 * bulletins tables, each waited for because they change asynchronously.
 */
package cn.jalvira.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.meeting.MeetingImageViewActivity;
import cn.jalvira.activity.homePage.meeting.MeetingInfoActivity;
import cn.jalvira.activity.homePage.meeting.MeetinginfoWebActivity;
import cn.jalvira.activity.homePage.meeting.swipecards.MyContactsActivity;
import cn.jalvira.activity.mine.PersonalInfoaActivity;
import cn.jalvira.view.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A meeting's materials and the swap of business cards, from the meeting's grid of actions. */
public class MediaMeetingToolsTest extends MediaTestBase {

    /** Signed in as lisi (who holds a ticket of the summit), to the summit's detail. */
    private MeetingDetailActivity openSummit() {
        signIn("lisi", "654321");
        Activity home = openTab(R.id.tab_home);
        click(home.findViewById(R.id.text_meeting_more));
        MeetingActivity meetings = nextStarted(MeetingActivity.class);
        ListView list = (ListView) meetings.findViewById(R.id.list_meeting);
        waitFor("meeting list", () -> rowTexts(list).contains("2035新动能产业发展峰会"));
        tapRowWith(list, "2035新动能产业发展峰会");
        MeetingDetailActivity detail = nextStarted(MeetingDetailActivity.class);
        // Waits until two grids carrying the gridview_meeting id are in the window, because
        // tapGrid searches every grid.
        waitFor("grid of actions", () -> grids(detail.getWindow().getDecorView()).size() == 2);
        return detail;
    }

    /**
     * Collects every GridView with this id, shown or not, depth-first and in tree order.
     */
    private static List<GridView> grids(View root) {
        List<GridView> out = new ArrayList<>();
        if (root instanceof GridView && root.getId() == R.id.gridview_meeting) out.add((GridView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(grids(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Taps the entry with that label in the meeting's grid pages. */
    private static void tapGrid(Activity detail, String label) {
        for (GridView grid : grids(detail.getWindow().getDecorView())) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Each cell is drawn fresh by the adapter and matched on its texts; the click
                // passes the index as both position and id.
                View cell = grid.getAdapter().getView(i, null, grid);
                if (texts(cell).contains(label)) {
                    grid.performItemClick(cell, i, i);
                    idle();
                    return;
                }
            }
        }
        // Thrown only when no cell in any grid shows the label.
        throw new AssertionError("no grid entry " + label);
    }

    /** The materials list; a picture opens full screen, another file opens the viewer page. */
    @Test
    public void meetingMaterials() {
        MeetingDetailActivity detail = openSummit();
        tapGrid(detail, "会议资料");
        MeetingInfoActivity info = nextStarted(MeetingInfoActivity.class);
        ListView files = (ListView) info.findViewById(R.id.list_meeting);
        // The summit has exactly three materials in the Store.
        waitFor("materials", () -> dataRows(files) == 3);
        assertTrue(rowTexts(files).containsAll(java.util.Arrays.asList("会场平面图.png", "峰会议程.pdf", "嘉宾介绍.docx")));

        tapRowWith(files, "会场平面图.png");
        Intent image = shadowOf(info).getNextStartedActivity();
        assertEquals(MeetingImageViewActivity.class.getName(), image.getComponent().getClassName());
        // Only the end of the url is checked, so the server's base address does not matter.
        assertTrue(image.getStringExtra("fileurl").endsWith("v1/meeting/file/download/1.png"));
        // getNextStartedActivity only records the intent, so the image screen is built from it
        // here.
        MeetingImageViewActivity full = org.robolectric.Robolectric.buildActivity(MeetingImageViewActivity.class, image).setup().get();
        View picture = full.findViewById(R.id.div_main);
        // a long press on the loaded picture offers to save it to the gallery
        waitFor("picture loaded", picture::isLongClickable);
        picture.performLongClick();
        idle();
        // The long press shows a popup, and its save entry writes the picture out.
        click(latestPopup().getContentView().findViewById(R.id.layout_save_image));
        // The picture must land in this album folder on external storage; exactly one file shows
        // one save.
        File album = new File(android.os.Environment.getExternalStorageDirectory(), "示例相册");
        waitFor("saved to the album", () -> album.list() != null && album.list().length == 1);

        // The materials screen is still the current one, so its list is tapped again for the
        // document.
        tapRowWith(files, "峰会议程.pdf");
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(MeetinginfoWebActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("峰会议程.pdf", viewer.getStringExtra("title"));
        assertTrue(viewer.getStringExtra("weburl").endsWith("v1/meeting/file/download/2.pdf"));
    }

    /** Without a card the user fills one in first; then the deck, and a right swipe asks for a friend. */
    @Test
    public void swapCardsWithMeetingContacts() {
        MeetingDetailActivity detail = openSummit();
        tapGrid(detail, "人脉");
        MyContactsActivity deck = nextStarted(MyContactsActivity.class);
        // lisi's card is in the seed; the deck holds the summit's other ticket holder, wangwu
        SwipeFlingAdapterView frame = (SwipeFlingAdapterView) deck.findViewById(R.id.frame);
        // The adapter is null until the cards load, hence the null check before the count.
        waitFor("cards", () -> frame.getAdapter() != null && frame.getAdapter().getCount() == 1);
        assertTrue(texts(frame.getSelectedView()).contains("王五"));
        assertTrue(texts(frame.getSelectedView()).contains("曲阜文旅发展中心"));
        // The right control swipes the top card right; elapse(600) runs the swipe's animation and
        // its delayed posts.
        click(deck.findViewById(R.id.right));
        elapse(600);
        // The request has to appear in bulletins as a type 1 item from user 2 to user 3, the two
        // ticket holders' ids.
        waitFor("friend request to wangwu", () -> !requests(2, 3).isEmpty());
        assertTrue(Store.str(requests(2, 3).get(0).get("msg")).contains("想和您交换名片"));
    }

    /** First use: "CardHave" is missing, so the card form opens; saving it loads the deck. */
    @Test
    public void fillInCardFirst() {
        // Removing user 2's card before anything opens is what makes the deck screen send the user
        // to the card form first.
        Store.remove("businesscards", Store.where("userid", 2));
        MeetingDetailActivity detail = openSummit();
        tapGrid(detail, "人脉");
        MyContactsActivity deck = nextStarted(MyContactsActivity.class);
        // peekNextStartedActivity looks without taking the intent, so nextStarted can still take
        // it afterwards.
        waitFor("card form", () -> {
            Intent next = shadowOf(deck).peekNextStartedActivity();
            return next != null && PersonalInfoaActivity.class.getName().equals(next.getComponent().getClassName());
        });
        PersonalInfoaActivity card = nextStarted(PersonalInfoaActivity.class);
        ((EditText) card.findViewById(R.id.edit_card_name)).setText("李四");
        ((EditText) card.findViewById(R.id.edit_card_mobile)).setText("");
        // m_textRight1 is the save control, clicked through the field on the activity.
        click(card.m_textRight1);
        assertEquals("请填写手机号码", latestToast());
        ((EditText) card.findViewById(R.id.edit_card_mobile)).setText("13800000002");
        ((EditText) card.findViewById(R.id.edit_card_company)).setText("济宁鲁源机械有限公司");
        ((EditText) card.findViewById(R.id.edit_card_position)).setText("总工程师");
        click(card.m_textRight1);
        waitFor("card saved", () -> Store.first("businesscards", "userid", 2) != null);
        assertEquals("总工程师", Store.first("businesscards", "userid", 2).get("position"));
        // The form closes only after the save, and the deck then loads the one other card.
        waitFor("form closed", card::isFinishing);
        SwipeFlingAdapterView frame = (SwipeFlingAdapterView) deck.findViewById(R.id.frame);
        waitFor("cards", () -> frame.getAdapter().getCount() == 1);
    }

    /** The open friend requests (to-do items of type 1) from one user to another. */
    private static List<Map<String, Object>> requests(long from, long to) {
        // Reads the table fresh on each call, so a waitFor on it keeps polling until the request
        // arrives.
        return Store.find("bulletins", r -> Store.num(r.get("type")) == 1 && Store.num(r.get("fromuid")) == from
                && Store.num(r.get("touid")) == to);
    }
}
