package cn.jalvira.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.server.MyNeedListFragment;
import cn.jalvira.activity.homePage.server.MyServerIssueListActivity;
import cn.jalvira.activity.homePage.server.MyServerListFragment;
import cn.jalvira.activity.toDo.SendNoticeServerOrgActivity;
import cn.jalvira.activity.toDo.SendNoticeServerOrgDetailActivity;
import cn.jalvira.activity.toDo.ToDoActivity;
import cn.jalvira.activity.toDo.ToDoDetailActivity;
import cn.jalvira.main.MainActivity;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The To-do tab, the consultation a to-do item opens and the demand and service lists. */
public class MineToDoTest extends MineTestBase {

    private ToDoActivity todoTab(String name, String password) {
        signIn(name, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_todo));
        return (ToDoActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void pagedListDeleteByLongPressAndTapOpensByKind() {
        // Counted straight from the store; the signed-in account's full list, once both pages are
        // in, is expected to have exactly this many rows.
        int mine = Store.find("bulletins", r -> Store.num(r.get("touid")) == 1).size();
        ToDoActivity todo = todoTab("zhangsan", "123456");
        PullRefreshListView list = todo.findViewById(R.id.list_todo);
        // The first page holds 10 rows, so a row from the second page is absent until more is
        // loaded.
        waitFor("the first page", () -> rows(list) == 10);
        // the group request waiting for an answer offers to accept it
        int request = rowWith(list, "附加消息：我是王五，想加入项目群");
        // The group request still waiting for an answer shows an accept button.
        assertTrue(texts(row(list, request)).toString(), texts(row(list, request)).contains("接受"));
        assertEquals(-1, rowWith(list, "附加消息：很高兴认识你"));
        loadMore(list);
        // The second page brings the list up to the full count taken from the store.
        waitFor("the second page", () -> rows(list) == mine);
        assertTrue(rowWith(list, "附加消息：很高兴认识你") >= 0);

        // a government notice opens the to-do detail
        int notice = rowWith(list, "关于申报2025年度技术改造项目的通知");
        tapRow(list, notice);
        ToDoDetailActivity detail = nextStarted(ToDoDetailActivity.class);
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("政府通知"));
        assertTrue(shown.contains("请于5月31日前通过平台提交技术改造项目申报材料。"));

        // long press deletes it, on the server too
        longPress(list, notice);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list drops to one less than the full count once the server has deleted the row.
        waitFor("the deletion", () -> rows(list) == mine - 1);
        // The notice is expected to be the bulletin with uid 101, which must now be gone from the
        // store.
        assertNull(Store.first("bulletins", "uid", 101));
        assertEquals(-1, rowWith(list, "关于申报2025年度技术改造项目的通知"));
    }

    @Test
    public void aConsultationShowsWhoAskedReadOnly() {
        ToDoActivity todo = todoTab("zhangsan", "123456");
        PullRefreshListView list = todo.findViewById(R.id.list_todo);
        waitFor("the list", () -> rows(list) == 10);
        // A consultation opens its own detail screen rather than the to-do detail.
        tapRow(list, rowWith(list, "咨询：技术改造补贴申请条件"));
        SendNoticeServerOrgDetailActivity detail = nextStarted(SendNoticeServerOrgDetailActivity.class);
        EditText name = detail.findViewById(R.id.text_name);
        EditText phone = detail.findViewById(R.id.text_phone);
        assertEquals("李四", name.getText().toString());
        assertEquals("13800000002", phone.getText().toString());
        // The asker's name and phone are filled in, the name field is disabled, and a call option
        // is offered.
        assertFalse(name.isEnabled());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("打电话"));
    }

    @Test
    public void theProviderConfirmsAnOrderOnce() {
        // This account's list carries the order waiting for its confirmation.
        ToDoActivity todo = todoTab("lisi", "654321");
        PullRefreshListView list = todo.findViewById(R.id.list_todo);
        waitFor("the list", () -> rowWith(list, "订单待确认：商标注册代理") >= 0);
        tapRow(list, rowWith(list, "订单待确认：商标注册代理"));
        ToDoDetailActivity detail = nextStarted(ToDoDetailActivity.class);
        android.view.View confirm = detail.findViewById(R.id.layout_confirm);
        // The confirm view's tag carries the order state once loaded; the test confirms only after
        // it reads 1.
        waitFor("the order's status", () -> Integer.valueOf(1).equals(confirm.getTag()));
        click(confirm);
        // On success the screen shows 确认成功 and finishes, and order 1003 is stored as confirmed.
        waitFor("the confirmation", detail::isFinishing);
        assertEquals("确认成功", latestToast());
        assertEquals(1, Store.num(Store.first("fwserviceorders", "base_Id", 1003).get("confirmed")));

        // A second screen built from the same intent reloads the order, whose tag is now 3.
        ToDoDetailActivity again = Robolectric.buildActivity(ToDoDetailActivity.class, detail.getIntent()).setup().get();
        android.view.View confirmAgain = again.findViewById(R.id.layout_confirm);
        waitFor("the status", () -> Integer.valueOf(3).equals(confirmAgain.getTag()));
        click(confirmAgain);
        // Clicking in state 3 gives the already-confirmed toast.
        assertEquals("订单已确认！", latestToast());
    }

    /** The list a to-do kind opens: the tab shown (3 is 已发布) and that page's list. */
    private PullRefreshListView openedAtTab(PullRefreshListView todo, String title, Class<?> page) {
        // Tapping the kind's row must open MyServerIssueListActivity with the approve tab
        // selected.
        tapRow(todo, rowWith(todo, title));
        MyServerIssueListActivity issued = nextStarted(MyServerIssueListActivity.class);
        assertTrue(issued.findViewById(R.id.text_approve).isSelected());
        // Among the page fragments, the one whose type argument is 3 must be of the expected
        // class, and its list is returned for the test to read.
        for (android.support.v4.app.Fragment f : issued.getSupportFragmentManager().getFragments()) {
            if ("3".equals(f.getArguments().getString("type"))) {
                assertEquals(page, f.getClass());
                return f.getView().findViewById(R.id.list_view);
            }
        }
        // Reached only when no fragment has type 3.
        throw new AssertionError("no page 3");
    }

    @Test
    public void demandNoticesOpenTheirListAtThePublishedTab() {
        ToDoActivity todo = todoTab("zhangsan", "123456");
        PullRefreshListView list = todo.findViewById(R.id.list_todo);
        waitFor("the list", () -> rows(list) == 10);
        PullRefreshListView demands = openedAtTab(list, "需求审核通过", MyNeedListFragment.class);
        // The passed-demands page lists a single demand.
        waitFor("the passed demands", () -> rows(demands) == 1);
        assertTrue(rowWith(demands, "需要代理记账服务") >= 0);
        // The responded-demand notice opens the same activity at tab 3 with the service list
        // instead; the To-do list is reused because it is unchanged.
        openedAtTab(list, "需求已被响应", MyServerListFragment.class);
    }

    /**
     * Asking service organisations a question: the form's checks, in order. CMTool.getIsMobile's pattern is
     * hidden in this build (an empty pattern), so the phone check refuses every number and nothing is sent.
     */
    @Test
    public void aQuestionToOrganisationsIsChecked() {
        signIn("zhangsan", "123456");
        ServerOrgEntity org = new ServerOrgEntity();
        org.base_Name = "济宁知识产权服务中心";
        // idCreator 2 matches the userid in the member extra, and one ticked organisation gives
        // the count line below.
        org.idCreator = 2;
        org.isCheck = true;
        java.util.ArrayList<ServerOrgEntity> chosen = new java.util.ArrayList<>();
        chosen.add(org);
        // as the organisation list opens it with the ticked organisations
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNoticeServerOrgActivity.class);
        intent.putExtra("list", chosen);
        intent.putExtra("member", "[{\"userid\":2,\"username\":\"济宁知识产权服务中心\"}]");
        intent.putExtra("msgtitle", "");
        intent.putExtra("msgintro", "");
        intent.putExtra("url", "");
        // These extras are what the caller passes; the form's own fields still start empty.
        intent.putExtra("isPost", true);
        SendNoticeServerOrgActivity ask = Robolectric.buildActivity(SendNoticeServerOrgActivity.class, intent).setup().get();
        assertEquals("您将咨询1个服务机构", ((android.widget.TextView) ask.findViewById(R.id.text_count)).getText().toString());

        // Each post is refused with a toast naming the first gap, in the order title, content,
        // name, phone, phone format; each step fills one more field and posts again.
        click(ask.findViewById(R.id.layout_post));
        assertEquals("请填写消息标题", latestToast());
        ((EditText) ask.findViewById(R.id.text_notice_title)).setText("专利申请");
        click(ask.findViewById(R.id.layout_post));
        assertEquals("请填写消息内容", latestToast());
        ((EditText) ask.findViewById(R.id.text_notice_context)).setText("发明专利申请周期多长？");
        click(ask.findViewById(R.id.layout_post));
        assertEquals("请填写姓名", latestToast());
        ((EditText) ask.findViewById(R.id.text_name)).setText("张三");
        click(ask.findViewById(R.id.layout_post));
        assertEquals("请填写手机号", latestToast());
        ((EditText) ask.findViewById(R.id.text_phone)).setText("13800000001");
        click(ask.findViewById(R.id.layout_post));
        assertEquals("请填写正确格式手机号", latestToast());
        // No refusal sends anything, so fwmsgs stays empty.
        assertTrue(Store.all("fwmsgs").isEmpty());
    }

    /** A row deleted from the first page does not make the next page skip a row. */
    @Test
    public void aDeletionThenLoadingMoreSkipsNoRow() {
        ToDoActivity todo = todoTab("zhangsan", "123456");
        PullRefreshListView list = todo.findViewById(R.id.list_todo);
        waitFor("the first page", () -> rows(list) == 10);
        // A first-page row is deleted before anything more is loaded.
        longPress(list, rowWith(list, "关于申报2025年度技术改造项目的通知"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nine rows remain when the next page is asked for, one fewer than the page size.
        waitFor("the deletion", () -> rows(list) == 9);
        loadMore(list);
        // The second page's row must still arrive despite the shorter first page.
        waitFor("the last row", () -> rowWith(list, "附加消息：很高兴认识你") >= 0);
    }
}
