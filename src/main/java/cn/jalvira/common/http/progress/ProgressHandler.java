/*
 * All three hooks are protected, so only subclasses and classes in this package, such as
 * ResponseHandler, can call them.
 */
package cn.jalvira.common.http.progress;

import android.os.Message;

/**
 * 进度回调的基类：子类决定进度消息如何投递（sendMessage）与如何处理（handleMessage），
 * 最终在 onProgress 中收到进度。
 */
public abstract class ProgressHandler {

    protected abstract void sendMessage(ProgressBean progressBean);

    protected abstract void handleMessage(Message message);

    protected abstract void onProgress(long sink, long bytesRead, long contentLength, boolean done);
}
