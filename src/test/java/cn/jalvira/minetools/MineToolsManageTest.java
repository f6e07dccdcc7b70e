/*
 * Walks from the meeting list's menu to the managed meetings, opens the single approved one and
 * checks its manage page: the counters, the attendee table and its state filter, admin sign-in and
 * QR code renewal. It also starts the sub-venue screen directly. Child screens opened for a result
 * are answered with returnResult, after which the manage page's counters are read again. The
 * expected numbers come from the meetings, tickets and places seeded in Store.
 */
package cn.jalvira.minetools;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingManageNewActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingPlaceManagerActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingStatisticsActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingApproveListFragment;
import cn.jalvira.activity.mine.mymeeting.MyMeetingManagerActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingScanCodeActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingSiginListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage a meeting: counters, attendee tables, admin sign-in, the sign-in code, sub-venues. */
public class MineToolsManageTest extends MineToolsMeetingBase {

    private MeetingManageNewActivity manageApproved() {
        MeetingActivity meetings = openMeetings();
        // The header's right image opens a menu, from which the 我管理的会议 entry is chosen.
        meetings.action_Right1Image(meetings.findViewById(R.id.m_right1_image));
        menu(meetings, "我管理的会议");
        MyMeetingManagerActivity manager = nextStarted(MyMeetingManagerActivity.class);
        // The approved tab shows its list inside MyMeetingApproveListFragment, which listOf
        // locates.
        click(manager.findViewById(R.id.layout_approve));
        ListView approved = listOf(manager, MyMeetingApproveListFragment.class);
        waitFor("approved meetings", () -> dataRows(approved) == 1);
        // The row's extra options come from more, and text_collect among them opens the manage
        // page.
        click(more(approved, 0).findViewById(R.id.text_collect));
        return nextStarted(MeetingManageNewActivity.class);
    }

    private static String counter(MeetingManageNewActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void countersTablesAndAdminSignIn() {
        MeetingManageNewActivity manage = manageApproved();
        // tv_2 reaching 4 marks the counters as loaded; the others are read after that without
        // waiting.
        waitFor("the counters", () -> counter(manage, R.id.tv_2).equals("4"));
        assertEquals("济宁市新旧动能转换项目推介会", counter(manage, R.id.tv_title));
        assertEquals("2", counter(manage, R.id.tv_1));
        assertEquals("1", counter(manage, R.id.tv_3));
        assertEquals("2", counter(manage, R.id.tv_4));
        assertEquals("0", counter(manage, R.id.tv_5));
        assertEquals("2", counter(manage, R.id.tv_6));

        // the sign-up table, then only the signed-in people of it
        click(manage.findViewById(R.id.ll_2));
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        MeetingStatisticsActivity table = nextForResult(manage, MeetingStatisticsActivity.class, req);
        View content = table.findViewById(R.id.contentView);
        // The table counts as ready once one expected name shows; the 客服 account must not appear
        // in it.
        waitFor("the sign-up table", () -> cell(content, "孙七"));
        List<String> cells = texts(content);
        assertTrue(cells.toString(), cell(content, "李四") && cell(content, "王五") && cell(content, "赵六"));
        assertFalse(cell(content, "客服"));
        // Before filtering, the table shows all four sign-up states.
        assertTrue(cells.containsAll(java.util.Arrays.asList("待签到", "已签到", "待审核", "审核未通过")));
        click(table.findViewById(R.id.ll_1));
        // The state filter opens in a popup window, found through Robolectric's record of the
        // latest popup.
        ListView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        tapRow(states, rowWith(states, "已签到"));
        // After filtering to 已签到, the row of the person not yet signed in disappears while a
        // signed-in one stays.
        waitFor("the signed-in rows", () -> !cell(content, "李四"));
        assertTrue(cell(content, "王五"));

        // the admin signs 李四 in
        click(manage.findViewById(R.id.ll_manage_sign_in));
        // The same one-slot array is reused and now holds this screen's request.
        MyMeetingSiginListActivity signList = nextForResult(manage, MyMeetingSiginListActivity.class, req);
        ListView people = signList.findViewById(R.id.list_meeting_ticket);
        waitFor("the people not signed in", () -> dataRows(people) == 1);
        assertTrue(texts(row(people, 0)).contains("李四"));
        // Ticking the row's check image selects the person; the header's right action submits the
        // choice.
        click(row(people, 0).findViewById(R.id.image_check));
        signList.action_Right1(null);
        // Ticket 101's signin value becomes 1 in Store once the submission lands.
        waitFor("李四 signed in", () -> Store.num(Store.first("meetingtickets", "ticketid", 101).get("signin")) == 1);
        waitFor("nobody left", () -> dataRows(people) == 0);
        returnResult(manage, req[0], signList);
        // The counters are read after the result reaches the manage page: tv_5 goes from 0 to 1,
        // and tv_6 from 2 to 1.
        waitFor("today's count", () -> counter(manage, R.id.tv_5).equals("1"));
        assertEquals("1", counter(manage, R.id.tv_6));
    }

    @Test
    public void theSignInCodeIsShownAndRenewed() {
        MeetingManageNewActivity manage = manageApproved();
        click(manage.findViewById(R.id.ll_qr_code));
        MyMeetingScanCodeActivity code = nextForResult(manage, MyMeetingScanCodeActivity.class, new ShadowActivity.IntentForResult[1]);
        ImageView image = code.findViewById(R.id.image_scan);
        // The code image counts as ready once a BitmapDrawable is set on it.
        waitFor("the code", () -> image.getDrawable() instanceof BitmapDrawable);
        // The stored qrcode is read before renewal so the two values can be compared afterwards.
        String before = Store.str(Store.first("meetings", "meetingid", "2003").get("qrcode"));
        // Renewal goes through a confirmation dialog, and its positive button sends the request.
        code.action_Right1(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("renewed", () -> "二维码更新成功！".equals(latestToast()));
        assertNotEquals(before, Store.str(Store.first("meetings", "meetingid", "2003").get("qrcode")));
    }

    /** The sub-venues screen (MeetingPlaceManagerActivity; no menu entry reaches it): add one, delete one. */
    @Test
    public void subVenuesAreAddedAndDeleted() {
        signIn("zhangsan", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingPlaceManagerActivity.class);
        intent.putExtra("meetingid", "2003");
        MeetingPlaceManagerActivity places = Robolectric.buildActivity(MeetingPlaceManagerActivity.class, intent).setup().get();
        ListView list = places.findViewById(R.id.list_group_manager);

        click(places.findViewById(R.id.layout_add));
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // The add dialog has one text field, found as the first EditText in its view tree.
        EditText name = findEdit(add.getWindow().getDecorView());
        name.setText("西厅分会场");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the new venue", () -> dataRows(list) == 1);
        assertTrue(texts(row(list, 0)).contains("西厅分会场"));
        // Store now holds three places for this meeting while the list shows only one row.
        assertEquals(3, Store.find("meetingplaces", p -> "2003".equals(p.get("meetingId"))).size());

        View r = row(list, 0);
        // Deleting takes two steps: the delete icon reveals layout_cancel on the row, fetched
        // again below, and clicking that removes the venue.
        click(r.findViewById(R.id.img_delete));
        View r2 = row(list, 0);
        assertEquals(View.VISIBLE, r2.findViewById(R.id.layout_cancel).getVisibility());
        click(r2.findViewById(R.id.layout_cancel));
        waitFor("deleted", () -> dataRows(list) == 0);
        assertEquals(null, Store.first("meetingplaces", "name", "西厅分会场"));
    }

    /** Whether a table cell shows the name (cells of the first column are "n　name"). */
    private static boolean cell(View table, String name) {
        // Matches a whole text, or a text ending in a full-width space followed by the name, so a
        // longer name that merely contains the name does not match.
        return texts(table).stream().anyMatch(t -> t.equals(name) || t.endsWith("　" + name));
    }

    /**
     * Searches depth-first and returns the first EditText found, or null if the tree has none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
