package cn.jalvira.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.daylisten.DayListenActivity;
import cn.jalvira.activity.homePage.daylisten.NatureService;
import cn.jalvira.activity.homePage.daylisten.SeachDayListenActivity;
import cn.jalvira.viewModel.SearchViewModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily audio from the home tab's "more": filters, play and pause through NatureService, search. */
public class MediaDayListenTest extends MediaTestBase {

    private NatureService.NatureBinder binder;

    /** The device side: the bound audio service, and a decoder that knows each item's audio. */
    @Before
    public void deviceSide() {
        // onBind is called directly with an empty intent. The same binder is handed to the app's
        // bindService and kept in the field, so the app and the assertions see one player state.
        NatureService service = Robolectric.buildService(NatureService.class).create().get();
        binder = (NatureService.NatureBinder) service.onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NatureService.class), binder);
        for (Map<String, Object> item : Store.all("daylisten")) {
            // Each item's audio is registered twice, under the server URL and under the local
            // EVERY_DAY_LISTEN path, with a 60000 ms duration and no preparation delay.
            // ShadowMediaPlayer only prepares data sources it has info for.
            String url = StandInServer.baseUrl() + "v1/everyDayListen/file/" + Store.str(item.get("listenid")) + ".wav";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            // the copy the service keeps after the first play
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cn.jalvira.utils.CMTool.EVERY_DAY_LISTEN
                    + Store.str(item.get("listenid")) + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private DayListenActivity openDayListen() {
        Activity home = openTab(R.id.tab_home);
        click(home.findViewById(R.id.text_server_more));
        return nextStarted(DayListenActivity.class);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /** The hot-word and department filters, then play and pause an item. */
    @Test
    public void filterPlayAndPause() {
        DayListenActivity listen = openDayListen();
        int all = Store.all("daylisten").size();
        // The unfiltered list must show one row per daylisten row in the Store, so the expected
        // count follows the data, not a fixed number.
        waitFor("audio list", () -> dataRows(list(listen)) == all);

        click(listen.findViewById(R.id.layout_hotkey));
        pickInPopup(R.id.list_view, "科技创新");
        // Choosing 科技创新 narrows the list to two items. The department filter below then applies on
        // top of this and leaves one.
        waitFor("hot word 科技创新", () -> dataRows(list(listen)) == 2);
        assertEquals("科技创新", ((TextView) listen.findViewById(R.id.text_hotkey)).getText().toString());

        click(listen.findViewById(R.id.layout_system));
        pickInPopup(R.id.list_view, "科技部");
        waitFor("科技部 only", () -> dataRows(list(listen)) == 1);
        assertTrue(rowTexts(list(listen)).contains("科技型中小企业研发费用加计扣除"));

        tapRow(list(listen), 0);
        waitFor("playing", () -> binder.isPlaying());
        assertEquals("科技型中小企业研发费用加计扣除", app().m_szDaylisten);
        // The service keeps item 2's audio under getSDPATH plus EVERY_DAY_LISTEN. The wait needs
        // the exact expected length of 8244 bytes, so a partly written copy does not pass.
        java.io.File copy = new java.io.File(new cn.jalvira.view.FileUtils().getSDPATH() + cn.jalvira.utils.CMTool.EVERY_DAY_LISTEN + "2.wav");
        waitFor("audio kept on the phone", () -> copy.length() == 8244);
        // image_play toggles: the first click pauses and the second resumes. The binder is read
        // with no wait in between, so each toggle must act at once.
        click(listen.findViewById(R.id.image_play));
        assertFalse(binder.isPlaying());
        click(listen.findViewById(R.id.image_play));
        assertTrue(binder.isPlaying());
    }

    /** Search: the search box (SearchDaylisten) lists the items whose title holds the keyword. */
    @Test
    public void searchDayListen() {
        DayListenActivity listen = openDayListen();
        click(listen.m_right1Image);
        SearchActivity search = nextStarted(SearchActivity.class);
        // The search screen receives type SearchDaylisten, which leads to the day-listen result
        // screen rather than another search kind.
        assertEquals(SearchViewModel.SearchDaylisten, search.getIntent().getIntExtra("type", 0));
        EditText box = (EditText) search.findViewById(R.id.edit_search);
        box.setText("人才");
        // IME_ACTION_SEARCH runs the box's editor action as the keyboard's search key would; idle
        // lets the result activity start before nextStarted reads it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        SeachDayListenActivity result = nextStarted(SeachDayListenActivity.class);
        waitFor("search hits", () -> dataRows(list(result)) == 1);
        assertTrue(rowTexts(list(result)).contains("济宁市高层次人才引进办法"));
    }
}
