package cn.jalvira.services;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.entrepreneurship.FinancingActivity;
import cn.jalvira.activity.homePage.entrepreneurship.InvestOrgActivity;
import cn.jalvira.activity.homePage.entrepreneurship.MoocActivity;
import cn.jalvira.activity.homePage.entrepreneurship.SpaceActivity;
import cn.jalvira.activity.homePage.entrepreneurship.SpaceSearchActivity;
import cn.jalvira.main.MainActivity;

import org.junit.Test;

import standin.server.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The entrepreneurship hub, opened from the home tab's "更多项目". */
public class ServicesEntrepreneurTest extends ServicesTestBase {

    private EntrepreneurShipNewActivity openHub() {
        // The user signs in before MainActivity starts, so the tab host starts signed in.
        signIn("zhangsan", "123456");
        MainActivity main = start();
        Activity home = tab(main, R.id.tab_home);
        // The hub is taken afterwards as the next started activity.
        home.findViewById(R.id.text_project_more).performClick();
        return nextStarted(EntrepreneurShipNewActivity.class);
    }

    @Test
    public void projectsListOpenAndFavourite() {
        EntrepreneurShipNewActivity hub = openHub();
        AdapterView<?> list = (AdapterView<?>) hub.findViewById(R.id.list_view);
        tapItem(list, "工业设备远程运维平台");
        FinancingActivity project = nextStarted(FinancingActivity.class);
        // The amount text appears only once the project's details have loaded, so the favourite
        // tap waits for it.
        waitText(project.getWindow().getDecorView(), "300万元");
        click(project.findViewById(R.id.layout_favorite));
        // The favourite is matched by relId "711", category "xmstartup" and user 1; Store.str lets
        // the id be compared as a string whatever type it is stored as.
        waitFor("favourite stored", () -> Store.first("sysfavorites", r -> "711".equals(Store.str(r.get("relId")))
                && "xmstartup".equals(Store.str(r.get("category"))) && Store.num(r.get("userid")) == 1) != null);
    }

    /** Spaces, investors and courses: each category lists its kind, and a row opens its screen. */
    @Test
    public void otherCategoriesOpen() {
        EntrepreneurShipNewActivity hub = openHub();
        // The grid and the list are each looked up once; the same list object is reused after
        // every category tap.
        AdapterView<?> categories = (AdapterView<?>) hub.findViewById(R.id.gridview);
        AdapterView<?> list = (AdapterView<?>) hub.findViewById(R.id.list_view);
        tapItem(categories, "空间");
        tapItem(list, "任城区创业孵化器");
        SpaceActivity space = nextStarted(SpaceActivity.class);
        // Each detail screen is checked for a value from its loaded data before the next category
        // is tapped.
        waitText(space.getWindow().getDecorView(), "40%");
        tapItem(categories, "投资机构(人)");
        tapItem(list, "济宁科创投资基金");
        InvestOrgActivity investor = nextStarted(InvestOrgActivity.class);
        waitText(investor.getWindow().getDecorView(), "电子信息、智能制造");
        tapItem(categories, "慕课");
        // Once the courses category is tapped, the wait ends only when a course appears in the
        // list.
        waitFor("the courses", () -> listShows(list, "小微企业财务管理"));
        // The projects being gone shows that the list was replaced, not added to.
        assertFalse("projects are gone", listShows(list, "工业设备远程运维平台"));
        tapItem(list, "创业第一课：从想法到公司");
        MoocActivity course = nextStarted(MoocActivity.class);
        View root = course.getWindow().getDecorView();
        waitText(root, "创业第一课：从想法到公司");
        click(course.findViewById(R.id.layout_outline));
        // The outline is checked only after layout_outline has been tapped.
        waitFor("the outline", () -> shows(root, "第一章 创业机会识别"));
    }

    /** Keyword search of spaces. */
    @Test
    public void keywordSearch() {
        EntrepreneurShipNewActivity hub = openHub();
        click(hub.findViewById(R.id.text_search));
        SearchActivity search = nextStarted(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("众创");
        // Tapping the "找空间:" row chooses a space search for the typed keyword.
        tapItem((AdapterView<?>) search.findViewById(R.id.list_search), "找空间:");
        SpaceSearchActivity found = nextStarted(SpaceSearchActivity.class);
        View root = found.getWindow().getDecorView();
        waitText(root, "济宁高新区众创空间");
        // A space that does not match the keyword must not be shown.
        assertFalse(shows(root, "任城区创业孵化器"));
    }

    /** A tap on the list's header, then 政务, then a filter of the spaces still shown: the list follows the filter. */
    @Test
    public void headerAndGovernmentTileKeepTheSpaces() {
        EntrepreneurShipNewActivity hub = openHub();
        AdapterView<?> list = (AdapterView<?>) hub.findViewById(R.id.list_view);
        tapItem((AdapterView<?>) hub.findViewById(R.id.gridview), "空间");
        waitFor("the spaces", () -> listShows(list, "济宁高新区众创空间"));
        // Clicks raw adapter position 0, so a header row counts; idle then runs the work the tap
        // posted.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        idle();
        tapItem((AdapterView<?>) hub.findViewById(R.id.gridview), "政务");
        // The "分类" text inside layout_kindtype opens a popup, whose list is read from the latest
        // popup.
        tapText(hub.findViewById(R.id.layout_kindtype), "分类");
        tapItem((AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view), "孵化器");
        // The filter must remove one space from the list and keep the other.
        waitFor("the incubators only", () -> !listShows(list, "济宁高新区众创空间"));
        assertTrue(listShows(list, "任城区创业孵化器"));
    }
}
