/*
 * Drives the home tab's tool grid end to end: it opens the sort screen from the grid's 更多 tile,
 * drags one row to the top, flips three switches and leaves the screen. It then checks both the
 * rebuilt home grid and the list stored under the mainpagesorts setting.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainPageSortActivity;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.SwitchButton;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Reorder and switch the home tools (更多 → MainPageSortActivity); the home tab follows. */
public class HomeToolsOrderTest extends HomeTestBase {

    /**
     * Sends one synthetic touch at the view's horizontal centre and height y, with downTime equal
     * to eventTime. It then recycles the event and calls idle so the list handles it before the
     * next step.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /**
     * Reads tile names in adapter order, so assertions compare against the grid's data rather than
     * its laid-out children.
     */
    private static List<String> tiles(Activity home) {
        AdapterView<?> grid = home.findViewById(R.id.gridview_tool);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((GridItemTool) grid.getAdapter().getItem(i)).getName());
        return out;
    }

    @Test
    public void dragAndSwitchToolsAndTheHomeGridFollows() {
        Activity home = homeTab();
        assertEquals(List.of("政策通", "问题通", "更多"), tiles(home));

        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "更多");
        MainPageSortActivity sort = nextStarted(MainPageSortActivity.class);
        ListView list = sort.findViewById(R.id.list_view);
        // A fixed 480x2000 measure and layout gives the list child rows with real tops, which
        // getChildAt and the touch positions below depend on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals("银企通", texts(list.getChildAt(1)).get(0));

        // long-press 银企通 and drag it over the first row
        View row = list.getChildAt(1);
        touch(list, MotionEvent.ACTION_DOWN, row.getTop() + 5);
        // The long click is invoked directly between DOWN and MOVE, so the drag starts from row 1,
        // and MOVE and UP five pixels into row 0 drop it there.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(0).getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(0).getTop() + 5);
        // Lays out again so the children show the reordered adapter before row 0 is read.
        list.layout(0, 0, 480, 2000);
        assertEquals("银企通", texts(list.getChildAt(0)).get(0));

        // switch 银企通 and 资讯通 on, 问题通 off
        ((SwitchButton) list.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        ((SwitchButton) list.getChildAt(3).findViewById(R.id.checkbox)).performClick();
        ((SwitchButton) list.getChildAt(7).findViewById(R.id.checkbox)).performClick();
        // Leaving through cancel still keeps the changes, as the home grid and saved setting below
        // are expected to reflect them.
        sort.onBtnCancel();
        idle();

        assertEquals(List.of("银企通", "政策通", "资讯通", "更多"), tiles(home));
        List<GridItemTool> saved = JsonUtil.convertJsonToList(SetMgr.GetString("mainpagesorts", "[]"),
                new TypeToken<List<GridItemTool>>() {}.getType());
        // The saved list keeps all eight rows in their new order, while the home grid above lists
        // only the enabled tools and 更多.
        assertEquals(8, saved.size());
        assertEquals("银企通", saved.get(0).getName());
    }
}
