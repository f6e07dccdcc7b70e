// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.AutoRefreshListView), in-process: a ListView that asks its
// OnRefreshListener for more rows when the user scrolls to its start (Mode.START) or end (Mode.END), and shows a
// "loading" header row between onRefreshStart and onRefreshComplete.
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END, BOTH
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mMode = Mode.START;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mNoMore;
    private boolean mUserScrolled;
    private final TextView mHeaderText;

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setText("正在加载...");
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mHeaderText.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mHeaderText.setPadding(padding, padding, padding, padding);
        mHeaderText.setVisibility(View.GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    mUserScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mUserScrolled || mRefreshing || mListener == null || totalItemCount == 0) {
                    return;
                }
                if (firstVisibleItem == 0 && !mNoMore && (mMode == Mode.START || mMode == Mode.BOTH)) {
                    mUserScrolled = false;
                    mListener.onRefreshFromStart();
                } else if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && (mMode == Mode.END || mMode == Mode.BOTH)) {
                    mUserScrolled = false;
                    mListener.onRefreshFromEnd();
                }
            }
        });
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** A load has started: the loading row shows and no further refresh is asked for until it completes. */
    public void onRefreshStart(Mode mode) {
        mRefreshing = true;
        mNoMore = false;
        if (mode == Mode.START || mode == Mode.BOTH) {
            mHeaderText.setText("正在加载...");
            mHeaderText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A load has ended with count of the requestCount rows asked for; fewer means there is nothing more to load
     * from the start, which the loading row then says when needShowTipsWhenNoMore.
     */
    public void onRefreshComplete(int count, int requestCount, boolean needShowTipsWhenNoMore) {
        mRefreshing = false;
        mNoMore = count < requestCount;
        if (mNoMore && needShowTipsWhenNoMore) {
            mHeaderText.setText("没有更多消息了");
            mHeaderText.setVisibility(View.VISIBLE);
        } else {
            mHeaderText.setVisibility(View.GONE);
        }
    }
}
