/*
 * Drives a real PullRefreshListView under Robolectric and checks how many times its listener fires
 * after scripted drags, selections and footer clicks. setUp builds an activity and an ArrayAdapter
 * over m_rows, sets a listener that only counts calls, and makes the list the activity's content.
 * Every helper that changes state ends with idle(), so the looper has run and a fixed 320×480
 * layout has settled before a test asserts. Each test calls onRefreshComplete or onLoadComplete
 * between requests, because the asserts expect no second callback while one is pending.
 */
package cn.jalvira.view.pulltorefreshlv;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paging callbacks that the app's list screens rely on: a pull past the top fires onRefresh
 * once on release, reaching the last row fires onLoad, and completion lets the next one fire.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullRefreshListViewPagingTest {

    private PullRefreshListView m_list;
    private ArrayAdapter<String> m_adapter;
    /**
     * The adapter's backing list: addRows appends here and then notifies, so the adapter reads
     * this same list.
     */
    private final List<String> m_rows = new ArrayList<>();
    /**
     * Counts of onRefresh and onLoad calls. JUnit makes a new instance for each test, so every
     * test starts from zero.
     */
    private int m_nRefresh;
    private int m_nLoad;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the content view below
        // goes into a shown window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with no XML attribute set.
        m_list = new PullRefreshListView(activity, null);
        m_adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, m_rows);
        m_list.setAdapter(m_adapter);
        m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                m_nRefresh++;
            }

            @Override
            public void onLoad() {
                m_nLoad++;
            }
        });
        activity.setContentView(m_list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs work posted during construction and lays out the empty list before any test adds
        // rows.
        idle();
    }

    private void addRows(int count) {
        // Labels continue from the current size so they stay unique: after 20 rows, addRows(20)
        // adds "row 20" to "row 39".
        int nStart = m_rows.size();
        for (int i = 0; i < count; i++) {
            m_rows.add("row " + (nStart + i));
        }
        m_adapter.notifyDataSetChanged();
        // Lets the list lay out the new rows, so a load caused by reaching the end has fired
        // before the caller asserts.
        idle();
    }

    private void idle() {
        // Alternates looper runs with an exact 320×480 measure and layout three times, then runs
        // the looper once more, so work posted by one pass and the layout it leads to both settle.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            m_list.measure(ViewGroup.MeasureSpec.makeMeasureSpec(320, ViewGroup.MeasureSpec.EXACTLY),
                    ViewGroup.MeasureSpec.makeMeasureSpec(480, ViewGroup.MeasureSpec.EXACTLY));
            m_list.layout(0, 0, 320, 480);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** A finger drag from y=from to y=to in small steps, then lifted. */
    private void drag(float from, float to) {
        // Every event carries down as its downTime, so the list sees one gesture: moves come 20 ms
        // apart and the up comes a second after the down.
        long down = SystemClock.uptimeMillis();
        m_list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, from, 0));
        int nSteps = 20;
        for (int i = 1; i <= nSteps; i++) {
            // Even steps ending exactly on to: drag(20, 400) moves 19 px a step, giving y = 39,
            // 58, … 400.
            float y = from + (to - from) * i / nSteps;
            m_list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        m_list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 100, to, 0));
        idle();
    }

    @Test
    public void pullPastTopFiresRefreshOnceOnRelease() {
        addRows(30);
        // Row 0 is the first data row: the pull header takes no list position.
        assertEquals("row 0", m_list.getItemAtPosition(0));

        drag(20, 60);            // too short to reach the refresh height
        assertEquals(0, m_nRefresh);

        // A 380 px pull passes the refresh height; the count is checked after the finger lifts,
        // which is when the callback fires.
        drag(20, 400);
        assertEquals(1, m_nRefresh);

        drag(20, 400);           // still refreshing: no second request
        assertEquals(1, m_nRefresh);

        // Ends the pending refresh, which lets the next full pull fire again.
        m_list.onRefreshComplete();
        drag(20, 400);
        assertEquals(2, m_nRefresh);
        // Pulls at the top never trigger a load.
        assertEquals(0, m_nLoad);

        // Ending the second refresh first means the count staying at 2 below comes from the
        // disabled pull, not from a refresh still pending.
        m_list.onComplete();
        m_list.setPullRefreshEnable(false);
        drag(20, 400);
        assertEquals(2, m_nRefresh);
    }

    @Test
    public void reachingLastRowFiresLoadUntilNoMoreData() {
        addRows(20);
        assertEquals(0, m_nLoad);   // the last row is off screen

        // Brings the last data row into view; the load fires during idle().
        m_list.setSelection(19);
        idle();
        assertEquals(1, m_nLoad);

        m_list.setSelection(18);    // still loading: no second request
        idle();
        m_list.setSelection(19);
        idle();
        assertEquals(1, m_nLoad);

        // The page arrives; reaching the new end loads the next one.
        addRows(20);
        // The rows arrive before the completion, so row 39 is the new last row when the selection
        // reaches it.
        m_list.onLoadComplete();
        m_list.setSelection(39);
        idle();
        assertEquals(2, m_nLoad);

        // A short last page: no more loads.
        addRows(5);
        // Set before the completion, so reaching row 44, the last of 45, asks for nothing.
        m_list.setHasMoreData(false);
        m_list.onLoadComplete();
        m_list.setSelection(44);
        idle();
        assertEquals(2, m_nLoad);
    }

    @Test
    public void shortPageLoadsOnceAndRetriesOnlyFromTheFooter() {
        // Three rows fit on screen, so the end is visible without scrolling and addRows' idle()
        // already fires one load.
        addRows(3);                 // the whole page is on screen
        assertEquals(1, m_nLoad);

        m_list.onLoadComplete();    // the load failed: nothing new arrived
        idle();
        assertEquals(1, m_nLoad);

        // The footer row stays tappable to try again.
        int nFooter = m_list.getCount() - 1;
        // ListView children cover only the visible rows, so the child index is the position minus
        // the first visible one; the click goes to the footer's first child.
        ViewGroup footer = (ViewGroup) m_list.getChildAt(nFooter - m_list.getFirstVisiblePosition());
        footer.getChildAt(0).performClick();
        idle();
        assertEquals(2, m_nLoad);

        m_list.onLoadComplete();
        // With loading turned off, the same footer click asks for nothing.
        m_list.setPullLoadEnabled(false);
        footer.getChildAt(0).performClick();
        idle();
        assertEquals(2, m_nLoad);
    }
}
