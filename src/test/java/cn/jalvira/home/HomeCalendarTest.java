/*
 * Drives the service tab's 项目日历 tile to MainProjectCalActivity and checks that its list fills from
 * the server with exactly three project rows. Only the named row is waited for; the count is taken
 * once that row shows.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.MainProjectCalActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The project calendar. Picking a day on CalendarActivity can't work in this build: CMTool.getMonthStartDay
 * and getMonthEndDay parse date texts whose hidden parts are blank, so every month's range is 0.
 */
public class HomeCalendarTest extends HomeTestBase {

    @Test
    public void serviceTabProjectCalendarLists() {
        Activity server = serviceTab();
        tapRow((AdapterView<?>) server.findViewById(R.id.gridview1), "项目日历");
        MainProjectCalActivity projects = nextStarted(MainProjectCalActivity.class);
        ListView list = projects.findViewById(R.id.list_view);
        waitForRow(list, "2025年度科技型中小企业评价申报");
        // The adapter's count includes footer views, so they are subtracted to count data rows
        // only.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
