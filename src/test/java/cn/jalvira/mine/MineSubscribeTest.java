/*
 * Tests policy subscriptions: the list of mine, a subscription's news, adding one, the place
 * switch and the cap of ten. subscriptions signs in and opens the screen from the home page,
 * returning a controller so the list can be reloaded by pause and resume. Choices on the add
 * screen are made in popup lists, found by popupList and tapped by pick. Each test checks the
 * newsalerts table as well as the screen.
 */
package cn.jalvira.mine;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.HomePageActivity;
import cn.jalvira.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.jalvira.activity.mine.subscribe.SubscribeNewsActivity;
import cn.jalvira.activity.mine.subscribe.SubscribeNewsListActivity;
import cn.jalvira.main.MainActivity;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.view.MyListView;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Policy subscriptions: my subscriptions and their news, adding one, the limit of 10. */
public class MineSubscribeTest extends MineTestBase {

    /**
     * Returns the controller, not the activity, so a test can pause and resume the screen after
     * adding a subscription.
     */
    private ActivityController<MySubscribePolicyActivity> subscriptions() {
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
        click(home.findViewById(R.id.layout_subscribe));
        return nextController(MySubscribePolicyActivity.class);
    }

    /** A list inside one of the activity's popup windows. */
    private static ListView popupList(Activity activity, int id) {
        // Only a list that is shown counts, so a list with the same id in a hidden popup is passed
        // over.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView list = v.findViewById(id);
            if (list != null && list.isShown()) return list;
        }
        throw new AssertionError("no popup with that list");
    }

    @Test
    public void mySubscriptionsTheirNewsAndAddingOne() {
        ActivityController<MySubscribePolicyActivity> screen = subscriptions();
        MySubscribePolicyActivity policy = screen.get();
        MyListView mine = policy.findViewById(R.id.list_subscribe);
        // This account starts with one subscription, whose labels are checked next.
        waitFor("my subscriptions", () -> rows(mine) == 1);
        List<String> first = texts(row(mine, 0));
        // The row's texts are used as the failure message, which shows what the row held when the
        // check fails.
        assertTrue(first.toString(), first.contains("地方-科技系统"));
        assertTrue(first.contains("山东省"));

        // its news: the provincial science policies
        tapRow(mine, 0);
        SubscribeNewsListActivity news = nextStarted(SubscribeNewsListActivity.class);
        PullRefreshListView newsList = news.findViewById(R.id.list_news);
        // Tapping the subscription opens its news list, and one expected title must show up.
        waitFor("the news", () -> rowWith(newsList, "2025年度科技型中小企业评价工作通知") >= 0);

        // a new subscription: 中央 / 科技部
        click(policy.findViewById(R.id.right1_image));
        SubscribeNewsActivity add = nextStarted(SubscribeNewsActivity.class);
        click(add.findViewById(R.id.layout_place));
        ListView place = popupList(add, R.id.list_place);
        // Place entry 1 opens the department list, and department entry 3 completes the choice.
        place.performItemClick(place.getAdapter().getView(1, null, place), 1, 1);
        idle();
        ListView department = popupList(add, R.id.list_department);
        department.performItemClick(department.getAdapter().getView(3, null, department), 3, 3);
        idle();
        // The place row's second text shows place and department joined by a dash.
        assertEquals("中央-科技部", texts(add.findViewById(R.id.layout_place)).get(1));
        click(add.findViewById(R.id.btn_subsrcibe));
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("成功添加订阅"));
        Map<String, Object> added = Store.first("newsalerts", r -> "科技部".equals(r.get("department")));
        assertNotNull(added);
        assertEquals("中央", added.get("place"));
        // The new row belongs to userid 1, with the place and department picked.
        assertEquals(1L, Store.num(added.get("userid")));

        // Pausing and resuming reloads the list, which now has two rows.
        screen.pause().resume();
        idle();
        assertEquals(2, rows(mine));
    }

    /** Taps row i of the list in the shown popup. */
    private static void pick(Activity activity, int id, int i) {
        // Finds the shown popup list with that id, taps position i with a fresh view, then idles.
        ListView list = popupList(activity, id);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    @Test
    public void centralSubscriptionDropsTheDistrictPickedBefore() {
        click(subscriptions().get().findViewById(R.id.right1_image));
        SubscribeNewsActivity add = nextStarted(SubscribeNewsActivity.class);
        // 地方, then 山东省 (its first city and district come with it)
        click(add.findViewById(R.id.layout_place));
        // Place entry 2 and department 0 give a local subscription, so province, city and district
        // become choosable.
        pick(add, R.id.list_place, 2);
        pick(add, R.id.list_department, 0);
        click(add.findViewById(R.id.layout_province));
        // The province row is found by its name's position in PoliticalMap's province list.
        pick(add, R.id.list_options, PoliticalMap.getProvinceList(add.getResources()).indexOf("山东省"));
        // then 中央 / 科技部
        click(add.findViewById(R.id.layout_place));
        // Switching to the central place afterwards must drop the province and district picked
        // before.
        pick(add, R.id.list_place, 1);
        pick(add, R.id.list_department, 3);
        click(add.findViewById(R.id.btn_subsrcibe));
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Map<String, Object> added = Store.first("newsalerts", r -> "科技部".equals(r.get("department")));
        assertEquals("中央", added.get("place"));
        // The stored row keeps empty province and district fields, so no earlier local choice
        // leaks in.
        assertEquals("", added.get("province"));
        assertEquals("", added.get("district"));
    }

    @Test
    public void atMostTenSubscriptions() {
        // Nine rows with alertids 100 to 108, added to the one this account already has, make ten.
        for (int i = 0; i < 9; i++) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("alertid", 100 + i);
            a.put("userid", 1);
            a.put("type", "");
            a.put("place", "中央");
            a.put("department", i == 0 ? "" : "部门" + i);
            a.put("province", "");
            a.put("city", "");
            a.put("district", "");
            a.put("addtime", 1746230400 + i);
            // Each row is inserted with alertid as its key column.
            Store.insert("newsalerts", "alertid", a);
        }
        MySubscribePolicyActivity policy = subscriptions().get();
        MyListView mine = policy.findViewById(R.id.list_subscribe);
        // All ten subscriptions must be listed before the add screen is opened.
        waitFor("my subscriptions", () -> rows(mine) == 10);
        click(policy.findViewById(R.id.right1_image));
        SubscribeNewsActivity add = nextStarted(SubscribeNewsActivity.class);
        // Subscribing with nothing picked must hit the cap of ten first.
        click(add.findViewById(R.id.btn_subsrcibe));
        assertEquals("最多可以订阅10条", latestToast());
        // The account still has exactly ten subscriptions in the table.
        assertEquals(10, Store.find("newsalerts", r -> Store.num(r.get("userid")) == 1).size());
    }
}
