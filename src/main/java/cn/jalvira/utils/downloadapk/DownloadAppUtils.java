/*
 * Enqueues a file download with the system DownloadManager into the public Downloads directory. It
 * also registers a one-shot receiver that opens the system package installer on the downloaded
 * file when that download completes.
 */
package cn.jalvira.utils.downloadapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 用系统 DownloadManager 下载安装包，下载完成后打开安装界面。
 */
public class DownloadAppUtils {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * @param url      安装包地址
     * @param fileName 保存到公共下载目录下的文件名（已存在的同名文件先删除）
     * @param title    通知栏中显示的标题
     */
    public static void downloadForAutoInstall(Context context, String url, String fileName, String title) {
        // The application context keeps the receiver registered independently of the calling
        // activity's lifetime.
        final Context appContext = context.getApplicationContext();
        File oldFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // Removes an earlier file with the same name before the new download is written under that
        // name.
        if (oldFile.exists()) {
            oldFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        final DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The completion broadcast covers every download, so any other id is ignored,
                // including a missing extra, which reads as -1.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id != downloadId) {
                    return;
                }
                // Unregisters itself on its own completion, so the installer opens at most once
                // per call.
                appContext.unregisterReceiver(this);
                Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
                // A null URI, as returned for a download that did not succeed, skips the install.
                if (apkUri != null) {
                    install(appContext, apkUri);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API level 33 on, a dynamically registered receiver must state an export flag.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    private static void install(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, APK_MIME_TYPE);
        // NEW_TASK is needed to start an activity from a non-activity context; the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
