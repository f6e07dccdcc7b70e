package cn.jalvira.services;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.homePage.technology.ExpertSearchActivity;
import cn.jalvira.activity.homePage.technology.ExpertViewActivity;
import cn.jalvira.activity.homePage.technology.SearchSupplyActivity;
import cn.jalvira.activity.homePage.technology.TechnologyNewActivity;
import cn.jalvira.activity.homePage.technology.TechnologySupplyFragment;
import cn.jalvira.activity.homePage.technology.TechnologyViewActivity;
import cn.jalvira.main.MainActivity;

import org.junit.Test;

import standin.server.Store;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The technology hub (技术通), opened from the service tab's 技术需求. */
public class ServicesTechnologyTest extends ServicesTestBase {

    private TechnologyNewActivity openHub() {
        // The sign-in comes before start(), so the hub and every screen opened from it run as this
        // user; browseOpenFavourite expects the favourite row to carry userid 1.
        signIn("zhangsan", "123456");
        MainActivity main = start();
        Activity serviceTab = tab(main, R.id.tab_server);
        tapItem((AdapterView<?>) serviceTab.findViewById(R.id.gridview5), "技术需求");
        return nextStarted(TechnologyNewActivity.class);
    }

    /** Demands by industry, one opened and favourited. */
    @Test
    public void browseOpenFavourite() {
        TechnologyNewActivity hub = openHub();
        AdapterView<?> demands = (AdapterView<?>) hub.findViewById(R.id.list_news);
        // This wait proves the unfiltered list has loaded; without it the later absence check
        // could pass before any row had arrived.
        waitFor("the demands", () -> listShows(demands, "财务软件数据接口专利需求"));
        tapItem((AdapterView<?>) hub.findViewById(R.id.gridview), "新能源新材料");
        // The all-industries demand disappearing shows that the industry filter took effect and
        // the list was refilled.
        waitFor("the industry's demands only", () -> !listShows(demands, "财务软件数据接口专利需求"));
        tapItem(demands, "工程机械液压件寿命提升技术需求");
        TechnologyViewActivity view = nextStarted(TechnologyViewActivity.class);
        View root = view.getWindow().getDecorView();
        // The contact number is expected because the user is signed in; callNeedsSignIn expects
        // the 登录可见 placeholder in its place.
        waitText(root, "13800000002");
        assertTrue(shows(root, "新能源新材料"));
        click(view.findViewById(R.id.m_right2_image));
        // The favourite is checked in the Store rather than on screen: a techfavorites row for
        // item 401 and user 1.
        waitFor("the favourite", () -> Store.first("techfavorites", r -> "401".equals(Store.str(r.get("technologyid")))
                && Store.num(r.get("userid")) == 1) != null);
    }

    /** A supply favourited from the hub's list: after a refused request (the entry was gone for a moment) the row can be favourited again. */
    @Test
    public void supplyFavouriteCanBeRetriedAfterAFailure() throws InterruptedException {
        TechnologyNewActivity hub = openHub();
        click(hub.findViewById(R.id.layout_need));
        // Clicking layout_need switches the hub to its supply fragment. Its list shares the id
        // list_news with the hub's demand list, so it is looked up through the fragment manager.
        // get() throws if no TechnologySupplyFragment is attached.
        AdapterView<?> supplies = (AdapterView<?>) hub.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TechnologySupplyFragment).findFirst().get().getView().findViewById(R.id.list_news);
        waitFor("the supplies", () -> listShows(supplies, "高强度耐磨涂层制备技术"));
        // The record is kept before removal so the same map can be put back after the refused
        // request.
        Map<String, Object> item = Store.first("technologies", r -> Store.num(r.get("id")) == 403);
        Store.remove("technologies", r -> Store.num(r.get("id")) == 403);
        // This first tap is expected to be refused, since item 403 is no longer in technologies.
        tapCollect(supplies, "高强度耐磨涂层制备技术");
        // About a second of sleeping and idling (20 × 50 ms) lets the refused answer arrive and be
        // handled before the item returns. Reinserting earlier could let the first tap succeed and
        // hide the retry case.
        for (int i = 0; i < 20; i++) { Thread.sleep(50); idle(); }
        // The saved map still holds id 403, so lookups by that id find the item again.
        Store.insert("technologies", null, item);
        tapCollect(supplies, "高强度耐磨涂层制备技术");
        // The success toast after the second tap shows that the row accepts a retry after the
        // failure.
        waitFor("the favourite", () -> "收藏成功".equals(latestToast()));
        assertTrue(Store.first("techfavorites", r -> "403".equals(Store.str(r.get("technologyid")))) != null);
    }

    /** Opens the row's more panel and taps its 收藏. */
    private static void tapCollect(AdapterView<?> list, String title) {
        android.view.ViewGroup row = (android.view.ViewGroup) row(list, title);
        click(row.findViewById(R.id.image_more));
        // The panel opened by image_more is expected as the row's last child, which holds
        // text_collect. The row is a fresh view built by the adapter, so the clicks reach the
        // listeners the adapter bound to it.
        click(row.getChildAt(row.getChildCount() - 1).findViewById(R.id.text_collect));
    }

    /** Keyword search of supplies and of experts; an expert opened and favourited. */
    @Test
    public void searchSuppliesAndExperts() {
        TechnologyNewActivity hub = openHub();
        // On the hub, m_right2_image opens the shared SearchActivity.
        click(hub.findViewById(R.id.m_right2_image));
        SearchActivity search = nextStarted(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("专利");
        tapItem((AdapterView<?>) search.findViewById(R.id.list_search), "找技术供应:");
        SearchSupplyActivity supplies = nextStarted(SearchSupplyActivity.class);
        View root = supplies.getWindow().getDecorView();
        waitText(root, "智能记账终端");
        // The coating supply being absent shows that the keyword 专利 actually filtered the supply
        // results.
        assertFalse(shows(root, "耐磨涂层"));
        ((EditText) search.findViewById(R.id.edit_search)).setText("刘");
        // The search screen stays open behind the first result screen, so its field is reused with
        // the new keyword 刘.
        tapItem((AdapterView<?>) search.findViewById(R.id.list_search), "找专家:");
        ExpertSearchActivity experts = nextStarted(ExpertSearchActivity.class);
        tapItem((AdapterView<?>) experts.findViewById(R.id.expert_search), "刘海峰");
        ExpertViewActivity expert = nextStarted(ExpertViewActivity.class);
        waitText(expert.getWindow().getDecorView(), "济宁学院");
        click(expert.findViewById(R.id.m_right1_image));
        // Only the expert id 501 is checked here, not the user who saved it.
        waitFor("the favourite expert", () -> Store.first("expertfavorites", r -> Store.num(r.get("expertid")) == 501) != null);
    }

    /** Signed out, a demand's call button asks for the sign-in instead of dialling the placeholder text. */
    @Test
    public void callNeedsSignIn() {
        MainActivity main = start();
        Activity serviceTab = tab(main, R.id.tab_server);
        tapItem((AdapterView<?>) serviceTab.findViewById(R.id.gridview5), "技术需求");
        TechnologyNewActivity hub = nextStarted(TechnologyNewActivity.class);
        tapItem((AdapterView<?>) hub.findViewById(R.id.list_news), "财务软件数据接口专利需求");
        TechnologyViewActivity view = nextStarted(TechnologyViewActivity.class);
        // Waiting for the placeholder ensures the detail has loaded before the call button is
        // tapped.
        waitText(view.getWindow().getDecorView(), "登录可见");
        click(view.findViewById(R.id.layout_call));
        // The expected next screen is LoginActvity rather than a dial screen.
        nextStarted(LoginActvity.class);
    }
}
