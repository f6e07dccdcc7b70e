/*
 * Tests the meeting card holder: reaching it through the Mine tab, the points rules and one
 * meeting; showing another member's card; sending a card-exchange request; importing the card into
 * the phone's contacts; showing the owner's QR code; and sending a user who has no card of their
 * own to fill one in. openCards drives the whole path for a given account and returns the card
 * holder screen. The tests then check Store rows, dialogs, toasts and the inserts recorded by the
 * content resolver's shadow.
 */
package cn.jalvira.minetools;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.mine.PersonalInfoaActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinDetailActivity;
import cn.jalvira.activity.mine.mymeeting.MyCardsActivity;
import cn.jalvira.activity.mine.mymeeting.UserCardActivity;
import cn.jalvira.utils.CMTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Business cards: a meeting's card holder, opened from the meeting's grid; add as friend; import. */
public class MineToolsCardsTest extends MineToolsTestBase {

    /** Mine tab → points rules → 去报名 → the meetings → one meeting → its grid's 名片夹. */
    private MyCardsActivity openCards(String user, String password) {
        signIn(user, password);
        Activity mine = openTab(R.id.tab_mine);
        // Any text ending in the points suffix is accepted, because the amount differs from one
        // account to another.
        waitFor("the points", () -> texts(mine.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("积分")));
        click(mine.findViewById(R.id.layout_coin));
        MyCoinActivity coins = nextStarted(MyCoinActivity.class);
        coins.action_Right1(null);
        MyCoinDetailActivity rules = nextStarted(MyCoinDetailActivity.class);
        idle();
        ListView ways = rules.findViewById(R.id.list_coin_get);
        // The sign-up row's own link view is clicked, not the row itself.
        click(row(ways, rowWith(ways, "去报名")).findViewById(R.id.text_goto));
        MeetingActivity meetings = nextStarted(MeetingActivity.class);
        ListView list = meetings.findViewById(R.id.list_meeting);
        waitFor("the meetings", () -> rowWith(list, "济宁市新旧动能转换项目推介会") >= 0);
        tapRow(list, rowWith(list, "济宁市新旧动能转换项目推介会"));
        MeetingDetailActivity detail = nextStarted(MeetingDetailActivity.class);
        // The grid may be missing or empty until the meeting has loaded, so the view, its adapter
        // and a positive item count are all checked.
        waitFor("the meeting's grid", () -> {
            GridView g = detail.findViewById(R.id.gridview_meeting);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        tapRow((AdapterView<?>) detail.findViewById(R.id.gridview_meeting), "名片夹");
        return nextStarted(MyCardsActivity.class);
    }

    @Test
    public void openACardAddItsOwnerAndImportIt() {
        MyCardsActivity cards = openCards("lisi", "654321");
        ListView list = cards.findViewById(R.id.list_meeting_ticket);
        // The holder must list exactly one card.
        waitFor("the meeting's cards", () -> dataRows(list) == 1);
        List<String> card = texts(row(list, 0));
        assertTrue(card.toString(), card.containsAll(java.util.Arrays.asList("王五", "曲阜文旅发展中心", "专员", "13800000003")));

        tapRow(list, 0);
        UserCardActivity user = nextStarted(UserCardActivity.class);
        // The no-friend section is visible, so the card's owner is not a friend yet.
        assertEquals(View.VISIBLE, user.findViewById(R.id.rl_no_friend).getVisibility());
        click(user.findViewById(R.id.btn_add));
        // The request is stored as a bulletin of type 1 from user 2 to user 3; Store.num reads the
        // fields as numbers.
        waitFor("the request sent", () -> Store.first("bulletins", b -> Store.num(b.get("type")) == 1
                && Store.num(b.get("fromuid")) == 2 && Store.num(b.get("touid")) == 3) != null);
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(sent.getWindow().getDecorView()).contains("已发送交换名片请求"));

        click(user.findViewById(R.id.btn_import));
        assertEquals("联系人已导入成功到您的手机通讯录", latestToast());
        // The resolver's shadow records inserts in place of real contacts, and the test looks for
        // one insert with the given name and one with the phone number.
        ShadowContentResolver resolver = shadowOf(user.getContentResolver());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertTrue(inserts.stream().anyMatch(i -> "王五".equals(i.getContentValues().getAsString(
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))));
        assertTrue(inserts.stream().anyMatch(i -> "13800000003".equals(i.getContentValues().getAsString(
                ContactsContract.CommonDataKinds.Phone.NUMBER))));
    }

    /** A card opened from the card holder shows its owner's QR code. */
    @Test
    public void aCardShowsItsOwnersCode() throws Exception {
        MyCardsActivity cards = openCards("lisi", "654321");
        ListView list = cards.findViewById(R.id.list_meeting_ticket);
        waitFor("the meeting's cards", () -> dataRows(list) == 1);
        tapRow(list, 0);
        UserCardActivity user = nextStarted(UserCardActivity.class);
        click(user.findViewById(R.id.image_scan));
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        assertTrue(texts(code.getWindow().getDecorView()).contains("昵称：王五"));

        // with the picture folder unwritable the code still shows, only unsaved
        code.dismiss();
        // idle runs any work the dismissal posted before the folder is emptied.
        idle();
        File folder = new File(CMTool.PIC_DIR, "user");
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
        try {
            // A plain file is put where the folder was, so the code picture cannot be saved there.
            // createNewFile returns true only if nothing existed at that path, which proves the
            // folder was removed.
            assertTrue(folder.createNewFile());
            click(user.findViewById(R.id.image_scan));
            // A new dialog, not the dismissed one, must be showing.
            assertTrue(ShadowDialog.getLatestDialog() != code && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Removing the file in finally means later tests do not find it blocking the folder.
            folder.delete();
        }
    }

    /** Without a card of one's own, the card holder first asks for it. */
    @Test
    public void withoutOwnCardTheUserIsAskedToFillItIn() {
        MyCardsActivity cards = openCards("kefu", "kefu2018");
        waitFor("the card form", () -> {
            // peekNextStartedActivity reads without taking, so nextStarted below can still take
            // the intent and check its class.
            android.content.Intent next = shadowOf(cards).peekNextStartedActivity();
            return next != null;
        });
        nextStarted(PersonalInfoaActivity.class);
    }
}
