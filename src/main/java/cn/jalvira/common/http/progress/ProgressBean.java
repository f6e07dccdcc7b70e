/*
 * Immutable value: fields are set only in the constructor and read through getters. A percentage
 * is meaningful only when contentLength is positive; for example, 512 of 2048 bytes gives 512 *
 * 100 / 2048 = 25.
 */
package cn.jalvira.common.http.progress;

/**
 * 一次进度通知：sink 为本次读到的字节数，bytesRead 为累计字节数，contentLength 为总长度（未知为 -1），
 * done 表示已读完。
 */
public class ProgressBean {

    private long sink;
    private long bytesRead;
    private long contentLength;
    private boolean done;

    public ProgressBean(long sink, long bytesRead, long contentLength, boolean done) {
        this.sink = sink;
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getSink() {
        return sink;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
