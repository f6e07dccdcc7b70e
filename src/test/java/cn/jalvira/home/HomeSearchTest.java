/*
 * Covers the two search screens. HomeSearchActivity, opened from the home title's left image,
 * saves each submitted keyword in SetMgr under searchAll with a # in front, clears that history
 * through a confirm dialog, and refuses an empty keyword with a toast. SearchActivity, opened from
 * text_search, fills its field from a tapped hot word. It then sends the keyword to the policy or
 * the interpretation result screen, chosen by the row picked in list_search.
 */
package cn.jalvira.home;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.HomeSearchActivity;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.activity.homePage.policy.PolicySearchActivity;
import cn.jalvira.activity.homePage.policy.SearchInterpretationActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.impl.SetMgr;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home searches. */
public class HomeSearchTest extends HomeTestBase {

    private HomeSearchActivity openHomeSearch() {
        BaseActivity home = (BaseActivity) homeTab();
        click(home.m_Left1Image);
        return nextStarted(HomeSearchActivity.class);
    }

    @Test
    public void homeSearchFindsNewsAndKeepsHistory() {
        HomeSearchActivity search = openHomeSearch();
        EditText edit = search.findViewById(R.id.edit_search);
        edit.requestFocus();
        // Robolectric keeps the activity's focused view apart from the view tree
        shadowOf(search).setCurrentFocus(edit);
        edit.setText("人才");
        // IME_ACTION_SEARCH submits the keyword as the keyboard's search key would, and idle()
        // runs the work that queues.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // One search leaves the history as # followed by the keyword, here #人才.
        assertEquals("#人才", SetMgr.GetString("searchAll", ""));
        NewsActivity results = nextStarted(NewsActivity.class);
        ListView list = results.findViewById(R.id.list_news);
        waitForRow(list, "济宁市高层次人才引进奖励办法");
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void clearedHistoryStaysCleared() {
        HomeSearchActivity search = openHomeSearch();
        EditText edit = search.findViewById(R.id.edit_search);
        shadowOf(search).setCurrentFocus(edit);
        edit.setText("人才");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // iv_delete asks for confirmation, and the positive button clears the history.
        click(search.findViewById(R.id.iv_delete));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", SetMgr.GetString("searchAll", ""));
        edit.setText("政策");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // After clearing, the next search starts a new history holding just #政策, so the earlier
        // #人才 does not come back.
        assertEquals("#政策", SetMgr.GetString("searchAll", ""));
    }

    @Test
    public void emptyKeywordIsRefused() {
        HomeSearchActivity search = openHomeSearch();
        EditText edit = search.findViewById(R.id.edit_search);
        // The field is left empty and no focus is set. The search key must still be refused with a
        // toast and start no screen.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("请填写搜索关键字", latestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    private static boolean keyboardOpened(SearchActivity search) {
        try {
            // m_inputMethodManager is private, so reflection reads it, and a non-null value is
            // taken as the sign that the screen's delayed keyboard step has run. A missing field
            // fails the test as an AssertionError.
            java.lang.reflect.Field f = SearchActivity.class.getDeclaredField("m_inputMethodManager");
            f.setAccessible(true);
            return f.get(search) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void searchByTypeOpensPolicyAndInterpretationResults() {
        Activity home = homeTab();
        click(home.findViewById(R.id.text_search));
        SearchActivity search = nextStarted(SearchActivity.class);
        // the screen opens the keyboard half a second after it shows
        waitFor("the hot words and the keyboard", () -> viewWithText(search.findViewById(R.id.gridview_hot), "减税降费") != null
                && search.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) != null && keyboardOpened(search));
        // Tapping the hot word copies it into edit_search, and the type rows below search with it.
        click(viewWithText(search.findViewById(R.id.gridview_hot), "减税降费"));
        assertEquals("减税降费", ((EditText) search.findViewById(R.id.edit_search)).getText().toString());

        ListView types = search.findViewById(R.id.list_search);
        // Each type row opens its own result screen with the current keyword, and the first policy
        // row must contain 减税降费.
        tapRow(types, "找政策资讯:");
        PolicySearchActivity policies = nextStarted(PolicySearchActivity.class);
        ListView found = policies.findViewById(R.id.list_news);
        waitFor("policy results", () -> found.getAdapter().getCount() - found.getFooterViewsCount() > 0);
        assertTrue(textsJoined(found.getAdapter().getView(0, null, found)).contains("减税降费"));

        tapRow(types, "找政策解读:");
        SearchInterpretationActivity reads = nextStarted(SearchInterpretationActivity.class);
        ListView readList = reads.findViewById(R.id.expert_search);
        waitFor("interpretation results", () -> readList.getAdapter().getCount() - readList.getFooterViewsCount() == 1);
    }
}
