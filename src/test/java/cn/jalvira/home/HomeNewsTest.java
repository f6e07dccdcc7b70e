/*
 * Checks two routes into news lists. The service tab's iv_like_1 leads to NewsActivity, whose 部门动态
 * tab lists one item that opens NewsViewActivity. A saved 首页定制 setting puts 资讯通 on the home grid,
 * and its 风采展示 entry lists two MienActivity rows. pageWith finds the pager page that holds a given
 * row, since the pages are told apart by their content.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.InformationActivity;
import cn.jalvira.activity.homePage.mien.MienActivity;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.impl.SetMgr;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News and information: the 新闻动态 tabs and the 风采展示 list. */
public class HomeNewsTest extends HomeTestBase {

    @Test
    public void newsTabsAndDetail() {
        Activity server = serviceTab();
        click(server.findViewById(R.id.iv_like_1));
        NewsActivity news = nextStarted(NewsActivity.class);
        assertEquals("新闻动态", news.m_textTitle.getText().toString());
        click(news.findViewById(R.id.layout_department));
        // pageWith returns null until the 部门动态 page has loaded that row. It therefore serves as
        // the wait condition and is then called again to get the list.
        waitFor("the 部门动态 rows", () -> pageWith(news, "市工信局召开专精特新企业座谈会") != null);
        ListView list = pageWith(news, "市工信局召开专精特新企业座谈会");
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        tapRow(list, "市工信局召开专精特新企业座谈会");
        NewsViewActivity detail = nextStarted(NewsViewActivity.class);
        waitFor("the news", () -> text(detail, R.id.text_news).equals("市工信局召开专精特新企业座谈会"));
    }

    /** The list of the pager's page that shows the text. */
    private static ListView pageWith(NewsActivity news, String text) {
        android.support.v4.view.ViewPager pager = news.findViewById(R.id.m_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_news);
            // Pages whose list or adapter is not set yet are skipped rather than failing the
            // search.
            if (list != null && list.getAdapter() != null && hasRow(list, text)) return list;
        }
        return null;
    }

    @Test
    public void informationTileOpensMien() {
        // the tools a user switched on in 首页定制 (saved by MainPageSortActivity)
        SetMgr.PutString("mainpagesorts", JsonUtil.getJson((Object) java.util.Arrays.asList(
                new GridItemTool("政策通", "icon_discount", true), new GridItemTool("资讯通", "icon_information", true))));
        // The setting is written before the home tab opens, so the tool grid is built from these
        // two entries and 资讯通 is there to tap.
        Activity home = homeTab();
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "资讯通");
        InformationActivity info = nextStarted(InformationActivity.class);
        click(info.findViewById(R.id.layout_show));
        MienActivity mien = nextStarted(MienActivity.class);
        ListView list = mien.findViewById(R.id.list_mien);
        waitForRow(list, "鲁源机械智能工厂正式投产");
        assertTrue(hasRow(list, "太白湖新区创业园企业风采"));
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
