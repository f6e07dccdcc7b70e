/*
 * Crops an ImageView's usual rendering to a rounded rectangle with 8 dp corners. ImageView first
 * draws into an offscreen bitmap matching the view, then onDraw paints the padded area on the real
 * canvas with a shader over that bitmap, so scaling works as in a plain ImageView.
 */
package cn.jalvira.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角矩形图片：按ImageView本来的缩放方式画好图片，再裁成圆角矩形显示。
 */
public class XCRoundRectImageView extends ImageView {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();
    private Bitmap m_bitmap;   // 离屏画好的图片
    private Canvas m_canvas;
    private float m_fCorner;   // 圆角半径

    public XCRoundRectImageView(Context context) {
        super(context);
        init();
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The corner radius is converted to pixels once, when the view is constructed.
        m_fCorner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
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
        // The bitmap is reused while the size holds; a new bitmap needs a new shader bound to it.
        if (m_bitmap == null || m_bitmap.getWidth() != nWidth || m_bitmap.getHeight() != nHeight) {
            m_bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            m_canvas = new Canvas(m_bitmap);
            m_paint.setShader(new BitmapShader(m_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Clearing first keeps transparent parts of the image from showing pixels left by the
        // previous frame.
        m_bitmap.eraseColor(Color.TRANSPARENT);
        super.onDraw(m_canvas);
        // Only the padded content area is painted, so the padding stays blank around the rounded
        // image.
        m_rect.set(getPaddingLeft(), getPaddingTop(), nWidth - getPaddingRight(), nHeight - getPaddingBottom());
        canvas.drawRoundRect(m_rect, m_fCorner, m_fCorner, m_paint);
    }
}
