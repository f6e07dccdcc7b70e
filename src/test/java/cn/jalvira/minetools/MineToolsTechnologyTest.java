package cn.jalvira.minetools;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.mycoin.MyCoinActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinDetailActivity;
import cn.jalvira.activity.mine.mytechnology.FindPatentActivity;
import cn.jalvira.activity.mine.mytechnology.MyCollectExpertListFragment;
import cn.jalvira.activity.mine.mytechnology.MyCollectRequireListFragment;
import cn.jalvira.activity.mine.mytechnology.MyRequireActivity;
import cn.jalvira.activity.mine.mytechnology.MyRequireDraftListFragment;
import cn.jalvira.activity.mine.mytechnology.MyRequirePatentViewActivity;
import cn.jalvira.activity.mine.mytechnology.MySupplyActivity;
import cn.jalvira.activity.mine.mytechnology.MySupplyCheckListFragment;
import cn.jalvira.activity.mine.mytechnology.MySupplyDraftListFragment;
import cn.jalvira.activity.mine.mytechnology.MySupplyTechViewActivity;
import cn.jalvira.activity.mine.mytechnology.MyTechnologyActivity;
import cn.jalvira.activity.mine.mytechnology.MyTechnologyCollectActivity;
import cn.jalvira.activity.mine.mytechnology.PostTechnologyActivity;
import cn.jalvira.activity.mine.mytechnology.SetIndustryTopActivity;
import cn.jalvira.activity.mine.mytechnology.SetInformationTypeActivity;
import cn.jalvira.activity.mine.mytechnology.SetMaturityTypeActivity;
import cn.jalvira.activity.mine.mytechnology.SetTransactionStatusActivity;
import cn.jalvira.activity.mine.mytechnology.SetWayActivity;
import cn.jalvira.activity.mine.mytechnology.TechSetTextActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My technology supply and demand (from the Mine tab's points rules, "去发布"), and my favourites. */
public class MineToolsTechnologyTest extends MineToolsTestBase {

    /** Mine tab → points rules → 去发布; the user has the publishing right. */
    private MyTechnologyActivity openMyTechnology() {
        // The right is pushed before the Mine tab opens, so the tab starts with it; the last
        // assertion, on layout_supply, checks that it arrived.
        signIn("zhangsan", "123456");
        pushPublishingRight();
        Activity mine = openTab(R.id.tab_mine);
        // Waits for a text ending in "积分" to appear in the tab, a sign that the points have
        // loaded, before the points row is tapped.
        waitFor("the points", () -> texts(mine.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("积分")));
        click(mine.findViewById(R.id.layout_coin));
        MyCoinActivity coins = nextStarted(MyCoinActivity.class);
        coins.action_Right1(null);
        MyCoinDetailActivity rules = nextStarted(MyCoinDetailActivity.class);
        // Runs pending main-looper work so the rules list has its rows before rowWith reads them.
        idle();
        ListView ways = rules.findViewById(R.id.list_coin_get);
        int publish = rowWith(ways, "去发布");
        click(row(ways, publish).findViewById(R.id.text_goto));
        MyTechnologyActivity tech = nextStarted(MyTechnologyActivity.class);
        assertEquals(View.VISIBLE, tech.findViewById(R.id.layout_supply).getVisibility());
        return tech;
    }

    /**
     * Returns the list of the first attached fragment of the given type, so a tab's fragment must
     * already be shown when this is called. Throws AssertionError naming the type when no such
     * fragment is attached.
     */
    private static <F extends Fragment> ListView listOf(FragmentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.list_view);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens a picker from the form's row, lets the user act there, hands the result back. */
    private static <T extends Activity> void pick(Activity form, int rowId, Class<T> picker, java.util.function.Consumer<T> act) {
        click(form.findViewById(rowId));
        // The one-element array works as an out parameter: nextForResult fills it with the start
        // request, so returnResult can answer that same request after act has run.
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        T p = nextForResult(form, picker, req);
        act.accept(p);
        returnResult(form, req[0], p);
    }

    private static void typeText(Activity form, int rowId, String text) {
        // The text is set on the text screen before action_Right1(null) runs there, and pick then
        // returns that screen's result to the form row.
        pick(form, rowId, TechSetTextActivity.class, t -> {
            ((EditText) t.findViewById(R.id.set_editText)).setText(text);
            t.action_Right1(null);
        });
    }

    /** The panel the row's "more" button opens, as the adapter adds it to the row. */
    private static View moreOf(ListView list, int i) {
        // row builds a fresh row view, so the panel returned here belongs to that copy; the last
        // child is taken because the click adds the panel at the end of the row.
        View r = row(list, i);
        click(r.findViewById(R.id.image_more));
        ViewGroup g = (ViewGroup) r;
        return g.getChildAt(g.getChildCount() - 1);
    }

    @Test
    public void postADraftSubmitItThenWithdrawIt() {
        // Covers a supply entry's whole life: it is saved as a draft with publish type "01",
        // committed from its view screen to "02", then withdrawn from the review list back to "01"
        // with its content intact.
        MyTechnologyActivity tech = openMyTechnology();
        click(tech.findViewById(R.id.layout_supply));
        MySupplyActivity supply = nextStarted(MySupplyActivity.class);
        ListView drafts = listOf(supply, MySupplyDraftListFragment.class);
        // The draft list must hold one row before posting; the new draft is found later by its
        // title rather than by the count.
        waitFor("my drafts", () -> dataRows(drafts) == 1);

        supply.action_Right1(null);
        // The menu opened by action_Right1 is a popup window, so it is read through Robolectric's
        // latest popup and not through the activity's views.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_popup);
        tapRow(menu, rowWith(menu, "我有技术"));
        PostTechnologyActivity post = nextStarted(PostTechnologyActivity.class);
        typeText(post, R.id.layout_name, "工业互联网平台");
        // Two industries are tapped before confirming; the form then shows them joined by a comma
        // as "电子信息,先进制造", and the Store keeps that same string.
        pick(post, R.id.layout_industry, SetIndustryTopActivity.class, p -> {
            ListView list = p.findViewById(R.id.list_view);
            tapRow(list, rowWith(list, "电子信息"));
            tapRow(list, rowWith(list, "先进制造"));
            p.action_Right1(null);
        });
        pick(post, R.id.layout_way, SetWayActivity.class, p -> {
            click(p.findViewById(R.id.layout_cooperation_development));
            p.action_Right1(null);
        });
        // These three pickers close on a single click of their option, without action_Right1.
        pick(post, R.id.layout_type, SetInformationTypeActivity.class, p -> click(p.findViewById(R.id.layout_achievement)));
        pick(post, R.id.layout_maturity_type, SetMaturityTypeActivity.class, p -> click(p.findViewById(R.id.layout_through_pilot)));
        pick(post, R.id.layout_state, SetTransactionStatusActivity.class, p -> click(p.findViewById(R.id.layout_technology_promoting)));
        List<String> form = texts(post.getWindow().getDecorView());
        // Checks that every picked value shows on the form; on failure the message prints all of
        // the form's texts.
        assertTrue(form.toString(), form.containsAll(java.util.Arrays.asList("工业互联网平台", "电子信息,先进制造", "合作开发", "成果", "通过中试", "技术正在推广")));

        // the overview needs at least 20 characters
        typeText(post, R.id.layout_technical_overview, "平台可接入设备");
        // The row count is taken before saving, so the rejected save can be shown to write
        // nothing.
        int before = Store.all("mytechnology").size();
        click(post.findViewById(R.id.layout_save));
        // "平台可接入设备" has 7 characters, fewer than the 20 the form requires, so saving only shows
        // the toast and the Store count stays the same.
        assertEquals("技术概况最少输入20字以上！", latestToast());
        assertEquals(before, Store.all("mytechnology").size());
        // This overview has 31 characters, so the second save passes the length check and adds
        // exactly one row.
        typeText(post, R.id.layout_technical_overview, "平台可接入各类工业设备，提供远程监测、故障预警与能耗分析服务。");
        click(post.findViewById(R.id.layout_save));
        waitFor("the draft", () -> "已保存为草稿".equals(latestToast()));
        assertEquals(before + 1, Store.all("mytechnology").size());
        // The saved row is found by its title; its fields show that the form values reached the
        // Store as a draft with publish type "01".
        Map<String, Object> saved = Store.first("mytechnology", "m_szTitle", "工业互联网平台");
        assertEquals("01", saved.get("m_szPublishType"));
        assertEquals("我有技术", saved.get("m_szType"));
        assertEquals("电子信息,先进制造", saved.get("m_szIndustry"));
        assertEquals("通过中试", saved.get("m_szMaturitytype"));

        // the draft list has it; open it and submit it for review
        waitFor("the new draft listed", () -> rowWith(drafts, "工业互联网平台") >= 0);
        tapRow(drafts, rowWith(drafts, "工业互联网平台"));
        MySupplyTechViewActivity view = nextStarted(MySupplyTechViewActivity.class);
        assertEquals("工业互联网平台", text(view, R.id.text_name));
        click(view.findViewById(R.id.layout_commit));
        // Submitting changes that same row's publish type to "02", so each poll reads the row from
        // the Store again by its title.
        waitFor("submitted", () -> "02".equals(Store.first("mytechnology", "m_szTitle", "工业互联网平台").get("m_szPublishType")));

        // under review now; withdraw it back to the drafts
        click(supply.findViewById(R.id.layout_check));
        // The tab click switches supply to the list of entries under review, and listOf then finds
        // that fragment's list.
        ListView checking = listOf(supply, MySupplyCheckListFragment.class);
        waitFor("the entries under review", () -> rowWith(checking, "工业互联网平台") >= 0);
        View more = moreOf(checking, rowWith(checking, "工业互联网平台"));
        // text_collect in the panel of the row under review withdraws the entry.
        click(more.findViewById(R.id.text_collect));
        waitFor("withdrawn", () -> "01".equals(Store.first("mytechnology", "m_szTitle", "工业互联网平台").get("m_szPublishType")));
        // The withdrawal keeps the overview text that the second save stored.
        assertEquals("平台可接入各类工业设备，提供远程监测、故障预警与能耗分析服务。",
                Store.first("mytechnology", "m_szTitle", "工业互联网平台").get("m_szContent"));
    }

    @Test
    public void favouritesAreListedAndOneIsRemoved() {
        // Seeds two favourites of kind "xq", with technology ids 401 and 402, for user 1, the id
        // that the pushed user-info packet gives the signed-in user.
        for (Object id : new Object[]{401, 402}) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userid", 1);
            f.put("technologyid", id);
            f.put("infotype", "xq");
            f.put("time", System.currentTimeMillis());
            Store.insert("techfavorites", null, f);
        }
        MyTechnologyActivity tech = openMyTechnology();
        click(tech.findViewById(R.id.layout_collect));
        MyTechnologyCollectActivity collect = nextStarted(MyTechnologyCollectActivity.class);
        ListView demands = listOf(collect, MyCollectRequireListFragment.class);
        waitFor("my favourite demands", () -> dataRows(demands) == 2);
        // The row is picked by its title rather than its position, so the list's order does not
        // matter.
        int row = rowWith(demands, "工程机械液压件寿命提升技术需求");
        View more = moreOf(demands, row);
        click(more.findViewById(R.id.text_collect));
        // Counts only user 1's favourites in the Store: there are two seeded, and one must be left
        // after the removal.
        waitFor("the favourite removed", () -> Store.find("techfavorites", r -> Store.num(r.get("userid")) == 1).size() == 1);
        waitFor("one favourite left", () -> dataRows(demands) == 1);
        // The remaining row must be the other seeded favourite.
        assertTrue(rowWith(demands, "财务软件数据接口专利需求") >= 0);
    }

    @Test
    public void twoFavouritesRemovedOneAfterTheOtherBothLeaveTheList() throws InterruptedException {
        // Seeds the same two favourites as the previous test, built with Map.of and copied into a
        // LinkedHashMap.
        for (Object id : new Object[]{401, 402}) {
            Store.insert("techfavorites", null, new LinkedHashMap<>(Map.of("userid", 1, "technologyid", id, "infotype", "xq", "time", System.currentTimeMillis())));
        }
        MyTechnologyActivity tech = openMyTechnology();
        click(tech.findViewById(R.id.layout_collect));
        MyTechnologyCollectActivity collect = nextStarted(MyTechnologyCollectActivity.class);
        ListView demands = listOf(collect, MyCollectRequireListFragment.class);
        waitFor("my favourite demands", () -> dataRows(demands) == 2);
        // the second is tapped while the first removal's answer waits on the main thread
        View first = moreOf(demands, 0).findViewById(R.id.text_collect);
        // Both panels and their buttons are built before either click, so the second tap does not
        // depend on the list having redrawn after the first removal.
        View second = moreOf(demands, 1).findViewById(R.id.text_collect);
        first.performClick();
        // Polls up to 100 times at 50 ms each, about 5 seconds, until the Store drops below two
        // favourites; the test thread never idles the main looper, so the app's answer stays
        // queued there.
        for (int i = 0; i < 100 && Store.find("techfavorites", r -> Store.num(r.get("userid")) == 1).size() == 2; i++) Thread.sleep(50);
        // Adds a further 300 ms pause without idling, so the first removal's answer is still
        // unhandled on the main thread when the second tap runs.
        Thread.sleep(300);
        second.performClick();
        // Both of user 1's Store rows must be gone, and after that the list must show no data
        // rows.
        waitFor("both favourites removed", () -> Store.find("techfavorites", r -> Store.num(r.get("userid")) == 1).isEmpty());
        waitFor("none left in the list", () -> dataRows(demands) == 0);
    }

    @Test
    public void theExpertTabListsMyFavouriteExperts() {
        // Seeds one expert favourite for user 1, with expert id 502, before any screen opens.
        Store.insert("expertfavorites", null, new LinkedHashMap<>(Map.of("userid", 1, "expertid", 502, "time", System.currentTimeMillis())));
        MyTechnologyActivity tech = openMyTechnology();
        click(tech.findViewById(R.id.layout_collect));
        MyTechnologyCollectActivity collect = nextStarted(MyTechnologyCollectActivity.class);
        // The expert tab's fragment is looked up after this click, once the tab switch has added
        // it.
        click(collect.findViewById(R.id.layout_expert));
        ListView experts = listOf(collect, MyCollectExpertListFragment.class);
        // Waits for the expert's name to appear in that tab's list.
        waitFor("my favourite expert", () -> rowWith(experts, "陈静") >= 0);
    }

    @Test
    public void saveAPatentDemandDraftKeepsItsDeadlineInTheList() {
        // Sets the demand's publish type to "01", the draft value seen in the supply test, so that
        // the demand appears in the demand drafts list.
        Store.update("mytechnology", Store.where("m_szTitle", "求购光伏支架相关专利"), r -> r.put("m_szPublishType", "01"));
        MyTechnologyActivity tech = openMyTechnology();
        click(tech.findViewById(R.id.layout_require));
        MyRequireActivity require = nextStarted(MyRequireActivity.class);
        ListView drafts = listOf(require, MyRequireDraftListFragment.class);
        waitFor("my demand drafts", () -> rowWith(drafts, "求购光伏支架相关专利") >= 0);
        tapRow(drafts, rowWith(drafts, "求购光伏支架相关专利"));
        MyRequirePatentViewActivity view = nextStarted(MyRequirePatentViewActivity.class);
        // The deadline read from the view screen becomes the expected text of the list row after
        // saving.
        String deadline = text(view, R.id.text_time);
        assertTrue(deadline, deadline.startsWith("2030-"));
        click(view.findViewById(R.id.layout_update));
        FindPatentActivity edit = nextStarted(FindPatentActivity.class);
        // Saves the edit form without changes; the only check is that the deadline survives the
        // round trip.
        click(edit.findViewById(R.id.layout_save));
        waitFor("saved", () -> "更新成功".equals(latestToast()));
        // row rebuilds the draft's view from the list's current data, so it shows the data as it
        // stands after the save.
        assertTrue(texts(row(drafts, rowWith(drafts, "求购光伏支架相关专利"))).contains(deadline));
    }
}
