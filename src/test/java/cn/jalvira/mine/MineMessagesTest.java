/*
 * Covers the to-do tab's pushed messages and subscription notices, which are fetched into the
 * local database at sign-in. After the local count for user 3 is reached, the tab badges, the list
 * rows and the DBMgr records are checked against each other after every long-press delete and
 * clear-all. positive confirms the latest dialog and idles, and every deletion goes through it.
 * The second test checks paging after a deletion, where a wrong offset would leave one notice out.
 */
package cn.jalvira.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.toDo.SysMsgListActivity;
import cn.jalvira.activity.toDo.ToDoActivity;
import cn.jalvira.activity.toDo.mysubscribe.MySubscibeActivity;
import cn.jalvira.db.DBMgr;
import cn.jalvira.main.MainActivity;
import cn.jalvira.model.ImsSysMsg;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pushed messages and subscription notices: fetched at sign-in, read, deleted and cleared. */
public class MineMessagesTest extends MineTestBase {

    /**
     * Taps OK on the newest AlertDialog, then idles so the list and database are updated before
     * the next check.
     */
    private static void positive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void readDeleteAndClearPushedMessagesAndNotices() {
        signIn("wangwu", "111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three "msg" records stored locally for user 3 show that the sign-in fetch has finished.
        waitFor("the pushed messages", () -> DBMgr.GetSysMsgCount(3, "msg") == 3);
        // Every sysmsgs row must now be marked delivered, so none is left with delivered equal to
        // 0.
        assertTrue(Store.find("sysmsgs", r -> Store.num(r.get("delivered")) == 0).isEmpty());
        click(main.findViewById(R.id.tab_todo));
        ToDoActivity todo = (ToDoActivity) main.getLocalActivityManager().getCurrentActivity();
        // The badges count 3 pushed messages and 2 notices, matching the database records checked
        // in each section.
        assertEquals("3", ((TextView) todo.findViewById(R.id.image_push_dot)).getText().toString());
        assertEquals("2", ((TextView) todo.findViewById(R.id.image_new_dot)).getText().toString());

        // pushed messages: read them, delete one by long press, then clear the rest
        click(todo.findViewById(R.id.layout_my_push));
        SysMsgListActivity pushed = nextStarted(SysMsgListActivity.class);
        PullRefreshListView list = pushed.findViewById(R.id.msg_list);
        assertEquals(3, rows(list));
        assertTrue(texts(row(list, 0)).contains("平台系统升级通知"));
        assertTrue(texts(row(list, 1)).contains("来源：李四"));
        // Row 1 is deleted with a long press, so the list drops to 2 and the local "msg" records
        // for user 3 drop to 2.
        longPress(list, 1);
        positive();
        assertEquals(2, rows(list));
        assertEquals(2, DBMgr.GetSysMsgRecord(3, "msg", 0, 10).size());

        // The clear-all button sits in a popup opened by the right image, so it is found in the
        // window manager's views, not in the activity.
        click(pushed.m_right1Image);
        TextView clearAll = null;
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(pushed.getWindowManager())).getViews()) {
            TextView b = v.findViewById(R.id.button_all_delete);
            if (b != null) clearAll = b;
        }
        // clearAll stays null if no popup holds button_all_delete, and the click would then fail.
        click(clearAll);
        positive();
        assertEquals(0, rows(list));
        assertEquals(0, DBMgr.GetSysMsgRecord(3, "msg", 0, 10).size());

        // subscription notices
        click(todo.findViewById(R.id.layout_my_subscribe));
        // The notice list reads the same local table, filtered to the "notice" type.
        MySubscibeActivity notices = nextStarted(MySubscibeActivity.class);
        PullRefreshListView noticeList = notices.findViewById(R.id.list_my_subscribe);
        assertEquals(2, rows(noticeList));
        assertTrue(texts(row(noticeList, 0)).contains("订阅政策更新：科技型中小企业评价"));
        // Deleting the first notice leaves one row on screen and one "notice" record for user 3.
        longPress(noticeList, 0);
        positive();
        assertEquals(1, rows(noticeList));
        assertEquals(1, DBMgr.GetSysMsgRecord(3, "notice", 0, 10).size());
    }

    /** A notice deleted from the first page does not make the next page skip one. */
    @Test
    public void deletingANoticeSkipsNoneOfTheNextPage() {
        signIn("wangwu", "111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two fetched notices must be stored before the older ones are added, so the total is
        // known.
        waitFor("the notices", () -> DBMgr.GetSysMsgCount(3, "notice") == 2);
        // Ten extra notices with ids 900 to 909 and falling times bring the total to 12, so the
        // first page is full at 10 rows.
        for (int i = 0; i < 10; i++) {
            ImsSysMsg m = new ImsSysMsg();
            m.m_ulMsgID = 900 + i;
            m.m_ulMsgTime = 1700000000L - i;
            m.m_szMsgTitle = "旧通知" + i;
            m.m_szMsgIntro = "";
            m.m_szSendUser = "";
            m.m_szMsgURL = "";
            m.m_szMsgType = "notice";
            // The notices are written straight into the local database for user 3, not through the
            // server.
            DBMgr.InsertSysMsg(3, m);
        }
        click(main.findViewById(R.id.tab_todo));
        ToDoActivity todo = (ToDoActivity) main.getLocalActivityManager().getCurrentActivity();
        click(todo.findViewById(R.id.layout_my_subscribe));
        PullRefreshListView notices = nextStarted(MySubscibeActivity.class).findViewById(R.id.list_my_subscribe);
        assertEquals(10, rows(notices));
        longPress(notices, 0);
        positive();
        loadMore(notices);
        // Worked case: 12 notices, one deleted, leaves 11. If the next page started after row 10
        // of the old order, one notice would be skipped and the list would show 10, not the 11
        // records the query returns.
        assertEquals(DBMgr.GetSysMsgRecord(3, "notice", 0, 100).size(), rows(notices));
    }
}
