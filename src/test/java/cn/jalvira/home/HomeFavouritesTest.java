/*
 * Signs in as zhangsan and opens 我的收藏 through the policy screen's popup menu. The favourites are
 * then checked against the Store collections newsfavorites and readfavorites. openFavourites hands
 * the ready MyCollectActivity to both tests, and favourites counts a collection's records with
 * userid 1; the delete steps wait on that count. One test removes a policy after the list has
 * loaded, to reach the error page.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.collect.MyCollectActivity;
import cn.jalvira.activity.homePage.collect.NewsHistoryViewActivity;
import cn.jalvira.activity.homePage.policy.PolicyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites (policies and interpretations): list, open, delete one, delete all. */
public class HomeFavouritesTest extends HomeTestBase {

    private MyCollectActivity openFavourites() {
        signIn("zhangsan", "123456");
        Activity home = homeTab();
        click(home.findViewById(R.id.discount_policy_more));
        PolicyActivity policies = nextStarted(PolicyActivity.class);
        click(policies.m_right1Image);
        // The menu is read from the application's latest popup window, so it must be the one shown
        // by the m_right1Image click just before.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_popup);
        tapRow(menu, "我的收藏");
        return nextStarted(MyCollectActivity.class);
    }

    private static long favourites(String coll) {
        // Counts only records of the given collection whose userid is 1, so other users'
        // favourites never enter the count.
        return Store.find(coll, r -> Store.num(r.get("userid")) == 1).size();
    }

    @Test
    public void withdrawnPolicyShowsTheErrorPageAndBackCloses() {
        MyCollectActivity collect = openFavourites();
        ListView list = collect.findViewById(R.id.list_news);
        waitForRow(list, "济宁市高层次人才引进奖励办法");
        // the policy is withdrawn from the server after the list was loaded
        Store.remove("news", r -> Store.num(r.get("newsid")) == 3);
        tapRow(list, "济宁市高层次人才引进奖励办法");
        NewsHistoryViewActivity view = nextStarted(NewsHistoryViewActivity.class);
        // The list still shows the row, but the detail load finds no news record with newsid 3, so
        // the screen is expected to show m_viewPromptLoadingError.
        waitFor("the error page", () -> view.m_viewPromptLoadingError.getVisibility() == View.VISIBLE);
        click(view.findViewById(R.id.m_back));
        // Back must finish the activity, not merely hide the error page.
        assertTrue(view.isFinishing());
    }

    @Test
    public void listOpenAndDeleteFavourites() {
        MyCollectActivity collect = openFavourites();
        ListView list = collect.findViewById(R.id.list_news);
        waitForRow(list, "济宁市高层次人才引进奖励办法");
        assertTrue(hasRow(list, "济宁市工业用地弹性出让实施细则"));

        tapRow(list, "济宁市高层次人才引进奖励办法");
        NewsHistoryViewActivity view = nextStarted(NewsHistoryViewActivity.class);
        waitFor("the policy", () -> text(view, R.id.text_news).equals("济宁市高层次人才引进奖励办法"));

        // 编辑: tick one row and delete it
        click(collect.m_right1Image);
        // A fresh row for position 0 is built with getView rather than taken from the screen.
        // Ticking its cb_delete must mark the first favourite for the delete that follows.
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.cb_delete)).setChecked(true);
        click(collect.findViewById(R.id.button_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the stored count and the visible list are waited on, because one being updated does
        // not prove the other is.
        waitFor("one favourite left", () -> favourites("newsfavorites") == 1);
        waitFor("the row to go", () -> !hasRow(list, "济宁市高层次人才引进奖励办法"));
        assertEquals("删除成功", latestToast());

        // the 政策解读 tab lists the favourite interpretations
        click(collect.findViewById(R.id.layout_need));
        android.support.v4.view.ViewPager pager = collect.findViewById(R.id.m_viewpager);
        // The 政策解读 page is found by its content rather than by index. Children whose list or
        // adapter is not yet set are passed over.
        waitFor("the favourite interpretation", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView l = pager.getChildAt(i).findViewById(R.id.list_news);
                if (l != null && l.getAdapter() != null && hasRow(l, "济宁市科技创新券政策解读")) return true;
            }
            return false;
        });

        // After the confirm, the policy favourites must reach zero while one interpretation
        // favourite stays stored.
        click(collect.findViewById(R.id.button_all_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("no favourite left", () -> favourites("newsfavorites") == 0);
        assertEquals(1, favourites("readfavorites"));
    }
}
