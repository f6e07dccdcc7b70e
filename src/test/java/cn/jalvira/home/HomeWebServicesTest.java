/*
 * Drives the home and service tabs' tiles through to the web screens they open. It reads the URL
 * each screen loaded from Robolectric's WebView shadow, then fetches that URL over HTTP to check
 * the page served there. Most tests sign in, tap a tile by its label and take the activity that
 * tap started. They then call the screen's bridge methods (getUserInfo, jumpController,
 * jumpSignInController, onBack) or its WebViewClient directly, and check what the screen loads or
 * starts next. Three tests store a one-item mainpagesorts list before opening the home tab and
 * then tap that item by its label.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.EnterpriseCreditWebActivity;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.homePage.project.ProjectHomeActivity;
import cn.jalvira.activity.homePage.question.QuestionActivity;
import cn.jalvira.activity.mine.sign.MySignActivity;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.impl.SetMgr;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web services: the page the app names is loaded, and the page's bridge calls work. */
public class HomeWebServicesTest extends HomeTestBase {

    /**
     * Returns the whole body of a GET to url, read in 4096-byte chunks and decoded as UTF-8; the
     * try-with-resources closes the stream even when a read throws.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // With a non-empty buffer read never returns 0, so stopping at anything not above 0 is
            // the same as stopping at the end-of-stream -1.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The URL most recently passed to loadUrl on the screen's R.id.webView, as the shadow records
     * it; javascript: URLs count too, which is how the bridge replies are observed below.
     */
    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void problemPageAndItsBridge() throws Exception {
        signIn("zhangsan", "123456");
        Activity home = homeTab();
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "问题通");
        QuestionActivity question = nextStarted(QuestionActivity.class);
        click(question.findViewById(R.id.layout_operate_question));
        MainWebActivity web = nextStarted(MainWebActivity.class);
        String url = loaded(web);
        // The problem-list address carries the signed-in user name as its username parameter, so
        // signing in as zhangsan gives username=zhangsan.
        assertEquals(StandInServer.baseUrl() + "zh/toQyPrombleList?username=zhangsan", url);
        // Fetching the loaded URL shows the address is really served, and that the page calls the
        // getUserInfo bridge with the showUser callback used below.
        String page = get(url);
        assertTrue(page.contains("项目用地指标协调 已办结"));
        assertTrue(page.contains("window.mobile.getUserInfo('showUser')"));

        // a callback that is not a plain script name is not run
        web.getUserInfo("showUser('x')");
        // Lets work the bridge call posted to the main looper run before the screen's last URL is
        // read.
        idle();
        System.out.println("after a callback with quotes the page shows " + loaded(web));
        // Still equal to the page URL means no javascript: call was loaded for the rejected
        // callback.
        assertEquals(url, loaded(web));

        // the page's 我的信息 link: the app answers with the signed-in user's information
        web.getUserInfo("showUser");
        idle();
        assertTrue(loaded(web).startsWith("javascript:showUser('"));
        // Only the prefix and the presence of the stored user_info text are checked, not how that
        // text is quoted inside the call.
        assertTrue(loaded(web).contains(SetMgr.GetString("user_info", "")));

        // 返回: the page closes
        web.onBack("");
        idle();
        // isFinishing turns true once finish() has been called, so this shows the screen closed
        // itself in answer to onBack.
        assertTrue(web.isFinishing());
    }

    @Test
    public void bankPageOpensProductAndSignUp() throws Exception {
        signIn("zhangsan", "123456");
        SetMgr.PutString("mainpagesorts", JsonUtil.getJson((Object) Arrays.asList(new GridItemTool("银企通", "icon_guide", true))));
        Activity home = homeTab();
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "银企通");
        MainWebActivity web = nextStarted(MainWebActivity.class);
        String url = loaded(web);
        assertEquals(StandInServer.baseUrl() + "visual/index.html", url);
        String page = get(url);
        // Group 1 is the URL argument of the jumpController call on the link whose text begins
        // with 科技贷; the whole page is the failure message, so a miss shows what was served.
        Matcher product = Pattern.compile("jumpController\\('([^']+)'\\)\">科技贷").matcher(page);
        assertTrue(page, product.find());
        // Only the first jumpSignInController call on the page is taken; both quoted arguments are
        // handed to the bridge unchanged below.
        Matcher signUp = Pattern.compile("jumpSignInController\\('([^']+)','([^']+)'\\)").matcher(page);
        assertTrue(signUp.find());

        web.jumpController(product.group(1));
        idle();
        MainWebActivity detail = nextStarted(MainWebActivity.class);
        // jumpController opens another MainWebActivity that loads exactly the URL it was given.
        assertEquals(product.group(1), loaded(detail));
        assertTrue(get(product.group(1)).contains("济宁银行"));

        web.jumpSignInController(signUp.group(1), signUp.group(2));
        idle();
        MySignActivity sign = nextStarted(MySignActivity.class);
        // The sign-up screen receives the product name from the page's arguments as its name
        // extra.
        assertEquals("科技贷", sign.getIntent().getStringExtra("name"));
    }

    @Test
    public void bankPageOpensOutsideLinksInTheBrowser() {
        signIn("zhangsan", "123456");
        SetMgr.PutString("mainpagesorts", JsonUtil.getJson((Object) Arrays.asList(new GridItemTool("银企通", "icon_guide", true))));
        Activity home = homeTab();
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "银企通");
        MainWebActivity web = nextStarted(MainWebActivity.class);
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // a link to another site: the browser opens it, the screen keeps its page
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.com/loans.html"));
        System.out.println("after the outside link the screen shows " + loaded(web));
        assertEquals(StandInServer.baseUrl() + "visual/index.html", loaded(web));
        // getNextStartedActivity takes the intent the client started for the outside link.
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/loans.html", browser.getDataString());

        // a link on the page's own site still loads in place
        assertTrue(client.shouldOverrideUrlLoading(view, StandInServer.baseUrl() + "zh/toProjectList?username=zhangsan"));
        System.out.println("after the same-site link the screen shows " + loaded(web));
        assertEquals(StandInServer.baseUrl() + "zh/toProjectList?username=zhangsan", loaded(web));
    }

    @Test
    public void projectTileShowsTheProjectPageToCertifiedUsers() throws Exception {
        signIn("zhangsan", "123456");
        SetMgr.PutString("mainpagesorts", JsonUtil.getJson((Object) Arrays.asList(new GridItemTool("项目通", "icon_mien", true))));
        Activity home = homeTab();
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "项目通");
        ProjectHomeActivity project = nextStarted(ProjectHomeActivity.class);
        String url = loaded(project);
        assertEquals(StandInServer.baseUrl() + "zh/toProjectList?username=zhangsan", url);
        assertTrue(get(url).contains("2025年度科技型中小企业评价申报"));
        // Signed in as zhangsan, the project screen keeps layout_login hidden.
        assertEquals(android.view.View.GONE, project.findViewById(R.id.layout_login).getVisibility());

        // a link to another site goes to the browser; the project list stays
        WebView view = project.findViewById(R.id.webView);
        // The return value is not checked here; only the effects, an unchanged page and a started
        // intent, are.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/");
        System.out.println("after the outside link the project screen shows " + loaded(project));
        assertEquals(url, loaded(project));
        assertEquals("https://www.example.com/", shadowOf(project).getNextStartedActivity().getDataString());
    }

    @Test
    public void serviceTabCreditPagesOpenInTheCreditWebScreen() {
        // No sign-in is needed for this path: the service tab is opened directly.
        Activity server = serviceTab();
        tapRow((AdapterView<?>) server.findViewById(R.id.gridview7), "信用查询");
        EnterpriseCreditWebActivity credit = nextStarted(EnterpriseCreditWebActivity.class);
        assertEquals("信用查询", credit.m_textTitle.getText().toString());
        // The credit screen loads exactly the weburl extra it was started with, and its title is
        // the tapped row's label.
        assertEquals(credit.getIntent().getStringExtra("weburl"), loaded(credit));
    }
}
