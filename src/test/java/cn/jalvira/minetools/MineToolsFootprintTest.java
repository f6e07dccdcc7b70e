/*
 * Starts the footprint map for a fixed month and checks the sign-in count text, the month label
 * and the number of map overlays. It then picks last month from the month dialog and checks them
 * again. A sign-in on the tenth of last month is added to Store first, so the month list and the
 * map have an entry for it. Overlay counts come from BaiduMap's non-public overlays method,
 * reached through reflection.
 */
package cn.jalvira.minetools;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.sign.FootPrintActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;

/** The footprint map of a month's sign-ins (FootPrintActivity, which nothing opens: started with its month). */
public class MineToolsFootprintTest extends MineToolsTestBase {

    private static int markers(FootPrintActivity a) throws Exception {
        BaiduMap map = ((MapView) a.findViewById(R.id.map_footprint)).getMap();
        // overlays is not public, so it is looked up by name and opened with setAccessible; if the
        // method is missing, this throws NoSuchMethodException.
        Method overlays = BaiduMap.class.getDeclaredMethod("overlays");
        overlays.setAccessible(true);
        return ((List<?>) overlays.invoke(map)).size();
    }

    @Test
    public void aMonthsSignInsAreMarkedAndAnotherMonthCanBePicked() throws Exception {
        signIn("zhangsan", "123456");
        // a sign-in of last month, to pick from the month list
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Every month has a day 10, so the date stays valid whichever month is last month.
        last.set(Calendar.DAY_OF_MONTH, 10);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("signid", null);
        r.put("userid", 1);
        r.put("type", 0);
        r.put("name", "太白湖新区智慧园区项目");
        r.put("address", "太白湖新区圣贤路9号");
        r.put("latitude", "35.3745");
        r.put("longitude", "116.5872");
        // Sign-in times are stored in seconds, hence the division of milliseconds by 1000.
        r.put("time", last.getTimeInMillis() / 1000);
        Store.insert("signs", "signid", r);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootPrintActivity.class);
        intent.putExtra("time", "2024-03");
        FootPrintActivity foot = Robolectric.buildActivity(FootPrintActivity.class, intent).setup().get();
        // The requested month holds three seeded sign-ins, and each becomes one map overlay.
        waitFor("March's sign-ins", () -> text(foot, R.id.tv_sign_num).equals("本月签到3次"));
        assertEquals(3, markers(foot));
        assertEquals("2024-03", text(foot, R.id.tv_time));

        click(foot.findViewById(R.id.ll_time));
        Dialog months = ShadowDialog.getLatestDialog();
        ListView list = months.findViewById(R.id.list_month);
        String lastMonth = new SimpleDateFormat("yyyy-MM").format(last.getTime());
        // The month row is built through the adapter with a null convertView and clicked directly,
        // rather than through the list's item click.
        list.getAdapter().getView(rowWith(list, lastMonth), null, list).performClick();
        idle();
        waitFor("last month's sign-ins", () -> text(foot, R.id.tv_sign_num).equals("本月签到1次"));
        assertEquals(lastMonth, text(foot, R.id.tv_time));
        assertEquals(1, markers(foot));
    }
}
