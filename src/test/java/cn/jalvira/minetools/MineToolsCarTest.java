/*
 * Tests the company car screens against the server's Store: booking, editing and cancelling a
 * trip, listing trips by state, completing and rating a trip, and races where a screen is left or
 * the state is switched while a request is in flight. cars() first builds MainActivity so that the
 * departments load, then opens the car list directly by intent and waits for its three rows.
 * openCar taps a car by its "type(plate)" label and reads the plate from Store. Screens started
 * for a result get their result back through nextForResult, which captures the request, and
 * returnResult, which delivers it. Assertions read the saved rows back from Store, so they check
 * what the app sent to the server and not only what it displays.
 */
package cn.jalvira.minetools;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.jalvira.R;
import cn.jalvira.activity.mine.car.CarAllListActivity;
import cn.jalvira.activity.mine.car.CarCompleteActivity;
import cn.jalvira.activity.mine.car.CarDepartActivity;
import cn.jalvira.activity.mine.car.CarEvaluationActivity;
import cn.jalvira.activity.mine.car.CarListActivity;
import cn.jalvira.activity.mine.car.CarPlanAddActivity;
import cn.jalvira.activity.mine.car.CarPlanViewActivity;
import cn.jalvira.activity.mine.car.CarSingleListActivity;
import cn.jalvira.vendor.timeutils.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company cars (CarListActivity, which nothing opens): book, edit, cancel, complete and rate; lists by state. */
public class MineToolsCarTest extends MineToolsTestBase {

    /**
     * The car list is built straight from an intent. The test waits for exactly three car rows, so
     * a different number of cars in the test data keeps it waiting.
     */
    private CarListActivity cars() {
        // the app as it runs after sign-in: the colleagues' departments are loaded
        Robolectric.buildActivity(cn.jalvira.main.MainActivity.class).setup();
        waitFor("colleagues", () -> !app().m_DepartMgrImpl.GetImsDepartItem().isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class);
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.list_car);
        waitFor("the cars", () -> dataRows(rows) == 3);
        return list;
    }

    /**
     * The row label is built as the type followed by the plate in parentheses, so a plate changed
     * in Store is still matched. The visible right button is taken as the sign that the car's
     * trips have loaded.
     */
    private CarSingleListActivity openCar(CarListActivity list, String type) {
        ListView rows = list.findViewById(R.id.list_car);
        tapRow(rows, rowWith(rows, type + "(" + plate(type) + ")"));
        CarSingleListActivity car = nextStarted(CarSingleListActivity.class);
        waitFor("the car's trips", () -> car.findViewById(R.id.m_right1).getVisibility() == View.VISIBLE);
        return car;
    }

    private static String plate(String type) {
        // Uses the first car row whose m_szCarType equals the type; Store.str turns its
        // m_szCarNumber field into the label text.
        return Store.str(Store.first("cars", "m_szCarType", type).get("m_szCarNumber"));
    }

    /** Clicks the positive button of the dialog shown last and lets its work run. */
    private static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the work posted by the button click run before the caller makes its next
        // check. The cast above requires the latest dialog to be an AlertDialog.
        idle();
    }

    private static void waitDialog(String message) {
        // All three conditions must hold at once, so a dialog that is still showing different text
        // keeps the wait going until a later dialog replaces it.
        waitFor("the dialog " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }

    /**
     * Collects WheelViews depth-first: the root comes before its children, and children come in
     * index order, so get(0) on the picker's tree is the first wheel laid out.
     */
    private static List<WheelView> wheels(View root) {
        List<WheelView> out = new ArrayList<>();
        // A WheelView that is also a ViewGroup is both added and searched.
        if (root instanceof WheelView) out.add((WheelView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(wheels(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** useCar → the department tree → a department → a colleague; the result goes back to the form. */
    private static void pickRider(CarPlanAddActivity form, String departName, String person) {
        click(form.findViewById(R.id.useCar));
        // A one-element array serves as an out parameter that receives the captured result
        // request.
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        CarDepartActivity depart = nextForResult(form, CarDepartActivity.class, req);
        ListView tree = depart.findViewById(R.id.list_depart);
        // The tree loads asynchronously. The test waits first for the department row, and after
        // tapping it, for the person row, because members only appear once their department has
        // been tapped.
        waitFor("the departments", () -> rowWith(tree, departName) >= 0);
        tapRow(tree, rowWith(tree, departName));
        waitFor("the department's members", () -> rowWith(tree, person) >= 0);
        tapRow(tree, rowWith(tree, person));
        // The picker finishes itself when a colleague is tapped; only then is its result handed
        // back to the form for the captured request.
        waitFor("the rider chosen", depart::isFinishing);
        returnResult(form, req[0], depart);
    }

    @Test
    public void bookEditAndCancelATrip() {
        signIn("zhangsan", "123456");
        CarSingleListActivity car = openCar(cars(), "别克GL8");
        ListView trips = car.findViewById(R.id.list_car);
        // The car begins with two trips; booking later raises the count to three.
        assertEquals(2, dataRows(trips));

        car.action_Right1(null);
        CarPlanAddActivity add = nextStarted(CarPlanAddActivity.class);
        // The booking form arrives with the car's label already filled in.
        assertEquals("别克GL8(" + plate("别克GL8") + ")", ((EditText) add.findViewById(R.id.text_planname)).getText().toString());
        // the start: next year, turning the year wheel of the picker
        click(add.findViewById(R.id.text_planstart));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView year = wheels(picker.getWindow().getDecorView()).get(0);
        // Moving the year wheel one item forward puts the start date a year ahead of the picker's
        // initial year.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText startView = add.findViewById(R.id.text_planstart);
        waitFor("the start checked", () -> startView.getText().toString().endsWith(":00"));
        String start = startView.getText().toString();
        assertTrue(start, start.endsWith(":00"));
        // the rider, from the department tree
        pickRider(add, "项目推进科", "李四");
        // After the picker returns, the rider button shows the chosen colleague's name.
        assertEquals("李四", ((android.widget.Button) add.findViewById(R.id.useCar)).getText().toString());

        ((EditText) add.findViewById(R.id.text_plandays)).setText("2");
        ((EditText) add.findViewById(R.id.text_planpsersons)).setText("4");
        ((EditText) add.findViewById(R.id.text_planendplace)).setText("泰安");
        ((Spinner) add.findViewById(R.id.spinner_plan)).setSelection(1);
        // idle lets the spinner's selection handling run before the form is saved.
        idle();
        click(add.findViewById(R.id.btn_save));
        waitDialog("计划已保存");
        confirm();
        // The new plan is found by car id and destination. The rider is stored by account, the
        // days as a string, and the driver, which the test never types, with the value the form
        // supplied.
        Map<String, Object> booked = Store.first("carplans", p -> "Car-01".equals(p.get("m_ulCarID")) && "泰安".equals(p.get("m_szPlanEndPlace")));
        assertEquals("lisi", booked.get("CarUserEMP"));
        assertEquals("2", booked.get("m_ulPlanDays"));
        assertEquals("王师傅", booked.get("m_szPlanDriver"));

        // the list shows it as not started yet; open it and change the destination
        CarSingleListActivity again = Robolectric.buildActivity(CarSingleListActivity.class, car.getIntent()).setup().get();
        ListView trips2 = again.findViewById(R.id.list_car);
        waitFor("the new trip", () -> dataRows(trips2) == 3);
        int row = rowWith(trips2, "泰安");
        assertTrue(texts(row(trips2, row)).contains("待出发"));
        tapRow(trips2, row);
        CarPlanViewActivity view = nextStarted(CarPlanViewActivity.class);
        waitFor("the trip", () -> text(view, R.id.text_end_place).equals("泰安"));
        assertEquals("待出发", text(view, R.id.text_status));
        click(view.findViewById(R.id.btn_update));
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        CarPlanAddActivity edit = nextForResult(view, CarPlanAddActivity.class, req);
        waitFor("the trip to edit", () -> ((EditText) edit.findViewById(R.id.text_planendplace)).getText().toString().equals("泰安"));
        ((EditText) edit.findViewById(R.id.text_planendplace)).setText("曲阜三孔");
        // the form asks for the rider again
        click(edit.findViewById(R.id.btn_save));
        // Saving the edit form without a rider is refused with a toast, and nothing is saved.
        assertEquals("请选择用车人", latestToast());
        pickRider(edit, "项目推进科", "李四");
        click(edit.findViewById(R.id.btn_save));
        waitDialog("计划已保存");
        confirm();
        // The same plan id now holds the new destination, so the edit changed the existing plan
        // rather than adding a new one.
        assertEquals("曲阜三孔", Store.first("carplans", "m_ulPlanID", booked.get("m_ulPlanID")).get("m_szPlanEndPlace"));
        returnResult(view, req[0], edit);
        // Delivering the edit form's result closes the trip screen.
        assertTrue(view.isFinishing());

        // cancel it
        CarPlanViewActivity view2 = Robolectric.buildActivity(CarPlanViewActivity.class, view.getIntent()).setup().get();
        waitFor("the trip", () -> text(view2, R.id.text_end_place).equals("曲阜三孔"));
        click(view2.findViewById(R.id.btn_cancel));
        // The first confirm answers the cancel question; the success dialog comes after it.
        confirm();
        waitDialog("行程取消成功");
        // A cancelled plan is stored with status "True".
        assertEquals("True", Store.first("carplans", "m_ulPlanID", booked.get("m_ulPlanID")).get("m_szPlanStatus"));
    }

    @Test
    public void listsByStateThenCompleteAndRateATrip() {
        signIn("zhangsan", "123456");
        CarListActivity list = cars();

        // all trips by state: not started / under way / completed
        list.action_Right1(null);
        CarAllListActivity all = nextStarted(CarAllListActivity.class);
        ListView rows = all.findViewById(R.id.list_car);
        // Each state button shows exactly one trip, which is told apart by its destination text.
        waitFor("the trips not started", () -> dataRows(rows) == 1);
        assertTrue(texts(row(rows, 0)).contains("曲阜"));
        click(all.findViewById(R.id.btn_out));
        waitFor("the trips under way", () -> dataRows(rows) == 1 && texts(row(rows, 0)).contains("泰安"));
        click(all.findViewById(R.id.btn_complete));
        waitFor("the completed trips", () -> dataRows(rows) == 1 && texts(row(rows, 0)).contains("济南"));

        // complete the trip under way (帕萨特 to 泰安)
        CarSingleListActivity car = openCar(list, "大众帕萨特");
        ListView trips = car.findViewById(R.id.list_car);
        waitFor("the car's trips", () -> dataRows(trips) == 1);
        assertTrue(texts(row(trips, 0)).contains("外派中"));
        tapRow(trips, 0);
        CarPlanViewActivity view = nextStarted(CarPlanViewActivity.class);
        waitFor("the trip", () -> text(view, R.id.text_end_place).equals("泰安"));
        // The completion section is visible for this trip, which is under way.
        assertEquals(View.VISIBLE, view.findViewById(R.id.linear_complete).getVisibility());
        click(view.findViewById(R.id.btn_complete));
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        CarCompleteActivity complete = nextForResult(view, CarCompleteActivity.class, req);
        // The completion form opens with the start mileage filled in as "0"; the test overwrites
        // both readings.
        waitFor("the last mileage", () -> ((EditText) complete.findViewById(R.id.start)).getText().toString().equals("0"));
        ((EditText) complete.findViewById(R.id.start)).setText("15200");
        ((EditText) complete.findViewById(R.id.end)).setText("15480");
        click(complete.findViewById(R.id.set_btn_ok));
        // Two confirms: the first answers the completion question and the second closes the
        // finished dialog.
        confirm();
        waitDialog("行程已结束");
        confirm();
        // Plan 4 is the trip that was under way. The end mileage is stored as the string typed in,
        // and the ender as the signed-in user's display name.
        Map<String, Object> done = Store.first("carplans", "m_ulPlanID", 4);
        assertEquals("15480", done.get("m_szEndKilometer"));
        assertEquals("张三", done.get("m_szPlanEnder"));
        returnResult(view, req[0], complete);
        assertTrue(view.isFinishing());

        // rate it from the car's list
        ActivityController<CarSingleListActivity> shown = Robolectric.buildActivity(CarSingleListActivity.class, car.getIntent()).setup();
        CarSingleListActivity again = shown.get();
        ListView trips2 = again.findViewById(R.id.list_car);
        waitFor("the completed trip", () -> dataRows(trips2) == 1 && texts(row(trips2, 0)).contains("已完成"));
        View tripRow = row(trips2, 0);
        click(tripRow.findViewById(R.id.text_eval));
        CarEvaluationActivity rate = nextStarted(CarEvaluationActivity.class);
        rate.action_Right1(null);
        // Saving with nothing checked is refused with a toast.
        assertEquals("请填写完整", latestToast());
        for (int i = 1; i <= 20; i++) {
            // Ids run from CheckBox01 to CheckBox20, resolved by name through getIdentifier; only
            // item 3 takes its "_1" variant. For example, i = 3 gives "CheckBox03_1" and i = 7
            // gives "CheckBox07".
            String id = String.format("CheckBox%02d", i) + (i == 3 ? "_1" : "");
            ((CheckBox) rate.findViewById(rate.getResources().getIdentifier(id, "id", rate.getPackageName()))).setChecked(true);
        }
        ((EditText) rate.findViewById(R.id.editText2)).setText("司机准时");
        rate.action_Right1(null);
        // Confirms the save question; waitDialog then waits for the saved notice.
        confirm();
        waitDialog("评价已保存");
        done = Store.first("carplans", "m_ulPlanID", 4);
        assertEquals("true", done.get("IsFeedBack"));
        String xml = Store.str(done.get("xmlFeedBack"));
        // item 3 (CheckBox03) answered "不满意" is slot 17 of the form's answers; the others are 1
        assertTrue(xml, xml.contains("ulPlanID=\"4\"") && xml.contains("<m_zzzsResult>0</m_zzzsResult>")
                && xml.contains("<m_qqResult>1</m_qqResult>"));

        // back on the car's list, reloaded on resume: the row view, reused for the rated trip, opens no second rating
        shown.pause().resume();
        waitFor("the rated trip", () -> texts(row(trips2, 0)).contains("已评价"));
        // The queue is cleared so the null check below sees only what the next click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // getView is given the old row view as its convertView, so the adapter rebinds that reused
        // view for the rated trip; clicking its rating text must start nothing.
        click(trips2.getAdapter().getView(0, tripRow, trips2).findViewById(R.id.text_eval));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leavingTheRatingWhileItIsSavedShowsNoDialogOnTheClosedScreen() {
        signIn("zhangsan", "123456");
        CarSingleListActivity car = openCar(cars(), "别克GL8");
        ListView trips = car.findViewById(R.id.list_car);
        waitFor("the completed trip", () -> rowWith(trips, "已完成") >= 0);
        click(row(trips, rowWith(trips, "已完成")).findViewById(R.id.text_eval));
        CarEvaluationActivity rate = nextStarted(CarEvaluationActivity.class);
        // All twenty plain CheckBoxNN ids are checked here, so item 3 gets its first answer
        // instead of the "_1" one.
        for (int i = 1; i <= 20; i++) {
            ((CheckBox) rate.findViewById(rate.getResources().getIdentifier(String.format("CheckBox%02d", i), "id", rate.getPackageName()))).setChecked(true);
        }
        rate.action_Right1(null);
        // confirm, and leave the screen before the answer is handled
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing right after the confirm means the server's answer arrives after the screen is
        // closed.
        rate.finish();
        // Plan 1 is the car's completed trip, the row tapped above.
        waitFor("the rating saved", () -> "true".equals(Store.first("carplans", "m_ulPlanID", 1).get("IsFeedBack")));
        // waitFor polls until one second of wall-clock time has passed, which leaves room for a
        // late answer to be handled.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("the answer handled", () -> System.currentTimeMillis() > settled);
        // The latest dialog, which may be the confirmation itself, must not be showing once the
        // screen is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchingTheStateWhileTheListLoadsShowsThatStateOnly() {
        signIn("zhangsan", "123456");
        cars().action_Right1(null);
        CarAllListActivity all = nextStarted(CarAllListActivity.class);
        ListView rows = all.findViewById(R.id.list_car);
        waitFor("the trips not started", () -> dataRows(rows) == 1);
        // 已完成, then at once 外派中, before the completed trips have arrived
        all.findViewById(R.id.btn_complete).performClick();
        click(all.findViewById(R.id.btn_out));
        waitFor("the trips under way", () -> rowWith(rows, "泰安") >= 0);
        // the answer for 已完成 lands too
        long settled = System.currentTimeMillis() + 1000;
        waitFor("every answer in", () -> System.currentTimeMillis() > settled);
        // Only the under-way trip remains, so the late answer for the first state was not applied
        // to the list.
        assertEquals(1, dataRows(rows));
        assertTrue(texts(row(rows, 0)).contains("泰安"));
    }

    @Test
    public void editATripBookedForMoreThanTheCarSeats() {
        // a trip booked today for 9 on the 7-seat car
        Map<String, Object> plan = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The id is left null, and the insert below is told that m_ulPlanID is the key column.
        plan.put("m_ulPlanID", null);
        plan.put("m_ulCarID", "Car-01");
        plan.put("CarUser", "张三");
        plan.put("CarUserEMP", "zhangsan");
        // The start is 30 days ahead. The L suffix keeps 30 × 86400000 = 2,592,000,000 ms in a
        // long, because the value exceeds the int maximum of 2,147,483,647.
        plan.put("m_szPlanStartDate", day.format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
        plan.put("m_ulPlanDays", "1");
        plan.put("m_szPlanDriver", "王师傅");
        // Persons is an integer here, while the other fields are strings.
        plan.put("m_ulPlanPersons", 9);
        plan.put("m_szPlanStartPlace", "济宁");
        plan.put("m_szPlanEndPlace", "淄博");
        plan.put("m_szPlanCreateTime", day.format(new Date()));
        plan.put("m_szPlanRemark", "");
        plan.put("m_szPlanStatus", "False");
        plan.put("m_szStartKilometer", "");
        plan.put("m_szEndKilometer", "");
        Store.insert("carplans", "m_ulPlanID", plan);

        signIn("zhangsan", "123456");
        CarSingleListActivity car = openCar(cars(), "别克GL8");
        ListView trips = car.findViewById(R.id.list_car);
        waitFor("the trip", () -> rowWith(trips, "淄博") >= 0);
        tapRow(trips, rowWith(trips, "淄博"));
        CarPlanViewActivity view = nextStarted(CarPlanViewActivity.class);
        waitFor("the trip", () -> text(view, R.id.text_end_place).equals("淄博"));
        click(view.findViewById(R.id.btn_update));
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        CarPlanAddActivity edit = nextForResult(view, CarPlanAddActivity.class, req);
        waitFor("the trip to edit", () -> ((EditText) edit.findViewById(R.id.text_planendplace)).getText().toString().equals("淄博"));
        // Loading a trip with more riders than seats shows this toast and clears the persons
        // field, so the edit has to be given a new count.
        assertEquals("车的最大载客数", latestToast());
        assertEquals("", ((EditText) edit.findViewById(R.id.text_planpsersons)).getText().toString());
    }
}
