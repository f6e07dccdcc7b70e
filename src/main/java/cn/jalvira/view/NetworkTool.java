/*
 * Fetches a URL with a blocking GET and returns the whole body decoded as UTF-8. It throws
 * IOException on timeouts, on I/O failures and on any status other than 200.
 */
package cn.jalvira.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP 读取
 */
public class NetworkTool {

    /**
     * Used for both the connect and the read timeout, so each wait fails after 10 s rather than
     * the request as a whole.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * GET url，按 UTF-8 返回应答正文。应答码不是 200 时抛出 IOException。会访问网络，不能在主线程调用。
     */
    public static String getContent(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Any other code throws, including success codes such as 201 or 204.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                // The whole body is buffered as bytes before decoding, so multi-byte characters
                // split across reads still decode correctly.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including the exception thrown for a non-200 status.
            conn.disconnect();
        }
    }
}
