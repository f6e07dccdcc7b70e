/*
 * Drives the Mine tab of the main screen under Robolectric, signed out and then signed in against
 * the local test server: the header texts, the QR code card, the company page, the points screens
 * and the wallet. mineTab builds a fresh MainActivity for each test, switches to the Mine tab and
 * returns the tab's child activity. Most tests then poll the on-screen texts with waitFor until
 * the asynchronous answers have arrived, and follow each started intent with nextStarted. One test
 * stops the server to cover a failed points history. Another checks which thread receives the
 * balance callback before it opens the wallet.
 */
package cn.jalvira.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.PersonalCenterActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinDetailActivity;
import cn.jalvira.activity.mine.wealth.EncashmentActivity;
import cn.jalvira.activity.mine.wealth.EncashmentRecordListActivity;
import cn.jalvira.activity.mine.wealth.MyWealthActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.main.MainActivity;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MyWealthViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, the points screens it opens and the wallet. */
public class MineTabTest extends MineTestBase {

    /**
     * Replaced on every mineTab call, so it always holds the MainActivity of the current test.
     */
    private MainActivity main;

    /**
     * The Mine tab runs as a child activity hosted by MainActivity, so after the tab click it is
     * read from the LocalActivityManager rather than from a started intent; the cast assumes that
     * the current child after the click is PersonalCenterActivity.
     */
    private PersonalCenterActivity mineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_mine));
        return (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void signedOutTheHeaderOffersSignIn() {
        PersonalCenterActivity mine = mineTab();
        View root = mine.getWindow().getDecorView();
        List<String> shown = texts(root);
        // The list of texts is the failure message, so a failing run prints everything that was on
        // screen.
        assertTrue(shown.toString(), shown.contains("登录 / 注册"));
        assertTrue(shown.contains("0积分"));
        assertTrue(shown.contains("您还没有认证"));
        click(mine.findViewById(R.id.layout_login_no));
        // Sign-in is started for a result, so it is read with getNextStartedActivityForResult and
        // not with the plain next-started queue.
        Intent started = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(LoginActvity.class.getName(), started.getComponent().getClassName());
        // rows that need an account send the user to sign in as well
        click(mine.findViewById(R.id.layout_collect));
        nextStarted(LoginActvity.class);
    }

    @Test
    public void signedInTheTabShowsAccountPointsCardAndMyCode() {
        // Signing in before the tab is built means the tab loads account data instead of the
        // signed-out header.
        signIn("zhangsan", "123456");
        PersonalCenterActivity mine = mineTab();
        // Points arrive asynchronously; the other header texts are read only after the points text
        // appears, so they are not read while the header still shows the signed-out values.
        waitFor("the points", () -> texts(mine.getWindow().getDecorView()).contains("49积分"));
        List<String> shown = texts(mine.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("账号：zhangsan"));
        assertTrue(shown.contains("已通过认证"));
        assertTrue(shown.contains("查看详情"));

        // my QR code: a card with my names and the generated code picture
        click(mine.findViewById(R.id.image_scan));
        // The card is a plain Dialog, so it is read as the latest dialog without casting to
        // AlertDialog.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        List<String> cardTexts = texts(card.getWindow().getDecorView());
        assertTrue(cardTexts.toString(), cardTexts.contains("账号：zhangsan"));
        // A non-null drawable shows that the code picture was actually generated and set on the
        // card's image view.
        assertNotNull(((ImageView) card.findViewById(R.id.image_scan)).getDrawable());
        card.dismiss();

        // the certified company's card opens its company page
        click(mine.findViewById(R.id.auth));
        // This start is looked up on the application's shadow, not on the tab activity's shadow.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("weburl"), web.getStringExtra("weburl").endsWith("zh/companyInfo?username=zhangsan"));
    }

    @Test
    public void pointsShowTotalsHistoryAndTheRules() {
        signIn("zhangsan", "123456");
        PersonalCenterActivity mine = mineTab();
        waitFor("the points", () -> texts(mine.getWindow().getDecorView()).contains("49积分"));
        click(mine.findViewById(R.id.layout_coin));
        MyCoinActivity coins = nextStarted(MyCoinActivity.class);
        PullRefreshListView history = coins.findViewById(R.id.list_view);
        // The history fills in asynchronously; the test waits for exactly six rows, and any other
        // count keeps it waiting.
        waitFor("the history", () -> rows(history) == 6);
        List<String> shown = texts(coins.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("69分"));
        assertTrue(shown.contains("20分"));
        assertTrue(shown.contains("您已连续登录3天"));
        // Row 0 is the newest history entry.
        View newest = row(history, 0);
        assertTrue(texts(newest).toString(), texts(newest).contains("现金抽奖积分兑现"));

        // The title bar's right-button handler is called directly; it is passed a null view.
        coins.action_Right1(null);
        MyCoinDetailActivity rules = nextStarted(MyCoinDetailActivity.class);
        // idle runs work that the rules screen posted to the main looper before its texts are
        // read.
        idle();
        List<String> tabs = texts(rules.getWindow().getDecorView());
        assertTrue(tabs.toString(), tabs.contains("积分特权"));
        assertTrue(tabs.contains("获取积分"));
        // The count and its label are one text split by a newline, so they are matched as a single
        // string.
        assertTrue(tabs.contains("49\n积分"));
    }

    @Test
    public void pointsHistoryThatFailsToLoadStillShowsTheTotals() {
        signIn("zhangsan", "123456");
        PersonalCenterActivity mine = mineTab();
        waitFor("the points", () -> texts(mine.getWindow().getDecorView()).contains("49积分"));
        // Stopping the server after the tab has loaded makes the history request fail, while the
        // totals must still appear.
        StandInServer.stop();
        click(mine.findViewById(R.id.layout_coin));
        MyCoinActivity coins = nextStarted(MyCoinActivity.class);
        waitFor("the totals after the failed history", () -> texts(coins.getWindow().getDecorView()).contains("69分"));
    }

    @Test
    public void theMoneyRowShowsTheBalanceAndOpensTheWallet() {
        signIn("zhangsan", "123456");
        // the balance call as the Mine tab makes it answers on the main thread, as on a device
        Thread[] answeredOn = new Thread[1];
        // Calls the balance fetch the same way the tab does, with a null activity. Both onSuccess
        // and onFailure record the thread, so either kind of answer ends the wait.
        MyWealthViewModel.FetchMyMoney((BaseActivity) null, UtilHttpRequest.getIMyWealth().FetchMyMoney(MyApplication.m_szSessionId),
                new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List list) {
                        answeredOn[0] = Thread.currentThread();
                    }

                    @Override
                    public void onFailure(String err) {
                        answeredOn[0] = Thread.currentThread();
                    }
                });
        waitFor("the balance answer", () -> answeredOn[0] != null);
        // The callback must run on the main looper's thread, not on the network thread.
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);

        PersonalCenterActivity mine = mineTab();
        waitFor("the money", () -> texts(mine.getWindow().getDecorView()).contains("1250.50元"));
        click(mine.findViewById(R.id.layout_money));
        MyWealthActivity wallet = nextStarted(MyWealthActivity.class);
        assertTrue(texts(wallet.getWindow().getDecorView()).contains("￥1250.50"));
        click(wallet.findViewById(R.id.enchashment_btn));
        // The balance shown as 1250.50 must reach the withdrawal screen as the double extra
        // "mymoney" equal to 1250.5. The default of 0 with a delta of 0 makes a missing extra
        // fail.
        assertEquals(1250.5, nextStarted(EncashmentActivity.class).getIntent().getDoubleExtra("mymoney", 0), 0);

        wallet.action_Right1(null);
        EncashmentRecordListActivity records = nextStarted(EncashmentRecordListActivity.class);
        PullRefreshListView list = records.findViewById(R.id.list_news);
        waitFor("the records", () -> rows(list) == 1);
        // The single record row must contain both the amount text and the status text.
        assertTrue(texts(row(list, 0)).toString(), texts(row(list, 0)).containsAll(List.of("提现金额：50.00", "提现成功")));
    }
}
