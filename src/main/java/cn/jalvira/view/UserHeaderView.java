/*
 * Draws a user avatar as a rounded-corner picture. The picture comes either from a tile cut by
 * index out of a 56-tile strip, decoded once and shared by all instances, or from a photo file
 * located through CMTool.getHeadPhotoPath and scaled by a ratio. Each setter stores the result in
 * m_drawBitmap and invalidates the view. onDraw can paint a white background with a grey border,
 * clipping 2 px inward when it does, and then draws a rounded copy of m_drawBitmap built at the
 * view's width.
 */
package cn.jalvira.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;

import java.io.File;
import java.text.DecimalFormat;

//系统角色头像
public class UserHeaderView extends View {
    /**
     * Static, so the decoded strip is shared by every instance.
     */
    private static Bitmap m_bitmap, m_bigBitmap;

    public Bitmap m_drawBitmap;
    private boolean m_bBig;
    private boolean m_bBorder;

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The strips are decoded once, by the first view; both are the built-in header_big
        // picture, the strip that ImageLoaderUtil cuts headers from.
        if(m_bigBitmap == null) {
            m_bigBitmap = decodeResource(context.getResources(), R.mipmap.header_big);
            m_bitmap = m_bigBitmap;
        }
    }

    private Bitmap decodeResource(Resources resources, int id){
        // openRawResource fills value with the density of the resource's folder; using it as the
        // target density makes decodeResource keep the stored pixel size instead of scaling to the
        // screen.
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    //int:0-55
    public void setHeader(long index){
        if(m_bBig) {
            int height = m_bigBitmap.getHeight();
            // Tile width is the strip width divided by 56; for example, a 3080 px strip gives 55
            // px tiles and index 3 starts at x = 165. An index outside 0-55 makes createBitmap
            // throw, because the region leaves the strip.
            int width = m_bigBitmap.getWidth() / 56;

            m_drawBitmap = Bitmap.createBitmap(m_bigBitmap, (int)index*width, 0, height, width);
        }
        else {
            int height = m_bitmap.getHeight();
            int width = m_bitmap.getWidth() / 56;

            m_drawBitmap = Bitmap.createBitmap(m_bitmap, (int)index*width, 0, height, width);
        }
        invalidate();
    }

    //index:0-55，sizePx:显示大小
    public void setHeader(long index, float sizePx){
        // Cuts the tile exactly as setHeader(long) does.
        if(m_bBig) {
            int height = m_bigBitmap.getHeight();
            int width = m_bigBitmap.getWidth() / 56;

            m_drawBitmap = Bitmap.createBitmap(m_bigBitmap, (int)index*width, 0, height, width);
        }
        else {
            int height = m_bitmap.getHeight();
            int width = m_bitmap.getWidth() / 56;

            m_drawBitmap = Bitmap.createBitmap(m_bitmap, (int)index*width, 0, height, width);
        }
        invalidate();
    }

    //sizeDp：显示大小
    public void setHeader(MyApplication myApp, final ImsUserInfo info, float sizeDp){
        //获取头像图片
        String szPath = CMTool.getHeadPhotoPath(myApp, info);
        File file = new File(szPath);
        // If the file does not exist, m_drawBitmap is left unchanged.
        if(file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(szPath);
            // The target size in pixels divided by 55 gives the scale ratio, rounded to one
            // decimal by DecimalFormat. Example: 40 dp at density 3.0 is 120 px, and 120 / 55 =
            // 2.18, so the photo is scaled by 2.2.
            float size = sizeDp * myApp.getApplicationContext().getResources().getDisplayMetrics().density;
            float fRatio = Float.parseFloat(new DecimalFormat("##0.0").format(size / 55));
            setBitmap(bm, fRatio);
        }
    }

    //fRatio：按照显示大小缩小比例
    public void setBitmap(Bitmap bitmap, float fRatio){
        // A null bitmap, as from a failed decode, leaves the current picture in place.
        if(bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postScale(fRatio, fRatio);
            // Builds a filtered copy scaled by fRatio in both directions; the passed bitmap itself
            // is not modified.
            m_drawBitmap = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            invalidate();
        }
    }

    //清除头像
    public void Reset(){
        // No invalidate here, so the cleared picture disappears at the next redraw.
        m_drawBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(m_drawBitmap != null) {
            // The border is a one-pixel grey round rectangle with radius 5 on a white background,
            // drawn before the picture.
            if(m_bBorder) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);

                canvas.drawColor(Color.WHITE);
                RectF rec = new RectF(0.0f, 0.0f, getWidth(), getHeight());
                canvas.drawRoundRect(rec, 5, 5, paint);
            }

            int padding = 0;
            // With a border the picture is clipped 2 px inside each edge, so the frame stays
            // visible.
            if(m_bBorder) {
                padding = 2;
            }
            canvas.save();
            canvas.clipRect(new Rect(padding, padding, getWidth() - padding, getHeight() - padding));
            //绘制圆角的图片
            canvas.drawBitmap(createRoundConerImage(m_drawBitmap, getWidth()), 0, 0, null);
            canvas.restore();
        }
    }

    public static Bitmap createRoundConerImage(Bitmap mBitmap, int width) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        //生成一个宽度为width,长度为width的Bitmap位图
        Bitmap targetBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        // The target is width x width. After the white rounded square is painted, SRC_IN keeps
        // bitmap pixels only where it was painted; the bitmap is drawn unscaled at the top left,
        // so anything past width is cut and unfilled areas stay transparent.
        Canvas canvas = new Canvas(targetBitmap);
        //用paint画一个圆角矩形
        canvas.drawRoundRect(new RectF(0, 0, width, width), 9, 9, paint);
        //使用SRC_IN
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //用paint将bitmap画上去
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        return targetBitmap;
    }

    /**
     * Returns bp scaled to exactly rw by rh with filtering, so its aspect ratio is not kept; rw
     * and rh must be positive for createScaledBitmap.
     */
    public static Bitmap decodeBitmap(Bitmap bp , int rw, int rh){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        int bmWidth = (int) Math.ceil((float)bp.getWidth() / rw);
        int bmHeight = (int) Math.ceil((float)bp.getHeight() / rh);
        if (bmWidth > 1 && bmHeight > 1) {
            if (bmWidth > bmHeight) {
                o.inSampleSize = bmWidth;
            } else {
                o.inSampleSize = bmHeight;
            }
        }
        o.inJustDecodeBounds = false;
        return Bitmap.createScaledBitmap(bp, rw, rh, true);
    }
}
