/*
 * Builds a bottom action sheet entirely in code and shows it in a Dialog. builder() creates the
 * dialog, a rounded card holding a hidden title, and a separate Cancel row. setTitle and the two
 * cancel setters act on those objects, while addSheetItem only queues entries. show() turns the
 * queue into rows inside the card, separated by dividers, and then shows the dialog. builder()
 * must come first and show() last, because every other method uses fields that builder() fills.
 */
package cn.jalvira.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jalvira.R;

/**
 * 底部弹出的操作菜单（链式调用）：
 * new ActionSheetDialog(ctx).builder().setTitle(..).addSheetItem(..).show();
 * 上面是可选的标题和各菜单项，最下面是“取消”；点击任一项后菜单关闭。
 */
public class ActionSheetDialog {

    /**
     * 菜单项文字颜色
     */
    public enum SheetItemColor {
        /**
         * The only colour constant; show() passes its string to Color.parseColor, so the value
         * must stay in a form that method accepts.
         */
        Red("#FD4A2E");

        private final String m_szColor;

        SheetItemColor(String color) {
            m_szColor = color;
        }

        public String getColor() {
            return m_szColor;
        }
    }

    /**
     * 菜单项点击回调，which为菜单项序号（从1开始）
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * One queued addSheetItem call, kept as given; a null color or listener is handled later in
     * show().
     */
    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;
    }

    private final Context m_context;
    private Dialog m_dialog;
    private TextView m_textTitle;
    private LinearLayout m_layoutContent;
    private final List<SheetItem> m_listItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        m_context = context;
    }

    /**
     * Lays out a vertical root with side and bottom margins that holds two children. The first is
     * the rounded white card, with the title first and item rows appended later by show(). The
     * second, below it with a gap, is the rounded Cancel row. Returns this so the chain can
     * continue.
     */
    public ActionSheetDialog builder() {
        int nMargin = dp(10);
        LinearLayout layoutRoot = new LinearLayout(m_context);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setPadding(nMargin, 0, nMargin, nMargin);

        m_layoutContent = new LinearLayout(m_context);
        m_layoutContent.setOrientation(LinearLayout.VERTICAL);
        m_layoutContent.setBackground(roundBackground());
        layoutRoot.addView(m_layoutContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        m_textTitle = new TextView(m_context);
        m_textTitle.setGravity(Gravity.CENTER);
        m_textTitle.setTextColor(Color.parseColor("#8F8F8F"));
        m_textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        m_textTitle.setPadding(nMargin, dp(12), nMargin, dp(12));
        // The title stays hidden until setTitle; show() reads this visibility to decide whether
        // the first item needs a divider above it.
        m_textTitle.setVisibility(View.GONE);
        m_layoutContent.addView(m_textTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textCancel = itemView("取消", Color.parseColor("#037BFF"));
        textCancel.setBackground(roundBackground());
        textCancel.getPaint().setFakeBoldText(true);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(45));
        lpCancel.topMargin = nMargin;
        layoutRoot.addView(textCancel, lpCancel);

        m_dialog = new Dialog(m_context, R.style.ActionSheetDialogStyle);
        m_dialog.setContentView(layoutRoot);
        Window window = m_dialog.getWindow();
        if (window != null) {
            // Bottom gravity with zero x/y offset and a match-parent width make the sheet span the
            // full width at the bottom of the screen.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    /**
     * Must be called before show(), since show() checks the title's visibility only while it
     * builds the rows.
     */
    public ActionSheetDialog setTitle(String title) {
        m_textTitle.setText(title);
        m_textTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        m_dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        m_dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Only queues the entry; the order of calls decides each item's number, so the first call is
     * reported as 1.
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        SheetItem item = new SheetItem();
        item.name = strItem;
        item.color = color;
        item.listener = listener;
        m_listItems.add(item);
        return this;
    }

    public void show() {
        for (int i = 0; i < m_listItems.size(); i++) {
            final int which = i + 1;
            final SheetItem item = m_listItems.get(i);
            // A 1 px divider goes above every row except the first one when there is no title.
            // With a title and two items the card reads title, line, item 1, line, item 2; without
            // a title it reads item 1, line, item 2.
            if (i > 0 || m_textTitle.getVisibility() == View.VISIBLE) {
                View line = new View(m_context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                m_layoutContent.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // A null color falls back to the same colour as the Cancel text.
            int nColor = item.color == null ? Color.parseColor("#037BFF") : Color.parseColor(item.color.getColor());
            TextView textItem = itemView(item.name, nColor);
            textItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, with the 1-based number captured in which;
                    // a null listener just closes the sheet.
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                    m_dialog.dismiss();
                }
            });
            m_layoutContent.addView(textItem, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));
        }
        // Emptying the queue means a second show() adds no duplicate rows; the rows already built
        // stay in the card.
        m_listItems.clear();
        m_dialog.show();
    }

    private TextView itemView(String text, int color) {
        TextView textView = new TextView(m_context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        return textView;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dp(8));
        return drawable;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                m_context.getResources().getDisplayMetrics());
    }
}
