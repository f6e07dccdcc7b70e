/*
 * Robolectric tests of the live screens, driven through the app's own views and checked against
 * the Store tables and the in-process IM store. Each test either enters from the home tab through
 * tapHomeLive, or builds the screen directly from the extras made by liveIntent. Answers arrive
 * asynchronously on the main looper, so every test polls the UI or the Store with waitFor and
 * asserts only after those waits. Any Store change a test needs, such as moving a start time, is
 * made before signIn and before the screen loads its data.
 */
package cn.jalvira.media;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.live.LivePlayingPcActivity;
import cn.jalvira.activity.homePage.live.LivePlayingPcNoLoginActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.view.NEVideoView;

import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first two tests open a live from the home tab's live list; the others open the live screen with the
 * extras a tap on that list sends (id, roomid, videoPath, backpic, playingstate).
 */
public class MediaLiveTest extends MediaTestBase {

    /** Taps the live of that title in the home tab's live list. */
    private void tapHomeLive(String title) {
        // A fresh tab host is built on every call, so no screen from an earlier step carries over.
        Activity home = openTab(R.id.tab_home);
        android.widget.ListView lives = home.findViewById(R.id.list_live);
        // The wait ends only when the data rows equal every live in the Store, so the list is
        // fully loaded before the title is searched; tapRowWith throws if the title is still not
        // among the rows.
        waitFor("the live list", () -> dataRows(lives) == Store.all("lives").size());
        tapRowWith(lives, title);
    }

    /**
     * Rebuilds the tap's extras from the live's Store row, found by liveid; backpic is not put,
     * and playingstate is always 1 whatever the row holds.
     */
    private static Intent liveIntent(Class<? extends Activity> screen, long id) {
        Map<String, Object> l = Store.first("lives", "liveid", id);
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("id", id).putExtra("roomid", Store.str(l.get("chatroom")))
                .putExtra("videoPath", Store.str(l.get("liveurl"))).putExtra("playingstate", 1);
    }

    /**
     * The cast requires the id to name a TextView or a subclass of it.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signed in: info and video of a live on now, a watch counted, the chat tab, the "live over" notice. */
    @Test
    public void watchLiveSignedIn() {
        // Signing in before the tap is what sends it to LivePlayingPcActivity rather than to the
        // guest screen used in guestIsSentToSignIn.
        signIn("zhangsan", "123456");
        // The count is read before the screen opens, so the later wait can require exactly one
        // more watch.
        long watches = Store.num(Store.first("lives", "liveid", 1).get("watches"));
        tapHomeLive("新旧动能转换政策解读直播");
        // The test treats an m_intRmState of 2 as the IM connection being up, which the chat send
        // further down needs.
        waitFor("IM connected", () -> app().m_intRmState == 2);
        LivePlayingPcActivity live = nextStarted(LivePlayingPcActivity.class);
        NEVideoView video = (NEVideoView) live.findViewById(R.id.video_view);
        // on mobile data the app asks first
        waitFor("mobile data question", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // getLatestDialog returns the dialog shown last; the cast assumes it is the support
        // AlertDialog so that its positive button can be fetched.
        android.support.v7.app.AlertDialog ask =
                (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("当前为移动网络,是否继续观看?"));
        // The test waits for playback only after accepting the question.
        click(ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor("playing", video::isPlaying);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Exactly watches + 1 shows that opening the live counted once, not twice.
        waitFor("watch counted", () -> Store.num(Store.first("lives", "liveid", 1).get("watches")) == watches + 1);
        ViewPager pages = (ViewPager) live.findViewById(R.id.chatviewpager);
        assertEquals(2, pages.getAdapter().getCount());

        // The chatlist control must switch the pager to its second page, the chat.
        click(live.findViewById(R.id.chatlist));
        assertEquals(1, pages.getCurrentItem());
        // idle lets the page change settle, because firstOf returns only views that are shown.
        idle();
        EditText input = firstOf(pages, EditText.class);
        input.setText("大家好");
        click(firstButton(pages, "发送"));
        // The message has to land in the chatroom named by the live's chatroom value; live 1's
        // room is live1, the same roomid the guest test sees.
        List<Message> room = InProcessIMStore.get().getMessages(Conversation.ConversationType.CHATROOM, "live1");
        assertEquals(1, room.size());
        assertEquals("大家好", ((TextMessage) room.get(0).getContent()).getContent());

        // A LiveComplete command arriving in a private conversation from 10000 ends the live; the
        // screen must then show the notice and hide and stop the video.
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "10000", "10000",
                CommandMessage.obtain("LiveComplete", "1"));
        waitFor("live over", () -> live.findViewById(R.id.liveover_text).getVisibility() == View.VISIBLE);
        assertTrue(!video.isPlaying());
        assertEquals(View.INVISIBLE, video.getVisibility());
    }

    /** A live still to come: the countdown and booking it (and cancelling it). */
    @Test
    public void bookLiveToCome() {
        signIn("zhangsan", "123456");
        // Built straight from liveIntent for live 2, the one still to come; setup runs create,
        // start and resume.
        LivePlayingPcActivity live = Robolectric.buildActivity(LivePlayingPcActivity.class,
                liveIntent(LivePlayingPcActivity.class, 2)).setup().get();
        // The wait only times out if the day digits stay at 00, that is, if live 2 starts less
        // than a day ahead.
        waitFor("countdown", () -> !"00".equals(text(live, R.id.countdown_day)));
        assertEquals("预  约", text(live, R.id.advance));
        click(live.findViewById(R.id.advance));
        waitFor("booked", () -> "预约成功".equals(latestToast()));
        // The count on the button includes the one booking for live 2 that the Store still holds
        // after the cancel, so 2 means one booking other than this user's.
        assertEquals("2人已预约", text(live, R.id.advance));
        // A userid of 1 is taken to be the signed-in user's id.
        assertTrue(Store.first("livereservations", r -> Store.num(r.get("liveid")) == 2 && Store.num(r.get("userid")) == 1) != null);
        click(live.findViewById(R.id.advance));
        waitFor("cancelled", () -> "取消预约成功".equals(latestToast()));
        assertEquals("预  约", text(live, R.id.advance));
        assertEquals(1, Store.find("livereservations", Store.where("liveid", 2)).size());
    }

    /** A live whose countdown runs out while the screen is in the background starts when the user is back. */
    @Test
    public void countdownEndingInBackgroundWaitsForReturn() {
        // Moves live 2's start to five seconds from now, in seconds since the epoch, before the
        // screen reads it.
        Store.update("lives", Store.where("liveid", 2), l -> l.put("starttime", System.currentTimeMillis() / 1000 + 5));
        signIn("zhangsan", "123456");
        org.robolectric.android.controller.ActivityController<LivePlayingPcActivity> screen = Robolectric.buildActivity(
                LivePlayingPcActivity.class, liveIntent(LivePlayingPcActivity.class, 2)).setup();
        LivePlayingPcActivity live = screen.get();
        // The book label shows that the countdown is running while the start is still about five
        // seconds off.
        waitFor("countdown", () -> "预  约".equals(text(live, R.id.advance)));
        // The last dialog is kept so a new one can be detected by identity.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Pausing and then letting 8000 ms pass carries the clock past the start while the screen
        // is in the background; no new dialog may appear then.
        screen.pause();
        elapse(8000);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == before);
        // Only resuming may bring up the mobile data question.
        screen.resume();
        waitFor("mobile data question", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before);
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("当前为移动网络,是否继续观看?"));
    }

    /** A guest: the play button sends to sign in; once signed in, the signed-in screen opens. */
    @Test
    public void guestIsSentToSignIn() {
        // No signIn here, so the list tap opens the guest screen.
        tapHomeLive("新旧动能转换政策解读直播");
        LivePlayingPcNoLoginActivity guest = nextStarted(LivePlayingPcNoLoginActivity.class);
        waitFor("play button", () -> guest.findViewById(R.id.live_play).getVisibility() == View.VISIBLE);
        click(guest.findViewById(R.id.live_play));
        // The play button starts the login screen for a result; receiveResult then feeds back
        // RESULT_OK, as a successful sign in would.
        ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(LoginActvity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(guest).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // The guest screen must then hand the same live's id and room to the signed-in screen and
        // finish itself.
        Intent next = shadowOf(guest).getNextStartedActivity();
        assertEquals(LivePlayingPcActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("id", 0));
        assertEquals("live1", next.getStringExtra("roomid"));
        assertTrue(guest.isFinishing());
    }

    /** An ended live shows the notice over its cover instead of playing. */
    @Test
    public void endedLiveShowsNotice() {
        signIn("zhangsan", "123456");
        // Live 3 is the ended live among the Store's lives.
        LivePlayingPcActivity live = Robolectric.buildActivity(LivePlayingPcActivity.class,
                liveIntent(LivePlayingPcActivity.class, 3)).setup().get();
        waitFor("notice", () -> live.findViewById(R.id.liveover_text).getVisibility() == View.VISIBLE);
        assertTrue(!((NEVideoView) live.findViewById(R.id.video_view)).isPlaying());
    }

    /**
     * Walks depth-first with children in order and returns the first match that is shown, or null;
     * a match that is not shown is passed over, but its children are still searched.
     */
    private static <T extends View> T firstOf(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = firstOf(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Uses the same walk as firstOf and matches only a shown Button whose text equals the label
     * exactly.
     */
    private static View firstButton(View root, String label) {
        if (root instanceof Button && label.equals(((Button) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = firstButton(g.getChildAt(i), label);
                if (v != null) return v;
            }
        }
        return null;
    }
}
