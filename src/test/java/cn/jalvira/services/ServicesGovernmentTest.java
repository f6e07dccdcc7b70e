/*
 * Drives the government hub as zhangsan: openHub signs in, starts the main screen, answers the
 * government check, and walks home tab → more → 政务 tile to the OrgActivity every test starts from.
 * Each test then taps a labelled grid tile and follows each started screen with nextStarted.
 * Picker results go back through returnResult with request codes 0, 1 and 2. Assertions read both
 * the screens and the standin Store, so a test passes only when a tap also wrote the expected
 * records.
 */
package cn.jalvira.services;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.jalvira.activity.homePage.org.AnalysisResultActivity;
import cn.jalvira.activity.homePage.org.DecisionSupportActivity;
import cn.jalvira.activity.homePage.org.OrgBenchmarkingAnalysisActivity;
import cn.jalvira.activity.homePage.org.SetBenchmarkingAreaActivity;
import cn.jalvira.activity.homePage.org.SetContrastAreaActivity;
import cn.jalvira.activity.homePage.org.SetContrastTimeActivity;
import cn.jalvira.activity.homePage.org.OrgActivity;
import cn.jalvira.activity.homePage.org.OrgKeywordListActivity;
import cn.jalvira.activity.homePage.org.OrgPolicySupport;
import cn.jalvira.activity.homePage.org.SetOrgActivity;
import cn.jalvira.activity.homePage.org.OrgCompanyManageActivity;
import cn.jalvira.activity.homePage.org.OrgDetailActivity;
import cn.jalvira.activity.homePage.org.OrgNoticeListActivity;
import cn.jalvira.activity.homePage.org.OrgSendNoticeActivity;
import cn.jalvira.main.MainActivity;

import org.junit.Test;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The government hub (政务), the entrepreneurship hub's 政务 tile for government accounts. */
public class ServicesGovernmentTest extends ServicesTestBase {

    /**
     * The order matters: the account is signed in before start(), and the government answer is
     * given before the 政务 tile is tapped; ServicesRulesTest shows that a refused answer ends at a
     * toast instead of an OrgActivity.
     */
    private OrgActivity openHub() {
        signIn("zhangsan", "123456");
        MainActivity main = start();
        askIsGovernment();
        Activity home = tab(main, R.id.tab_home);
        click(home.findViewById(R.id.text_project_more));
        EntrepreneurShipNewActivity hub = nextStarted(EntrepreneurShipNewActivity.class);
        // The tile is found by its label, so every test here depends on the hub's grid showing 政务.
        tapItem((AdapterView<?>) hub.findViewById(R.id.gridview), "政务");
        return nextStarted(OrgActivity.class);
    }

    /** Manage companies: the list, one company's details. */
    @Test
    public void companies() {
        OrgActivity org = openHub();
        tapItem((AdapterView<?>) org.findViewById(R.id.gridview), "管企业");
        OrgCompanyManageActivity manage = nextStarted(OrgCompanyManageActivity.class);
        AdapterView<?> list = (AdapterView<?>) manage.findViewById(R.id.list_view);
        // waitFor repeats the check, so the tap comes only after the company row is shown.
        waitFor("the companies", () -> listShows(list, "济宁鲁源机械有限公司"));
        tapItem(list, "济宁鲁源机械有限公司");
        OrgDetailActivity detail = nextStarted(OrgDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        // The contact number is looked for among the rows of the expandable list, not anywhere in
        // the window.
        waitFor("the company's contact", () -> listShows((AdapterView<?>) detail.findViewById(R.id.expandablelistview), "13700000602"));
    }

    /** Send a notice to the chosen companies. */
    @Test
    public void notice() {
        OrgActivity org = openHub();
        tapItem((AdapterView<?>) org.findViewById(R.id.gridview), "发通知");
        OrgNoticeListActivity choose = nextStarted(OrgNoticeListActivity.class);
        AdapterView<?> list = (AdapterView<?>) choose.findViewById(R.id.list_view);
        waitFor("the companies", () -> listShows(list, "济宁鲁源机械有限公司"));
        // Rows are ticked through their image_check view, not by a row tap; two companies are
        // ticked, so two notices are expected.
        click(row(list, "济宁鲁源机械有限公司").findViewById(R.id.image_check));
        click(row(list, "济宁新动能服务平台").findViewById(R.id.image_check));
        // layout_bottom moves on to the send form with the ticked companies.
        click(choose.findViewById(R.id.layout_bottom));
        OrgSendNoticeActivity send = nextStarted(OrgSendNoticeActivity.class);
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("高企申报提醒");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("请于月底前提交高新技术企业申报材料");
        click(send.findViewById(R.id.layout_post));
        // One record per ticked company: exactly two govnotices rows carry the title, so a missing
        // or a third one fails the wait.
        waitFor("one notice to each company", () -> Store.find("govnotices", Store.where("title", "高企申报提醒")).size() == 2);
        // At least one of the notices is addressed to touid 10000, with Store.num turning the
        // stored value into a number for the comparison.
        assertTrue(Store.first("govnotices", r -> Store.num(r.get("touid")) == 10000) != null);
    }

    /** Picks rows of a SetOrgActivity or the keyword screen (their rows toggle on layout_org) and confirms. */
    private static void pick(Activity picker, int listId, String... names) {
        // All names are toggled first and m_right1 confirms once at the end, so a multi-select
        // comes back as one result; with no names it only confirms.
        AdapterView<?> list = (AdapterView<?>) picker.findViewById(listId);
        for (String name : names) {
            waitFor("a row " + name, () -> listShows(list, name));
            // The toggle is the row's layout_org view, which both picker kinds share.
            click(row(list, name).findViewById(R.id.layout_org));
        }
        click(picker.findViewById(R.id.m_right1));
    }

    /** Opens decision support's concerns screen, once it shows my area. */
    private OrgPolicySupport openConcerns() {
        OrgActivity org = openHub();
        tapItem((AdapterView<?>) org.findViewById(R.id.gridview), "决策支持");
        // The screen counts as ready only once 山东省 shows, and callers click its rows only after
        // that.
        OrgPolicySupport concerns = opened(OrgPolicySupport.class);
        waitText(concerns.getWindow().getDecorView(), "山东省");
        return concerns;
    }

    /** On the rank picker just opened: picks 处级, then the office 高新技术处. */
    private void pickRankAndOffice(OrgPolicySupport concerns) {
        // The caller's click must already have started the rank picker; the rank result goes back
        // with request code 0 and the office result with 1.
        SetOrgActivity ranks = nextStarted(SetOrgActivity.class);
        pick(ranks, R.id.list_view, "处级");
        returnResult(concerns, ranks, 0);
        // The office row is clicked only after the rank result has been returned.
        click(concerns.findViewById(R.id.layout_management_office));
        SetOrgActivity offices = nextStarted(SetOrgActivity.class);
        pick(offices, R.id.list_view, "高新技术处");
        returnResult(concerns, offices, 1);
    }

    /** Decision support: set my concerns (area, system, rank, office, keywords), then read the lists. */
    @Test
    public void decisionSupport() {
        OrgPolicySupport concerns = openConcerns();
        click(concerns.findViewById(R.id.layout_system));
        // The system is chosen from the latest popup's list, not from a new screen.
        tapItem((AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view), "科技系统");
        // The rank row is clicked again on every check until a screen starts, which covers clicks
        // made before the chosen system's ranks are there.
        waitFor("the ranks of the system", () -> {
            click(concerns.findViewById(R.id.layout_rank));
            return screenStarted();
        });
        pickRankAndOffice(concerns);
        click(concerns.findViewById(R.id.btn_see));
        OrgKeywordListActivity keywords = nextStarted(OrgKeywordListActivity.class);
        // Keywords sit in an expandable list, so pick gets that list's id; their result goes back
        // with request code 2.
        pick(keywords, R.id.expandablelistview, "高新技术企业");
        returnResult(concerns, keywords, 2);
        click(concerns.findViewById(R.id.btn_save));
        DecisionSupportActivity decisions = opened(DecisionSupportActivity.class);
        // userid 1 is the signed-in zhangsan, as in ServicesServerTest's favourite checks.
        java.util.Map<String, Object> saved = Store.first("concerns", Store.where("userid", 1));
        // The four stored ids must match the choices 科技系统, 处级, 高新技术处 and 高新技术企业, each read through
        // Store.str and compared as a string.
        assertEquals("801", Store.str(saved.get("systemid")));
        assertEquals("812", Store.str(saved.get("rank")));
        assertEquals("821", Store.str(saved.get("office")));
        assertEquals("831", Store.str(saved.get("keys")));
        AdapterView<?> policy = (AdapterView<?>) decisions.findViewById(R.id.list_news);
        // The news list follows the saved keyword: the matching item must appear and the item
        // without it must not.
        waitFor("the policy news of my keywords", () -> listShows(policy, "高新技术企业认定工作通知"));
        assertTrue("news without my keywords", !listShows(policy, "研发费用加计扣除政策解读"));
    }

    /** Opens benchmarking: category 科技创新, my area 济宁市, the areas to compare and last year. */
    private OrgBenchmarkingAnalysisActivity benchmarkingOfLastYear(String... contrastAreas) {
        OrgActivity org = openHub();
        tapItem((AdapterView<?>) org.findViewById(R.id.gridview), "对标分析");
        OrgBenchmarkingAnalysisActivity analysis = nextStarted(OrgBenchmarkingAnalysisActivity.class);
        // A short settle comes before the first click on the type row.
        settle(300);
        click(analysis.findViewById(R.id.layout_benchmarking_type));
        tapItem((AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view), "科技创新");
        AdapterView<?> indicators = (AdapterView<?>) analysis.findViewById(R.id.listview);
        // The category counts as applied once its indicator 研发投入(亿元) is listed.
        waitFor("the category's indicators", () -> listShows(indicators, "研发投入(亿元)"));
        click(analysis.findViewById(R.id.text_current_area));
        SetBenchmarkingAreaActivity mine = nextStarted(SetBenchmarkingAreaActivity.class);
        tapItem((AdapterView<?>) mine.findViewById(R.id.list_view), "济宁市");
        // Request codes 0, 1 and 2 carry my area, the compared areas and the year back to the
        // analysis screen.
        returnResult(analysis, mine, 0);
        click(analysis.findViewById(R.id.text_contrast_area));
        SetContrastAreaActivity others = nextStarted(SetContrastAreaActivity.class);
        // The compared areas come in as varargs and are all toggled before one confirm.
        pick(others, R.id.list_view, contrastAreas);
        returnResult(analysis, others, 1);
        click(analysis.findViewById(R.id.text_contrast_time));
        SetContrastTimeActivity time = nextStarted(SetContrastTimeActivity.class);
        // The year row is labelled as the current year minus one followed by 年, so the test
        // follows the calendar without edits.
        int lastYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;
        tapItem((AdapterView<?>) time.findViewById(R.id.list_view), lastYear + "年");
        returnResult(analysis, time, 2);
        return analysis;
    }

    /** Benchmarking: category, my area, areas to compare, the year and the indicators; the result table. */
    @Test
    public void benchmarking() {
        OrgBenchmarkingAnalysisActivity analysis = benchmarkingOfLastYear("淄博市", "潍坊市");
        AdapterView<?> indicators = (AdapterView<?>) analysis.findViewById(R.id.listview);
        int lastYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;
        // Only this one indicator is ticked before the analysis is asked for.
        click(row(indicators, "研发投入(亿元)").findViewById(R.id.layout_org));
        click(analysis.findViewById(R.id.layout_benchmarking_analysis));
        AnalysisResultActivity result = nextStarted(AnalysisResultActivity.class);
        // The year reaches the result screen as the int extra time; a missing extra reads as 0 and
        // fails the comparison.
        int year = result.getIntent().getIntExtra("time", 0);
        assertEquals(lastYear, year);
        // The expected cell comes from the store: the markvalues record with areaid 911, keywordid
        // 922 and the year that was sent.
        java.util.Map<String, Object> jining = Store.first("markvalues", r -> "911".equals(r.get("areaid"))
                && "922".equals(r.get("keywordid")) && Store.num(r.get("year")) == year);
        // With no such record the table must show 暂无; otherwise it must show the stored value as
        // Store.str renders it.
        String expected = jining == null ? "暂无" : Store.str(jining.get("value"));
        View root = result.getWindow().getDecorView();
        // Both the indicator's label and the expected value must be on screen.
        waitFor("the result table", () -> shows(root, "研发投入(亿元)") && texts(root).contains(expected));
    }

    /** Systems A, B and A again (its ranks already loaded): the concerns are saved under system A. */
    @Test
    public void decisionSupportAfterSwitchingSystems() {
        OrgPolicySupport concerns = openConcerns();
        settle(500);
        // Switching to system A and then to B opens the rank picker of each; each picker started
        // here is taken and left unused.
        for (String system : new String[] {"科技系统", "发改系统"}) {
            click(concerns.findViewById(R.id.layout_system));
            tapItem((AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view), system);
            waitFor("the ranks of " + system, () -> {
                click(concerns.findViewById(R.id.layout_rank));
                return screenStarted();
            });
            // Taking the picker here keeps it from being the one that pickRankAndOffice takes
            // later.
            nextStarted(SetOrgActivity.class);
        }
        click(concerns.findViewById(R.id.layout_system));
        tapItem((AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view), "科技系统");
        // A single click is expected to open the picker, because system A's ranks were loaded in
        // the first pass.
        click(concerns.findViewById(R.id.layout_rank));
        pickRankAndOffice(concerns);
        click(concerns.findViewById(R.id.btn_save));
        opened(DecisionSupportActivity.class);
        // The concerns must be saved under 801, the same id decisionSupport expects for 科技系统, so a
        // save under 发改系统 fails this check.
        assertEquals("801", Store.str(Store.first("concerns", Store.where("userid", 1)).get("systemid")));
    }

    /** A new category after the areas were picked: the analysis asks for the areas again. */
    @Test
    public void benchmarkingAreasResetWithTheCategory() {
        OrgBenchmarkingAnalysisActivity analysis = benchmarkingOfLastYear("淄博市");
        AdapterView<?> indicators = (AdapterView<?>) analysis.findViewById(R.id.listview);
        click(analysis.findViewById(R.id.layout_benchmarking_type));
        // The category changes to 经济发展 after the areas were set.
        tapItem((AdapterView<?>) latestPopup().getContentView().findViewById(R.id.list_view), "经济发展");
        waitFor("the new category's indicators", () -> listShows(indicators, "GDP(亿元)"));
        click(row(indicators, "GDP(亿元)").findViewById(R.id.layout_org));
        click(analysis.findViewById(R.id.layout_benchmarking_analysis));
        // The analysis must refuse with the 请选择当前区域! toast and start no screen, which means the
        // category change cleared the earlier areas.
        assertEquals("请选择当前区域!", latestToast());
        assertFalse("no analysis with the old areas", screenStarted());
    }
}
