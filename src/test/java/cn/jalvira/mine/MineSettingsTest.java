/*
 * Walks the Mine tab's settings screen and the screens its rows open: the notice switches, traffic
 * stats, record clearing, the about page's update offer and version notes, the password change and
 * the feedback form. Every test starts from the settings helper. It signs in as zhangsan, opens
 * the tab host on Mine, clicks the settings row, and builds MySettingActivity from the intent that
 * click started for a result. Checks read toasts, dialogs, the views held by the window manager,
 * SetMgr settings, the local message database through DBMgr, and Store's users and feedbacks
 * tables.
 */
package cn.jalvira.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.activity.mine.ClearsMessageActivity;
import cn.jalvira.activity.mine.FeedbackActivity;
import cn.jalvira.activity.mine.MyAboutActivity;
import cn.jalvira.activity.mine.MyAboutVersionActivity;
import cn.jalvira.activity.mine.MySettingActivity;
import cn.jalvira.activity.mine.MySettingNoticeActivity;
import cn.jalvira.activity.mine.MySettingUpdatePwdActivity;
import cn.jalvira.activity.mine.PersonalCenterActivity;
import cn.jalvira.activity.mine.SetTrafficStatsActivity;
import cn.jalvira.db.DBMgr;
import cn.jalvira.main.MainActivity;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.AppUpdate;
import cn.jalvira.view.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: its rows, the password change and the feedback form. */
public class MineSettingsTest extends MineTestBase {

    /** Signs in, opens the Mine tab and its 设置 row. */
    private MySettingActivity settings() {
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_mine));
        PersonalCenterActivity mine = (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
        click(mine.findViewById(R.id.layout_setting));
        // The settings row starts its screen for a result, so the intent comes from the for-result
        // queue and the activity is built from it by hand.
        Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(MySettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MySettingActivity.class, intent).setup().get();
    }

    /**
     * Clicks the positive button of the newest AlertDialog and lets the main looper run; each
     * clearing row asks before it acts.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        MySettingActivity settings = settings();
        assertTrue(texts(settings.getWindow().getDecorView()).contains("退出登录"));

        // notice settings: the switches keep the choice
        click(settings.findViewById(R.id.layout_notice));
        MySettingNoticeActivity notice = nextStarted(MySettingNoticeActivity.class);
        SwitchButton vibrate = notice.findViewById(R.id.check_msg_vibrate);
        // The vibrate switch starts on.
        assertTrue(vibrate.isChecked());
        click(vibrate);
        // The default true passed to GetBoolean means this passes only if the switch click stored
        // false at once.
        assertFalse(SetMgr.GetBoolean("msg_vibrate", true));

        click(settings.findViewById(R.id.layout_traffic));
        SetTrafficStatsActivity traffic = nextStarted(SetTrafficStatsActivity.class);
        assertTrue(texts(traffic.getWindow().getDecorView()).contains("今日"));

        click(settings.findViewById(R.id.layout_clear));
        ClearsMessageActivity clear = nextStarted(ClearsMessageActivity.class);
        click(clear.findViewById(R.id.layout_clear_all_record));
        confirm();
        assertEquals("清除成功", latestToast());

        click(settings.findViewById(R.id.set_about_layout));
        MyAboutActivity about = nextStarted(MyAboutActivity.class);
        // the version check finds version 1.1.0 on the server and offers it
        click(about.findViewById(R.id.layout_update));
        boolean offered = false;
        // The update offer is searched for among every view added through the about screen's
        // window manager, since any of them may hold its text.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(about.getWindowManager())).getViews()) {
            offered |= texts(v).toString().contains("新版发布啦");
        }
        assertTrue(offered);
        // The offered version's code, 2, is kept in AppUpdate's static field.
        assertEquals(2, AppUpdate.m_nNewVerCode);

        // the notes of this version (1.0.0) come from the server
        click(about.findViewById(R.id.layout_version));
        MyAboutVersionActivity notes = nextStarted(MyAboutVersionActivity.class);
        android.webkit.WebView page = notes.findViewById(R.id.web_content);
        waitFor("the version notes", () -> shadowOf(page).getLastLoadedUrl() != null);
        // The notes URL is Cmd.HttpUrl plus version/, the running version 1.0.0 and .html.
        assertEquals(cn.jalvira.utils.Cmd.HttpUrl + "version/1.0.0.html", shadowOf(page).getLastLoadedUrl());
        // A hidden error layout means the notes loaded without the error view being shown.
        assertEquals(View.GONE, notes.findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void clearingTheCacheKeepsTheChatRecords() {
        MySettingActivity settings = settings();
        long me = app().GetLocalUserID();
        ImsMessage chat = new ImsMessage();
        chat.m_ulFromUserID = me;
        chat.m_ulToUserID = 2;
        chat.m_ulTime = 1700000000L;
        chat.m_szMessage = "明天上午开会";
        // A chat from the local user to user 2 is written straight into the local database, so
        // both clearing rows have a record to act on.
        DBMgr.InsertImsMsg(me, chat);

        click(settings.findViewById(R.id.layout_clear));
        ClearsMessageActivity clear = nextStarted(ClearsMessageActivity.class);
        click(clear.findViewById(R.id.layout_clear_data));
        confirm();
        // The same query is run after each clear: layout_clear_data leaves the record (1 row),
        // layout_clear_index_msg removes it (0 rows).
        assertEquals(1, DBMgr.GetImsMsg(me, me, 2, 10).size());

        click(clear.findViewById(R.id.layout_clear_index_msg));
        confirm();
        assertEquals(0, DBMgr.GetImsMsg(me, me, 2, 10).size());
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() {
        MySettingActivity settings = settings();
        click(settings.findViewById(R.id.layout_updatepwd));
        // The old-password prompt is taken from the latest Dialog, not an AlertDialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_old_pwd)).setText("000000");
        click(ask.findViewById(R.id.text_dialog_ok));
        assertEquals("密码错误，请重新输入", latestToast());
        // A wrong old password shows a toast and leaves the prompt open for another try.
        assertTrue(ask.isShowing());

        ((EditText) ask.findViewById(R.id.edit_old_pwd)).setText("123456");
        click(ask.findViewById(R.id.text_dialog_ok));
        // The right old password closes the prompt and opens the change screen.
        assertFalse(ask.isShowing());
        MySettingUpdatePwdActivity change = nextStarted(MySettingUpdatePwdActivity.class);
        ((EditText) change.findViewById(R.id.edit_new_pwd)).setText("abc123");
        ((EditText) change.findViewById(R.id.edit_new_pwd_again)).setText("abc124");
        click(change.findViewById(R.id.text_submit));
        // Differing new passwords are refused with a toast, and the screen stays open.
        assertEquals("两次输入的密码不一致", latestToast());

        ((EditText) change.findViewById(R.id.edit_new_pwd_again)).setText("abc123");
        click(change.findViewById(R.id.text_submit));
        // The change finishes only after the server answers, so the test polls until the screen
        // closes.
        waitFor("the change", change::isFinishing);
        assertEquals("密码修改成功", latestToast());
        assertEquals("abc123", Store.first("users", "username", "zhangsan").get("password"));
        // Both the server's users row and the app's stored password now hold the new value.
        assertEquals("abc123", SetMgr.GetString("user_password", ""));
    }

    /**
     * The form's length and phone checks. CMTool.getIsMobile's pattern is hidden in this build (an empty
     * pattern), so the phone check refuses every number and nothing reaches the server.
     */
    @Test
    public void feedbackChecksLengthAndPhone() {
        MySettingActivity settings = settings();
        click(settings.findViewById(R.id.layout_feedback));
        FeedbackActivity feedback = nextStarted(FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.edit_feedback);
        EditText phone = feedback.findViewById(R.id.edit_email);

        text.setText("太短了");
        phone.setText("13800000001");
        click(feedback.findViewById(R.id.btn_submit));
        // 太短了 is 3 characters, under the 11 the message asks for, so the length check fails first.
        assertEquals("反馈意见不能少于11个字", latestToast());

        text.setText("希望增加政策申报进度的提醒功能");
        phone.setText("");
        click(feedback.findViewById(R.id.btn_submit));
        // The 15-character text passes the length check, so the empty phone is what is refused
        // now.
        assertEquals("请填写您的手机号", latestToast());

        phone.setText("13800000001");
        click(feedback.findViewById(R.id.btn_submit));
        // A filled 11-digit number still gets the format message.
        assertEquals("请填写正确格式的手机号", latestToast());
        assertTrue(Store.all("feedbacks").isEmpty());
    }
}
