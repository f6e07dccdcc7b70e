/*
 * Connects the shared scan loop to QRGroupActivity: the activity's viewfinder receives possible
 * result points, and redraw and decode callbacks are forwarded to the activity.
 */
package cn.jalvira.utils.decoding;

import android.graphics.Bitmap;

import cn.jalvira.activity.contacts.add.QRGroupActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫一扫（QRGroupActivity）的 Handler：解出的码交给界面的 handleDecode。
 */
public final class CaptureActivityHandler extends BaseCaptureHandler {

    private final QRGroupActivity m_activity;

    public CaptureActivityHandler(QRGroupActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(activity.getM_viewfinderView(), decodeFormats, characterSet);
        m_activity = activity;
        // start() runs only after m_activity is set, because it calls drawViewfinder, which would
        // otherwise dereference a null field.
        start();
    }

    @Override
    protected void drawViewfinder() {
        m_activity.drawViewfinder();
    }

    @Override
    protected void handleDecode(Result result, Bitmap barcode) {
        m_activity.handleDecode(result, barcode);
    }
}
