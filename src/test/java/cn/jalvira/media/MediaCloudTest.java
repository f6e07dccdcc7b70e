/*
 * Exercises the personal file drive reached from the Mine tab against Store's userfiles table:
 * listing, downloading, opening and deleting a file, paging after a delete, uploading from the
 * phone, cancelling an upload and saving a news attachment. Each test clicks through the app,
 * takes the activity a click started, and polls with waitFor for answers that arrive later. It
 * then checks the screen, the latest toast, the copy saved on the phone or the store's rows. The
 * tests look up zhangsan's files under user id 1 and lisi's under 2.
 */
package cn.jalvira.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.cloud.FileCloudActivity;
import cn.jalvira.activity.homePage.cloud.FileDetailActivity;
import cn.jalvira.activity.homePage.cloud.FileDownloadActivity;
import cn.jalvira.activity.homePage.cloud.FileLocalActivity;
import cn.jalvira.activity.homePage.cloud.NewsFileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal cloud drive from Mine, and saving a news attachment to it. */
public class MediaCloudTest extends MediaTestBase {

    /**
     * Builds the tab host on the Mine tab, clicks its file row and returns the FileCloudActivity
     * that click started; callers sign in first.
     */
    private FileCloudActivity openDrive() {
        Activity mine = openTab(R.id.tab_mine);
        click(mine.findViewById(R.id.layout_file));
        return nextStarted(FileCloudActivity.class);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /**
     * The first userfiles row with that user id and exact file name; tests compare it with null to
     * tell whether the file exists. The stored userid is passed through Store.num before it is
     * compared with the long uid.
     */
    private static Map<String, Object> userFile(long uid, String name) {
        return Store.first("userfiles", r -> Store.num(r.get("userid")) == uid && name.equals(r.get("filename")));
    }

    /** The list and space used; a file downloaded with progress, opened, then deleted. */
    @Test
    public void listDownloadOpenDelete() throws Exception {
        signIn("zhangsan", "123456");
        FileCloudActivity drive = openDrive();
        // User 1 starts with two files; the list fills from a later answer, hence the polling.
        waitFor("files", () -> dataRows(list(drive)) == 2);
        assertTrue(rowTexts(list(drive)).contains("项目申报指南.txt"));
        // the sizes are formatted by CMTool.getFileSize, whose format strings are blanked in the code
        waitFor("space", () -> ((TextView) drive.findViewById(R.id.text_space)).getText().toString().startsWith("总空间:"));

        tapRowWith(list(drive), "会议纪要.txt");
        FileDetailActivity detail = nextStarted(FileDetailActivity.class);
        assertEquals("下载至手机", ((TextView) detail.findViewById(R.id.text_download)).getText().toString());
        click(detail.findViewById(R.id.layout_download));
        FileDownloadActivity downloads = nextStarted(FileDownloadActivity.class);
        // The download finishes after the click returns, so the test polls until the file manager
        // can hand back the saved copy.
        waitFor("downloaded", () -> app().m_FileMgrImpl.GetDownloadFile("会议纪要.txt") != null);
        File copy = app().m_FileMgrImpl.GetDownloadFile("会议纪要.txt");
        // The saved copy must hold the store's content byte for byte, decoded as UTF-8.
        assertEquals("4月动能转换推进会会议纪要\n", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertNotNull(downloads);

        // the file's page now opens the phone's copy
        tapRowWith(list(drive), "会议纪要.txt");
        FileDetailActivity again = nextStarted(FileDetailActivity.class);
        // Once a local copy exists, the same row's detail screen changes its button text and its
        // click to opening that copy.
        assertEquals("已下载，点击打开", ((TextView) again.findViewById(R.id.text_download)).getText().toString());
        click(again.findViewById(R.id.layout_download));
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The view intent carries the type text/plain for this .txt file.
        assertEquals("text/plain", open.getType());

        // Delete asks first; the confirm dialog's positive button sends the request.
        click(again.findViewById(R.id.layout_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("deleted", () -> userFile(1, "会议纪要.txt") == null);
        // the server's store changes before its answer reaches the app
        waitFor("删除成功", () -> "删除成功".equals(latestToast()));
    }

    /** A file deleted from the first page of the list, then the next page loaded: no file is skipped. */
    @Test
    public void deleteThenLoadMore() {
        // Ten more files for user 1, with times 1600000001 to 1600000010, bring its total to 12,
        // of which the first page shows 10. After one delete 9 remain shown and 11 on the server,
        // so the next page must add the other 2 to reach 11. Had the next page been asked from
        // offset 10 of those 11 rows, only 1 would come back and the count would stop at 10.
        for (int i = 1; i <= 10; i++) {
            java.util.Map<String, Object> f = new java.util.LinkedHashMap<>();
            f.put("userid", 1);
            f.put("filename", "周报" + i + ".txt");
            f.put("time", 1600000000L + i);
            f.put("content", "周报\n");
            f.put("size", 7);
            Store.insert("userfiles", "fileid", f);
        }
        signIn("zhangsan", "123456");
        FileCloudActivity drive = openDrive();
        waitFor("first page", () -> dataRows(list(drive)) == 10);
        tapRowWith(list(drive), "周报10.txt");
        FileDetailActivity detail = nextStarted(FileDetailActivity.class);
        click(detail.findViewById(R.id.layout_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("deleted from the list", () -> dataRows(list(drive)) == 9);

        ListView files = list(drive);
        ((android.view.ViewGroup) files.getAdapter().getView(dataRows(files), null, files)).getChildAt(0).performClick();
        waitFor("next page", () -> dataRows(list(drive)) == 11);
        // 会议纪要.txt was not on the first page, so seeing it shows the next page arrived.
        assertTrue(rowTexts(list(drive)).contains("会议纪要.txt"));
    }

    /** A file on the phone uploaded from the SD-card browser. */
    @Test
    public void uploadFromPhone() throws Exception {
        signIn("zhangsan", "123456");
        // the SD-card root the browser starts from
        File local = new File(cn.jalvira.utils.CMTool.SYSTEM_MEDIA_ROOT, "项目计划书.txt");
        // The UTF-8 bytes written here make local.length() the size the uploaded row must report.
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("项目计划书\n第一章 项目概况\n".getBytes(StandardCharsets.UTF_8));
        }
        FileCloudActivity drive = openDrive();
        waitFor("files", () -> dataRows(list(drive)) == 2);
        click(drive.findViewById(R.id.layout_upload));
        FileLocalActivity browser = nextStarted(FileLocalActivity.class);
        ListView files = (ListView) browser.findViewById(R.id.list_file);
        tapRowWith(files, "项目计划书.txt");
        FileDetailActivity detail = nextStarted(FileDetailActivity.class);
        // For a local file the detail screen's delete slot reads 上传至网盘, and clicking it uploads.
        assertEquals("上传至网盘", ((TextView) detail.findViewById(R.id.text_delete)).getText().toString());
        click(detail.findViewById(R.id.layout_delete));
        waitFor("uploaded", () -> userFile(1, "项目计划书.txt") != null);
        // The server records the same byte size as the file on the phone.
        assertEquals(local.length(), Store.num(userFile(1, "项目计划书.txt").get("size")));
        waitFor("upload finished", () -> "项目计划书.txt上传完成".equals(latestToast()));

        // a second upload of the same name is refused by the server's check
        FileDetailActivity twice = Robolectric.buildActivity(FileDetailActivity.class,
                new Intent(app(), FileDetailActivity.class).putExtra("type", "local")
                        .putExtra("filepath", local.getAbsolutePath())).setup().get();
        click(twice.findViewById(R.id.layout_delete));
        waitFor("refused", () -> "该文件已存在网盘中".equals(latestToast()));
    }

    /** An upload cancelled from the upload page while it runs: it leaves the list. */
    @Test
    public void cancelUpload() throws Exception {
        signIn("zhangsan", "123456");
        // The 64 MB file keeps the upload running long enough for the cancel below to catch it.
        largeFile("项目资料.zip");
        FileCloudActivity drive = openDrive();
        click(drive.findViewById(R.id.layout_upload));
        FileLocalActivity browser = nextStarted(FileLocalActivity.class);
        tapRowWith((ListView) browser.findViewById(R.id.list_file), "项目资料.zip");
        FileDetailActivity detail = nextStarted(FileDetailActivity.class);
        click(detail.findViewById(R.id.layout_delete));
        // The upload-started toast comes before the upload list page opens, so the page is taken
        // only after it.
        waitFor("upload started", () -> "文件开始上传".equals(latestToast()));
        FileLocalActivity uploads = nextStarted(FileLocalActivity.class);
        cancelTheOnlyUpload((ListView) uploads.findViewById(R.id.list_download));
    }

    /**
     * A news attachment saved to the drive (once), and downloaded to the phone. NewsViewActivity lists a
     * news item's attachments only from FETCH_NEWS_FILE packets, which its packet handler leaves unhandled, so
     * the attachment screen is opened here with the extras its rows send.
     */
    @Test
    public void saveNewsAttachment() {
        signIn("lisi", "654321");
        // The extras are the ones an attachment row sends: file id, name, length, news id and an
        // empty path.
        NewsFileActivity file = Robolectric.buildActivity(NewsFileActivity.class, new Intent(app(), NewsFileActivity.class)
                .putExtra("fileid", 1L).putExtra("filename", "政策原文.txt").putExtra("filelength", 58L)
                .putExtra("newsid", 1L).putExtra("filepath", "")).setup().get();
        assertEquals("政策原文.txt", ((TextView) file.findViewById(R.id.text_filename)).getText().toString());
        click(file.findViewById(R.id.button_forward));
        waitFor("saved", () -> "已转发到您的云空间，点击云空间查看".equals(latestToast()));
        // Forwarding copies the attachment into lisi's drive, user id 2.
        assertNotNull(userFile(2, "政策原文.txt"));
        click(file.findViewById(R.id.button_forward));
        waitFor("already there", () -> "该文件已存在网盘中".equals(latestToast()));
        // Counting rows across all users shows the refused second forward added nothing.
        assertEquals(1, Store.find("userfiles", r -> "政策原文.txt".equals(r.get("filename"))).size());

        click(file.findViewById(R.id.button_download));
        // The download goes through the same file manager the drive uses, so the copy is looked up
        // there.
        waitFor("downloaded", () -> app().m_FileMgrImpl.GetDownloadFile("政策原文.txt") != null);
        click(file.findViewById(R.id.button_cloud));
        // The cloud button opens the drive screen.
        assertEquals(FileCloudActivity.class.getName(), shadowOf(file).getNextStartedActivity().getComponent().getClassName());
    }
}
