/*
 * Drives a scan loop on the main thread. It starts a DecodeThread, asks the camera for one preview
 * frame at a time on behalf of that thread's handler, and reacts to the DECODE_SUCCEEDED or
 * DECODE_FAILED reply that comes back. A failed frame at once requests the next one, so only one
 * frame is ever in flight, and autofocus repeats alongside while the state is PREVIEW. On success
 * the state becomes SUCCESS, which stops both loops, and the subclass's handleDecode gets the
 * result. quitSynchronously ends everything and drops replies still queued.
 */
package cn.jalvira.utils.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jalvira.view.camera.CameraManager;
import cn.jalvira.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的 Handler 的共同部分：开解码线程，开预览，一帧一帧地取帧解码并定时对焦；
 * 解出码后停止取帧，把结果交给界面（handleDecode）。
 * 子类在构造里记下自己的界面后调用 start()。
 */
public abstract class BaseCaptureHandler extends Handler {

    private static final int AUTO_FOCUS = 0x7a11;

    /**
     * PREVIEW means a frame request is outstanding. SUCCESS means scanning stopped on a result; it
     * is also the starting value that lets the first restart pass its guard. DONE means the
     * handler was quit.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final DecodeThread m_decodeThread;
    private State m_state;

    protected BaseCaptureHandler(final ViewfinderView viewfinderView, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so result handling and the subclass callbacks run on the UI
        // thread whatever thread builds the handler.
        super(Looper.getMainLooper());
        m_decodeThread = new DecodeThread(this, decodeFormats, characterSet,
                viewfinderView == null ? null : viewfinderView::addPossibleResultPoint);
    }

    /**
     * 启动解码线程和预览，开始取第一帧。
     */
    protected final void start() {
        m_decodeThread.start();
        m_state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /** 重画取景框 */
    protected abstract void drawViewfinder();

    /** 解出码了 */
    protected abstract void handleDecode(Result result, Bitmap barcode);

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // 一直在扫的时候才接着对焦
                if (m_state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DecodeHandler.DECODE_SUCCEEDED:
                m_state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeHandler.BARCODE_BITMAP);
                handleDecode((Result) message.obj, barcode);
                break;
            case DecodeHandler.DECODE_FAILED:
                // 这一帧没解出来，再取一帧
                m_state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(m_decodeThread.getHandler(), DecodeHandler.DECODE);
                break;
        }
    }

    /**
     * 停止预览和解码线程，并等解码线程结束；之后不再回调界面。
     */
    public void quitSynchronously() {
        // Set first so that an AUTO_FOCUS message handled afterwards no longer requests focus.
        m_state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(m_decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
        try {
            m_decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Replies the decode thread posted before quitting are removed, so handleDecode is not
        // called after this returns.
        removeMessages(DecodeHandler.DECODE_SUCCEEDED);
        removeMessages(DecodeHandler.DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        if (m_state == State.SUCCESS) {
            m_state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(m_decodeThread.getHandler(), DecodeHandler.DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            drawViewfinder();
        }
    }
}
