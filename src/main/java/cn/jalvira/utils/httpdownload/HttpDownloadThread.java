/*
 * Downloads a resource over HTTP on its own thread, asking with a Range request for everything
 * from a byte offset on, and hands each chunk it reads to a listener. Once connected, it writes
 * the response's content length back into the shared pause entity, whose pause flag other code can
 * set to stop the read loop. A custom "result" response header picks the path: absent, empty or
 * "0" means the body is file data streamed in 2048-byte chunks; any other value means the body is
 * a JSON status whose "ret" and "error" fields set the entity's success or error state. The JSON
 * and exception paths end by calling the listener with a one-byte placeholder array and a count of
 * zero.
 */
package cn.jalvira.utils.httpdownload;

import cn.jalvira.interfaces.ICustomDownFileListener;
import cn.jalvira.model.DownLoadFileIsPauseEntity;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpDownloadThread extends Thread {

    /**
     * Byte offset sent in the Range header; the request asks for everything from here to the end
     * of the resource.
     */
    private int startPos;

    /**
     * Total length reported to the listener: seeded from the entity in the constructor, then
     * replaced by the response's content length once connected.
     */
    private int endPos;

    private String urlstr;

    /**
     * Running byte count for this run, starting from the value passed in and growing by each chunk
     * read.
     */
    private int compeleteSize;

    private ICustomDownFileListener listener;

    /**
     * Shared with the caller: carries the file length out and the pause flag in, along with the
     * success flag, error flag and error message.
     */
    private final DownLoadFileIsPauseEntity downLoadFileIsPauseEntity;


    /**
     * endPos is taken from the entity's file length, cast to int, rather than from the endPos
     * argument.
     */
    public HttpDownloadThread(DownLoadFileIsPauseEntity downLoadFileIsPauseEntity, int startPos, int endPos, int compeleteSize, String urlstr, ICustomDownFileListener listener) {

        this.downLoadFileIsPauseEntity = downLoadFileIsPauseEntity;
        this.startPos = startPos;
        this.endPos = (int) this.downLoadFileIsPauseEntity.getM_ulFileLength();
        this.urlstr = urlstr;
        this.compeleteSize = compeleteSize;
        this.listener = listener;
    }

    @Override
    public void run() {
        // One-element holder so the finally block can reach the stream assigned inside the try.
        final InputStream[] inputStream = {null};
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            System.out.println("startPos:" + startPos);
            // Open-ended range: for example, startPos 4096 sends "bytes=4096-", so a resumed
            // download skips the first 4096 bytes.
            conn.setRequestProperty("Range", "bytes=" + startPos + "-");
            // Opening the stream sends the request; an HTTP error status throws IOException here,
            // which lands in the catch below.
            inputStream[0] = conn.getInputStream();
            // Under a Range request this is the length of the remaining part, not of the whole
            // file; it is -1 when the server sends no length.
            endPos = conn.getContentLength();
            downLoadFileIsPauseEntity.setM_ulFileLength(endPos);
            String result1 = "";
            Map<String, List<String>> map = conn.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                System.out.println("Key : " + entry.getKey() + " ," + "Value : " + entry.getValue());
                String entrykey = entry.getKey();
                // Only a header named exactly "result" is read, and its first value decides which
                // branch below handles the body.
                if ("result".equals(entrykey)) {
                    try {
                        List<String> list = entry.getValue();
                        result1 = list.get(0);
                    } catch (Exception e) {
                        System.out.println("获取result值报错：" + e.toString());
                    }

                }

            }
            System.out.println("\n使用key获得响应Header信息 \n");

            List<String> serverList = map.get("Server");
            System.out.println("result:" + result1);
            // A missing header, an empty value or "0" all mean the body is raw file bytes.
            if ("0".equals(result1) || StringUtils.isEmpty(result1)) {
                byte[] buffer = new byte[2048];
                int offset = 0;
                // read returns how many bytes it put in buffer, so the last chunk may be shorter
                // than 2048 bytes; byte2byte trims it to that size before the listener sees it.
                while ((offset = inputStream[0].read(buffer)) != -1) {
                    listener.onCustomListener(0, byte2byte(buffer, offset), offset, endPos);
                    compeleteSize += offset;
                    // Pause is checked only after a chunk has been delivered, so one more chunk
                    // can reach the listener after the flag is set.
                    if (downLoadFileIsPauseEntity.isM_bIsPause()) {
                        break;
                    }

                }
            } else {

                // On this path the body is treated as a JSON status message, not as file data.
                int responseCode1 = conn.getResponseCode();
                StringBuffer sb = new StringBuffer();
                System.out.println("HttpUtils ,responseCode1=" + responseCode1);
                if (responseCode1 == HttpURLConnection.HTTP_OK) {
                    System.out.println("HttpUtils ,responseCode=" + responseCode1);
                    InputStream in = conn.getInputStream();
                    // Lines are joined without separators, so the JSON is parsed as one unbroken
                    // string.
                    BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } else {
                    System.out.println("HttpUtils request error ,responseCode=" + responseCode1);
                }
                System.out.println("HttpUtils,result=" + sb.toString());
                String result = sb.toString();
                String ret = JsonUtil.getString(result, "ret");
                String m_strErrorMsg = JsonUtil.getString(result, "error");
                // The comparison ignores case, so "OK" also counts as success.
                if ("ok".equalsIgnoreCase(ret)) {
                    downLoadFileIsPauseEntity.setM_bIsSuccess(true);
                    listener.onCustomListener(0, new byte[1], 0, endPos);
                } else {
                    // Each known server error string maps to its own message; an unknown string
                    // gets the same text as "Execution Error".
                    if ("Not File".equals(m_strErrorMsg)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("文件不存在");
                    } else if ("Read Error".equals(m_strErrorMsg)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("读取错误，请重新下载");
                    } else if ("Execution Error".equals(m_strErrorMsg)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
                    } else {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
                    }
                    // The error flag is set before the listener call, so the entity already holds
                    // the error state when the listener runs.
                    downLoadFileIsPauseEntity.setM_bIsError(true);
                    listener.onCustomListener(0, new byte[1], 0, endPos);
                }

            }
        } catch (Exception e) {
            // Any failure, including a timeout or an error status, is reported through the entity
            // with the generic retry message.
            System.out.println("下载错误了:" + e.toString());
            e.printStackTrace();
            downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
            downLoadFileIsPauseEntity.setM_bIsError(true);
            // Guarded so an exception thrown by the listener does not escape run().
            try {
                listener.onCustomListener(0, new byte[1], 0, endPos);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } finally {
            try {
                // The stream is still null when the failure came before it was opened.
                if (inputStream[0] != null) {
                    inputStream[0].close();
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the first offset bytes into a new array, so the listener gets an array of the right
     * size that the next read cannot overwrite; for example, offset 500 gives a 500-byte array.
     */
    private byte[] byte2byte(byte[] buffer, int offset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(buffer, 0, offset);
        return bos.toByteArray();
    }
}
