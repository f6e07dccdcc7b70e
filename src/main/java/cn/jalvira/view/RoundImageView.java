/*
 * Crops an ImageView's normal rendering to a circle. onDraw lets ImageView draw into an offscreen
 * bitmap the size of the view, then paints a circle on the real canvas with a shader that samples
 * that bitmap, so scale type and image matrix still apply.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按ImageView本来的缩放方式画好图片，再裁成圆形显示。
 */
public class RoundImageView extends ImageView {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap m_bitmap;   // 离屏画好的图片
    private Canvas m_canvas;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int nWidth = getWidth();
        int nHeight = getHeight();
        // Without a drawable or with a zero size it draws as a plain ImageView, since a bitmap
        // cannot be created with a zero dimension.
        if (getDrawable() == null || nWidth <= 0 || nHeight <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The bitmap is reused while the size holds; a new bitmap needs a new shader because the
        // shader is bound to one bitmap.
        if (m_bitmap == null || m_bitmap.getWidth() != nWidth || m_bitmap.getHeight() != nHeight) {
            m_bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            m_canvas = new Canvas(m_bitmap);
            m_paint.setShader(new BitmapShader(m_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Clearing first keeps transparent parts of the image from showing pixels left by the
        // previous frame.
        m_bitmap.eraseColor(Color.TRANSPARENT);
        super.onDraw(m_canvas);
        // The circle fits the padded content: a 100x80 view with 10 px padding has 80x60 content,
        // radius 30 and centre (50, 40).
        float fRadius = Math.min(nWidth - getPaddingLeft() - getPaddingRight(),
                nHeight - getPaddingTop() - getPaddingBottom()) / 2f;
        float fCx = getPaddingLeft() + (nWidth - getPaddingLeft() - getPaddingRight()) / 2f;
        float fCy = getPaddingTop() + (nHeight - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(fCx, fCy, fRadius, m_paint);
    }
}
