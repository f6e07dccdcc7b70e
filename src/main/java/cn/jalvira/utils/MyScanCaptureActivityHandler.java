/*
 * Connects the shared capture Handler to MyScanCodeActivity: the base class is built with the
 * activity's viewfinder, and its redraw and decode-result hooks forward straight to the activity.
 */
package cn.jalvira.utils;

import android.graphics.Bitmap;

import cn.jalvira.activity.mine.mymeeting.MyScanCodeActivity;
import cn.jalvira.utils.decoding.BaseCaptureHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 会议签到扫码（MyScanCodeActivity）的 Handler：解出的码交给界面的 handleDecode。
 */
public final class MyScanCaptureActivityHandler extends BaseCaptureHandler {

    private final MyScanCodeActivity m_activity;

    public MyScanCaptureActivityHandler(MyScanCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(activity.getM_viewfinderView(), decodeFormats, characterSet);
        m_activity = activity;
        // Runs last, so m_activity is already set before any drawViewfinder or handleDecode call
        // that start can lead to.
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
