/*
 * Runs on the decode thread and decodes one camera preview frame per DECODE message, using a zxing
 * MultiFormatReader configured by the hints it is given. Each frame is made into a luminance
 * source, binarised and decoded. The outcome goes back to the result handler either as
 * DECODE_SUCCEEDED with the Result and a greyscale thumbnail, or as DECODE_FAILED. After QUIT it
 * stops its looper and ignores anything still queued.
 */
package cn.jalvira.utils.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jalvira.view.camera.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * 解码线程里的 Handler：收到一帧预览（DECODE）就解码，结果发回扫码界面的 Handler：
 * 成功是 DECODE_SUCCEEDED（obj 为 Result，data 里 BARCODE_BITMAP 是扫描框部分的灰度图），
 * 失败是 DECODE_FAILED。收到 QUIT 结束线程。
 */
final class DecodeHandler extends Handler {

    /** 一帧预览：obj 为 YUV 数据，arg1/arg2 为帧宽高 */
    static final int DECODE = 0x7a01;
    static final int QUIT = 0x7a02;
    static final int DECODE_SUCCEEDED = 0x7a03;
    static final int DECODE_FAILED = 0x7a04;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final Handler m_resultHandler;
    private final MultiFormatReader m_multiFormatReader = new MultiFormatReader();
    private boolean m_bRunning = true;

    DecodeHandler(Handler resultHandler, Map<DecodeHintType, Object> hints) {
        // Takes the calling thread's looper, so it must be constructed on the decode thread after
        // Looper.prepare().
        super(Looper.myLooper());
        m_resultHandler = resultHandler;
        m_multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        // After QUIT, DECODE messages still in the queue are dropped instead of decoded.
        if (!m_bRunning) {
            return;
        }
        switch (message.what) {
            case DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case QUIT:
                m_bRunning = false;
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        try {
            source = CameraManager.get().buildLuminanceSource(data, width, height);
            rawResult = m_multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // 这一帧里没有码（或帧不完整），等下一帧
        } finally {
            // Reset after every attempt, successful or not, so state kept by decodeWithState does
            // not carry over into the next frame.
            m_multiFormatReader.reset();
        }

        if (rawResult != null) {
            // source is non-null here, because a result can only come from a source that was
            // built.
            Message message = Message.obtain(m_resultHandler, DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(m_resultHandler, DECODE_FAILED).sendToTarget();
        }
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        // The library renders a downscaled greyscale thumbnail of the source. Its width also
        // serves as the row stride below, since the array holds rows back to back.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }
}
