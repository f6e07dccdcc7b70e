/*
 * Checks the ticket screens against the server store: the signed-in user's ticket list, a ticket's
 * detail with its number and code, editing a sign-up the organiser returned, and signing a ticket
 * in by typed number or by the meeting's scanned code. Tests set ticket or meeting state with
 * Store.update before any screen loads, then reach the list from the home tab or build a screen
 * directly with the extras its caller would pass. Results sent back through startActivityForResult
 * are replayed by hand with receiveResult. The store is read afterwards to see what the server
 * saved.
 */
package cn.jalvira.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.HomePageActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingCodeSignActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingEditActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.jalvira.activity.mine.mymeeting.MyInputCodeActivity;
import cn.jalvira.main.MainActivity;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tickets: the list, a ticket and its code, changing a returned sign-up, signing in. */
public class MineTicketTest extends MineTestBase {

    /**
     * Sign-in comes first so the home page and ticket list load with that session; the home page
     * is the activity MainActivity shows on launch, taken from its local activity manager.
     */
    private MeetingTicketActivity myTickets(String name, String password) {
        signIn(name, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        click(home.findViewById(R.id.layout_ticket));
        return nextStarted(MeetingTicketActivity.class);
    }

    @Test
    public void openATicketAndChangeAReturnedSignUp() {
        // the organiser returned lisi's sign-up for changes
        Store.update("meetingtickets", Store.where("ticketid", 1), t -> t.put("status", 2));
        MeetingTicketActivity tickets = myTickets("lisi", "654321");
        PullRefreshListView list = tickets.findViewById(R.id.list_meeting_ticket);
        // Rows arrive later, so the test polls for the title and then looks its position up again;
        // it stays valid because the list is not reloaded in between.
        waitFor("my tickets", () -> rowWith(list, "2035新动能产业发展峰会") >= 0);
        int summit = rowWith(list, "2035新动能产业发展峰会");
        assertTrue(texts(row(list, summit)).contains("审核拒绝"));

        tapRow(list, summit);
        MeetingTicketDetailActivity ticket = nextStarted(MeetingTicketDetailActivity.class);
        List<String> shown = texts(ticket.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("审核未通过，请点击修改"));
        // The strip opens the edit form for a result; the form is built from that same intent so
        // it receives the ticket's extras.
        click(ticket.findViewById(R.id.layout_unverify_infor));
        ShadowActivity.IntentForResult asked = shadowOf(ticket).getNextStartedActivityForResult();
        MeetingEditActivity edit = Robolectric.buildActivity(MeetingEditActivity.class, asked.intent).setup().get();
        // The form starts filled from the saved sign-up.
        assertEquals("李四", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_email)).setText("lisi@luyuan.example");
        click(edit.findViewById(R.id.button_enter));
        // The form finishing is the signal that the server accepted the new sign-up and the store
        // can be read.
        waitFor("the new sign-up", edit::isFinishing);
        Map<String, Object> saved = Store.first("meetingtickets", "ticketid", 1);
        assertEquals("lisi@luyuan.example", saved.get("email"));
        // Resubmitting moves the ticket from status 2 to 1; Store.num compares the value as a
        // number whatever type it is stored as.
        assertEquals(1L, Store.num(saved.get("status")));
        // The edit form's result is handed back to the detail screen by hand, which then shows
        // 等待审核 for status 1.
        shadowOf(ticket).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(texts(ticket.getWindow().getDecorView()).contains("等待审核"));
    }

    /** The organiser added a field after lisi signed up: changing her sign-up offers it empty. */
    @Test
    public void aFieldAddedAfterSignUpIsOfferedEmpty() {
        Store.update("meetingtickets", Store.where("ticketid", 1), t -> t.put("status", 2));
        // ticketsetting now lists three fields with y/n flags, one more than the sign-up was made
        // with.
        Store.update("meetings", Store.where("meetingid", "1001"),
                m -> m.put("ticketsetting", "{\"单位\":\"y\",\"职务\":\"n\",\"研究方向\":\"n\"}"));
        MeetingTicketActivity tickets = myTickets("lisi", "654321");
        PullRefreshListView list = tickets.findViewById(R.id.list_meeting_ticket);
        waitFor("my tickets", () -> rowWith(list, "2035新动能产业发展峰会") >= 0);
        tapRow(list, rowWith(list, "2035新动能产业发展峰会"));
        MeetingTicketDetailActivity ticket = nextStarted(MeetingTicketDetailActivity.class);
        click(ticket.findViewById(R.id.layout_unverify_infor));
        ShadowActivity.IntentForResult asked = shadowOf(ticket).getNextStartedActivityForResult();
        MeetingEditActivity edit = Robolectric.buildActivity(MeetingEditActivity.class, asked.intent).setup().get();
        ViewGroup other = edit.findViewById(R.id.layout_other);
        // One row per ticketsetting key in the JSON's order: the first is filled from the saved
        // sign-up, the third, which the sign-up has no value for, starts empty.
        assertEquals(3, other.getChildCount());
        assertEquals("济宁鲁源机械有限公司", ((EditText) other.getChildAt(0).findViewById(R.id.edit_title)).getText().toString());
        assertEquals("", ((EditText) other.getChildAt(2).findViewById(R.id.edit_title)).getText().toString());
    }

    @Test
    public void anApprovedTicketShowsItsNumberAndCode() {
        MeetingTicketActivity tickets = myTickets("lisi", "654321");
        PullRefreshListView list = tickets.findViewById(R.id.list_meeting_ticket);
        waitFor("my tickets", () -> rowWith(list, "2035新动能产业发展峰会") >= 0);
        int summit = rowWith(list, "2035新动能产业发展峰会");
        // Left approved, the ticket's row offers 马上取票 instead of a review state.
        assertTrue(texts(row(list, summit)).contains("马上取票"));
        tapRow(list, summit);
        MeetingTicketDetailActivity ticket = nextStarted(MeetingTicketDetailActivity.class);
        // The detail shows the eight-digit ticket number after NO.: and a generated code image.
        assertEquals("NO.:00087910", ((TextView) ticket.findViewById(R.id.text_code)).getText().toString());
        assertNotNull(((ImageView) ticket.findViewById(R.id.image_scan)).getDrawable());
        assertTrue(texts(ticket.getWindow().getDecorView()).contains("审核通过"));
    }

    /** The organiser's scan screen offers typing the ticket number (输入票号) for its meeting. */
    private MyInputCodeActivity typeNumber(String meetingId) {
        // The activity is built under whichever account signed in last, with the meeting id and
        // place 0 as its caller would pass.
        Intent intent = new Intent(RuntimeEnvironmentHolder.app(), MyInputCodeActivity.class);
        intent.putExtra("meetingid", meetingId);
        intent.putExtra("placeid", "0");
        return Robolectric.buildActivity(MyInputCodeActivity.class, intent).setup().get();
    }

    @Test
    public void onlyTheOrganiserSignsATicketInByItsNumber() {
        signIn("lisi", "654321");
        MyInputCodeActivity notOrganiser = typeNumber("1001");
        ((EditText) notOrganiser.findViewById(R.id.text_ticket_no)).setText("00087910");
        click(notOrganiser.findViewById(R.id.button_scan));
        // A valid number typed by someone who is not the organiser gets the same refusal as a
        // wrong one, and the ticket's signin stays 0.
        waitFor("the refusal", () -> "签到失败，输入信息有误！".equals(latestToast()));
        assertEquals(0L, Store.num(Store.first("meetingtickets", "ticketid", 1).get("signin")));

        // Signing in again switches the session for screens built afterwards.
        signIn("kefu", "kefu2018");
        MyInputCodeActivity organiser = typeNumber("1001");
        ((EditText) organiser.findViewById(R.id.text_ticket_no)).setText("00000000");
        click(organiser.findViewById(R.id.button_scan));
        waitFor("the refusal", () -> "签到失败，输入信息有误！".equals(latestToast()));

        ((EditText) organiser.findViewById(R.id.text_ticket_no)).setText("00087910");
        click(organiser.findViewById(R.id.button_scan));
        // peekNextStartedActivity leaves the intent queued, so nextStarted can still consume it
        // once the server's answer started the sign-in screen.
        waitFor("the sign-in", () -> shadowOf(RuntimeEnvironmentHolder.app()).peekNextStartedActivity() != null);
        MeetingCodeSignActivity signed = nextStarted(MeetingCodeSignActivity.class);
        assertEquals("李四", ((TextView) signed.findViewById(R.id.text_name)).getText().toString());
        // The accepted number marks ticket 1 signed in, and the result screen shows the holder's
        // name.
        assertEquals(1L, Store.num(Store.first("meetingtickets", "ticketid", 1).get("signin")));
    }

    @Test
    public void theHolderSignsInByScanningTheMeetingCode() {
        // The meeting's qrcode is set to the exact text passed below as qrCodeNo, so the scanned
        // code matches meeting 1001.
        Store.update("meetings", Store.where("meetingid", "1001"), m -> m.put("qrcode", "1001-signin"));
        signIn("lisi", "654321");
        // the scanner hands the meeting's code to the ticket list in sign-in mode
        Intent intent = new Intent(RuntimeEnvironmentHolder.app(), MeetingTicketActivity.class);
        // The key is spelled sigin, as it stands; it switches the list into sign-in mode with the
        // title 签到.
        intent.putExtra("sigin", true);
        intent.putExtra("qrCodeNo", "1001-signin");
        MeetingTicketActivity tickets = Robolectric.buildActivity(MeetingTicketActivity.class, intent).setup().get();
        PullRefreshListView list = tickets.findViewById(R.id.list_meeting_ticket);
        // In this mode the list holds only the holder's tickets for the scanned meeting, one here.
        waitFor("my tickets of the meeting", () -> rows(list) == 1);
        assertEquals("签到", tickets.m_textTitle.getText().toString());
        // Tapping the ticket in sign-in mode signs it in on the server and opens the sign-in
        // result.
        tapRow(list, 0);
        waitFor("the sign-in", () -> shadowOf(RuntimeEnvironmentHolder.app()).peekNextStartedActivity() != null);
        MeetingCodeSignActivity signed = nextStarted(MeetingCodeSignActivity.class);
        assertEquals("李四", ((TextView) signed.findViewById(R.id.text_name)).getText().toString());
        assertEquals(1L, Store.num(Store.first("meetingtickets", "ticketid", 1).get("signin")));
    }

    private static final class RuntimeEnvironmentHolder {
        /**
         * Gives the tests one short way to the Robolectric application context.
         */
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
