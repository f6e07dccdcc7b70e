/*
 * Tests field sign-in. openFromWebPage reaches MySignActivity the way a page does: it reads the
 * sign-in call out of a fetched page and calls the web activity's bridge method with that call's
 * project id and name. The main test moves the spot through the map screen, takes a camera photo,
 * commits, and checks the new Store row and the log list. Another sets the device position through
 * system properties and clears them in finally. The admin test walks from the counts to one
 * person's sign-ins, the map and the photo, then types a search twice; the last test checks that a
 * second account gets no menu.
 */
package cn.jalvira.minetools;

import android.app.Activity;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.mine.sign.MySignActivity;
import cn.jalvira.activity.mine.sign.MySignLocationMapActivity;
import cn.jalvira.activity.mine.sign.SignBigImageViewActivity;
import cn.jalvira.activity.mine.sign.SignListActivity;
import cn.jalvira.activity.mine.sign.SignListCountActivity;
import cn.jalvira.activity.mine.sign.SignLocationMapActivity;
import cn.jalvira.model.SignModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Field sign-in, opened by a web page's jumpSignInController, and its log. */
public class MineToolsSignTest extends MineToolsTestBase {

    /**
     * Mine tab → 企业问题 web page. A web page's sign-in link calls the app's bridge (mobile.jumpSignInController)
     * with a project: the 银企通 page's link gives the id and name used here.
     */
    private MySignActivity openFromWebPage(String[] project) throws Exception {
        // Waiting for 账号： makes sure the signed-in header has loaded before the business-problems
        // row is clicked.
        Activity mine = openTab(R.id.tab_mine);
        waitFor("the signed-in header", () -> texts(mine.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("账号：")));
        click(mine.findViewById(R.id.layout_business_problems));
        MainWebActivity web = nextStarted(MainWebActivity.class);
        // The test fetches the page itself and searches it for jumpSignInController('id','name').
        // The first call found fills project, which the caller checks later.
        String page = fetchPage("visual/index.html");
        Matcher m = Pattern.compile("jumpSignInController\\('([^']*)','([^']*)'\\)").matcher(page);
        // The page text is the failure message, so a missing call shows what was fetched.
        assertTrue(page, m.find());
        project[0] = m.group(1);
        project[1] = m.group(2);
        // The bridge method is called directly in place of the page's link, and idle lets it start
        // MySignActivity.
        web.jumpSignInController(project[0], project[1]);
        idle();
        return nextStarted(MySignActivity.class);
    }

    @Test
    public void signInWithPhotoAdjustedSpotAndRemarkThenTheLogShowsIt() throws Exception {
        signIn("zhangsan", "123456");
        // openFromWebPage fills project with the id at index 0 and the name at index 1.
        String[] project = new String[2];
        MySignActivity sign = openFromWebPage(project);
        // The first located address contains 泉城路; waiting for it means the position is known
        // before the spot is moved.
        waitFor("the location", () -> text(sign, R.id.text_location).contains("泉城路"));
        assertEquals("项目名称:" + project[1], text(sign, R.id.tv_project));
        assertEquals("今日你还未签到", text(sign, R.id.tv_sign_num));

        // adjust the spot: the nearby places of the map screen, pick one, confirm
        click(sign.findViewById(R.id.text_move));
        // req carries out the request that nextForResult captured, so the map screen's answer
        // returns to the sign screen under it.
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        MySignLocationMapActivity map = nextForResult(sign, MySignLocationMapActivity.class, req);
        ListView places = map.findViewById(R.id.list_location);
        waitFor("nearby places", () -> dataRows(places) > 0);
        // The first nearby place's name is kept, so the saved address and the log row can be
        // matched against it.
        String placeName = ((com.baidu.mapapi.search.core.PoiInfo) places.getAdapter().getItem(0)).name;
        tapRow(places, 0);
        // Confirming through the right action sets the map screen's result, which returnResult
        // passes back to the sign screen.
        map.action_Right1(null);
        returnResult(sign, req[0], map);
        waitFor("the chosen spot", () -> text(sign, R.id.text_location).contains(placeName));

        // a photo from the camera, uploaded
        click(sign.findViewById(R.id.image_sign_camera));
        ShadowActivity.IntentForResult camera = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request names its output Uri in EXTRA_OUTPUT. The test writes a picture there
        // and answers RESULT_OK with no data Intent.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(out.getPath()));
        shadowOf(sign).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // uploaded, and the app has the picture's address (it then shows the photo cropped)
        waitFor("the upload", () -> Store.all("uploadedimages").size() > 0
                && ((android.widget.ImageView) sign.findViewById(R.id.image_sign_camera)).getScaleType()
                == android.widget.ImageView.ScaleType.CENTER_CROP);

        ((EditText) sign.findViewById(R.id.edit_remark)).setText("现场核查");
        // The count is taken before committing, so the wait expects exactly one new sign.
        int before = Store.all("signs").size();
        click(sign.findViewById(R.id.image_sign_commit));
        waitFor("the sign-in", () -> Store.all("signs").size() == before + 1);
        waitFor("the toast", () -> "签到成功！".equals(latestToast()));
        // Among signs whose userid is 1, the one with the largest signid is taken as the new row.
        Map<String, Object> saved = Store.find("signs", r -> Store.num(r.get("userid")) == 1).stream()
                .max((a, b) -> Long.compare(Store.num(a.get("signid")), Store.num(b.get("signid")))).get();
        assertEquals(project[0], Store.str(saved.get("projectid")));
        assertEquals(project[1], saved.get("name"));
        assertEquals("现场核查", saved.get("remark"));
        assertTrue(Store.str(saved.get("image")).contains("upload/"));
        // The address is also the failure message; it must contain the place picked on the map.
        assertTrue(Store.str(saved.get("address")), Store.str(saved.get("address")).contains(placeName));

        // the app moves to the log tab, whose newest row is this sign-in; today's count is 1
        waitFor("today's count", () -> text(sign, R.id.tv_sign_num).contains("1"));
        // After committing, row 0 of the log list must be the new sign-in, carrying both the
        // remark and the chosen place.
        ListView log = sign.findViewById(R.id.list_view);
        waitFor("the log", () -> dataRows(log) > 0 && texts(row(log, 0)).contains("现场核查"));
        List<String> first = texts(row(log, 0));
        assertTrue(first.toString(), first.stream().anyMatch(t -> t.contains(placeName)));
    }

    /** Far from any village (the first kind of place searched), the other kinds nearby are still offered. */
    @Test
    public void theSpotCanBeAdjustedWhereNoVillageIsNear() throws Exception {
        // the east end of 黑虎泉路: both villages of the place table are over 1 km away
        System.setProperty("jalvira.location.lat", "36.6620");
        System.setProperty("jalvira.location.lng", "117.0300");
        // try/finally clears both properties even when a wait fails, so later tests do not start
        // from this position.
        try {
            signIn("zhangsan", "123456");
            MySignActivity sign = openFromWebPage(new String[2]);
            waitFor("the location", () -> text(sign, R.id.text_location).contains("泉城路"));
            click(sign.findViewById(R.id.text_move));
            MySignLocationMapActivity map = nextForResult(sign, MySignLocationMapActivity.class,
                    new ShadowActivity.IntentForResult[1]);
            ListView places = map.findViewById(R.id.list_location);
            // The test passes once any nearby row is listed.
            waitFor("nearby places", () -> dataRows(places) > 0);
        } finally {
            System.clearProperty("jalvira.location.lat");
            System.clearProperty("jalvira.location.lng");
        }
    }

    /** The admin's menu: sign-in counts per person (from a chosen day), a person's sign-ins, one on the map, its photo. */
    @Test
    public void adminSeesCountsPeopleTheirMapAndPhotos() throws Exception {
        signIn("zhangsan", "123456");
        MySignActivity sign = openFromWebPage(new String[2]);
        View menu = sign.findViewById(R.id.m_right1_image);
        // The menu is awaited until visible for this account; otherUsersGetNoAdminMenu checks that
        // it stays GONE for another one.
        waitFor("the admin menu", () -> menu.getVisibility() == View.VISIBLE);
        click(menu);
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_popup);
        // Entries are read from the latest popup, which the click just above opened.
        tapRow(entries, rowWith(entries, "查看签到列表"));
        SignListCountActivity counts = nextStarted(SignListCountActivity.class);

        // from 1 March 2024 on, through the date picker
        ((TextView) counts.findViewById(R.id.tv_start)).setText("2024-03-01");
        // The start field is set first and the picker confirmed unchanged, so the counts are
        // queried from the date just set.
        click(counts.findViewById(R.id.ll_start));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView people = counts.findViewById(R.id.list_view);
        // Two people are counted from that date, and the matched row must show exactly these four
        // texts in order.
        waitFor("the counts", () -> dataRows(people) == 2);
        int zhangsan = rowWith(people, "张三");
        assertEquals(java.util.Arrays.asList("张三", "山东省", "3", "3"), texts(row(people, zhangsan)));

        // Tapping the person opens their sign-ins list, which must hold three rows with the named
        // project in the first.
        tapRow(people, zhangsan);
        SignListActivity mine = nextStarted(SignListActivity.class);
        ListView signs = mine.findViewById(R.id.list_view);
        waitFor("the person's sign-ins", () -> dataRows(signs) == 3);
        assertTrue(texts(row(signs, 0)).toString(), texts(row(signs, 0)).contains("曲阜文旅融合示范项目"));

        tapRow(signs, 0);
        SignLocationMapActivity map = nextStarted(SignLocationMapActivity.class);
        // The map screen receives the sign as the parcelable signmodel extra, and its address
        // field is compared.
        SignModel shown = map.getIntent().getParcelableExtra("signmodel");
        assertEquals("曲阜市静轩西路9号", shown.m_szAddress);

        // The photo opens from the same list row; only the presence of its image extra is checked.
        click(row(signs, 0).findViewById(R.id.iv_pic));
        SignBigImageViewActivity photo = nextStarted(SignBigImageViewActivity.class);
        assertTrue(photo.getIntent().hasExtra("image"));

        // a name typed quickly: both first-page answers land, and the person is listed once
        EditText search = counts.findViewById(R.id.edit_search);
        // The two texts are set back to back, so each starts a first-page search. The person must
        // still be listed once after both answers arrive.
        search.setText("张");
        search.setText("张三");
        // waitFor serves as a one-second delay here, giving both answers time to land.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("every answer in", () -> System.currentTimeMillis() > settled);
        assertEquals(1, dataRows(people));
    }

    /** A user who may not see the others' sign-ins gets no menu. */
    @Test
    public void otherUsersGetNoAdminMenu() throws Exception {
        // A second account signs in. The wait on tv_sign_num shows the page has loaded, and idle
        // runs what remains before the menu's visibility is read.
        signIn("kefu", "kefu2018");
        MySignActivity sign = openFromWebPage(new String[2]);
        waitFor("the sign page", () -> text(sign, R.id.tv_sign_num).length() > 0);
        idle();
        assertEquals(View.GONE, sign.findViewById(R.id.m_right1_image).getVisibility());
    }
}
