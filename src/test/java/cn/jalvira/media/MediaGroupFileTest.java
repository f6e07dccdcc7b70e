package cn.jalvira.media;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.contacts.group.GroupFileCloudActivity;
import cn.jalvira.activity.contacts.group.GroupFileHelperActivity;
import cn.jalvira.activity.homePage.cloud.GroupFileDetailActivity;
import cn.jalvira.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.jalvira.activity.homePage.cloud.GroupFileLocalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Group files: the group space's download and upload screens (GroupFile*), from the group's file helper. */
public class MediaGroupFileTest extends MediaTestBase {

    /** The group space of group 1, as the group's info screen opens it. */
    private GroupFileHelperActivity openGroupSpace() {
        signIn("zhangsan", "123456");
        openTab(R.id.tab_contacts);
        waitFor("groups loaded", () -> app().GetGroupInfo(1) != null);
        return Robolectric.buildActivity(GroupFileHelperActivity.class,
                new Intent(app(), GroupFileHelperActivity.class).putExtra("groupid", 1L)).setup().get();
    }

    private static Map<String, Object> groupFile(String name) {
        return Store.first("groupfiles", r -> Store.num(r.get("groupid")) == 1 && name.equals(r.get("filename")));
    }

    /** A group file downloaded to the phone through its detail screen. */
    @Test
    public void downloadGroupFile() throws Exception {
        GroupFileHelperActivity space = openGroupSpace();
        click(space.findViewById(R.id.layout_user));
        GroupFileCloudActivity files = nextStarted(GroupFileCloudActivity.class);
        ListView list = (ListView) files.findViewById(R.id.list_view);
        waitFor("group files", () -> rowTexts(list).contains("工作安排.txt"));
        tapRowWith(list, "工作安排.txt");
        GroupFileDetailActivity detail = nextStarted(GroupFileDetailActivity.class);
        assertEquals("下载至手机", ((TextView) detail.findViewById(R.id.text_download)).getText().toString());
        click(detail.findViewById(R.id.layout_download));
        nextStarted(GroupFileDownloadActivity.class);
        waitFor("downloaded", () -> app().m_FileGroupMgrImpl.GetDownloadFile("工作安排.txt") != null);
        File copy = app().m_FileGroupMgrImpl.GetDownloadFile("工作安排.txt");
        assertEquals("本周工作安排：走访企业五家。\n", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A file on the phone uploaded to the group space, once: the server's check refuses the same name again.
     * GroupFileLocalActivity browses from the fixed path /mnt/sdcard, which this host has not, so the detail
     * screen is opened with the extras its file rows send.
     */
    @Test
    public void uploadToGroup() throws Exception {
        File local = new File(cn.jalvira.utils.CMTool.SYSTEM_MEDIA_ROOT, "会议签到表.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("会议签到表\n".getBytes(StandardCharsets.UTF_8));
        }
        GroupFileHelperActivity space = openGroupSpace();
        click(space.findViewById(R.id.layout_local));
        GroupFileLocalActivity browser = nextStarted(GroupFileLocalActivity.class);
        assertEquals(1L, browser.getIntent().getLongExtra("groupid", 0));
        GroupFileDetailActivity detail = Robolectric.buildActivity(GroupFileDetailActivity.class,
                new Intent(app(), GroupFileDetailActivity.class).putExtra("type", "local").putExtra("groupid", 1L)
                        .putExtra("filepath", local.getAbsolutePath())).setup().get();
        assertEquals("上传至网盘", ((TextView) detail.findViewById(R.id.text_delete)).getText().toString());
        click(detail.findViewById(R.id.layout_delete));
        waitFor("uploaded", () -> groupFile("会议签到表.txt") != null);
        assertEquals(local.length(), Store.num(groupFile("会议签到表.txt").get("size")));

        GroupFileDetailActivity twice = Robolectric.buildActivity(GroupFileDetailActivity.class,
                new Intent(app(), GroupFileDetailActivity.class).putExtra("type", "local").putExtra("groupid", 1L)
                        .putExtra("filepath", local.getAbsolutePath())).setup().get();
        click(twice.findViewById(R.id.layout_delete));
        waitFor("refused", () -> latestToast() != null && latestToast().contains("已存在"));
        assertNotNull(groupFile("会议签到表.txt"));
    }

    /** A group upload cancelled from the upload page while it runs (a large file): it leaves the list. */
    @Test
    public void cancelGroupUpload() throws Exception {
        File local = largeFile("会议录像.mp4");
        openGroupSpace();
        GroupFileDetailActivity detail = Robolectric.buildActivity(GroupFileDetailActivity.class,
                new Intent(app(), GroupFileDetailActivity.class).putExtra("type", "local").putExtra("groupid", 1L)
                        .putExtra("filepath", local.getAbsolutePath())).setup().get();
        click(detail.findViewById(R.id.layout_delete));
        waitFor("upload started", () -> "文件开始上传".equals(latestToast()));
        GroupFileLocalActivity uploads = nextStarted(GroupFileLocalActivity.class);
        cancelTheOnlyUpload((ListView) uploads.findViewById(R.id.list_download));
    }
}
