/*
 * Edits the signed-in user's profile: the nickname, the gender and a default avatar. Each edit is
 * checked in the Store's users row, and the nickname is also checked on screen after a pause and
 * resume. The avatar picker is started for a result, so the test builds that activity from the
 * captured intent and hands its result back to the profile by hand. findText finds the avatar menu
 * entry in the dialog by its exact text.
 */
package cn.jalvira.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.PersonalCenterActivity;
import cn.jalvira.activity.mine.info.DefaultImageActivity;
import cn.jalvira.activity.mine.info.SetGenderActivity;
import cn.jalvira.activity.mine.info.SetTextActivity;
import cn.jalvira.activity.mine.info.SetUserInfoActivity;
import cn.jalvira.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile: a text field, the gender and the default avatar. */
public class MineProfileTest extends MineTestBase {

    /**
     * Depth-first search that returns the first TextView, in child order, whose whole text equals
     * the given string, or null if there is none.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editNicknameGenderAndAvatar() {
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_mine));
        PersonalCenterActivity mine = (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
        click(mine.findViewById(R.id.person_information));
        // A controller is kept, not just the activity, so the profile can be paused and resumed
        // later to reread the stored nickname.
        ActivityController<SetUserInfoActivity> profileScreen = nextController(SetUserInfoActivity.class);
        SetUserInfoActivity profile = profileScreen.get();

        // nickname
        click(profile.findViewById(R.id.userset_nickname_layout));
        SetTextActivity nickname = nextStarted(SetTextActivity.class);
        ((EditText) nickname.findViewById(R.id.set_editText)).setText("张三丰");
        // action_Right1 saves the edited text, and the screen finishing marks the save as done.
        nickname.action_Right1(null);
        waitFor("the nickname", nickname::isFinishing);
        Map<String, Object> me = Store.first("users", "username", "zhangsan");
        assertEquals("张三丰", me.get("nickname"));
        // Pausing and resuming makes the profile show the saved nickname again.
        profileScreen.pause().resume();
        assertEquals("张三丰", ((TextView) profile.findViewById(R.id.set_nickname_text)).getText().toString());

        // gender
        click(profile.findViewById(R.id.userset_gender_layout));
        SetGenderActivity gender = nextStarted(SetGenderActivity.class);
        click(gender.findViewById(R.id.userset_female_layout));
        // Tapping the female row stores gender 1, which is polled because the save is not
        // immediate.
        waitFor("the gender", () -> Store.num(Store.first("users", "username", "zhangsan").get("gender")) == 1);

        // avatar: the default pictures
        click(profile.findViewById(R.id.userset_headview_layout));
        // The avatar row opens a menu dialog whose entries are found by their text.
        Dialog menu = ShadowDialog.getLatestDialog();
        click(findText(menu.getWindow().getDecorView(), "默认头像"));
        // The picker is asked for with a result, so the intent is taken from the shadow activity
        // instead of being started.
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(DefaultImageActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Robolectric does not start the requested activity, so the test builds it from the same
        // intent.
        DefaultImageActivity pictures = Robolectric.buildActivity(DefaultImageActivity.class, asked.intent).setup().get();
        GridView grid = pictures.findViewById(R.id.gridview_image);
        // Position 5 is what selects the picture, and the view passed is only the first child.
        grid.performItemClick(grid.getChildAt(0), 5, 5);
        pictures.action_Right1(null);
        ShadowActivity chosen = shadowOf(pictures);
        assertEquals(Activity.RESULT_OK, chosen.getResultCode());
        // The result code and intent from the picker are fed back to the profile, as the system
        // would deliver them.
        shadowOf(profile).receiveResult(asked.intent, chosen.getResultCode(), chosen.getResultIntent());
        // The stored avatar number must equal 5, the grid position picked.
        waitFor("the picture", () -> Store.num(Store.first("users", "username", "zhangsan").get("userheader")) == 5);
    }
}
