/*
 * Follows a signed-in user from 政策通 into the 税收政策 list. The user favourites the first row through
 * its row menu, opens the policy, passes a picture list to the page's imagelistener bridge, and
 * then opens the interpretation. Store checks tie the screen actions to server records: newsid 4
 * must appear in newsfavorites for userid 1, and the news record's viewcount is read after the
 * detail has loaded.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.homePage.policy.PolicyHomeActivity;
import cn.jalvira.activity.homePage.policy.PolicyListActivity;

import org.junit.Test;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Browse policies by category and area, read one and its interpretation, favourite one. */
public class HomePoliciesTest extends HomeTestBase {

    @Test
    public void browseReadAndFavouriteTaxPolicies() {
        signIn("zhangsan", "123456");
        Activity home = homeTab();
        tapRow((AdapterView<?>) home.findViewById(R.id.gridview_tool), "政策通");
        PolicyHomeActivity policyHome = nextStarted(PolicyHomeActivity.class);
        tapRow((GridView) policyHome.findViewById(R.id.gridview), "税收政策");
        PolicyListActivity list = nextStarted(PolicyListActivity.class);
        ListView news = list.findViewById(R.id.list_news);
        waitForRow(news, "关于小微企业增值税减免政策的公告");
        assertTrue(hasRow(news, "减税降费政策十问十答"));
        assertEquals(2, news.getAdapter().getCount() - news.getFooterViewsCount());

        // the row's 收藏 action stores a favourite of the signed-in user
        android.view.View row = news.getAdapter().getView(0, null, news);
        // image_more opens the row's menu, and the view titled 收藏 sends the favourite. The
        // favourite awaited below is newsid 4 for userid 1.
        click(row.findViewById(R.id.image_more));
        click(viewWithText(row, "收藏"));
        waitFor("the favourite", () -> Store.first("newsfavorites",
                r -> Store.num(r.get("userid")) == 1 && Store.num(r.get("newsid")) == 4) != null);

        tapRow(news, "关于小微企业增值税减免政策的公告");
        NewsViewActivity detail = nextStarted(NewsViewActivity.class);
        waitFor("the policy text", () -> text(detail, R.id.text_news).equals("关于小微企业增值税减免政策的公告"));
        assertEquals("国家税务总局", text(detail, R.id.text_department));
        // The view count is read from the server record only after the detail has loaded, so it
        // reflects the count held once the policy was opened.
        assertEquals(481, Store.num(Store.first("news", "newsid", 4).get("viewcount")));

        // a picture tapped in the policy text (the page's imagelistener bridge) opens the viewer at that picture
        android.webkit.WebView text = (android.webkit.WebView) ((android.view.ViewGroup) detail.findViewById(R.id.frame_web)).getChildAt(0);
        // The policy WebView is the first child of frame_web. Its shadow returns the object
        // registered under imagelistener, which is then called directly, as the page's script
        // would call it.
        Object bridge = org.robolectric.Shadows.shadowOf(text).getJavascriptInterface("imagelistener");
        ((NewsViewActivity.JavascriptInterface) bridge).openImage("[\"" + standin.server.StandInServer.baseUrl() + "v1/image/a.png\",\""
                + standin.server.StandInServer.baseUrl() + "v1/image/b.png\"]", 1);
        // openImage receives a JSON array of two picture URLs and index 1, so the viewer must open
        // on the second picture: the label reads 2/2 and the pager's current item is 1.
        ShowWebImageActivity pictures = nextStarted(ShowWebImageActivity.class);
        assertEquals("2/2", text(pictures, R.id.text_index));
        assertEquals(1, ((android.support.v4.view.ViewPager) pictures.findViewById(R.id.view_pager)).getCurrentItem());

        tapRow(news, "减税降费政策十问十答");
        NewsInterpretationViewActivity read = nextStarted(NewsInterpretationViewActivity.class);
        waitFor("the interpretation", () -> text(read, R.id.text_news).equals("减税降费政策十问十答"));
        // The interpretation screen is checked only for having a web_content view.
        assertNotNull(read.findViewById(R.id.web_content));
    }
}
