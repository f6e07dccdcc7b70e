/*
 * Runs the wrapped ProgressHandler's handleMessage on the thread that owns the given Looper. With
 * the main Looper, a subclass can update views directly from its progress callbacks.
 */
package cn.jalvira.common.http.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在指定 Looper 上把消息转交给 ProgressHandler.handleMessage。
 */
public class ResponseHandler extends Handler {

    private final ProgressHandler m_progressHandler;

    public ResponseHandler(ProgressHandler progressHandler, Looper looper) {
        super(looper);
        this.m_progressHandler = progressHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        m_progressHandler.handleMessage(msg);
    }
}
