/*
 * Callback reporting bytes read against content length, with a completion flag.
 */
package cn.jalvira.listener;

import okio.Buffer;

/**
 * 文件下载进度监听器
 */
public interface ProgressListener {
    void onProgress(Buffer buffer, long bytesRead, long contentLength, boolean done);
}
