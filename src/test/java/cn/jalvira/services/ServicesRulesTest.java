/*
 * Checks three refusals: a provider ordering its own service gets a toast and no started screen, a
 * signed-out favourite tap leads to the login screen and writes no favourite, and a non-government
 * account tapping the 政务 tile is refused with a toast.
 */
package cn.jalvira.services;

import android.app.Activity;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.jalvira.activity.homePage.server.ServerActivity;
import cn.jalvira.activity.homePage.server.ServerDetailActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.main.MainActivity;

import org.junit.Test;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules the hubs' jobs rest on: who may order, favourite, and enter the government hub. */
public class ServicesRulesTest extends ServicesTestBase {

    @Test
    public void aProviderCannotOrderItsOwnService() {
        ServerDetailActivity detail = openPatentService("lisi", "654321");
        click(detail.findViewById(R.id.layout_order));
        assertEquals("不能订购自己的服务", latestToast());
        // peekNextStartedActivity gives null when nothing was queued, so this proves the order tap
        // started no screen at all.
        assertNull("no order form", org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void favouritingNeedsSignIn() {
        ServerDetailActivity detail = openPatentService(null, null);
        click(detail.findViewById(R.id.layout_msg));
        nextStarted(LoginActvity.class);
        // Zero sysfavorites rows tied to relId 101 shows that the signed-out tap wrote nothing
        // before sending the user to log in.
        assertEquals(0, Store.all("sysfavorites").stream().filter(r -> "101".equals(Store.str(r.get("relId")))).count());
    }

    @Test
    public void governmentHubOnlyForGovernmentAccounts() {
        signIn("lisi", "654321");
        MainActivity main = start();
        askIsGovernmentRefused();
        Activity home = tab(main, R.id.tab_home);
        click(home.findViewById(R.id.text_project_more));
        EntrepreneurShipNewActivity hub = nextStarted(EntrepreneurShipNewActivity.class);
        tapItem((AdapterView<?>) hub.findViewById(R.id.gridview), "政务");
        assertEquals("您好！该权限只针对政府用户开放", latestToast());
    }
}
