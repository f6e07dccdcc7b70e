/*
 * Drives the policy-subscription screens through the app's own UI, starting from the home tab's
 * tool grid, and checks each outcome twice: on screen and in the server's "subscriptions" table
 * through Store. openSubscriptions signs in and walks to the subscription list. subscribe starts
 * from that list, fills in the add screen and returns whichever dialog the app answers with. Both
 * tests expect the user with userid 1 to begin with exactly one subscription, 济宁-人才政策, which the
 * per-test data reload restores.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.jnsubscribe.AddSubscribeActivity;
import cn.jalvira.activity.homePage.jnsubscribe.MySubscribeNewActivity;
import cn.jalvira.activity.homePage.jnsubscribe.SubscribeJnNewsListActivity;
import cn.jalvira.activity.homePage.policy.PolicyHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribe to policy alerts by region and type, read the matching policies, drop a subscription. */
public class HomeSubscriptionsTest extends HomeTestBase {

    private MySubscribeNewActivity openSubscriptions() {
        // Subscriptions are per user, so the sign-in must finish before the home tab is built.
        signIn("zhangsan", "123456");
        Activity home = homeTab();
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "政策通");
        PolicyHomeActivity policyHome = nextStarted(PolicyHomeActivity.class);
        click(viewWithText(policyHome.getWindow().getDecorView(), "订阅"));
        MySubscribeNewActivity mine = nextStarted(MySubscribeNewActivity.class);
        // The list is filled from a network answer, so waitForRow keeps idling the main looper
        // until the seeded row appears.
        waitForRow((ListView) mine.findViewById(R.id.list_view), "济宁-人才政策");
        return mine;
    }

    /** Picks a region and a type on the add screen and confirms; returns the dialog the app shows. */
    private AlertDialog subscribe(MySubscribeNewActivity mine, String region, String type) {
        // This remembers the dialog shown before the click, so the wait below only ends on a new
        // dialog. Without it, a dialog left over from an earlier call would end the wait at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(mine.m_right1Image);
        AddSubscribeActivity add = nextStarted(AddSubscribeActivity.class);
        click(viewWithText(add.getWindow().getDecorView(), region));
        click(viewWithText(add.getWindow().getDecorView(), type));
        click(add.findViewById(R.id.btn_confirm));
        waitFor("the app's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void subscribeReadMatchesAndDelete() {
        MySubscribeNewActivity mine = openSubscriptions();
        ListView list = mine.findViewById(R.id.list_view);

        tapRow(list, "济宁-人才政策");
        SubscribeJnNewsListActivity matches = nextStarted(SubscribeJnNewsListActivity.class);
        ListView news = matches.findViewById(R.id.list_news);
        waitForRow(news, "济宁市高层次人才引进奖励办法");
        // Only data rows count, so footer and header rows are subtracted; exactly one seeded
        // policy is expected to match 济宁-人才政策.
        assertEquals(1, news.getAdapter().getCount() - news.getFooterViewsCount() - news.getHeaderViewsCount());

        AlertDialog done = subscribe(mine, "山东", "科技政策");
        assertEquals("成功添加订阅", shadowOf(done).getMessage().toString());
        // userid is passed through Store.num before it is compared with 1.
        assertTrue(Store.first("subscriptions", r -> Store.num(r.get("userid")) == 1
                && "山东".equals(r.get("regionName")) && "科技政策".equals(r.get("typeName"))) != null);
        // Pressing the dialog's positive button returns to the list, which then has to show the
        // new row.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRow(list, "山东-科技政策");

        // long press, 删除, 确认
        android.view.View row = list.getAdapter().getView(0, null, list);
        // Robolectric does not turn touches into long-presses, so the list's own long-click
        // listener is called directly.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        idle();
        click(row.findViewById(R.id.ll_cancel));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user had 2 subscriptions, the seeded one plus 山东-科技政策; the wait ends when one of
        // them is gone.
        waitFor("the deletion", () -> Store.find("subscriptions", r -> Store.num(r.get("userid")) == 1).size() == 1);
    }

    @Test
    public void sameSubscriptionAndTheEleventhAreRefused() {
        MySubscribeNewActivity mine = openSubscriptions();
        // Subscribing to the seeded pair again is refused, and the count stays at 1.
        assertEquals("已经添加了相同的订阅", shadowOf(subscribe(mine, "济宁", "人才政策")).getMessage().toString());
        assertEquals(1, Store.find("subscriptions", r -> Store.num(r.get("userid")) == 1).size());

        // These nine rows go straight into the table, so the user has 1 + 9 = 10 subscriptions
        // before the app is asked for another.
        String[] types = {"税收政策", "土地政策", "科技政策", "财政金融政策", "信用政策", "双创政策", "产业政策", "其他政策", "全部"};
        for (String t : types) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("userid", 1);
            s.put("regionName", "中央");
            s.put("typeName", t);
            Store.insert("subscriptions", "id", s);
        }
        // The eleventh subscription is refused with the limit message, and the table still holds
        // 10.
        assertEquals("最多可以订阅10条", shadowOf(subscribe(mine, "山东", "人才政策")).getMessage().toString());
        assertEquals(10, Store.find("subscriptions", r -> Store.num(r.get("userid")) == 1).size());
    }
}
