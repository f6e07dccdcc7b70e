package cn.jalvira.mine;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.impl.SetMgr;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Mine and To-do part's tests. Host side, as on a device: Retrofit answers on the main thread (it
 * takes the Android platform by the VM name), the app's own task is the running one (the pushed-message
 * notification asks for it), and the message sounds are switched off in the app's notice settings (the host has
 * no ringtone to play).
 */
public abstract class MineTestBase extends AppTestBase {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void deviceState() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MainActivity.class);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        SetMgr.PutBoolean("news_sound", false);
        SetMgr.PutBoolean("msg_sound", false);
    }

    /** Like nextStarted, but hands back the controller, for screens the test comes back to. */
    protected static <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The list's own adapter (without the pull-to-refresh footer), or null before it has one. */
    protected static Adapter data(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** How many data rows the list has. */
    protected static int rows(AdapterView<?> list) {
        Adapter a = data(list);
        return a == null ? 0 : a.getCount();
    }

    /** Taps the list's load-more bar (the pull-to-refresh footer) and runs what is due. */
    protected static void loadMore(android.widget.ListView list) {
        View footer = list.getAdapter().getView(rows(list), null, list);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        idle();
    }

    /** A long press on data row i, as the list reports it. */
    protected static void longPress(android.widget.ListView list, int i) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
        idle();
    }

    /** A tap on data row i, as the list reports it. */
    protected static void tapRow(android.widget.ListView list, int i) {
        list.performItemClick(row(list, i), i, data(list).getItemId(i));
        idle();
    }

    /** The view of data row i, as the list builds it. */
    protected static View row(AdapterView<?> list, int i) {
        return data(list).getView(i, null, list);
    }
}
