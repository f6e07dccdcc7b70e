/*
 * Taps every tile on the service tab's grids and checks which activity each one starts, reading
 * the started intent from the application's shadow. opens pairs one tap with one popped intent.
 * The other two tests show the gates. A signed-out user gets a not-logged-in toast and no screen.
 * lisi, who is signed in but not certified, gets a not-certified toast. iv_like_2 sends each kind
 * of user to a different page.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.EnterpriseCreditWebActivity;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.homePage.daylisten.DayListenActivity;
import cn.jalvira.activity.homePage.jnsubscribe.MySubscribeNewActivity;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.activity.homePage.policy.MainProjectCalActivity;
import cn.jalvira.activity.homePage.policy.PolicyHomeActivity;
import cn.jalvira.activity.homePage.server.ServerSearchOrgListActivity;
import cn.jalvira.activity.homePage.server.ServerSearchServerListActivity;
import cn.jalvira.activity.homePage.technology.TechnologyNewActivity;
import cn.jalvira.activity.login.LoginActvity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The service tab: every section opens its screen. */
public class HomeServiceTabTest extends HomeTestBase {

    /**
     * getNextStartedActivity consumes the intent, so each tap must be followed by exactly one
     * call. It returns null when nothing was started.
     */
    private static Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void opens(Activity tab, int grid, String tile, Class<?> screen) {
        tapRow((AdapterView<?>) tab.findViewById(grid), tile);
        Intent next = opened();
        // The tile text is the assertion message, so a failure names the tile. A tap that started
        // nothing compares null against the expected class.
        assertEquals(tile, screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void everySectionOpensItsScreen() {
        signIn("zhangsan", "123456");
        Activity tab = serviceTab();
        opens(tab, R.id.gridview1, "惠企政策", PolicyHomeActivity.class);
        opens(tab, R.id.gridview1, "每日一听", DayListenActivity.class);
        opens(tab, R.id.gridview1, "项目日历", MainProjectCalActivity.class);
        opens(tab, R.id.gridview1, "政策订阅", MySubscribeNewActivity.class);
        opens(tab, R.id.gridview3, "项目入库", MainWebActivity.class);
        opens(tab, R.id.gridview4, "新闻动态", NewsActivity.class);
        opens(tab, R.id.gridview4, "服务指南", NewsActivity.class);
        opens(tab, R.id.gridview5, "技术需求", TechnologyNewActivity.class);
        opens(tab, R.id.gridview5, "技术供应", TechnologyNewActivity.class);
        opens(tab, R.id.gridview6, "服务机构", ServerSearchOrgListActivity.class);
        opens(tab, R.id.gridview6, "热门服务", ServerSearchServerListActivity.class);
        // All six credit tiles open the same web activity, so only the class is compared, not
        // which page each one loads.
        for (String credit : new String[]{"双公示", "红黑名单", "信用查询", "信用宣传", "信用动态", "政策法规"}) {
            opens(tab, R.id.gridview7, credit, EnterpriseCreditWebActivity.class);
        }
        tapRow((AdapterView<?>) tab.findViewById(R.id.gridview8), "企业经营");
        // 企业经营 puts the signed-in username into the weburl query, here zhangsan.
        assertEquals(StandInServer.baseUrl() + "zh/toQyPrombleList?username=zhangsan", opened().getStringExtra("weburl"));
        tapRow((AdapterView<?>) tab.findViewById(R.id.gridview8), "项目进度");
        // 项目进度 is told apart by its flag extra, not by its class.
        assertEquals("项目进度问题", opened().getStringExtra("flag"));

        click(tab.findViewById(R.id.iv_like_1));
        assertEquals(NewsActivity.class.getName(), opened().getComponent().getClassName());
        click(tab.findViewById(R.id.iv_like_2));
        assertEquals(StandInServer.baseUrl() + "zh/companyInfo?username=zhangsan", opened().getStringExtra("weburl"));
    }

    @Test
    public void signedOutUsersAreStoppedAtTheGatedSections() {
        Activity tab = serviceTab();
        tapRow((AdapterView<?>) tab.findViewById(R.id.gridview1), "政策订阅");
        assertEquals("您还未登录，无法查看此功能！", latestToast());
        // The toast alone is not enough: no intent may have been started either.
        assertNull(opened());
        tapRow((AdapterView<?>) tab.findViewById(R.id.gridview3), "项目入库");
        assertEquals("您还未登录，无法查看此功能！", latestToast());
        tapRow((AdapterView<?>) tab.findViewById(R.id.gridview8), "企业经营");
        assertEquals("您还未登录，无法查看此功能！", latestToast());
        assertNull(opened());
        click(tab.findViewById(R.id.iv_like_2));
        // iv_like_2 is not refused for a signed-out user; it opens LoginActvity instead.
        assertEquals(LoginActvity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void uncertifiedUsersAreStoppedAtTheCertifiedSections() {
        signIn("lisi", "654321");
        Activity tab = serviceTab();
        tapRow((AdapterView<?>) tab.findViewById(R.id.gridview3), "项目入库");
        assertEquals("您还未认证，无法查看此功能！", latestToast());
        tapRow((AdapterView<?>) tab.findViewById(R.id.gridview8), "项目进度");
        assertEquals("您还未认证，无法查看此功能！", latestToast());
        assertNull(opened());
        click(tab.findViewById(R.id.iv_like_2));
        // For the uncertified lisi, iv_like_2 opens the registration page with that username,
        // where zhangsan got companyInfo.
        assertEquals(StandInServer.baseUrl() + "zh/toCompanyRegister?username=lisi", opened().getStringExtra("weburl"));
    }
}
