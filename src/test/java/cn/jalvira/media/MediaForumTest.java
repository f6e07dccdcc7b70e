/*
 * Tests the industry forum reached from the home tab's section grid. openSection waits until the
 * grid lists every forumsections row, clicks the cell whose texts hold the section name, and
 * returns the post list it opens. The tests then read and comment, publish with an album picture,
 * or hit the certification check. Each step is checked on screen and in the Store's forumposts,
 * forumcomments and uploadedimages tables. byText searches a view tree depth-first for a TextView
 * with exact text, for the photo menu option that is looked up by its label.
 */
package cn.jalvira.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.homePage.forum.ForumDetailsActivity;
import cn.jalvira.activity.homePage.forum.ForumListActivity;
import cn.jalvira.activity.homePage.forum.ForumPublishActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The industry forum from the home tab's grid of sections. */
public class MediaForumTest extends MediaTestBase {

    /** From the home tab's forum grid to a section's post list. */
    private ForumListActivity openSection(String name) {
        Activity home = openTab(R.id.tab_home);
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.forum_home_gridview);
        // Cells are built from the adapter only after its count matches the section rows, so a
        // partly loaded grid is never searched.
        waitFor("forum sections", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == Store.all("forumsections").size());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, (ViewGroup) grid);
            if (texts(cell).contains(name)) {
                // performItemClick, with position and id both i, runs the grid's item listener as
                // a tap would; idle lets the started list screen be recorded.
                grid.performItemClick(cell, i, i);
                idle();
                return nextStarted(ForumListActivity.class);
            }
        }
        // Reached only when no cell holds the name, so a misspelled section fails here rather than
        // later on a null screen.
        throw new AssertionError("no section " + name);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /**
     * postid is matched as the string given; readAndComment expects 2 comments for post "1" before
     * its submit and 3 after.
     */
    private static List<Map<String, Object>> comments(String postid) {
        return Store.find("forumcomments", Store.where("postid", postid));
    }

    /** A section's posts, a post with its pictures and comments, and commenting on it. */
    @Test
    public void readAndComment() {
        signIn("zhangsan", "123456");
        ForumListActivity section = openSection("高端装备");
        waitFor("posts", () -> dataRows(list(section)) == 2);
        assertEquals("高端装备", ((TextView) section.findViewById(R.id.industry_title)).getText().toString());
        assertEquals("数控机床智能化改造经验分享", rowTexts(list(section)).get(0));

        tapRowWith(list(section), "数控机床智能化改造经验分享");
        ForumDetailsActivity post = nextStarted(ForumDetailsActivity.class);
        waitFor("post", () -> "数控机床智能化改造经验分享".equals(
                ((TextView) post.findViewById(R.id.article_title)).getText().toString()));
        // The post has pictures, so the image row shows, but fewer than three, so the third slot
        // stays gone.
        assertEquals(View.VISIBLE, post.findViewById(R.id.layout_details_images).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.img_details_3).getVisibility());
        waitFor("comments", () -> dataRows(list(post)) == 2);
        // newest first
        assertTrue(rowTexts(list(post)).indexOf("欢迎交流。") < rowTexts(list(post)).indexOf("很有参考价值，感谢分享！"));

        ((EditText) post.findViewById(R.id.edit_comment)).setText("请问改造周期多长？");
        click(post.findViewById(R.id.submit_comment));
        waitFor("comment sent", () -> "发表成功".equals(latestToast()));
        // The Store gains the new comment as its third row for post 1, and that row carries the
        // company of the signed-in account; on screen it is listed above the older ones.
        assertEquals(3, comments("1").size());
        assertTrue(rowTexts(list(post)).indexOf("请问改造周期多长？") < rowTexts(list(post)).indexOf("欢迎交流。"));
        assertEquals("济宁新动能科技有限公司", Store.str(comments("1").get(2).get("companyname")));
    }

    /** A certified account publishes a post with a picture from the album. */
    @Test
    public void publishWithPicture() throws Exception {
        signIn("zhangsan", "123456");
        ForumListActivity section = openSection("新一代信息技术");
        waitFor("posts", () -> dataRows(list(section)) == 1);
        click(section.m_textRight1);
        ForumPublishActivity publish = nextStarted(ForumPublishActivity.class);
        assertEquals("新一代信息技术", ((TextView) publish.findViewById(R.id.tv_name)).getText().toString());

        click(publish.findViewById(R.id.btn_submit));
        // A submit with an empty title is refused with a toast before anything is sent.
        assertEquals("请输入标题", latestToast());

        RecyclerView photos = (RecyclerView) publish.findViewById(R.id.recycler_photo);
        // The RecyclerView is measured and laid out by hand so that its first child exists to be
        // clicked; before layout, getChildAt(0) would be null.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 300);
        click(photos.getChildAt(0));
        Dialog menu = ShadowDialog.getLatestDialog();
        click(byText(menu.getWindow().getDecorView(), "从相册选择"));
        // The album pick is recorded, not launched. Its result is fed back by hand with a file Uri
        // to a 64x48 PNG written to the cache dir.
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals("android.intent.action.PICK", pick.intent.getAction());
        File picture = new File(publish.getCacheDir(), "plant.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture is uploaded as soon as it is picked, adding one uploadedimages row, and the
        // photo adapter's count then rises to 2.
        waitFor("picture uploaded", () -> Store.all("uploadedimages").size() == 1);
        waitFor("picture in the form", () -> photos.getAdapter().getItemCount() == 2);

        ((EditText) publish.findViewById(R.id.edt_title)).setText("边缘计算网关选型");
        ((EditText) publish.findViewById(R.id.edt_content)).setText("求推荐适合产线的边缘计算网关。");
        // Counting category 2 posts before and after keeps the check independent of how many posts
        // the data starts with.
        int before = Store.find("forumposts", Store.where("categoryid", "2")).size();
        click(publish.findViewById(R.id.btn_submit));
        waitFor("published", () -> Store.find("forumposts", Store.where("categoryid", "2")).size() == before + 1);
        Map<String, Object> p = Store.first("forumposts", r -> "边缘计算网关选型".equals(r.get("title")));
        assertEquals(1, ((List<?>) p.get("images")).size());
        // The stored post lists exactly one image, whose path holds upload/zh/images_custom/.
        assertTrue(Store.str(((List<?>) p.get("images")).get(0)).contains("upload/zh/images_custom/"));
        waitFor("form closed", publish::isFinishing);
        // the section list hears of the new post and reloads
        waitFor("list reloaded", () -> dataRows(list(section)) == 2);
    }

    /** An account that is not certified is sent to the company register page instead. */
    @Test
    public void uncertifiedIsSentToRegister() {
        signIn("lisi", "654321");
        ForumListActivity section = openSection("高端装备");
        // For lisi, m_textRight1 only shows a toast and starts MainWebActivity with a register URL
        // that ends in the username.
        click(section.m_textRight1);
        assertEquals("您还未认证，无法发言！", latestToast());
        Intent next = shadowOf(section).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("weburl").endsWith("zh/toCompanyRegister?username=lisi"));
    }

    /**
     * Returns the first match in depth-first order, or null when no TextView's text equals the
     * given string exactly.
     */
    private static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
