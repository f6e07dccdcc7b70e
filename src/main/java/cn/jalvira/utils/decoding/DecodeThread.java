/*
 * Hosts a Looper thread for decoding, so frame work stays off the main thread. The constructor
 * builds the zxing hint map. run() creates the DecodeHandler on this thread and releases a latch,
 * and getHandler() waits on that latch so callers never see the handler before it exists.
 */
package cn.jalvira.utils.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：有自己的 Looper，帧在这里解码，不占主线程。
 */
final class DecodeThread extends Thread {

    private final Handler m_resultHandler;
    private final Map<DecodeHintType, Object> m_hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down once, in run(), so getHandler() must be called only after start(); otherwise it
     * waits forever.
     */
    private final CountDownLatch m_handlerInitLatch = new CountDownLatch(1);
    private Handler m_handler;

    /**
     * @param decodeFormats 要识别的码制；null 或空时识别二维码、Data Matrix 和常见条形码
     * @param characterSet 码内文字的字符集；null 时由解码器自己判断
     */
    DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {
        super("DecodeThread");
        m_resultHandler = resultHandler;
        // The empty check also matters because EnumSet.copyOf throws on an empty collection that
        // is not an EnumSet.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            m_hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        } else {
            m_hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(decodeFormats));
        }
        if (characterSet != null) {
            m_hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (resultPointCallback != null) {
            // Lets the reader hand each candidate point to the callback while it decodes, which
            // happens on this decode thread.
            m_hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }

    /**
     * 解码线程里的 Handler；线程刚启动时等它建好。
     */
    Handler getHandler() {
        try {
            m_handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // If interrupted before run() has set the handler, this returns null with the
            // interrupt flag restored.
            Thread.currentThread().interrupt();
        }
        return m_handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Built after Looper.prepare() so the handler attaches to this thread's looper; the hints
        // are complete because the constructor finished before start().
        m_handler = new DecodeHandler(m_resultHandler, m_hints);
        m_handlerInitLatch.countDown();
        Looper.loop();
    }
}
