/*
 * Gives a ScrollView a pull-to-stretch header image: setImageId supplies the bitmap and its
 * ImageView, and initHead scales the picture to the display width and keeps that fit as the
 * default matrix. dispatchTouchEvent handles a downward drag that starts while the image top is on
 * screen by enlarging both the ImageView and its matrix by half the finger distance. When the
 * stretch would pass the 1.8 limit, it flags a refresh instead. On release the listener is called
 * if a refresh was flagged, and a Handler loop shrinks the image back step by step before
 * restoring the default. Every event still reaches ScrollView's own dispatch afterwards.
 */
package cn.jalvira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;

public class ScrollViewImage extends ScrollView{
    private Bitmap bmp;

    private ImageView imageView;
    private int displayWidth;
    /**
     * Image height after fitting to the display width; every stretch factor is measured against
     * it.
     */
    private float imgHeight;
    private float imgWidth;
    private boolean isHaveHead = false;
    /**
     * Last positive half-distance of the drag; the bounce loop keeps halving it until it is zero
     * or below.
     */
    private float scaleY = 0;
    /**
     * True while the bounce loop runs; a new press is then not turned into a drag.
     */
    private boolean isBacking = false;
    private ICustomListener customListener;
    /**
     * Set when the stretch would exceed the limit, and consumed and cleared on ACTION_UP.
     */
    private boolean flagRefresh;

    private static final int BACK_SCALE = 0;//回弹效果

    private Matrix matrix = new Matrix();
    /**
     * Snapshot of the image matrix taken at ACTION_DOWN; each move and bounce step rebuilds from
     * it, so scales do not compound.
     */
    private Matrix currentMatrix = new Matrix();
    private Matrix defaultMatrix = new Matrix();
    /**
     * Maximum stretch factor: the stretched height may reach imgHeight * 1.8.
     */
    private float scale = 1.8f;

    private int mode = 0;
    private final int MODE_DRAG = 0x00000002;
    private PointF startPoint = new PointF();
    private Context mContext;

    private View headerView;
    private AttributeSet attrs;

    public ScrollViewImage(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ScrollViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.attrs = attrs;
        initView();
    }

    public ScrollViewImage(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.attrs = attrs;
        initView();
    }

    /**
     * Must be called before the header reacts to touches, because dispatchTouchEvent ignores
     * everything until initHead sets isHaveHead; bmp must be non-null because initHead divides by
     * its width.
     */
    public void setImageId(ImageView iv, int id, Bitmap bmp, ICustomListener listener) {
        imageView = iv;
        this.bmp = bmp;
        customListener = listener;
        flagRefresh = false;
        initHead();
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, read once at construction; initHead fits the bitmap to it.
        displayWidth = dm.widthPixels;
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ImgListView);
        int headResID = a.getResourceId(0, 0);
        a.recycle();
    }

    private void initHead() {
        // Example: a display 1080 px wide and a 540 x 300 bitmap give w1 = 2.0, so the image and
        // the ImageView become 1080 x 600.
        float w1 = ((float) displayWidth) / bmp.getWidth();
        matrix.postScale(w1, w1, 0, 0);
        imageView.setImageMatrix(matrix);
        defaultMatrix.set(matrix);
        imgHeight = bmp.getHeight() * w1;
        imgWidth = bmp.getWidth() * w1;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);
        imageView.setLayoutParams(layoutParams);
        isHaveHead = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isHaveHead) return super.dispatchTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // While the bounce loop runs, the press goes straight to ScrollView's onTouchEvent
                // and returns, so no drag snapshot is taken.
                if (isBacking) return super.onTouchEvent(ev);
                int[] location = new int[2];
                imageView.getLocationInWindow(location);
                // A drag only starts when the image's top edge is not above the top of the window.
                if(location[1] >= 0) {
                    mode = MODE_DRAG;
                    currentMatrix.set(imageView.getImageMatrix());
                    startPoint.set(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    float dX = ev.getX() - startPoint.x;
                    float dY = ev.getY() - startPoint.y;
                    // Only half of the finger travel is applied. Example: with imgHeight 400, a
                    // 100 px move gives dY 50 and scaleHeigth 450 / 400 = 1.125, so the view and
                    // picture grow by 1.125, pivoting on the top centre.
                    dY = dY / 2;
                    // With imgHeight 400 the limit is 720, so a half-distance over 320 (more than
                    // 640 px of finger travel) flags a refresh instead of stretching further.
                    if (dY + imgHeight <= imgHeight * scale) {
                        matrix.set(currentMatrix);
                        float scaleHeigth = (dY + imgHeight) / imgHeight;
                        // Upward moves leave the image as it is; only a positive dY resizes it and
                        // is remembered in scaleY for the bounce.
                        if(dY > 0) {
                            scaleY = dY;
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (imgWidth * scaleHeigth), (int) (imgHeight * scaleHeigth));
                            imageView.setLayoutParams(layoutParams);
                            matrix.postScale(scaleHeigth, scaleHeigth, imgWidth / 2, 0);
                            imageView.setImageMatrix(matrix);
                        }
                    } else {
                        //松开刷新
                        flagRefresh = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The listener is called with (0, null, 0) before the bounce starts, so
                // customListener must be non-null whenever a refresh is flagged.
                if (flagRefresh) {
                    flagRefresh = false;
                    customListener.onCustomListener(0, null, 0);
                }
                //回弹
                mHandler.sendEmptyMessage(BACK_SCALE);
                // The bounce message is posted on every release; without a drag scaleY is 0, so
                // the handler just restores the default size and matrix. Clearing mode stops later
                // moves from stretching.
                mode = 0;

                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    //使用HandlerMessage 配合handleMessage 来进行动画操作
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each step scales to 1 + (scaleY / 2) / imgHeight, sets scaleY to scaleY / 2 - 1 and
            // reposts after 20 ms. Example with imgHeight 400 and scaleY 50: the factors are
            // 1.0625, 1.03, about 1.014, 1.0056 and 1.0016, after which scaleY is -0.375 and the
            // next message restores the default.
            if (msg.what == BACK_SCALE) {
                float scaleHeigth = (scaleY / 2 + imgHeight) / imgHeight;
                if (scaleY > 0) {
                    isBacking = true;
                    matrix.set(currentMatrix);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (imgWidth * scaleHeigth), (int) (imgHeight * scaleHeigth));
                    imageView.setLayoutParams(layoutParams);
                    matrix.postScale(scaleHeigth, scaleHeigth, imgWidth / 2, 0);
                    imageView.setImageMatrix(matrix);
                    scaleY = scaleY / 2 - 1;
                    mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
                } else {
                    scaleY = 0;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imgWidth, (int) (imgHeight));
                    imageView.setLayoutParams(layoutParams);
                    // Ends the loop: the size and matrix return to the fit-to-width state, and
                    // presses may start drags again.
                    matrix.set(defaultMatrix);
                    imageView.setImageMatrix(matrix);
                    isBacking = false;
                }
            }
            return false;
        }
    });
}
