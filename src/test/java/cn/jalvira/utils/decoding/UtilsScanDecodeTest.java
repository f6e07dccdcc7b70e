/*
 * Checks the whole scan path in one run. CameraManager opens the shadow camera, and a
 * BaseCaptureHandler subclass starts the preview and records every decoded result. Hand-built YUV
 * frames are then fed through the camera's preview callback. The first frame is blank, so the
 * handler must ask for another frame. A later frame carries a QR code, and its text must arrive
 * once in handleDecode together with a barcode bitmap. Quitting the handler stops the preview, and
 * closing the driver releases the camera.
 */
package cn.jalvira.utils.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import cn.jalvira.view.camera.CameraManager;
import cn.jalvira.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * 扫码的解码路径：相机预览帧 → 解码线程（PlanarYUVLuminanceSource → MultiFormatReader）→ 扫码 Handler 的成功消息。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-port-mdpi", application = Application.class)
public class UtilsScanDecodeTest {

    private static final String TEXT = "http://app.qrhost.example/?groupid=42";

    @Test
    public void previewFrameWithQrCodeReachesHandleDecode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager.init(app);
        CameraManager.get().openDriver(new SurfaceView(app).getHolder());
        // The camera opened by the driver is read from its private field, so the test can drive
        // its preview callback and check its state.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "m_camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();

        final List<Result> results = new ArrayList<>();
        final List<Bitmap> barcodes = new ArrayList<>();
        final int[] viewfinderDraws = {0};
        BaseCaptureHandler handler = new BaseCaptureHandler(new ViewfinderView(app, null), null, null) {
            {
                // start() runs inside the subclass initializer, so the preview and the first
                // viewfinder drawing begin as soon as the handler exists. The two assertions after
                // it check exactly that.
                start();
            }

            @Override
            protected void drawViewfinder() {
                viewfinderDraws[0]++;
            }

            @Override
            protected void handleDecode(Result result, Bitmap barcode) {
                results.add(result);
                barcodes.add(barcode);
            }
        };
        assertTrue(shadowCamera.isPreviewing());
        assertEquals(1, viewfinderDraws[0]);

        // 一帧空白画面解不出码：Handler 再要一帧；下一帧里有码
        byte[] blank = frame(size.width, size.height, null);
        byte[] withCode = frame(size.width, size.height, new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 160, 160));
        shadowCamera.invokePreviewCallback(blank);
        // Each round runs the main looper, so the handler can take in the decode thread's answer,
        // then feeds the frame with the code and waits 10 ms. The loop stops at the first result
        // or after 500 rounds, about five seconds.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowCamera.invokePreviewCallback(withCode);
            Thread.sleep(10);
        }

        // Exactly one result is expected: once a code is decoded the handler asks for no more
        // frames, so the frames fed during the later rounds are not decoded again.
        assertEquals(1, results.size());
        assertEquals(TEXT, results.get(0).getText());
        assertEquals(BarcodeFormat.QR_CODE, results.get(0).getBarcodeFormat());
        assertNotNull(barcodes.get(0));
        assertTrue(barcodes.get(0).getWidth() > 0);

        // 解出码后不再取帧；退出后预览停止，相机关闭
        handler.quitSynchronously();
        // After quitSynchronously the preview must have stopped; the driver is closed only
        // afterwards.
        assertFalse(shadowCamera.isPreviewing());
        CameraManager.get().closeDriver();
        assertTrue(shadowCamera.isReleased());
    }

    /** 一帧 YUV420SP：亮度平面全白，码放在正中；色度平面为中间值 */
    private static byte[] frame(int width, int height, BitMatrix code) {
        // A YUV420SP frame holds one luma byte per pixel followed by half as many interleaved
        // chroma bytes. A 480x320 frame therefore has 153600 luma bytes plus 76800 chroma bytes,
        // 230400 in all.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 0xFF);
        // The chroma half is set to 0x80, the neutral middle value, so the frame carries no
        // colour.
        Arrays.fill(data, width * height, data.length, (byte) 0x80);
        if (code != null) {
            // The code is centred: a 160-wide code in a 480-wide frame starts at column 160.
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only the dark modules are written, as luma 0 on a luma plane that is
                        // otherwise 0xFF. Rows are width bytes long, which gives this index.
                        data[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }
}
