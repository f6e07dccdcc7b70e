/*
 * Shared steps for the meeting tests: openMeetings signs in, grants the publishing right and walks
 * from the Mine tab through the points screens to MeetingActivity. The remaining helpers fill the
 * meeting forms. pick underlies most of them: it clicks a form row, takes the activity the form
 * started for a result, lets the caller act on it, then returns that activity's result to the
 * form. Menus and option lists are read from the application's latest popup window, and dialogs
 * from ShadowDialog's latest dialog, so each helper has to run right after the click that opens
 * them.
 */
package cn.jalvira.minetools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinDetailActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingManagerActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingSetlocationActivity;
import cn.jalvira.activity.mine.mymeeting.MymeetingSetTextActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the meeting jobs' tests: the way to the meetings from the Mine tab, and the forms' pickers. */
public abstract class MineToolsMeetingBase extends MineToolsTestBase {

    /** Mine tab → points rules → 去报名 → the meetings; the user has the publishing right meetings. */
    protected MeetingActivity openMeetings() {
        // Sign-in comes first, and the publishing right is granted before any screen is opened, so
        // the later meeting screens see both.
        signIn("zhangsan", "123456");
        pushPublishingRight();
        Activity mine = openTab(R.id.tab_mine);
        // The wait holds until some text on the tab ends in 积分, so the coin row is not clicked
        // before the points have been shown.
        waitFor("the points", () -> texts(mine.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("积分")));
        click(mine.findViewById(R.id.layout_coin));
        MyCoinActivity coins = nextStarted(MyCoinActivity.class);
        // The top bar's right action is invoked directly, not through a click, and it starts the
        // rules screen taken next.
        coins.action_Right1(null);
        MyCoinDetailActivity rules = nextStarted(MyCoinDetailActivity.class);
        // idle lets the rules list fill before its rows are searched.
        idle();
        ListView ways = rules.findViewById(R.id.list_coin_get);
        // rowWith gives the index of the row containing 去报名, and only that row's text_goto link is
        // clicked.
        click(row(ways, rowWith(ways, "去报名")).findViewById(R.id.text_goto));
        return nextStarted(MeetingActivity.class);
    }

    /**
     * Taps the row containing entry in the latest popup shown anywhere in the application. It must
     * therefore follow directly the click that opened that menu.
     */
    protected static void menu(Activity a, String entry) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_popup);
        tapRow(menu, rowWith(menu, entry));
    }

    /**
     * Returns the ticket list of the first attached fragment of the given type, and fails with an
     * AssertionError naming the type when there is none. The fragment's view must already exist,
     * so its tab has to be shown and laid out before the call.
     */
    protected static <F extends Fragment> ListView listOf(FragmentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.list_meeting_ticket);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * req is a one-element holder through which nextForResult passes out the request it took. act
     * runs on the picker before returnResult answers the form under that same request.
     */
    protected static <T extends Activity> void pick(Activity form, int rowId, Class<T> picker, java.util.function.Consumer<T> act) {
        click(form.findViewById(rowId));
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        T p = nextForResult(form, picker, req);
        act.accept(p);
        returnResult(form, req[0], p);
    }

    /**
     * Fills a text row: the text screen's edit box is set, its right action confirms, and pick
     * carries the text back to the form.
     */
    protected static void typeText(Activity form, int rowId, String text) {
        pick(form, rowId, MymeetingSetTextActivity.class, t -> {
            ((EditText) t.findViewById(R.id.set_editText)).setText(text);
            t.action_Right1(null);
        });
    }

    /** The time picker opens at the field's time; confirming it keeps that time. */
    protected static void pickTime(Activity form, int rowId, int textId, String time) {
        ((TextView) form.findViewById(textId)).setText(time);
        // Clicking the row opens a picker seeded from the text just set. The positive button is
        // pressed on the latest dialog, and idle lets its listener write the field before the
        // comparison.
        click(form.findViewById(rowId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(time, ((TextView) form.findViewById(textId)).getText().toString());
    }

    /**
     * The row opens a popup of options, and the option containing place is tapped. Callers pick
     * province, city and district in that order, so each list is read after the choice before it.
     */
    protected static void pickPlace(MyMeetingSetlocationActivity p, int rowId, String place) {
        click(p.findViewById(rowId));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list_options);
        tapRow(list, rowWith(list, place));
    }

    /**
     * Depth-first walk that clicks every TextView whose whole text equals text. A match only ends
     * its own branch; sibling subtrees are still searched.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** A poster from the album, cropped, uploaded. */
    protected static void poster(Activity form) throws Exception {
        // The poster row opens a chooser dialog; its album entry has to start an ACTION_PICK
        // request, which is checked before it is answered.
        click(form.findViewById(R.id.layout_poster));
        Dialog choose = ShadowDialog.getLatestDialog();
        clickText(choose.getWindow().getDecorView(), "从相册选择");
        idle();
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A real picture file is written to the cache directory, so the app can read the chosen
        // image from the returned Uri.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.jpg");
        writePicture(picked);
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // Answering the album request makes the form start a crop request. The crop is expected to
        // write to the Uri in its output extra, so the test writes a picture there itself and then
        // answers with an empty Intent.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra("output");
        writePicture(new File(out.getPath()));
        // The count is taken before the crop result, so the wait looks for exactly one new upload:
        // 3 before means the wait ends at 4.
        int before = Store.all("uploadedimages").size();
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor("the poster uploaded", () -> Store.all("uploadedimages").size() == before + 1);
        idle();
    }

    /** The meetings I manage (the meetings' menu), on one tab. */
    protected MyMeetingManagerActivity manager(MeetingActivity meetings) {
        // The meetings' top-right image opens the popup that menu() reads next.
        meetings.action_Right1Image(meetings.findViewById(R.id.m_right1_image));
        menu(meetings, "我管理的会议");
        return nextStarted(MyMeetingManagerActivity.class);
    }

    /** The panel the row's "more" button adds to the row. */
    protected static View more(ListView list, int i) {
        // After the click, the row is treated as a ViewGroup whose last child is the panel.
        // Callers then find the panel's actions on it by id.
        View r = row(list, i);
        click(r.findViewById(R.id.image_more));
        ViewGroup g = (ViewGroup) r;
        return g.getChildAt(g.getChildCount() - 1);
    }
}
