package cn.jalvira.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩，框的四角，上下移动的扫描线，
 * 以及解码时找到的可能的定位点。扫描框的位置来自 CameraManager。
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00C853;
    private static final int LASER_COLOR = 0xFF00C853;
    private static final int POINT_COLOR = 0xC0FFBD21;
    /** 扫描线每帧移动的像素数 */
    private static final int LASER_STEP = 5;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float m_fDensity;
    private final List<ResultPoint> m_possibleResultPoints = new ArrayList<>();
    private int m_nLaserTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_fDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect screenFrame = manager == null ? null : manager.getFramingRect();
        if (screenFrame == null) {
            return;
        }
        // 扫描框是屏幕坐标，换成本视图的坐标
        int[] location = new int[2];
        getLocationOnScreen(location);
        Rect frame = new Rect(screenFrame);
        frame.offset(-location[0], -location[1]);

        int width = getWidth();
        int height = getHeight();

        // 框外遮罩
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, m_paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, m_paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, m_paint);
        canvas.drawRect(0, frame.bottom, width, height, m_paint);

        // 四个角
        int cornerLength = (int) (20 * m_fDensity);
        int cornerWidth = (int) (4 * m_fDensity);
        m_paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, m_paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, m_paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, m_paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, m_paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, m_paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, m_paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, m_paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, m_paint);

        // 扫描线，从上到下循环
        if (m_nLaserTop < frame.top || m_nLaserTop >= frame.bottom - cornerWidth) {
            m_nLaserTop = frame.top;
        } else {
            m_nLaserTop += LASER_STEP;
        }
        m_paint.setColor(LASER_COLOR);
        canvas.drawRect(frame.left + cornerWidth, m_nLaserTop, frame.right - cornerWidth, m_nLaserTop + cornerWidth / 2 + 1, m_paint);

        // 可能的定位点：点的坐标是预览帧里扫描框内的坐标，按比例换到屏幕上的框里
        Rect previewFrame = manager.getFramingRectInPreview();
        List<ResultPoint> points;
        synchronized (m_possibleResultPoints) {
            points = new ArrayList<>(m_possibleResultPoints);
            m_possibleResultPoints.clear();
        }
        if (previewFrame != null && previewFrame.width() > 0 && previewFrame.height() > 0) {
            m_paint.setColor(POINT_COLOR);
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            for (ResultPoint point : points) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 3 * m_fDensity, m_paint);
            }
        }

        // 提示文字
        m_paint.setColor(Color.WHITE);
        m_paint.setTextAlign(Paint.Align.CENTER);
        m_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        canvas.drawText("将二维码放入框内，即可自动扫描", frame.centerX(), frame.bottom + 30 * m_fDensity, m_paint);

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 重新画取景框（开始一轮新的扫描时调用）。
     */
    public void drawViewfinder() {
        synchronized (m_possibleResultPoints) {
            m_possibleResultPoints.clear();
        }
        invalidate();
    }

    /**
     * 解码线程找到可能的定位点时调用，可在任意线程调用。
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (m_possibleResultPoints) {
            m_possibleResultPoints.add(point);
        }
        postInvalidate();
    }
}
