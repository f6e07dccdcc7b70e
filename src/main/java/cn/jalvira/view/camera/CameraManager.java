/*
 * Drives the device camera for code scanning. One shared instance opens the camera onto a surface,
 * picks a preview size close to the screen, and hands single frames and autofocus results to a
 * Handler as messages. It also maps a centered square scan frame from screen pixels into preview
 * pixels and turns a raw frame into a luminance source cropped to that frame, rotating it in
 * portrait. Calls run in order: init, get, openDriver, startPreview, the request methods, then
 * stopPreview or closeDriver; the synchronized methods share the camera, preview flag and cached
 * rectangles.
 */
package cn.jalvira.view.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机管理：打开/关闭相机、开始/停止预览、取预览帧、自动对焦，
 * 以及扫描框在屏幕上和在预览帧里的位置。
 * 全局一个实例：先 init(Context)，之后用 get() 取得。
 */
public final class CameraManager {

    /** 两次自动对焦之间的间隔 */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Null until init has been called, so get returns null before that.
     */
    private static CameraManager m_cameraManager;

    private final Context m_context;
    private Camera m_camera;
    /** 屏幕分辨率（像素），竖屏时 x < y */
    private Point m_screenResolution;
    /** 相机预览帧的尺寸，相机坐标（横向） */
    private Point m_cameraResolution;
    private Rect m_framingRect;
    private Rect m_framingRectInPreview;
    private boolean m_bPreviewing;

    private final PreviewCallback m_previewCallback = new PreviewCallback();
    private final AutoFocusCallback m_autoFocusCallback = new AutoFocusCallback();

    /**
     * 用同一个 Context 多次调用只建一次；换了 Context（另一个 Application）才重建。
     */
    public static void init(Context context) {
        // The context is compared by reference, so only a different instance causes a rebuild.
        if (m_cameraManager == null || m_cameraManager.m_context != context) {
            m_cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return m_cameraManager;
    }

    private CameraManager(Context context) {
        this.m_context = context;
    }

    /**
     * 打开相机并把预览画到 holder 上。没有可用的相机时抛 IOException，
     * 没有相机权限或相机被占用时 Camera.open 抛 RuntimeException。
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (m_camera == null) {
            // Camera.open opens the first back-facing camera and returns null when there is none.
            m_camera = Camera.open();
            if (m_camera == null) {
                throw new IOException("没有可用的摄像头");
            }
        }
        // The display is set on every call, so reopening with a new holder rebinds the camera that
        // is already open.
        m_camera.setPreviewDisplay(holder);

        DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
        // The screen size is read again on each open, and the cached rectangles are dropped
        // because they derive from it.
        m_screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        m_framingRect = null;
        m_framingRectInPreview = null;

        Camera.Parameters parameters = m_camera.getParameters();
        m_cameraResolution = findBestPreviewSize(parameters);
        parameters.setPreviewSize(m_cameraResolution.x, m_cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is chosen only where supported; on a fixed-focus camera autoFocus calls can
        // throw, which requestAutoFocus catches.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        m_camera.setParameters(parameters);
        // 相机的帧总是横向的，竖屏时把预览转 90 度
        m_camera.setDisplayOrientation(isPortrait() ? 90 : 0);
    }

    /**
     * 关闭相机。没打开过相机时什么也不做。
     */
    public synchronized void closeDriver() {
        if (m_camera != null) {
            // The preview is stopped first so its callbacks and handlers are cleared before the
            // camera is released.
            stopPreview();
            m_camera.release();
            m_camera = null;
            m_framingRect = null;
            m_framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (m_camera != null && !m_bPreviewing) {
            m_camera.startPreview();
            m_bPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (m_camera != null && m_bPreviewing) {
            // Clearing the one-shot callback and both handlers means a frame or focus result
            // arriving after the stop posts nothing.
            m_camera.setOneShotPreviewCallback(null);
            m_camera.stopPreview();
            m_previewCallback.setHandler(null, 0);
            m_autoFocusCallback.setHandler(null, 0);
            m_bPreviewing = false;
        }
    }

    /**
     * 取下一帧预览：帧到了以后给 handler 发 message，obj 是帧数据，arg1/arg2 是帧的宽和高。
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (m_camera != null && m_bPreviewing) {
            m_previewCallback.setHandler(handler, message);
            // The callback is one-shot, so the caller has to request again for each frame.
            m_camera.setOneShotPreviewCallback(m_previewCallback);
        }
    }

    /**
     * 对一次焦：完成后隔一会儿给 handler 发 message（obj 是对焦是否成功）。
     * 定焦的相机不支持自动对焦，这时不再发消息。
     */
    public synchronized void requestAutoFocus(Handler handler, int message) {
        if (m_camera != null && m_bPreviewing) {
            m_autoFocusCallback.setHandler(handler, message);
            try {
                m_camera.autoFocus(m_autoFocusCallback);
            } catch (RuntimeException e) {
                // When autoFocus throws, the handler is cleared so no message is sent and the
                // focus loop stops.
                m_autoFocusCallback.setHandler(null, 0);
            }
        }
    }

    /**
     * 扫描框在屏幕上的位置：居中的正方形，边长是屏幕短边的 5/8。相机没打开时为 null。
     */
    public synchronized Rect getFramingRect() {
        if (m_screenResolution == null) {
            return null;
        }
        if (m_framingRect == null) {
            // On a 1080x1920 screen the side is 675, so the frame spans left 202, top 622, right
            // 877, bottom 1297.
            int side = Math.min(m_screenResolution.x, m_screenResolution.y) * 5 / 8;
            int left = (m_screenResolution.x - side) / 2;
            int top = (m_screenResolution.y - side) / 2;
            m_framingRect = new Rect(left, top, left + side, top + side);
        }
        return m_framingRect;
    }

    /**
     * 扫描框在预览帧里的位置。竖屏时是转正（转 90 度）以后的帧的坐标。
     */
    public synchronized Rect getFramingRectInPreview() {
        if (m_framingRectInPreview == null) {
            Rect framingRect = getFramingRect();
            if (framingRect == null || m_cameraResolution == null) {
                return null;
            }
            // In portrait the preview dimensions are swapped to match the rotated frame. With a
            // 1280x720 preview and the frame above, the result is left 134, top 414, right 584,
            // bottom 864.
            int previewWidth = isPortrait() ? m_cameraResolution.y : m_cameraResolution.x;
            int previewHeight = isPortrait() ? m_cameraResolution.x : m_cameraResolution.y;
            Rect rect = new Rect();
            rect.left = framingRect.left * previewWidth / m_screenResolution.x;
            rect.right = framingRect.right * previewWidth / m_screenResolution.x;
            rect.top = framingRect.top * previewHeight / m_screenResolution.y;
            rect.bottom = framingRect.bottom * previewHeight / m_screenResolution.y;
            m_framingRectInPreview = rect;
        }
        return m_framingRectInPreview;
    }

    /**
     * 把一帧预览（YUV420，相机坐标，宽 width 高 height）变成只含扫描框部分的亮度源。
     * 竖屏时先把亮度平面顺时针转 90 度，与屏幕方向一致。
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (isPortrait()) {
            // Only the first width*height bytes, the luminance plane, are rotated; the chroma data
            // is dropped.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Source pixel (x, y) goes to row x, column height-1-y of the rotated image.
                    // In a 4x2 frame pixel (0, 0) lands at index 1, the right end of the first
                    // row.
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            data = rotated;
            int tmp = width;
            width = height;
            height = tmp;
        }
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        // A copy keeps the cached rectangle unchanged; intersect clamps it to the frame, and when
        // they do not overlap the whole frame is used.
        Rect crop = new Rect(rect);
        if (!crop.intersect(0, 0, width, height)) {
            crop.set(0, 0, width, height);
        }
        return new PlanarYUVLuminanceSource(data, width, height,
                crop.left, crop.top, crop.width(), crop.height(), false);
    }

    private boolean isPortrait() {
        // False until openDriver has set the screen size.
        return m_screenResolution != null && m_screenResolution.x < m_screenResolution.y;
    }

    /**
     * 在相机支持的预览尺寸里挑最接近屏幕的一个（按横向比较）。相机不报支持的尺寸时用当前尺寸。
     */
    private Point findBestPreviewSize(Camera.Parameters parameters) {
        // The target is the screen in landscape form, because preview sizes are reported in the
        // camera's landscape coordinates.
        int targetWidth = Math.max(m_screenResolution.x, m_screenResolution.y);
        int targetHeight = Math.min(m_screenResolution.x, m_screenResolution.y);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size size = parameters.getPreviewSize();
            return new Point(size.width, size.height);
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Distance is the sum of width and height gaps: for a 1920x1080 target, 1280x720
            // scores 1000 and 1920x1080 scores 0. On a tie the earlier size wins.
            int diff = Math.abs(size.width - targetWidth) + Math.abs(size.height - targetHeight);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }

    /**
     * 一次性的预览回调：把帧交给请求它的 handler。
     */
    private final class PreviewCallback implements Camera.PreviewCallback {
        private Handler m_handler;
        private int m_nMessage;

        void setHandler(Handler handler, int message) {
            m_handler = handler;
            m_nMessage = message;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = m_handler;
            // The resolution is read when the frame arrives, and arg1 and arg2 carry it in camera
            // coordinates.
            Point resolution = m_cameraResolution;
            if (handler != null && resolution != null && data != null) {
                handler.obtainMessage(m_nMessage, resolution.x, resolution.y, data).sendToTarget();
                // Clearing the handler lets each request deliver at most one message.
                m_handler = null;
            }
        }
    }

    private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
        private Handler m_handler;
        private int m_nMessage;

        void setHandler(Handler handler, int message) {
            m_handler = handler;
            m_nMessage = message;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = m_handler;
            if (handler != null) {
                // The delayed send spaces focus results 1.5 seconds apart for a handler that
                // requests focus again when it receives one.
                handler.sendMessageDelayed(handler.obtainMessage(m_nMessage, success), AUTO_FOCUS_INTERVAL_MS);
                m_handler = null;
            }
        }
    }
}
