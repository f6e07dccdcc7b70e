/*
 * Runs the app's start-up flows end to end: the welcome screen and its guide, the login screen
 * reached from the Mine tab, registration and password reset, and sign-out from settings.
 * Registration and reset use SMS codes read from the server's Store. Each test drives real screens
 * with clicks and typing, then checks the started screen, the toasts, the app's login state and
 * the values kept by SetMgr. A screen started for a result is peeked before nextStarted takes it,
 * so that its result can be handed back later.
 */
package cn.jalvira.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.activity.FirstWelcomeActivity;
import cn.jalvira.activity.WelcomeActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.login.RegisterActivity;
import cn.jalvira.activity.mine.MySettingActivity;
import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.impl.SetMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's jobs: first start, sign-in, register, reset password, sign out. */
public class CoreStartTest extends AppTestBase {

    /**
     * Builds the splash screen and idles the main looper for 3 seconds so that work it posts with
     * a delay runs. Callers then read the screen it started.
     */
    private Activity launch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return null;
    }

    /**
     * Opens a fresh MainActivity on its Mine tab.
     */
    private MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_mine));
        return main;
    }

    private LoginActvity openLogin() {
        MainActivity main = mine();
        // layout_login_no is found in the Mine tab's hosted child activity, not in MainActivity's
        // own views.
        click(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.layout_login_no));
        return nextStarted(LoginActvity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void firstStartShowsTheGuideThenTheTabsAndALaterStartGoesStraightToTheTabs() {
        launch();
        FirstWelcomeActivity guide = nextStarted(FirstWelcomeActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // The start button is used from the last page of the guide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(guide.findViewById(R.id.text_start));
        nextStarted(MainActivity.class);
        // The first start writes firstboot as false, which sends the second launch straight to
        // MainActivity.
        assertFalse(SetMgr.GetBoolean("firstboot", true));

        launch();
        nextStarted(MainActivity.class);
    }

    @Test
    public void skippingTheSplashOpensTheTabsOnce() {
        // With firstboot false the splash leads to the tabs. After the skip click, 3 more seconds
        // must start nothing, so the skip and the splash's delayed work do not both open
        // MainActivity.
        SetMgr.PutBoolean("firstboot", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome.findViewById(R.id.text_finish));
        nextStarted(MainActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signInOpensTheTabsAndMineShowsTheAccount() {
        LoginActvity login = openLogin();
        type(login, R.id.edit_username, "zhangsan");
        type(login, R.id.edit_password, "123456");
        click(login.findViewById(R.id.button_login));
        // The wait for sign-in comes before the started MainActivity is read.
        waitFor("sign-in", () -> app().IsLogin());
        MainActivity main = nextStarted(MainActivity.class);
        click(main.findViewById(R.id.tab_mine));
        // The Mine tab shows the account as 账号： followed by the user name.
        waitFor("the account on Mine", () -> texts(main.getWindow().getDecorView()).contains("账号：zhangsan"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldTheScreensPrompt() {
        LoginActvity login = openLogin();
        type(login, R.id.edit_username, "zhangsan");
        type(login, R.id.edit_password, "000000");
        click(login.findViewById(R.id.button_login));
        // The toast is the server's message for a wrong password, and the app stays signed out.
        waitFor("the server's answer", () -> "您输入的密码错误".equals(latestToast()));
        assertFalse(app().IsLogin());

        type(login, R.id.edit_username, "");
        click(login.findViewById(R.id.button_login));
        // An empty user name is caught by the screen at once, with no wait, before any request is
        // made.
        assertEquals("请输入用户名", latestToast());
    }

    /** Asks for a code for the mobile and reads it as the phone would receive it (the server's SMS store). */
    private static String code(RegisterActivity register, String mobile) {
        type(register, R.id.edit_mobile, mobile);
        click(register.findViewById(R.id.text_get_code));
        // The code is read from the server's smscodes record for that mobile as soon as the record
        // exists.
        waitFor("the code", () -> Store.first("smscodes", "mobile", mobile) != null);
        return Store.str(Store.first("smscodes", "mobile", mobile).get("code"));
    }

    @Test
    public void registerANewAccountThenSignInWithIt() {
        LoginActvity login = openLogin();
        click(login.findViewById(R.id.m_right1));
        // The register screen is started for a result. The peek keeps its intent so the result can
        // be handed back to the login screen below.
        Intent started = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity register = nextStarted(RegisterActivity.class);
        waitFor("the areas", () -> {
            // The region is clicked again on each pass of the wait until a popup appears.
            click(register.findViewById(R.id.text_region));
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView areas = popup.getContentView().findViewById(R.id.list_view);
        // The first area in the popup is picked.
        shadowOf(areas).performItemClick(0);
        idle();
        String code = code(register, "13900000009");
        type(register, R.id.edit_code, code);
        type(register, R.id.edit_username, "zhaoliu");
        type(register, R.id.edit_password, "abc123");
        type(register, R.id.edit_password_again, "abc123");
        click(register.findViewById(R.id.text_submit));
        waitFor("registration", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Hands RESULT_OK back to the login screen, which then signs in as the new account and
        // stores it under user_name.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        waitFor("sign-in as the new user", () -> app().IsLogin());
        assertEquals("zhaoliu", SetMgr.GetString("user_name", ""));
    }

    @Test
    public void resetAForgottenPasswordThenSignInWithTheNewOne() {
        LoginActvity login = openLogin();
        click(login.findViewById(R.id.button_password));
        // The forgot-password button opens the same RegisterActivity; only the mobile, the code
        // and the new password are filled in.
        RegisterActivity reset = nextStarted(RegisterActivity.class);
        type(reset, R.id.edit_code, code(reset, "13800000002"));
        type(reset, R.id.edit_password, "newpass1");
        type(reset, R.id.edit_password_again, "newpass1");
        click(reset.findViewById(R.id.text_submit));
        waitFor("the reset", reset::isFinishing);

        // The mobile 13800000002 has to belong to the lisi account, so signing in with the new
        // password proves the reset.
        signIn("lisi", "newpass1");
    }

    @Test
    public void signOutFromMineSettingsReturnsToTheSignedOutState() {
        signIn("zhangsan", "123456");
        MainActivity main = mine();
        click(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.layout_setting));
        MySettingActivity settings = nextStarted(MySettingActivity.class);
        click(settings.findViewById(R.id.btn_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(app().IsLogin());
        // The default "x" makes a missing key fail too; only a user_name emptied to "" passes.
        assertEquals("", SetMgr.GetString("user_name", "x"));
        assertTrue(settings.isFinishing());
    }
}
