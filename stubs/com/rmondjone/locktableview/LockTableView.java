// Stand-in for the LockTableView library (com.rmondjone.locktableview): shows a table of strings inside the
// container given to it. The first row (the head) can stay fixed above the scrolling rows, and the first column can
// stay fixed while the other columns scroll sideways together. Column widths follow the longest text of each
// column and row heights the tallest cell of each row, within the limits set (in dp). Rows sit in an XRecyclerView,
// whose pull-to-refresh and load-more go to the app's OnLoadingListener with the table's data.
package com.rmondjone.locktableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class LockTableView {

    public interface OnTableViewListener {
        void onTableViewScrollChange(int x, int y);
    }

    public interface OnTableViewRangeListener {
        void onLeft(HorizontalScrollView view);

        void onRight(HorizontalScrollView view);
    }

    public interface OnLoadingListener {
        void onRefresh(XRecyclerView view, ArrayList<ArrayList<String>> tableDatas);

        void onLoadMore(XRecyclerView view, ArrayList<ArrayList<String>> tableDatas);
    }

    /** position: the row's index in the table data (the head row is 0). */
    public interface OnItemClickListenter {
        void onItemClick(View item, int position);
    }

    public interface OnItemLongClickListenter {
        void onItemLongClick(View item, int position);
    }

    private static final int CELL_PADDING_DP = 6;

    private final Context m_context;
    private final LinearLayout m_container;
    private ArrayList<ArrayList<String>> m_tableDatas;

    private boolean m_lockFirstColumn = true;
    private boolean m_lockFirstRow = true;
    private int m_maxColumnWidth = 100;
    private int m_minColumnWidth = 70;
    private int m_minRowHeight = 20;
    private int m_maxRowHeight = 60;
    private int m_textViewSize = 16;
    private int m_headBackgroundColor = 0xFFEEEEEE;
    private int m_headTextColor = Color.BLACK;
    private int m_contentTextColor = Color.DKGRAY;
    private String m_nullableString = "";
    private int m_itemSelectedColor = Color.TRANSPARENT;

    private OnTableViewListener m_tableViewListener;
    private OnTableViewRangeListener m_rangeListener;
    private OnLoadingListener m_loadingListener;
    private OnItemClickListenter m_itemClickListener;
    private OnItemLongClickListenter m_itemLongClickListener;

    private final ArrayList<Integer> m_columnMaxWidths = new ArrayList<>();
    private final ArrayList<Integer> m_rowMaxHeights = new ArrayList<>();
    private final ArrayList<HorizontalScrollView> m_scrollViews = new ArrayList<>();
    private final LinearLayout m_lockHeadView;
    private final LinearLayout m_unLockHeadView;
    private final XRecyclerView m_tableScrollView;
    private final RowAdapter m_adapter = new RowAdapter();
    private int m_scrollX;
    private boolean m_syncing;

    public LockTableView(Context context, LinearLayout container, ArrayList<ArrayList<String>> tableDatas) {
        m_context = context;
        m_container = container;
        m_tableDatas = tableDatas == null ? new ArrayList<ArrayList<String>>() : tableDatas;
        m_lockHeadView = new LinearLayout(context);
        m_unLockHeadView = new LinearLayout(context);
        m_tableScrollView = new XRecyclerView(context);
        m_tableScrollView.setLayoutManager(new LinearLayoutManager(context));
        m_tableScrollView.setAdapter(m_adapter);
        m_tableScrollView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (m_loadingListener != null) {
                    m_loadingListener.onRefresh(m_tableScrollView, m_tableDatas);
                }
            }

            @Override
            public void onLoadMore() {
                if (m_loadingListener != null) {
                    m_loadingListener.onLoadMore(m_tableScrollView, m_tableDatas);
                }
            }
        });
    }

    // ---- settings (chained) ----

    public LockTableView setLockFristColumn(boolean lock) {
        m_lockFirstColumn = lock;
        return this;
    }

    public LockTableView setLockFristRow(boolean lock) {
        m_lockFirstRow = lock;
        return this;
    }

    /** In dp. */
    public LockTableView setMaxColumnWidth(int dp) {
        m_maxColumnWidth = dp;
        return this;
    }

    /** In dp. */
    public LockTableView setMinColumnWidth(int dp) {
        m_minColumnWidth = dp;
        return this;
    }

    /** In dp. */
    public LockTableView setMinRowHeight(int dp) {
        m_minRowHeight = dp;
        return this;
    }

    /** In dp. */
    public LockTableView setMaxRowHeight(int dp) {
        m_maxRowHeight = dp;
        return this;
    }

    /** In sp. */
    public LockTableView setTextViewSize(int sp) {
        m_textViewSize = sp;
        return this;
    }

    /** A colour resource. */
    public LockTableView setFristRowBackGroudColor(int colorRes) {
        m_headBackgroundColor = m_context.getResources().getColor(colorRes, m_context.getTheme());
        return this;
    }

    /** A colour resource. */
    public LockTableView setTableHeadTextColor(int colorRes) {
        m_headTextColor = m_context.getResources().getColor(colorRes, m_context.getTheme());
        return this;
    }

    /** A colour resource. */
    public LockTableView setTableContentTextColor(int colorRes) {
        m_contentTextColor = m_context.getResources().getColor(colorRes, m_context.getTheme());
        return this;
    }

    /** Shown in place of an empty or missing cell. */
    public LockTableView setNullableString(String text) {
        m_nullableString = text;
        return this;
    }

    /** A colour resource: the background of a pressed row. */
    public LockTableView setOnItemSeletor(int colorRes) {
        m_itemSelectedColor = m_context.getResources().getColor(colorRes, m_context.getTheme());
        return this;
    }

    public LockTableView setTableViewListener(OnTableViewListener listener) {
        m_tableViewListener = listener;
        return this;
    }

    public LockTableView setTableViewRangeListener(OnTableViewRangeListener listener) {
        m_rangeListener = listener;
        return this;
    }

    public LockTableView setOnLoadingListener(OnLoadingListener listener) {
        m_loadingListener = listener;
        return this;
    }

    public LockTableView setOnItemClickListenter(OnItemClickListenter listener) {
        m_itemClickListener = listener;
        return this;
    }

    public LockTableView setOnItemLongClickListenter(OnItemLongClickListenter listener) {
        m_itemLongClickListener = listener;
        return this;
    }

    // ---- showing ----

    /** Builds the table inside the container, replacing what the container held. */
    public void show() {
        measure();
        m_container.removeAllViews();
        LinearLayout root = new LinearLayout(m_context);
        root.setOrientation(LinearLayout.VERTICAL);

        m_scrollViews.clear();
        if (m_lockFirstRow) {
            LinearLayout head = new LinearLayout(m_context);
            head.setOrientation(LinearLayout.HORIZONTAL);
            head.setBackgroundColor(m_headBackgroundColor);
            detach(m_lockHeadView);
            detach(m_unLockHeadView);
            head.addView(m_lockHeadView);
            HorizontalScrollView headScroll = newScrollView();
            headScroll.addView(m_unLockHeadView);
            head.addView(headScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            fillHead();
        }
        detach(m_tableScrollView);
        root.addView(m_tableScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        m_container.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        m_adapter.notifyDataSetChanged();
    }

    /** Replaces the table's rows (the head row included) and redraws it. */
    public void setTableDatas(ArrayList<ArrayList<String>> tableDatas) {
        m_tableDatas = tableDatas == null ? new ArrayList<ArrayList<String>>() : tableDatas;
        measure();
        if (m_lockFirstRow) {
            fillHead();
        }
        m_adapter.notifyDataSetChanged();
    }

    public XRecyclerView getTableScrollView() {
        return m_tableScrollView;
    }

    /** Width in dp of each column. */
    public ArrayList<Integer> getColumnMaxWidths() {
        return m_columnMaxWidths;
    }

    /** Height in dp of each row. */
    public ArrayList<Integer> getRowMaxHeights() {
        return m_rowMaxHeights;
    }

    /** The sideways-scrolling parts of the head and of the rows shown so far. */
    public ArrayList<HorizontalScrollView> getScrollViews() {
        return m_scrollViews;
    }

    /** The fixed part of the head (its first cell when the first column is locked). */
    public LinearLayout getLockHeadView() {
        return m_lockHeadView;
    }

    /** The sideways-scrolling part of the head. */
    public LinearLayout getUnLockHeadView() {
        return m_unLockHeadView;
    }

    // ---- building ----

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private int columnCount() {
        int count = 0;
        for (ArrayList<String> row : m_tableDatas) {
            count = Math.max(count, row == null ? 0 : row.size());
        }
        return count;
    }

    private String cell(ArrayList<String> row, int column) {
        String text = row == null || column >= row.size() ? null : row.get(column);
        return TextUtils.isEmpty(text) ? m_nullableString : text;
    }

    private int dp2px(float dp) {
        return Math.round(dp * m_context.getResources().getDisplayMetrics().density);
    }

    private float px2dp(float px) {
        return px / m_context.getResources().getDisplayMetrics().density;
    }

    /** Works out each column's width and each row's height (in dp) from the texts and the limits. */
    private void measure() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_textViewSize,
                m_context.getResources().getDisplayMetrics()));
        float padding = 2 * CELL_PADDING_DP;
        int columns = columnCount();
        m_columnMaxWidths.clear();
        for (int c = 0; c < columns; c++) {
            float widest = 0;
            for (ArrayList<String> row : m_tableDatas) {
                widest = Math.max(widest, px2dp(paint.measureText(cell(row, c))));
            }
            int width = Math.round(widest + padding);
            m_columnMaxWidths.add(Math.max(m_minColumnWidth, Math.min(m_maxColumnWidth, width)));
        }
        float lineHeight = px2dp(paint.getFontSpacing());
        m_rowMaxHeights.clear();
        for (ArrayList<String> row : m_tableDatas) {
            int lines = 1;
            for (int c = 0; c < columns; c++) {
                float textWidth = px2dp(paint.measureText(cell(row, c)));
                float room = Math.max(1f, m_columnMaxWidths.get(c) - padding);
                lines = Math.max(lines, (int) Math.ceil(textWidth / room));
            }
            int height = Math.round(lines * lineHeight + padding);
            m_rowMaxHeights.add(Math.max(m_minRowHeight, Math.min(m_maxRowHeight, height)));
        }
    }

    private TextView newCell(String text, int column, int row, boolean head) {
        TextView view = new TextView(m_context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_textViewSize);
        view.setTextColor(head ? m_headTextColor : m_contentTextColor);
        view.setEllipsize(TextUtils.TruncateAt.END);
        int pad = dp2px(CELL_PADDING_DP);
        view.setPadding(pad, 0, pad, 0);
        int width = column < m_columnMaxWidths.size() ? dp2px(m_columnMaxWidths.get(column)) : dp2px(m_minColumnWidth);
        int height = row < m_rowMaxHeights.size() ? dp2px(m_rowMaxHeights.get(row)) : dp2px(m_minRowHeight);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

    private void fillHead() {
        m_lockHeadView.removeAllViews();
        m_unLockHeadView.removeAllViews();
        if (m_tableDatas.isEmpty()) {
            return;
        }
        ArrayList<String> head = m_tableDatas.get(0);
        int columns = columnCount();
        for (int c = 0; c < columns; c++) {
            TextView view = newCell(cell(head, c), c, 0, true);
            if (c == 0 && m_lockFirstColumn) {
                m_lockHeadView.addView(view);
            } else {
                m_unLockHeadView.addView(view);
            }
        }
    }

    private HorizontalScrollView newScrollView() {
        final HorizontalScrollView scroll = new HorizontalScrollView(m_context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (m_syncing) {
                    return;
                }
                m_scrollX = scrollX;
                m_syncing = true;
                for (HorizontalScrollView other : m_scrollViews) {
                    if (other != v) {
                        other.scrollTo(scrollX, 0);
                    }
                }
                m_syncing = false;
                if (m_tableViewListener != null) {
                    m_tableViewListener.onTableViewScrollChange(scrollX, scrollY);
                }
                if (m_rangeListener != null) {
                    View child = scroll.getChildAt(0);
                    if (scrollX == 0) {
                        m_rangeListener.onLeft(scroll);
                    } else if (child != null && scrollX + scroll.getWidth() >= child.getWidth()) {
                        m_rangeListener.onRight(scroll);
                    }
                }
            }
        });
        m_scrollViews.add(scroll);
        return scroll;
    }

    /** A row's background: the selector colour while pressed. */
    private StateListDrawable rowBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(m_itemSelectedColor));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return background;
    }

    private final class RowHolder extends RecyclerView.ViewHolder {
        final LinearLayout lockCells;
        final LinearLayout cells;
        final HorizontalScrollView scroll;

        RowHolder(LinearLayout row, LinearLayout lockCells, LinearLayout cells, HorizontalScrollView scroll) {
            super(row);
            this.lockCells = lockCells;
            this.cells = cells;
            this.scroll = scroll;
        }
    }

    private final class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        private int firstRow() {
            return m_lockFirstRow ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return Math.max(0, m_tableDatas.size() - firstRow());
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(m_context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout lockCells = new LinearLayout(m_context);
            row.addView(lockCells);
            HorizontalScrollView scroll = newScrollView();
            LinearLayout cells = new LinearLayout(m_context);
            scroll.addView(cells);
            row.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return new RowHolder(row, lockCells, cells, scroll);
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, int position) {
            final int index = position + firstRow();
            ArrayList<String> data = m_tableDatas.get(index);
            boolean head = index == 0;
            holder.lockCells.removeAllViews();
            holder.cells.removeAllViews();
            holder.itemView.setBackground(head ? new ColorDrawable(m_headBackgroundColor) : rowBackground());
            int columns = columnCount();
            for (int c = 0; c < columns; c++) {
                TextView view = newCell(cell(data, c), c, index, head);
                if (c == 0 && m_lockFirstColumn) {
                    holder.lockCells.addView(view);
                } else {
                    holder.cells.addView(view);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_itemClickListener != null) {
                        m_itemClickListener.onItemClick(v, index);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (m_itemLongClickListener != null) {
                        m_itemLongClickListener.onItemLongClick(v, index);
                        return true;
                    }
                    return false;
                }
            });
            holder.scroll.post(new Runnable() {
                @Override
                public void run() {
                    m_syncing = true;
                    holder.scroll.scrollTo(m_scrollX, 0);
                    m_syncing = false;
                }
            });
        }
    }
}
