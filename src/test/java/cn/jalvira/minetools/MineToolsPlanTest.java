/*
 * Tests plans and logs by building PlanActivity directly, starting each child screen from it, and
 * reading back from the Store what the app wrote. Saves, submits and deletes end in alert dialogs.
 * confirmDialog waits for the dialog with a given message and presses its positive button, so a
 * delete needs two calls: one for the question, one for the result. The next-week list gets its
 * own ActivityController so it can be paused and resumed to reload after plans are added. The log
 * test seeds a submitted plan for this week so AddLogActivity has one to pick.
 */
package cn.jalvira.minetools;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import cn.jalvira.R;
import cn.jalvira.activity.mine.plan.AddLogActivity;
import cn.jalvira.activity.mine.plan.AddOutPlanLogActivity;
import cn.jalvira.activity.mine.plan.MyLogActivity;
import cn.jalvira.activity.mine.plan.NextPlanListActivity;
import cn.jalvira.activity.mine.plan.PlanActivity;
import cn.jalvira.activity.mine.plan.PlanAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Plans and logs (PlanActivity, which nothing opens): add, submit, delete and list. */
public class MineToolsPlanTest extends MineToolsTestBase {

    /**
     * setup takes the activity through create, start and resume, so its views and click handlers
     * are ready when it is returned.
     */
    private PlanActivity plans() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class);
        return Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
    }

    /**
     * Waits until the latest dialog is showing and contains message, then presses its positive
     * button. Checking the message keeps the test from confirming an earlier dialog that is still
     * the latest before the new one appears.
     */
    private static void confirmDialog(String message) {
        waitFor("the dialog " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the button's handler and whatever follows it, such as the next dialog.
        idle();
    }

    /**
     * Opens the add screen from the list's right action, fills title, load 6 and content, then
     * saves and confirms the saved dialog.
     */
    private void addNextWeekPlan(NextPlanListActivity next, String title) {
        next.action_Right1(null);
        PlanAddActivity add = nextStarted(PlanAddActivity.class);
        // The period name is filled in after the screen opens; once it ends with 周计划, next week's
        // period is set and saving can begin.
        waitFor("next week's period", () -> text(add, R.id.text_planname).endsWith("周计划"));
        ((EditText) add.findViewById(R.id.text_plantitle)).setText(title);
        ((EditText) add.findViewById(R.id.edit_todayload)).setText("6");
        ((EditText) add.findViewById(R.id.edit_content)).setText(title + "：整理资料并与业主沟通");
        click(add.findViewById(R.id.btn_save));
        confirmDialog("计划已保存");
    }

    @Test
    public void addSubmitAndDeleteNextWeeksPlans() {
        signIn("zhangsan", "123456");
        PlanActivity home = plans();
        // The click only records the intent. The test then builds the started activity from that
        // intent with a controller it keeps.
        click(home.findViewById(R.id.layout_nextplanlist));
        ActivityController<NextPlanListActivity> nextC = Robolectric.buildActivity(NextPlanListActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        NextPlanListActivity next = nextC.get();
        ListView list = next.findViewById(R.id.list_plan);
        // The adapter appears once the first load ends; adding plans before that could race the
        // load.
        waitFor("next week's plans", () -> list.getAdapter() != null);

        addNextWeekPlan(next, "园区方案复核");
        addNextWeekPlan(next, "招标文件定稿");
        // Pausing and resuming drives the list through its lifecycle so it loads again; the wait
        // then expects both new plans.
        nextC.pause().resume();
        waitFor("the two plans", () -> dataRows(list) == 2);
        int review = rowWith(list, "园区方案复核");
        assertTrue(texts(row(list, review)).contains("计划状态：未提交"));
        Map<String, Object> saved = Store.first("plans", "Plan_Title", "园区方案复核");
        Calendar monday = Calendar.getInstance();
        // dow runs 0 for Sunday to 6 for Saturday, and Sunday is then treated as 7.
        int dow = monday.get(Calendar.DAY_OF_WEEK) - 1;
        // 1 - dow moves back to this week's Monday and +7 moves on to next week's. On a Wednesday
        // dow is 3, so the date moves by 1 - 3 + 7 = 5 days; on a Sunday by 1 - 7 + 7 = 1.
        monday.add(Calendar.DATE, 1 - (dow == 0 ? 7 : dow) + 7);
        // The saved start date must equal that Monday as a yyyy-MM-dd string.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()), saved.get("Plan_StartDate"));

        // submit one, delete the other
        click(row(list, review).findViewById(R.id.button_submit));
        // Submitting shows only a result dialog, while the delete below first asks for
        // confirmation.
        confirmDialog("计划已提交");
        assertEquals("已提交", Store.first("plans", "Plan_Title", "园区方案复核").get("Plan_Status"));
        // The row index is looked up again inside the wait, in case the list reloads and its rows
        // move.
        waitFor("the submitted plan", () -> texts(row(list, rowWith(list, "园区方案复核"))).contains("计划状态：已提交"));
        click(row(list, rowWith(list, "招标文件定稿")).findViewById(R.id.button_delete));
        confirmDialog("确认要删除吗？");
        confirmDialog("计划已删除");
        // Deletion removes the Store row, so first returns null.
        assertEquals(null, Store.first("plans", "Plan_Title", "招标文件定稿"));
        waitFor("one plan left", () -> dataRows(list) == 1);
    }

    /**
     * A load of 0 makes the save fail with an error toast. The test then checks that the start
     * date picker still opens and, confirmed unchanged, keeps the Monday shown before the failure.
     */
    @Test
    public void afterASaveFailsTheStartDateCanStillBeChosen() {
        signIn("zhangsan", "123456");
        PlanActivity home = plans();
        click(home.findViewById(R.id.layout_nextplanlist));
        // This list is taken with nextStarted, unlike the first test, since it is never reloaded.
        NextPlanListActivity next = nextStarted(NextPlanListActivity.class);
        next.action_Right1(null);
        PlanAddActivity add = nextStarted(PlanAddActivity.class);
        waitFor("next week's period", () -> text(add, R.id.text_planname).endsWith("周计划"));
        // The start date shown before the save is kept for the final comparison.
        String monday = text(add, R.id.text_planstart);
        ((EditText) add.findViewById(R.id.text_plantitle)).setText("园区方案复核");
        ((EditText) add.findViewById(R.id.edit_todayload)).setText("0");
        ((EditText) add.findViewById(R.id.edit_content)).setText("整理资料");
        click(add.findViewById(R.id.btn_save));
        waitFor("the save error", () -> "计划保存时发生错误".equals(latestToast()));

        // The start field itself is clicked, and the latest dialog is taken as its date picker.
        click(add.findViewById(R.id.text_planstart));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(monday, text(add, R.id.text_planstart));
    }

    /**
     * Logs one entry against a seeded plan and one outside the plans, then submits the first and
     * deletes the second from the log list.
     */
    @Test
    public void logAgainstAPlanAndOutsideThePlansThenSubmitAndDelete() {
        signIn("zhangsan", "123456");
        // a submitted plan of this week
        Calendar c = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Object> plan = new LinkedHashMap<>();
        // PWDID is left null, and the value in the row returned by Store.insert is read back as
        // pwdid for the checks below.
        plan.put("PWDID", null);
        plan.put("PWID", "w");
        plan.put("empCode", "zhangsan");
        plan.put("Plan_Code", 9);
        plan.put("Plan_Name", "本周计划");
        plan.put("Plan_Title", "项目申报材料");
        plan.put("Plan_Content", "准备申报材料");
        plan.put("Plan_Load", "10");
        plan.put("Real_Load", "0");
        plan.put("Plan_StartDate", day.format(c.getTime()));
        plan.put("Plan_EndDate", day.format(c.getTime()));
        plan.put("Plan_Status", "已提交");
        plan.put("Remark", "");
        String pwdid = Store.str(Store.insert("plans", "PWDID", plan).get("PWDID"));

        PlanActivity home = plans();
        click(home.findViewById(R.id.layout_addlog));
        AddLogActivity add = nextStarted(AddLogActivity.class);
        Spinner plans = add.findViewById(R.id.spinner_plan);
        // Two entries are expected, and index 1 is selected as the seeded plan; the PWDID check
        // below confirms the choice.
        waitFor("this week's plans", () -> plans.getAdapter().getCount() == 2);
        plans.setSelection(1);
        // idle lets the selection's listener run before the fields are filled.
        idle();
        ((EditText) add.findViewById(R.id.edit_todayload)).setText("3");
        ((RadioButton) add.findViewById(R.id.radio_button1)).setChecked(true);
        ((EditText) add.findViewById(R.id.edit_summary)).setText("完成申报表填写");
        click(add.findViewById(R.id.btn_save));
        // A log against a plan is saved with the plan's PWDID and Plan_Status 进行中, and the day's
        // load of 3 is copied into the plan's Real_Load.
        confirmDialog("日志已保存");
        Map<String, Object> log = Store.first("planlogs", "LogSummary", "完成申报表填写");
        assertEquals(pwdid, log.get("PWDID"));
        assertEquals("进行中", log.get("Plan_Status"));
        assertEquals("3", Store.first("plans", "PWDID", pwdid).get("Real_Load"));

        // The same PlanActivity opens the out-of-plan screen, which has no plan to pick.
        click(home.findViewById(R.id.layout_addoutlog));
        AddOutPlanLogActivity out = nextStarted(AddOutPlanLogActivity.class);
        ((EditText) out.findViewById(R.id.edit_todayload)).setText("1");
        ((EditText) out.findViewById(R.id.edit_summary)).setText("接待来访企业");
        click(out.findViewById(R.id.btn_save));
        confirmDialog("日志已保存");

        click(home.findViewById(R.id.layout_log));
        MyLogActivity logs = nextStarted(MyLogActivity.class);
        ListView list = logs.findViewById(R.id.list_plan);
        // The week's list holds both logs: the out-of-plan one is found by its 计划外任务 label, the
        // other by its plan's title.
        waitFor("this week's logs", () -> dataRows(list) == 2);
        int outside = rowWith(list, "计划外任务");
        int inPlan = rowWith(list, "项目申报材料");
        assertTrue(outside >= 0 && inPlan >= 0);
        click(row(list, inPlan).findViewById(R.id.button_submit));
        confirmDialog("日志已提交");
        // Submitting a log sets its SubType to 已提交.
        assertEquals("已提交", Store.first("planlogs", "LogSummary", "完成申报表填写").get("SubType"));
        // The list reloads after the submit, still with two rows, so the delete row is looked up
        // afresh.
        waitFor("the logs again", () -> dataRows(list) == 2);
        click(row(list, rowWith(list, "计划外任务")).findViewById(R.id.button_delete));
        confirmDialog("确认要删除吗？");
        confirmDialog("日志已删除");
        assertEquals(null, Store.first("planlogs", "LogSummary", "接待来访企业"));
    }
}
