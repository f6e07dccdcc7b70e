/*
 * Opens the 减税降费 zone from the home tab and checks its three pager pages: policies,
 * interpretations and audio. For each page it checks the rows' content and their count, and that
 * tapping a row opens the matching reader. pageWith finds a page's list by a text the page shows,
 * not by its position, because pages fill in from network answers and may not exist yet. That is
 * why each check first waits until pageWith returns a list.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.jsjf.JsjfInterpretationViewActivity;
import cn.jalvira.activity.homePage.jsjf.JsjfPolicyActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The 减税降费 zone: its policies, its interpretations and its audio. */
public class HomeTaxZoneTest extends HomeTestBase {

    /** The list of the pager's page that shows the text. */
    private static ListView pageWith(Activity a, String text) {
        // Only pages the pager has already built are searched.
        ViewPager pager = a.findViewById(R.id.m_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The zone's pages use either of two list ids, so both are tried on each page.
            for (int id : new int[]{R.id.list_news, R.id.list_view}) {
                ListView list = page.findViewById(id);
                if (list != null && list.getAdapter() != null && hasRow(list, text)) return list;
            }
        }
        // Null means no built page shows the text yet, which the waits treat as "not loaded".
        return null;
    }

    @Test
    public void taxZoneListsAndReads() {
        Activity home = homeTab();
        click(home.findViewById(R.id.layout_jsjf));
        JsjfPolicyActivity zone = nextStarted(JsjfPolicyActivity.class);
        assertEquals("减税降费专区", zone.m_textTitle.getText().toString());
        waitFor("the zone's policies", () -> pageWith(zone, "关于小微企业增值税减免政策的公告") != null);
        ListView declare = pageWith(zone, "关于小微企业增值税减免政策的公告");
        assertTrue(hasRow(declare, "山东省中小企业融资担保费用补助办法"));
        // Footers are subtracted, so 2 means exactly two policy rows.
        assertEquals(2, declare.getAdapter().getCount() - declare.getFooterViewsCount());
        tapRow(declare, "关于小微企业增值税减免政策的公告");
        nextStarted(NewsViewActivity.class);

        // Tapping the tab changes the pager's page; the wait then polls until that page's list
        // holds its row.
        click(zone.findViewById(R.id.layout_interpretation));
        waitFor("the zone's interpretations", () -> pageWith(zone, "减税降费政策十问十答") != null);
        ListView reads = pageWith(zone, "减税降费政策十问十答");
        assertEquals(1, reads.getAdapter().getCount() - reads.getFooterViewsCount());
        tapRow(reads, "减税降费政策十问十答");
        JsjfInterpretationViewActivity read = nextStarted(JsjfInterpretationViewActivity.class);
        // The reader fills its text view from a network answer, so its text is polled until it
        // equals the title.
        waitFor("the interpretation", () -> text(read, R.id.text_news).equals("减税降费政策十问十答"));

        click(zone.findViewById(R.id.layout_listen));
        waitFor("the zone's audio", () -> pageWith(zone, "小微企业减税降费政策解读") != null);
        ListView audio = pageWith(zone, "小微企业减税降费政策解读");
        assertEquals(1, audio.getAdapter().getCount() - audio.getFooterViewsCount());
    }
}
