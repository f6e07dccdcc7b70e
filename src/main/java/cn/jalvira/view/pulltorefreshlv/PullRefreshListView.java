/*
 * Implements a ListView with a pull-down refresh header that is painted above the rows instead of
 * added as a header view, plus a footer bar that asks for the next page. dispatchTouchEvent
 * decides when a downward drag at the top becomes a pull and turns finger movement into m_nPull.
 * dispatchDraw then shifts the rows down by m_nPull and paints the header text and arc into the
 * gap. onScroll receives events because the list registers itself as its own scroll listener; it
 * starts loads, and updateFooter maps the flags to one of four footer looks. Callers end the work
 * through onRefreshComplete, onLoadComplete or onComplete.
 */
package cn.jalvira.view.pulltorefreshlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉头不是列表的HeaderView（不占position，调用者的position即数据下标），而是在列表上方画出来的一块区域：
 * 列表在顶部时继续下拉，内容整体下移并露出下拉头，超过头部高度后松手触发onRefresh。
 * 加载更多：最后一条数据出现在屏幕上（或点击底部的加载条）时触发onLoad。
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉刷新 / 加载更多的回调
     */
    public interface OnPullListener {
        void onRefresh();

        void onLoad();
    }

    /**
     * The drag moves between NORMAL, PULL and RELEASE by comparing m_nPull with m_nHeaderHeight.
     * Only an ACTION_UP in RELEASE, startFirst or setRefreshing(true) enters REFRESHING, and only
     * setRefreshing(false) leaves it while a refresh is showing.
     */
    private static final int STATE_NORMAL = 0;     // 没有下拉
    private static final int STATE_PULL = 1;       // 下拉中，未到刷新高度
    private static final int STATE_RELEASE = 2;    // 下拉超过刷新高度，松手即刷新
    private static final int STATE_REFRESHING = 3; // 正在刷新

    private static final int FOOTER_HIDE = 0;
    private static final int FOOTER_MORE = 1;
    private static final int FOOTER_LOADING = 2;
    private static final int FOOTER_NO_MORE = 3;

    /**
     * With a ratio of 2, a 120 px finger move reveals 60 px of header, so reaching the refresh
     * height takes a drag of twice m_nHeaderHeight.
     */
    private static final float PULL_RATIO = 2f;    // 手指移动距离与下拉头露出高度之比

    /**
     * This listener is optional. Without it canLoad is false, so no load ever starts; a released
     * pull still enters REFRESHING but calls nobody.
     */
    private OnPullListener m_listener;
    /**
     * Kept apart from the real scroll listener, which init sets to this list itself. The
     * overridden setOnScrollListener only stores the caller's listener here, and both scroll
     * callbacks forward to it.
     */
    private OnScrollListener m_scrollListener;     // 调用者的滚动监听

    private boolean m_bPullRefreshEnable = true;
    private boolean m_bPullLoadEnable = true;
    private boolean m_bHasMoreData = true;
    private boolean m_bLoading = false;
    private int m_nState = STATE_NORMAL;

    private int m_nHeaderHeight;                   // 刷新所需的下拉高度，也是刷新时下拉头的高度
    private int m_nPull = 0;                       // 当前露出的下拉头高度
    private int m_nTouchSlop;
    /**
     * The down point decides whether a move starts a pull. m_fLastY holds the previous move, so
     * each event adds only its own delta to m_nPull.
     */
    private float m_fDownX, m_fDownY, m_fLastY;
    /**
     * True from the move that claims the gesture until its UP or CANCEL. While it is true,
     * dispatchTouchEvent returns early and the list itself receives no moves.
     */
    private boolean m_bPulling = false;
    /**
     * Time of the last finished refresh as HH:mm. It stays null until the first refresh ends, and
     * while it is null the header draws no second line.
     */
    private String m_szLastUpdate;

    private Paint m_paintText;
    private Paint m_paintSub;
    private Paint m_paintArc;
    /**
     * A single rect reused on every frame, so drawHeader allocates nothing while animating.
     */
    private final RectF m_rectArc = new RectF();

    private LinearLayout m_layoutFooter;
    private LinearLayout m_layoutFooterContent;
    private ProgressBar m_progressFooter;
    private TextView m_textFooter;
    /**
     * Starts at -1, which matches no FOOTER_ constant, so the first updateFooter call in init
     * always applies a look.
     */
    private int m_nFooterState = -1;

    /**
     * Whether the last data row was visible at the previous onScroll. A load starts on the change
     * from false to true.
     */
    private boolean m_bLastItemVisible = false;
    /**
     * If the count has changed while the last row stays visible, because a short page still does
     * not fill the screen, another load starts. An unchanged count, as after a failed load, does
     * not retrigger.
     */
    private int m_nLoadDataCount = -1;             // 上次触发加载时的数据条数

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        m_nHeaderHeight = dp(60);
        m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paintText.setColor(Color.parseColor("#666666"));
        m_paintText.setTextSize(sp(14));
        m_paintText.setTextAlign(Paint.Align.CENTER);
        m_paintSub = new Paint(m_paintText);
        m_paintSub.setColor(Color.parseColor("#999999"));
        m_paintSub.setTextSize(sp(11));
        m_paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paintArc.setStyle(Paint.Style.STROKE);
        m_paintArc.setStrokeWidth(dp(2));
        m_paintArc.setColor(Color.parseColor("#999999"));

        // 底部加载条
        m_layoutFooter = new LinearLayout(context);
        m_layoutFooter.setOrientation(LinearLayout.VERTICAL);
        m_layoutFooterContent = new LinearLayout(context);
        m_layoutFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        m_layoutFooterContent.setGravity(Gravity.CENTER);
        m_layoutFooterContent.setPadding(0, dp(12), 0, dp(12));
        m_progressFooter = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(dp(18), dp(18));
        lpProgress.rightMargin = dp(8);
        m_layoutFooterContent.addView(m_progressFooter, lpProgress);
        m_textFooter = new TextView(context);
        m_textFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        m_textFooter.setTextColor(Color.parseColor("#666666"));
        m_layoutFooterContent.addView(m_textFooter, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        m_layoutFooter.addView(m_layoutFooterContent, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_layoutFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击加载条也可加载更多（列表不满一屏时无法上拉）
                if (canLoad() && getDataCount() > 0) {
                    startLoad();
                }
            }
        });
        // Added as a non-selectable footer view, so the adapter count includes it and getDataCount
        // subtracts it.
        addFooterView(m_layoutFooter, null, false);
        // This runs before any adapter is set, so getDataCount is 0 and the footer content starts
        // hidden.
        updateFooter();

        // Calls super so the list itself receives scroll events; going through the override below
        // would only store this as the caller's listener.
        super.setOnScrollListener(this);
    }

    public void setOnPullListener(OnPullListener listener) {
        m_listener = listener;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        m_bPullRefreshEnable = enable;
        // A refresh already running stays on screen, so the caller can still end it with
        // onRefreshComplete.
        if (!enable && m_nState != STATE_REFRESHING) {
            resetHeader();
        }
    }

    /**
     * 是否允许加载更多；关闭后底部加载条隐藏
     */
    public void setPullLoadEnabled(boolean enable) {
        m_bPullLoadEnable = enable;
        updateFooter();
    }

    /**
     * 是否还有更多数据；没有时不再触发onLoad，底部显示“没有更多数据了”
     */
    public void setHasMoreData(boolean hasMoreData) {
        m_bHasMoreData = hasMoreData;
        updateFooter();
    }

    /**
     * 显示/结束刷新状态，不回调onRefresh
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            startFirst();
        } else if (m_nState == STATE_REFRESHING) {
            // Only a refresh that was actually showing updates the last-update time shown under
            // the header text.
            m_szLastUpdate = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
            resetHeader();
        }
    }

    /**
     * 首次加载：直接显示正在刷新的下拉头（数据由调用者自己去取，不回调onRefresh）
     */
    public void startFirst() {
        // Clearing m_bPulling stops any gesture in progress from driving the header. The header is
        // then held at full height without calling onRefresh, because the caller fetches the data
        // itself.
        m_bPulling = false;
        m_nState = STATE_REFRESHING;
        setPull(m_nHeaderHeight);
    }

    /**
     * 下拉刷新结束，收起下拉头
     */
    public void onRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * 加载更多结束
     */
    public void onLoadComplete() {
        m_bLoading = false;
        updateFooter();
    }

    /**
     * 刷新、加载都结束
     */
    public void onComplete() {
        onRefreshComplete();
        onLoadComplete();
    }

    /**
     * 用颜色资源做分割线，保留原分割线高度
     */
    public void setDivider(Context context, int colorRes) {
        int nHeight = getDividerHeight();
        setDivider(new ColorDrawable(context.getResources().getColor(colorRes)));
        setDividerHeight(nHeight);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        m_scrollListener = l;
    }

    // ---------------------------------------------------------------- 下拉刷新

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            // ACTION_DOWN records its point and then always reaches the list below, so taps and
            // normal scrolling begin as usual.
            case MotionEvent.ACTION_DOWN:
                m_fDownX = x;
                m_fDownY = y;
                m_fLastY = y;
                m_bPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!m_bPulling) {
                    float dx = x - m_fDownX;
                    float dy = y - m_fDownY;
                    // A pull starts only when the move is mostly downward, past the touch slop
                    // from the down point, and the list is at its top. With a slop of 16, a move
                    // 20 down and 5 sideways qualifies, while 20 down and 25 sideways does not.
                    if (canPull() && dy > m_nTouchSlop && dy > Math.abs(dx) && isAtTop()) {
                        // 开始下拉：列表自身的这次触摸作废
                        m_bPulling = true;
                        m_fLastY = y;
                        // A CANCEL copy ends whatever the list was doing with this gesture, such
                        // as a pressed row or a scroll, before the header takes over.
                        sendToList(ev, MotionEvent.ACTION_CANCEL);
                        return true;
                    }
                } else {
                    float dy = y - m_fLastY;
                    m_fLastY = y;
                    // dy is signed, so moving back up shrinks the header; setPull clamps the
                    // result at 0.
                    setPull((int) (m_nPull + dy / PULL_RATIO));
                    if (m_nPull <= 0) {
                        // 推回去了，把后面的滑动还给列表
                        m_bPulling = false;
                        m_nState = STATE_NORMAL;
                        // A synthetic DOWN at the current point lets the list start a fresh scroll
                        // from here, so pushing the header away turns into scrolling the rows.
                        sendToList(ev, MotionEvent.ACTION_DOWN);
                    } else {
                        m_nState = m_nPull >= m_nHeaderHeight ? STATE_RELEASE : STATE_PULL;
                        invalidate();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_bPulling) {
                    m_bPulling = false;
                    // Only a real UP past the threshold refreshes. A CANCEL, or a release short of
                    // the threshold, snaps the header back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && m_nState == STATE_RELEASE) {
                        m_nState = STATE_REFRESHING;
                        setPull(m_nHeaderHeight);
                        if (m_listener != null) {
                            m_listener.onRefresh();
                        }
                    } else {
                        resetHeader();
                    }
                    return true;
                }
                break;
        }
        // The rows are drawn m_nPull lower, so the touch point is moved up by the same amount
        // before the list hit-tests it. The offset is undone afterwards because the same event
        // object keeps travelling back up the view tree.
        if (m_nPull > 0) {
            // 内容下移了m_nPull，触点同样换算到内容坐标
            ev.offsetLocation(0, -m_nPull);
            boolean bRet = super.dispatchTouchEvent(ev);
            ev.offsetLocation(0, m_nPull);
            return bRet;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void sendToList(MotionEvent ev, int action) {
        // The copy is changed and dispatched instead of the original, which is still in use by the
        // caller; recycle returns it to the pool.
        MotionEvent event = MotionEvent.obtain(ev);
        event.setAction(action);
        event.offsetLocation(0, -m_nPull);
        super.dispatchTouchEvent(event);
        event.recycle();
    }

    private boolean canPull() {
        // No pull can start while a refresh or a load is running, so a pull never starts a second
        // operation alongside one in progress.
        return m_bPullRefreshEnable && m_nState != STATE_REFRESHING && !m_bLoading;
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        // The list is at its top when the first adapter item is shown and its top is not above the
        // list padding; an empty list counts as at the top.
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    private void resetHeader() {
        m_nState = STATE_NORMAL;
        setPull(0);
    }

    private void setPull(int pull) {
        // Negative values clamp to 0, which dispatchDraw and dispatchTouchEvent treat as no header
        // at all.
        m_nPull = Math.max(0, pull);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (m_nPull <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        // Shifting the canvas moves all rows down together. The header is drawn after restore, so
        // it sits in the uncovered strip above them.
        canvas.translate(0, m_nPull);
        super.dispatchDraw(canvas);
        canvas.restore();
        drawHeader(canvas);
    }

    private void drawHeader(Canvas canvas) {
        canvas.save();
        // The clip limits drawing to the revealed strip, so header content is cut off while only
        // partly pulled.
        canvas.clipRect(0, 0, getWidth(), m_nPull);
        String szText;
        switch (m_nState) {
            case STATE_RELEASE:
                szText = "松开立即刷新";
                break;
            case STATE_REFRESHING:
                szText = "正在刷新...";
                break;
            default:
                szText = "下拉刷新";
                break;
        }
        // 头部内容贴着下拉区域底部画，随下拉逐渐露出
        float fBottom = m_nPull - (Math.max(m_nPull, m_nHeaderHeight) - m_nHeaderHeight) / 2f;
        float fCenterY = fBottom - m_nHeaderHeight / 2f;
        float fCenterX = getWidth() / 2f;
        boolean bSub = m_szLastUpdate != null && m_nState != STATE_REFRESHING;
        // With the last-update line, the main text sits just above the centre. Without it, adding
        // a third of the text size puts the glyphs roughly centred on fCenterY, since drawText
        // positions by baseline.
        float fTextY = bSub ? fCenterY - dp(2) : fCenterY + m_paintText.getTextSize() / 3f;
        canvas.drawText(szText, fCenterX, fTextY, m_paintText);
        if (bSub) {
            canvas.drawText("最后更新：" + m_szLastUpdate, fCenterX, fCenterY + m_paintSub.getTextSize() + dp(2), m_paintSub);
        }
        // 左侧指示：下拉时是随高度增长的圆弧，刷新时是转动的圆弧
        float fRadius = dp(9);
        // The arc sits 24dp left of the centred text's left edge, so it follows the width of
        // whichever label is shown.
        float fArcX = fCenterX - m_paintText.measureText(szText) / 2f - dp(24);
        m_rectArc.set(fArcX - fRadius, fCenterY - fRadius, fArcX + fRadius, fCenterY + fRadius);
        if (m_nState == STATE_REFRESHING) {
            // The start angle turns once per second from uptime; 250 ms into a second it is 90
            // degrees. The delayed invalidate keeps redrawing every 50 ms for as long as the state
            // stays REFRESHING.
            float fStart = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(m_rectArc, fStart, 270, false, m_paintArc);
            postInvalidateDelayed(50);
        } else {
            // The sweep grows with the pull from the top of the circle: half the header height
            // gives 180 degrees, and the full height or more gives a closed circle.
            float fSweep = Math.min(1f, m_nPull / (float) m_nHeaderHeight) * 360f;
            canvas.drawArc(m_rectArc, -90, fSweep, false, m_paintArc);
        }
        canvas.restore();
    }

    // ---------------------------------------------------------------- 加载更多

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (m_scrollListener != null) {
            m_scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (m_scrollListener != null) {
            m_scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The footer view is part of totalItemCount, so the last data row is visible once the
        // visible range reaches totalItemCount minus the footers. With 10 rows plus the footer,
        // first 3 and 8 visible gives 11 >= 10, which is true.
        int nDataCount = getDataCount();
        // The footer is refreshed on every scroll because the adapter's data may have changed
        // since the last call; updateFooter returns early when the look is the same.
        updateFooter();
        // 最后一条数据可见
        boolean bLastVisible = nDataCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
        // 刚滑到底，或数据条数变了（上一页加载后仍不满一屏）时才加载，失败后不会反复请求
        if (bLastVisible && (!m_bLastItemVisible || nDataCount != m_nLoadDataCount) && canLoad()) {
            startLoad();
        }
        // Stored after the check, so the next onScroll can detect the change from hidden to
        // visible.
        m_bLastItemVisible = bLastVisible;
    }

    private boolean canLoad() {
        // A refresh and a load exclude each other. Nothing loads without a listener, or once the
        // caller has reported that there is no more data.
        return m_listener != null && m_bPullLoadEnable && m_bHasMoreData && !m_bLoading
                && m_nState != STATE_REFRESHING;
    }

    private void startLoad() {
        m_bLoading = true;
        // The count at start lets onScroll tell a newly arrived page apart from a repeat of the
        // same one.
        m_nLoadDataCount = getDataCount();
        updateFooter();
        // 在布局过程之外回调，调用者可在onLoad里直接改数据
        post(new Runnable() {
            @Override
            public void run() {
                // m_bLoading is checked again because onLoadComplete may run between the post and
                // this callback, in which case onLoad is skipped.
                if (m_listener != null && m_bLoading) {
                    m_listener.onLoad();
                }
            }
        });
    }

    private int getDataCount() {
        if (getAdapter() == null) {
            return 0;
        }
        // Header and footer views are subtracted, so the result is the caller's own row count;
        // with no adapter it is 0.
        return getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void updateFooter() {
        int nState;
        // Priority order: disabled or empty hides the footer, then loading, then more data, then
        // no more data.
        if (!m_bPullLoadEnable || getDataCount() <= 0) {
            nState = FOOTER_HIDE;
        } else if (m_bLoading) {
            nState = FOOTER_LOADING;
        } else if (m_bHasMoreData) {
            nState = FOOTER_MORE;
        } else {
            nState = FOOTER_NO_MORE;
        }
        // onScroll calls this on every scroll event, so unchanged looks skip all view updates.
        if (nState == m_nFooterState) {
            return;
        }
        m_nFooterState = nState;
        m_layoutFooterContent.setVisibility(nState == FOOTER_HIDE ? View.GONE : View.VISIBLE);
        m_progressFooter.setVisibility(nState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        if (nState == FOOTER_LOADING) {
            m_textFooter.setText("正在加载...");
        } else if (nState == FOOTER_MORE) {
            m_textFooter.setText("上拉或点击加载更多");
        } else if (nState == FOOTER_NO_MORE) {
            m_textFooter.setText("没有更多数据了");
        }
    }

    /**
     * dp truncates to int, so 9dp at density 1.5 gives 13 px. sp keeps the fraction because it is
     * only used for text sizes.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}
