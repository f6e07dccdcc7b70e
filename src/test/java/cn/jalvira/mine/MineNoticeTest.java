/*
 * Tests the contacts picker that comes before a notice is sent, and the send itself. noticePicker
 * signs in and opens the picker from the Mine tab. tick finds a friend in the expandable list and
 * taps it as a user would. The first test ticks two friends, confirms, fills in the notice and
 * checks the two sysmsgs rows written. The second adds a department tree to the Store before
 * opening, ticks the department, clears it, and expects the empty-selection toast again.
 */
package cn.jalvira.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.PersonalCenterActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.activity.toDo.SendNoticeActivity;
import cn.jalvira.main.MainActivity;
import cn.jalvira.model.ImsUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Picking contacts, then sending them a notice. */
public class MineNoticeTest extends MineTestBase {

    /** Ticks the friend with that name in the contacts page, as a tap on the row does. */
    private static void tick(ExpandableListView friends, String nickname) {
        // Each group is expanded before its children are read, so every child has a place in the
        // flattened list.
        ExpandableListAdapter adapter = friends.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            friends.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                ImsUserInfo user = (ImsUserInfo) adapter.getChild(g, c);
                if (user != null && nickname.equals(user.m_szNickName)) {
                    // performItemClick needs the flattened position, so the group and child
                    // indexes are packed and then converted.
                    int flat = friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The click passes a freshly built child view, the flat position and the
                    // adapter's child id, as a real tap on the row would.
                    friends.performItemClick(adapter.getChildView(g, c, false, null, friends), flat, adapter.getChildId(g, c));
                    idle();
                    return;
                }
            }
        }
        // Reaching here means no child in any group has that nickname.
        throw new AssertionError("no friend " + nickname);
    }

    /** zhangsan opens 我的 → 通知, which picks the notice's recipients first. */
    private SelectMemberActivity noticePicker() {
        // This account's Mine tab leads to the notice flow, which opens the member picker first.
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_mine));
        PersonalCenterActivity mine = (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
        click(mine.findViewById(R.id.layout_notice));
        return nextStarted(SelectMemberActivity.class);
    }

    @Test
    public void pickFriendsThenSendThemANotice() {
        SelectMemberActivity pick = noticePicker();
        ExpandableListView friends = pick.findViewById(R.id.list_friend);
        // The picker is usable only once its adapter exists and has at least one group.
        waitFor("my friends", () -> friends.getExpandableListAdapter() != null
                && friends.getExpandableListAdapter().getGroupCount() > 0);

        Button next = pick.findViewById(R.id.button_next);
        // Pressing next with nobody ticked must give the "choose recipients" toast and stay on the
        // picker.
        click(next);
        assertEquals("请选择要发送的收件人", latestToast());

        tick(friends, "李四");
        tick(friends, "王五");
        click(next);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Next asks for confirmation before the compose screen is opened.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SendNoticeActivity send = nextStarted(SendNoticeActivity.class);
        // The count line must say two contacts, one for each friend ticked.
        assertEquals("您将发通知给2位联系人", ((TextView) send.findViewById(R.id.text_count)).getText().toString());
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("周五例会");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("周五下午三点在三楼会议室开会。");
        click(send.findViewById(R.id.button_send));
        // The reply dialog is told apart from the confirmation by comparing against the earlier
        // dialog object.
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("您已成功发送通知"));

        // One sysmsgs row is written per recipient, for userids 2 and 3 in that order, and the
        // sender field must hold the expected organisation name.
        List<Map<String, Object>> sent = Store.find("sysmsgs", r -> "周五例会".equals(r.get("title")));
        assertEquals(2, sent.size());
        assertEquals(2, Store.num(sent.get(0).get("userid")));
        assertEquals(3, Store.num(sent.get(1).get("userid")));
        assertEquals("济宁新动能科技有限公司", sent.get(0).get("senduser"));
    }

    /** Ticking a department and then clearing it leaves nobody picked, down its whole tree. */
    @Test
    public void clearingADepartmentClearsItsWholeTree() {
        // 项目推进科 gets a group with a member of its own and a sub-group below it
        Store.insert("departs", null, new HashMap<>(Map.of("departid", 6, "departname", "项目一组", "parentid", 3)));
        // Department 6 sits under 3, and department 7 under 6. User 10000 is in 6 and user 1 in 7,
        // so clearing 3 must untick people two levels down.
        Store.insert("departs", null, new HashMap<>(Map.of("departid", 7, "departname", "项目一组甲班", "parentid", 6)));
        Store.insert("departmembers", null, new HashMap<>(Map.of("departid", 6, "userid", 10000)));
        Store.insert("departmembers", null, new HashMap<>(Map.of("departid", 7, "userid", 1)));
        SelectMemberActivity pick = noticePicker();
        // The department tab lists departments in list_depart, separately from the friends list.
        click(pick.findViewById(R.id.btn_department));
        ListView departs = pick.findViewById(R.id.list_depart);
        waitFor("the departments", () -> rowWith(departs, "项目推进科") >= 0);

        // Tapping layout_select ticks the department and, once cb_select shows selected, its whole
        // subtree.
        click(row(departs, rowWith(departs, "项目推进科")).findViewById(R.id.layout_select));
        waitFor("the whole department ticked",
                () -> row(departs, rowWith(departs, "项目推进科")).findViewById(R.id.cb_select).isSelected());
        // A second tap on the same row clears it, and idle lets the clearing finish before next is
        // pressed.
        click(row(departs, rowWith(departs, "项目推进科")).findViewById(R.id.layout_select));
        idle();
        click(pick.findViewById(R.id.button_next));
        // The empty-selection toast proves no member of the tree is still ticked.
        assertEquals("请选择要发送的收件人", latestToast());
    }
}
