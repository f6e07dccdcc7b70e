package cn.jalvira.view.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母条：“定位”“全部”和A到Z竖排，手指按下或滑过某一项时回调该项的文字。
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"定位", "全部", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener m_listener;
    private int m_nChoose = -1;
    private boolean m_bShowBackground = false;
    private final Paint m_paint = new Paint();

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_bShowBackground) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        int height = getHeight();
        int width = getWidth();
        float singleHeight = (float) height / LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < LETTERS.length; i++) {
            m_paint.reset();
            m_paint.setAntiAlias(true);
            m_paint.setTextSize(11 * density);
            m_paint.setColor(i == m_nChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            if (i == m_nChoose) {
                m_paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            float x = width / 2f - m_paint.measureText(LETTERS[i]) / 2f;
            float y = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, m_paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight();
        int index = height <= 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                m_bShowBackground = true;
                choose(index);
                break;
            case MotionEvent.ACTION_MOVE:
                choose(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_bShowBackground = false;
                m_nChoose = -1;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void choose(int index) {
        if (index != m_nChoose && index >= 0 && index < LETTERS.length) {
            m_nChoose = index;
            if (m_listener != null) {
                m_listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
    }
}
