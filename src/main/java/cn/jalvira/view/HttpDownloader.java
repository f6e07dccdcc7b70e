/*
 * Downloads one URL into a file under the storage root that FileUtils reports, returning a status
 * code instead of throwing. An existing file is checked first, so no connection is made in that
 * case. It then creates the directories, streams the response through FileUtils, and checks the
 * written size against the reported content length. The finally block closes the stream and
 * disconnects whenever they were opened.
 */
package cn.jalvira.view;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个 URL 的内容下载到外部存储里（通过 FileUtils，路径是相对外部存储根目录的）。
 */
public class HttpDownloader {

    private static final int TIMEOUT_MS = 15000;

    /**
     * 下载 urlStr 存为 path + fileName。
     *
     * @return 0 下载成功，1 文件已存在（不再下载），-1 出错
     */
    public int download(String urlStr, String path, String fileName) {
        FileUtils fileUtils = new FileUtils();
        if (fileUtils.isExist(path + fileName)) {
            return 1;
        }
        // FileUtils.createDir 只建最后一级目录，先把上面几级建好
        new File(fileUtils.getSDPATH() + path).mkdirs();

        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 returns -1 before a file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            input = connection.getInputStream();
            File file = fileUtils.writeToSDPATHFromInput(urlStr, path, fileName, input);
            if (file == null) {
                return -1;
            }
            // FileUtils 写到一半出错也会返回文件：长度不对就当作失败，删掉
            long length = connection.getContentLengthLong();
            // A length of -1 means the server sent none, and the check is skipped.
            if (length >= 0 && file.length() != length) {
                file.delete();
                return -1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // 半截的文件下次会被当成已下载，删掉
            new File(fileUtils.getSDPATH() + path + fileName).delete();
            return -1;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
