/*
 * Checks the home tab from end to end. The test first waits for each server-fed section to fill:
 * adverts, daily audio, forum count, notice ticker, progress counters and the 中央 policy pager. It
 * then clicks each tile and reads the activity it started from the application's shadow. Every
 * click is paired with exactly one opened() call, which pops the next started intent, so each
 * assertion sees only the screen that click launched. A second test empties the daylisten
 * collection first and checks that play leaves MyApplication.m_szListen empty.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.CalendarActivity;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.UndevelopedActivity;
import cn.jalvira.activity.homePage.jsjf.JsjfPolicyActivity;
import cn.jalvira.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.jalvira.activity.homePage.policy.PolicyHomeActivity;
import cn.jalvira.activity.homePage.policy.PolicyListActivity;
import cn.jalvira.activity.homePage.question.QuestionActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.utils.impl.SetMgr;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard fills in from the server and each tile opens its screen. */
public class HomeDashboardTest extends HomeTestBase {

    /**
     * Pops the next intent the application started and gives its class name, or null when nothing
     * was started. Because the intent is consumed, a second call after one click would return a
     * later launch or null.
     */
    private static String opened() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void dashboardFillsInAndTilesOpenTheirScreens() {
        Activity home = homeTab();
        ViewPager ads = home.findViewById(R.id.view_pager_ad);
        waitFor("the adverts", () -> ads.getAdapter().getCount() == 3);
        // The advert list is also kept in SetMgr under m_listAD, so the raw string is checked for
        // the page that the first advert opens at the end of this test.
        assertTrue(SetMgr.GetString("m_listAD", "").contains("visual/index.html"));
        ListView audio = home.findViewById(R.id.list_server);
        waitFor("the daily audio", () -> audio.getAdapter().getCount() == 3);
        waitFor("the forum count", () -> !text(home, R.id.home_forum_num).equals("0"));
        waitFor("the notice ticker", () -> texts(home.findViewById(R.id.view_notice)).toString().contains("关于开展2025年度企业上云申报的通知"));
        waitFor("the progress counters", () -> home.findViewById(R.id.layout_problem).getVisibility() == View.VISIBLE
                && text(home, R.id.tv_ksh_title).equals("平台办理重大问题进展情况"));

        // 中央 policies, newest first; an interpretation opens its own viewer
        RecyclerView central = ((ViewPager) home.findViewById(R.id.custom_viewpager)).getChildAt(0).findViewById(R.id.recycler_home);
        // The adapter may still be unset at first, so it is checked for null before its item
        // count, which must reach three.
        waitFor("the 中央 policies", () -> central.getAdapter() != null && central.getAdapter().getItemCount() == 3);
        View read = viewWithText(central, "减税降费政策十问十答");
        // The click goes to the title's parent, the row, and that is what must start the
        // interpretation viewer.
        click((View) read.getParent());
        assertEquals(NewsInterpretationViewActivity.class.getName(), opened());

        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "政策通");
        assertEquals(PolicyHomeActivity.class.getName(), opened());
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "问题通");
        assertEquals(QuestionActivity.class.getName(), opened());
        click(home.findViewById(R.id.layout_kalendar));
        assertEquals(CalendarActivity.class.getName(), opened());
        click(home.findViewById(R.id.layout_gyb));
        assertEquals(UndevelopedActivity.class.getName(), opened());
        click(home.findViewById(R.id.layout_jsjf));
        assertEquals(JsjfPolicyActivity.class.getName(), opened());
        click(home.findViewById(R.id.text_tab_more));
        assertEquals(PolicyListActivity.class.getName(), opened());
        click(home.findViewById(R.id.text_search));
        assertEquals(SearchActivity.class.getName(), opened());
        // signed out: 我的订阅 asks for sign-in
        click(home.findViewById(R.id.layout_subscribe));
        assertEquals(LoginActvity.class.getName(), opened());

        // the first advert is a web page of this site
        ads.setCurrentItem(0);
        // idle() runs pending work so the pager has laid out the page at item 0 before its
        // children are read.
        idle();
        View photo = ads.getChildAt(0).findViewById(R.id.iv_photo);
        // The pager can hold neighbouring pages as children, and their order need not follow the
        // item order. The child whose left edge is 0 is therefore taken as the page on screen, and
        // the first child is only the fallback.
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i).getLeft() == 0) photo = ads.getChildAt(i).findViewById(R.id.iv_photo);
        }
        click(photo);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        // The extra must begin with the server's base URL plus visual/index.html, the same path
        // found in m_listAD. Anything after it, such as a query, is allowed.
        assertTrue(web.getStringExtra("weburl").startsWith(StandInServer.baseUrl() + "visual/index.html"));
    }

    @Test
    public void playWithNoDailyAudioDoesNothing() {
        // Every daylisten record is removed before the home tab opens, so the audio list has
        // nothing to play when image_play is clicked.
        Store.remove("daylisten", r -> true);
        Activity home = homeTab();
        ViewPager ads = home.findViewById(R.id.view_pager_ad);
        waitFor("the adverts", () -> ads.getAdapter().getCount() == 3);
        click(home.findViewById(R.id.image_play));
        assertEquals("", cn.jalvira.MyApplication.m_szListen);
    }
}
