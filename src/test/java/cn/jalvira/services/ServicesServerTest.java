/*
 * Drives the service hub screens under Robolectric and checks both what they show and what they
 * write to Store's tables: orders, comments, services, demands, demand orders and favourites. Each
 * test signs in or stays signed out, opens a screen through the base class, follows each started
 * screen with nextStarted, and uses waitFor or waitText because lists load asynchronously. Private
 * helpers turn Store rows into short values (orderStatus, serviceStatus, favourite) so a test can
 * wait on a database change. currentList and pageRows reach into ViewPager fragments, because the
 * lists live in page views rather than in the activity's own layout.
 */
package cn.jalvira.services;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.server.CityListActivity;
import cn.jalvira.activity.homePage.server.EvaluateServerActivity;
import cn.jalvira.activity.homePage.server.MyServerCollectActivity;
import cn.jalvira.activity.homePage.server.MyServerIssueListActivity;
import cn.jalvira.activity.homePage.server.MyServerIssueNeedActivity;
import cn.jalvira.activity.homePage.server.MyServerIssueServerActivity;
import cn.jalvira.activity.homePage.server.MyServerOrderActivity;
import cn.jalvira.activity.homePage.server.MyServerSelectTypeActivity;
import cn.jalvira.activity.toDo.ToDoActivity;
import cn.jalvira.activity.homePage.server.MyServerBuyOrderDetailActivity;
import cn.jalvira.activity.homePage.server.MyServerOrderBuyActivity;
import cn.jalvira.activity.homePage.server.MyServerOrderOtherActivity;
import cn.jalvira.activity.homePage.server.MyServerOrderReceiveActivity;
import cn.jalvira.activity.homePage.server.MyServerReceiveOrderDetailActivity;
import cn.jalvira.activity.homePage.server.ServerActivity;
import cn.jalvira.activity.homePage.server.ServerMapActivity;
import cn.jalvira.activity.homePage.server.ServerSeeEvaluate;
import cn.jalvira.activity.homePage.server.ServerDetailActivity;
import cn.jalvira.activity.homePage.server.ServerEvaluationActivity;
import cn.jalvira.activity.homePage.server.ServerOrderDetailActivity;
import cn.jalvira.activity.homePage.server.ServerOrgActivity;
import cn.jalvira.activity.homePage.server.ServerPayTypeActivity;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import cn.jalvira.activity.homePage.server.ServerSearchActivity;
import cn.jalvira.activity.homePage.server.ServerSearchOrgListActivity;
import cn.jalvira.activity.homePage.server.ServerSearchServerListActivity;
import cn.jalvira.main.MainActivity;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** The service hub (服务通), opened from the home tab's 服务通 tile. */
public class ServicesServerTest extends ServicesTestBase {

    /** Providers and services by category; "猜你喜欢" lists the published services. */
    @Test
    public void browseByCategory() {
        // Null credentials leave the user signed out, so browsing must work without an account.
        ServerActivity hub = openHub(null, null);
        View root = hub.getWindow().getDecorView();
        // Waiting for a published service first makes the absence check below meaningful; checking
        // before the list loads would pass on an empty screen.
        waitText(root, "发明专利申请代理");
        // 专利年费代缴 is the draft that myServices later sends for review, so it must not appear among
        // the published services.
        assertFalse("a service not yet published is listed", shows(root, "专利年费代缴"));
        tapItem((AdapterView<?>) hub.findViewById(R.id.gridview), "财税服务");
        // Page 0 of the hub's pager holds providers and page 1 holds services; pageRows resolves
        // each page's row container.
        android.view.ViewGroup providers = pageRows(hub, 0);
        // Both halves sit in one condition, so the wait ends only once the filtered list has
        // replaced the unfiltered one, not while both are on screen.
        waitFor("the category's providers only", () -> shows(providers, "智汇财税咨询有限公司") && !shows(providers, "鲁源知识产权服务中心"));
        android.view.ViewGroup services = pageRows(hub, 1);
        waitFor("the category's services only", () -> shows(services, "小微企业代理记账") && !shows(services, "发明专利申请代理"));
    }

    /** A city picked on the service map (服务通 → map → city) shows there and filters the map's providers. */
    @Test
    public void pickCity() throws Exception {
        ServerMapActivity map = openMap(null, null);
        // m_textRight2 is the city label; tapping it opens the city list, and the picked name is
        // written back into it.
        click(map.m_textRight2);
        CityListActivity cities = nextStarted(CityListActivity.class);
        waitText(cities.getWindow().getDecorView(), "济宁市");
        tapItem((AdapterView<?>) cities.findViewById(R.id.city_list), "济宁市");
        // Hands the city list's result back to the map under 1000, the same code pickCityOnTheHub
        // uses for the hub.
        returnResult(map, cities, 1000);
        assertEquals("济宁市", map.m_textRight2.getText().toString());
        // m_lists is private, so reflection reads the provider entities the map currently holds.
        java.lang.reflect.Field f = ServerMapActivity.class.getDeclaredField("m_lists");
        f.setAccessible(true);
        java.util.List<?> orgs = (java.util.List<?>) f.get(map);
        // The isEmpty guard matters because allMatch is true on an empty list; without it the wait
        // would pass before any provider loaded.
        waitFor("济宁市's providers only", () -> !orgs.isEmpty()
                && orgs.stream().allMatch(o -> "济宁市".equals(((cn.jalvira.model.ServerOrgEntity) o).m_szCity)));
    }

    /** A city picked on the hub itself filters its provider and service pages. */
    @Test
    public void pickCityOnTheHub() {
        ServerActivity hub = openHub(null, null);
        waitText(hub.getWindow().getDecorView(), "发明专利申请代理");
        click(hub.m_textRight2);
        CityListActivity cities = nextStarted(CityListActivity.class);
        tapItem((AdapterView<?>) cities.findViewById(R.id.city_list), "淄博市");
        returnResult(hub, cities, 1000);
        android.view.ViewGroup providers = pageRows(hub, 0);
        android.view.ViewGroup services = pageRows(hub, 1);
        // Gives both filtered reloads time to finish; the printed texts help diagnose a failing
        // assertion.
        settle(500);
        System.out.println("providers: " + texts(providers) + "\nservices: " + texts(services));
        assertTrue(shows(providers, "泰和律师事务所"));
        assertFalse("a provider of 济宁市", shows(providers, "鲁源知识产权服务中心"));
        assertTrue(shows(services, "合同审查服务"));
        assertFalse("a service of 济宁市", shows(services, "发明专利申请代理"));

        // the full lists ("more") keep to the city too
        click(hub.findViewById(R.id.text_more));
        // The provider page is still selected, so text_more opens the full provider list.
        AdapterView<?> orgs = (AdapterView<?>) nextStarted(ServerSearchOrgListActivity.class).findViewById(R.id.list_view);
        // Waiting for any law firm row first ensures the negative check runs on a loaded list.
        waitFor("the providers", () -> listShows(orgs, "律师事务所"));
        System.out.println("all providers: " + texts(orgs));
        assertFalse("a provider of 济宁市", listShows(orgs, "鲁源知识产权服务中心"));
        // Switching to the services tab makes the same text_more open the full service list
        // instead.
        click(hub.findViewById(R.id.layout_server));
        click(hub.findViewById(R.id.text_more));
        AdapterView<?> all = (AdapterView<?>) nextStarted(ServerSearchServerListActivity.class).findViewById(R.id.list_view);
        waitFor("the services", () -> listShows(all, "合同审查服务"));
        System.out.println("all services: " + texts(all));
        assertFalse("a service of 济宁市", listShows(all, "发明专利申请代理"));
    }

    /** Keyword search of services ("服务" in the search screen). */
    @Test
    public void keywordSearch() {
        ServerActivity hub = openHub(null, null);
        click(hub.findViewById(R.id.text_search));
        SearchActivity search = nextStarted(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("记账");
        tapItem((AdapterView<?>) search.findViewById(R.id.list_search), "找服务:");
        ServerSearchActivity result = nextStarted(ServerSearchActivity.class);
        View root = result.getWindow().getDecorView();
        // 代理记账 matches 小微企业代理记账, while the patent service must be filtered out.
        waitText(root, "代理记账");
        assertFalse(shows(root, "发明专利申请代理"));
    }

    /** A service's details and reviews, favourite it, contact the provider. */
    @Test
    public void serviceDetailReviewsFavouriteContact() {
        // Signed in as zhangsan, the account whose favourites carry userid 1 in the check below.
        ServerDetailActivity detail = openPatentService("zhangsan", "123456");
        View root = detail.getWindow().getDecorView();
        assertTrue(shows(root, "联系方式：13800000002"));
        click(detail.findViewById(R.id.layout_msg));
        // The favourite is checked in Store rather than on screen: a row with relId 101 and userid
        // 1 must appear.
        waitFor("favourite stored", () -> Store.first("sysfavorites", r -> "101".equals(Store.str(r.get("relId")))
                && Store.num(r.get("userid")) == 1) != null);
        click(detail.findViewById(R.id.layout_comment));
        ServerEvaluationActivity reviews = nextStarted(ServerEvaluationActivity.class);
        View reviewRoot = reviews.getWindow().getDecorView();
        waitText(reviewRoot, "专利代理很专业，沟通及时。");
        click(detail.findViewById(R.id.layout_enter));
        waitFor("the chat with the provider", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // The contact tap must start a screen whose data Uri carries targetId=2.
            return next != null && next.getData() != null && "2".equals(next.getData().getQueryParameter("targetId"));
        });
    }

    /** The order form, opened from a service's page and left with its back button, stops watching the SMS inbox. */
    @Test
    public void orderFormStopsWatchingSmsWhenLeft() {
        ServerDetailActivity detail = openPatentService("zhangsan", "123456");
        click(detail.findViewById(R.id.layout_order));
        // Building the order form from the intent the detail screen started gives a controller, so
        // the test can step the form's lifecycle itself.
        org.robolectric.android.controller.ActivityController<ServerOrderDetailActivity> order = org.robolectric.Robolectric
                .buildActivity(ServerOrderDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        android.net.Uri inbox = android.net.Uri.parse("content://sms/");
        org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(order.get().getContentResolver());
        assertEquals(1, resolver.getContentObservers(inbox).size());
        click(order.get().findViewById(R.id.m_back));
        // Clicking back only finishes the activity; the controller then runs pause, stop and
        // destroy, where the observer has to be released.
        order.pause().stop().destroy();
        assertTrue("still watching the SMS inbox", resolver.getContentObservers(inbox).isEmpty());
    }

    /** A provider: its services, profile and qualifications, cases. */
    @Test
    public void organisation() {
        ServerActivity hub = openHub(null, null);
        // The provider name is tapped in the hub's rows, which opens that provider's own screen.
        tapText(hub.getWindow().getDecorView(), "鲁源知识产权服务中心");
        ServerOrgActivity org = nextStarted(ServerOrgActivity.class);
        View root = org.getWindow().getDecorView();
        AdapterView<?> services = (AdapterView<?>) root.findViewById(R.id.list_view);
        waitFor("the provider's services", () -> listShows(services, "商标注册代理"));
        assertTrue(listShows(services, "发明专利申请代理"));
        assertFalse("another provider's service", listShows(services, "小微企业代理记账"));
        click(org.findViewById(R.id.layout_org));
        // The profile is rendered in a web view, so webText reads its content instead of a
        // TextView's text.
        waitFor("the profile", () -> webText(root.findViewById(R.id.text_basic_information)).contains("一站式代理"));
        waitFor("the qualifications", () -> ((android.view.ViewGroup) root.findViewById(R.id.ll_gallery)).getChildCount() > 0);
        click(org.findViewById(R.id.layout_case));
        // The cases tab loads its web content after the tap, so a short settle comes before the
        // wait.
        settle(300);
        waitFor("the cases", () -> webText(root.findViewById(R.id.web_brief)).contains("为120余家企业代理发明专利申请"));
    }

    /**
     * Packs an order's order, pay and comment status into one string. For example, after order
     * 1002 is confirmed it reads 3/5/0, and once 1004 is rated it becomes 3/5/1.
     */
    private static String orderStatus(String id) {
        Map<String, Object> o = Store.first("fwserviceorders", Store.where("base_Id", id));
        return Store.str(o.get("order_Status")) + "/" + Store.str(o.get("pay_Status")) + "/" + Store.str(o.get("comment_Status"));
    }

    /** My orders: bought (confirm, rate, see the rating, detail and cancel) and received. */
    @Test
    public void myOrders() {
        ServerMapActivity map = openMap("zhangsan", "123456");
        menu(map, "我的订单");
        MyServerOrderOtherActivity orders = nextStarted(MyServerOrderOtherActivity.class);
        click(orders.findViewById(R.id.layout_server_order));
        MyServerOrderBuyActivity bought = nextStarted(MyServerOrderBuyActivity.class);
        AdapterView<?> list = (AdapterView<?>) bought.findViewById(R.id.list_view);
        // Each order number ends in its Store id, so 20251101101002 is checked through
        // orderStatus("1002").
        waitFor("my orders", () -> listShows(list, "订单号：20251101101002"));
        // confirm the service of a paid order
        click(row(list, "订单号：20251101101002").findViewById(R.id.text_pay));
        // Accepts the confirmation dialog; without it the status never changes.
        confirm();
        waitFor("the order confirmed", () -> "3/5/0".equals(orderStatus("1002")));
        // rate a finished order
        waitFor("the order to rate", () -> listShows(list, "订单号：20251101101004"));
        click(row(list, "订单号：20251101101004").findViewById(R.id.text_pay));
        EvaluateServerActivity rate = nextStarted(EvaluateServerActivity.class);
        // The rating screen shows the order's date, taken from the order row.
        assertEquals("2025-10-30", ((TextView) rate.findViewById(R.id.text_time)).getText().toString());
        ((android.widget.RatingBar) rate.findViewById(R.id.m_retingbar1)).setRating(4);
        ((android.widget.RatingBar) rate.findViewById(R.id.m_retingbar2)).setRating(5);
        ((EditText) rate.findViewById(R.id.edit_server_comment)).setText("合同审查细致");
        ((android.widget.RatingBar) rate.findViewById(R.id.m_retingbar3)).setRating(5);
        ((EditText) rate.findViewById(R.id.edit_platform_comment)).setText("平台对接顺利");
        click(rate.findViewById(R.id.layout_submit));
        // comment_Status flips from 0 to 1 once the rating is stored.
        waitFor("the rating stored", () -> "3/5/1".equals(orderStatus("1004")));
        // The service comment is stored in the note column of the fwcomments row for order 1004.
        assertEquals("合同审查细致", Store.first("fwcomments", Store.where("orderid", "1004")).get("note"));
        // see the rating of an order rated before
        click(row(list, "订单号：20251101101001").findViewById(R.id.text_pay));
        ServerSeeEvaluate seen = nextStarted(ServerSeeEvaluate.class);
        waitText(seen.getWindow().getDecorView(), "专利代理很专业，沟通及时。");
        // an unpaid order's detail, cancelled there
        tapItem(list, "订单号：20251101101003");
        MyServerBuyOrderDetailActivity detail = nextStarted(MyServerBuyOrderDetailActivity.class);
        waitText(detail.getWindow().getDecorView(), "待付款");
        click(detail.findViewById(R.id.text_cancle));
        confirm();
        // A cancelled unpaid order reads 4/1/0: the order status changes and the pay status stays
        // unpaid.
        waitFor("the order cancelled", () -> "4/1/0".equals(orderStatus("1003")));
        // The detail screen itself must refresh to 交易关闭 after the cancel.
        waitText(detail.getWindow().getDecorView(), "交易关闭");
    }

    /** Orders a provider received. */
    @Test
    public void receivedOrders() {
        ServerMapActivity map = openMap("lisi", "654321");
        menu(map, "我的订单");
        MyServerOrderOtherActivity orders = nextStarted(MyServerOrderOtherActivity.class);
        click(orders.findViewById(R.id.layout_server));
        MyServerOrderReceiveActivity received = nextStarted(MyServerOrderReceiveActivity.class);
        AdapterView<?> list = (AdapterView<?>) received.findViewById(R.id.list_view);
        waitFor("the orders of my services", () -> listShows(list, "订单号：20251101101005"));
        // The received list must hold only orders for lisi's own services.
        assertFalse("another provider's order", listShows(list, "订单号：20251101101002"));
        tapItem(list, "订单号：20251101101003");
        MyServerReceiveOrderDetailActivity detail = nextStarted(MyServerReceiveOrderDetailActivity.class);
        waitText(detail.getWindow().getDecorView(), "等待买家付款");
    }

    /**
     * Returns null when the row is gone, which is how the delete check below tells that service
     * 107 was removed. Other values used: 0 for sent for review, -1 for taken down.
     */
    private static String serviceStatus(String id) {
        Map<String, Object> r = Store.first("fwservices", Store.where("base_Id", id));
        return r == null ? null : Store.str(r.get("status"));
    }

    /** A provider publishes a saved draft, takes a published service down and deletes a returned one. */
    @Test
    public void myServices() {
        signIn("lisi", "654321");
        start();
        // The sign-in, app start and askIsService all come before the map is opened, so openMap
        // gets no credentials here.
        askIsService();
        ServerMapActivity map = openMap(null, null);
        menu(map, "我的服务");
        MyServerIssueListActivity mine = nextStarted(MyServerIssueListActivity.class);
        // draft: edit, then publish
        rowAction((AdapterView<?>) mine.findViewById(R.id.list_view), "专利年费代缴", "编辑");
        MyServerIssueServerActivity edit = nextStarted(MyServerIssueServerActivity.class);
        waitFor("the service's details", () -> shows(edit.getWindow().getDecorView(), "专利年费代缴：专业团队"));
        click(edit.findViewById(R.id.layout_post));
        // Posting the draft sets its status to 0, meaning it is waiting for review rather than
        // published.
        waitFor("sent for review", () -> "0".equals(serviceStatus("106")));
        // published: take down
        click(mine.findViewById(R.id.layout_approve));
        // The tab tap swaps the pager page; the list is read again afterwards, because each tab
        // has its own fragment and list.
        settle(300);
        AdapterView<?> published = currentList(mine);
        rowAction(published, "发明专利申请代理", "下架");
        confirm();
        // A take-down sets status -1 rather than deleting the row.
        waitFor("taken down", () -> "-1".equals(serviceStatus("101")));
        // returned: delete
        click(mine.findViewById(R.id.layout_return));
        settle(300);
        rowAction(currentList(mine), "商标续展代理", "删除");
        confirm();
        waitFor("deleted", () -> serviceStatus("107") == null);
    }

    /** The list of the ViewPager page shown now. */
    private static AdapterView<?> currentList(android.app.Activity screen) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.m_viewpager);
        // Asks the pager's adapter for the fragment at the visible position; the list is then
        // found inside that fragment's view, which must already exist.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        return (AdapterView<?>) page.getView().findViewById(R.id.list_view);
    }

    /** My demands (the "我的需求" screen), and an application to my demand handled from the to-do list. */
    @Test
    public void myDemandsAndApplications() {
        ServerMapActivity map = openMap("zhangsan", "123456");
        menu(map, "我的需求");
        MyServerIssueListActivity demands = nextStarted(MyServerIssueListActivity.class);
        // The saved-demand tab is current when the screen opens, so its list is read without a tab
        // switch.
        waitFor("my saved demand", () -> listShows(currentList(demands), "企业合同审查"));
        click(demands.findViewById(R.id.layout_approve));
        settle(300);
        rowAction(currentList(demands), "需要代理记账服务", "下架");
        confirm();
        // The demand owned by uid 302 must end with status cancel after the take-down.
        waitFor("the demand taken down", () -> "cancel".equals(Store.str(Store.first("fwdemands", Store.where("uid", 302)).get("status"))));
        // the application waiting in the to-do list
        android.app.Activity todo = tab(main, R.id.tab_todo);
        tapItem((AdapterView<?>) todo.findViewById(R.id.list_todo), "需求申请");
        MyServerOrderActivity applications = nextStarted(MyServerOrderActivity.class);
        rowAction(currentList(applications), "需要代理记账服务", "接受");
        // Accepting the application sets demand order 351 to deal.
        waitFor("the application accepted", () -> "deal".equals(Store.str(Store.first("fwdemandorders", Store.where("id", 351)).get("status"))));
    }

    /** Favourites of services and providers: list, delete one, delete all. */
    @Test
    public void favourites() {
        ServerMapActivity map = openMap("zhangsan", "123456");
        menu(map, "我的收藏");
        MyServerCollectActivity favourites = nextStarted(MyServerCollectActivity.class);
        waitFor("my favourite providers", () -> listShows(currentList(favourites), "智汇财税咨询有限公司"));
        AdapterView<?> services = favouriteServices(favourites);
        // Only the 小微企业代理记账 row is cancelled; the wait then checks that 103 is gone while 104
        // remains.
        rowAction(services, "小微企业代理记账", "取消");
        waitFor("one deleted", () -> !favourite("service", "103") && favourite("service", "104"));
        // The top-right image switches the list into delete mode, which shows the page's delete
        // bar.
        click(favourites.findViewById(R.id.m_right1_image));
        // The delete-all button lives in the list's parent page view, not in the activity layout,
        // hence the getParent lookup.
        click(((View) services.getParent()).findViewById(R.id.button_all_delete));
        confirm();
        waitFor("all deleted", () -> !favourite("service", "104"));
        // Deleting all services must leave provider favourites, such as agency 202, untouched.
        assertTrue("the providers stay", favourite("agency", "202"));
    }

    /** Opens the services tab of my favourites, once it lists my two favourite services. */
    private static AdapterView<?> favouriteServices(MyServerCollectActivity favourites) {
        // Switches to the services tab and gives its page time to attach before currentList reads
        // it.
        click(favourites.findViewById(R.id.layout_server));
        settle(300);
        AdapterView<?> services = currentList(favourites);
        // The wait requires both favourite services, so callers start from a fully loaded list.
        waitFor("my favourite services", () -> listShows(services, "小微企业代理记账") && listShows(services, "企业税务筹划"));
        return services;
    }

    /** Several favourite services selected in delete mode go at once, and only those. */
    @Test
    public void deleteSelectedFavourites() {
        ServerMapActivity map = openMap("zhangsan", "123456");
        menu(map, "我的收藏");
        MyServerCollectActivity favourites = nextStarted(MyServerCollectActivity.class);
        AdapterView<?> services = favouriteServices(favourites);
        click(favourites.findViewById(R.id.m_right1_image));
        ((android.widget.CheckBox) row(services, "小微企业代理记账").findViewById(R.id.cb_delete)).setChecked(true);
        ((android.widget.CheckBox) row(services, "企业税务筹划").findViewById(R.id.cb_delete)).setChecked(true);
        click(((View) services.getParent()).findViewById(R.id.button_delete));
        confirm();
        waitFor("both deleted", () -> !favourite("service", "103") && !favourite("service", "104"));
        // The Store change can land before the list redraws, so the on-screen check waits a
        // little.
        settle(300);
        assertFalse(listShows(services, "小微企业代理记账") || listShows(services, "企业税务筹划"));
        assertTrue("the providers stay", favourite("agency", "202"));
    }

    /** After the favourites screen is rebuilt (the phone turned), its delete button still works. */
    @Test
    public void favouritesAfterTurningThePhone() {
        ServerMapActivity map = openMap("zhangsan", "123456");
        menu(map, "我的收藏");
        // The intent is taken here instead of through nextStarted, so the screen can be built with
        // a controller that can recreate it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<MyServerCollectActivity> screen =
                org.robolectric.Robolectric.buildActivity(MyServerCollectActivity.class, intent).setup();
        waitFor("my favourite providers", () -> listShows(currentList(screen.get()), "智汇财税咨询有限公司"));
        // recreate tears down the activity and builds a new one, much like a rotation.
        // screen.get() afterwards returns the new instance, so the favourites screen is fetched
        // after this call.
        screen.recreate();
        settle(300);
        MyServerCollectActivity favourites = screen.get();
        click(favourites.findViewById(R.id.m_right1_image));
        View page = (View) currentList(favourites).getParent();
        // After the rebuild, delete mode must still reveal layout_del on the current page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_del).getVisibility());
    }

    /**
     * The reviews screen shows the number of reviews on its tabs; the good, middle and bad tabs list only those
     * reviews.
     */
    @Test
    public void reviewCountsAndTabs() {
        ServerDetailActivity detail = openPatentService(null, null);
        click(detail.findViewById(R.id.layout_comment));
        ServerEvaluationActivity reviews = nextStarted(ServerEvaluationActivity.class);
        // The all tab's label carries the review count in full-width brackets, two for this
        // service.
        waitText(reviews.getWindow().getDecorView(), "全部（2）");
        AdapterView<?> list = (AdapterView<?>) reviews.findViewById(R.id.list_view);
        waitFor("all reviews", () -> listShows(list, "专利代理很专业") && listShows(list, "办理周期有点长"));
        click(reviews.findViewById(R.id.text_good));
        // The list is refiltered in place after a tab tap, so the test settles before checking the
        // same adapter view.
        settle(500);
        System.out.println("好评 tab: " + texts(reviews.getWindow().getDecorView()));
        assertTrue(listShows(list, "专利代理很专业"));
        assertFalse("a middle review under 好评", listShows(list, "办理周期有点长"));
        click(reviews.findViewById(R.id.text_middle));
        settle(500);
        System.out.println("中评 tab: " + texts(reviews.getWindow().getDecorView()));
        assertTrue(listShows(list, "办理周期有点长"));
        assertFalse("a good review under 中评", listShows(list, "专利代理很专业"));
    }

    /** A tap on the hub's header (above "猜你喜欢") opens nothing and keeps the hub running. */
    @Test
    public void tapOnTheHubHeader() {
        ServerActivity hub = openHub(null, null);
        AdapterView<?> list = (AdapterView<?>) hub.findViewById(R.id.list_view);
        waitFor("猜你喜欢", () -> listShows(list, "发明专利申请代理"));
        // Position 0 is the header row; the click passes its own view and id, so it matches a real
        // tap on the header.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // Idling the main looper lets any start request run before screenStarted is checked.
        idle();
        assertFalse("a screen opened", screenStarted());
    }

    /**
     * Finds a favourite of user 1 by category and related id. relId goes through Store.str so that
     * stored numbers and strings compare alike; category is compared as stored.
     */
    private static boolean favourite(String category, String relId) {
        return Store.first("sysfavorites", r -> Store.num(r.get("userid")) == 1 && category.equals(r.get("category"))
                && relId.equals(Store.str(r.get("relId")))) != null;
    }

    /** The rows (layout_view) of a page of the hub's provider/service pager. */
    private static android.view.ViewGroup pageRows(ServerActivity hub, int page) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) hub.findViewById(R.id.m_viewpager);
        // Asks the adapter for the fragment of the given page index, which may differ from the
        // page shown; its layout_view holds that page's rows.
        android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (android.view.ViewGroup) f.getView().findViewById(R.id.layout_view);
    }

    /** A demand's category on a first run (no categories cached yet), then picked and picked again. */
    @Test
    public void demandCategoryOnAFirstRun() {
        signIn("zhangsan", "123456");
        // This test starts the main screen itself, so it stores the result in the inherited main
        // field before using tabs.
        main = start();
        tapItem((AdapterView<?>) tab(main, R.id.tab_todo).findViewById(R.id.list_todo), "需求申请");
        click(nextStarted(MyServerOrderActivity.class).findViewById(R.id.m_right1));
        tapItem((AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_popup), "发布需求");
        click(nextStarted(MyServerIssueNeedActivity.class).findViewById(R.id.layout_type));
        MyServerSelectTypeActivity types = nextStarted(MyServerSelectTypeActivity.class);
        // On a first run no categories are cached, so the popup has to load them; the wait proves
        // they appear.
        click(types.findViewById(R.id.layout_industry1));
        AdapterView<?> parents = (AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view);
        waitFor("the categories", () -> listShows(parents, "财税服务"));
        // The popup is closed and reopened so that picking runs against the loaded categories
        // rather than the first load.
        latestPopup().dismiss();
        click(types.findViewById(R.id.layout_industry1));
        View popup = latestPopup().getContentView();
        tapItem((AdapterView<?>) popup.findViewById(R.id.list_view), "财税服务");
        tapItem((AdapterView<?>) popup.findViewById(R.id.list_view_sub), "代理记账");
        // Reopening must keep the parent picked before, so the sub list shows its types and not
        // the first category's.
        click(types.findViewById(R.id.layout_industry1));
        AdapterView<?> children = (AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view_sub);
        assertTrue("the category picked before", listShows(children, "代理记账"));
        assertFalse("the first category's types", listShows(children, "专利代理"));
    }
}
