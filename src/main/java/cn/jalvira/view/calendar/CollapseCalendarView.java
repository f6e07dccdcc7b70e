/*
 * Builds a calendar widget in code: a header with previous and next paging and the shown year and
 * month, a row of weekday names, a grid of day cells and a collapse or expand toggle. All state
 * lives in the CalendarManager passed to init, and every interaction updates that manager before
 * populateLayout rebuilds the whole grid from it. Day taps and page changes are reported to the
 * hosting CalendarActivity so it can load data. The latest notifications given to populateLayout
 * decide which days are underlined.
 */
package cn.jalvira.view.calendar;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.CalendarActivity;
import cn.jalvira.model.ImsPolicyNotify;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 可收起的月历：标题行（上一月、年月、下一月）、星期行、日期格（整月或选中日所在的一周）、收起/展开按钮。
 * 点一天：选中并回调CalendarActivity.UpdateUI(日期, true)；翻月：回调UpdateUI(该月1日, false)重新取数据。
 * populateLayout传入的通知中，申报期（开始到截止）覆盖到的日期加下划线标记。
 */
public class CollapseCalendarView extends LinearLayout {
    /**
     * Names run Monday first, matching the Monday-started grid from getFirstShownDay.
     */
    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    private CalendarManager m_manager;
    /**
     * Starts empty so the grid can be drawn before any notifications arrive.
     */
    private List<ImsPolicyNotify> m_listNotify = new ArrayList<ImsPolicyNotify>();
    private TextView m_textMonth;
    private TextView m_textPrev;
    private TextView m_textNext;
    private TextView m_textToggle;
    private LinearLayout m_layoutWeeks;

    public CollapseCalendarView(Context context) {
        super(context);
        build();
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private void build() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        m_textPrev = cell("上一月", 14);
        m_textMonth = cell("", 17);
        m_textMonth.setTypeface(Typeface.DEFAULT_BOLD);
        m_textNext = cell("下一月", 14);
        // The header splits its width 1:2:1 between previous, title and next.
        header.addView(m_textPrev, new LayoutParams(0, dp(44), 1));
        header.addView(m_textMonth, new LayoutParams(0, dp(44), 2));
        header.addView(m_textNext, new LayoutParams(0, dp(44), 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekNames = new LinearLayout(getContext());
        for (String name : WEEK_NAMES) {
            TextView text = cell(name, 13);
            text.setTextColor(getResources().getColor(R.color.tvc9));
            weekNames.addView(text, new LayoutParams(0, dp(28), 1));
        }
        addView(weekNames, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        m_layoutWeeks = new LinearLayout(getContext());
        m_layoutWeeks.setOrientation(VERTICAL);
        addView(m_layoutWeeks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        m_textToggle = cell("", 13);
        m_textToggle.setTextColor(getResources().getColor(R.color.theme_color));
        addView(m_textToggle, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));

        m_textPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // prev returns false at the range limit, and then nothing is redrawn or reported.
                if (m_manager != null && m_manager.prev()) {
                    onMonthChanged();
                }
            }
        });
        m_textNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_manager != null && m_manager.next()) {
                    onMonthChanged();
                }
            }
        });
        m_textToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_manager != null) {
                    m_manager.toggleView();
                    // Toggling only redraws from the stored notifications; the activity is not
                    // called.
                    populateLayout(m_listNotify);
                }
            }
        });
    }

    public void init(CalendarManager manager) {
        m_manager = manager;
        // Until init sets a manager, populateLayout only stores the list.
        populateLayout(m_listNotify);
    }

    /**
     * 按当前状态重画日期格，并用这批通知标出有申报的日期。
     */
    public void populateLayout(List<ImsPolicyNotify> list) {
        if (list != m_listNotify) {
            // The caller's list is copied so later changes to it do not change the marks; internal
            // redraws pass the stored list itself and skip the copy.
            m_listNotify = new ArrayList<ImsPolicyNotify>(list);
        }
        if (m_manager == null) {
            return;
        }
        boolean bMonth = m_manager.getState() == CalendarManager.State.MONTH;
        // In week mode the title uses the selected day, because that week may span two months.
        LocalDate shownMonth = bMonth ? m_manager.getActiveMonth() : m_manager.getSelectedDay();
        m_textMonth.setText(String.format("%d年%d月", shownMonth.getYear(), shownMonth.getMonthOfYear()));
        // INVISIBLE rather than GONE keeps the header's spacing the same in week mode.
        m_textPrev.setVisibility(bMonth ? VISIBLE : INVISIBLE);
        m_textNext.setVisibility(bMonth ? VISIBLE : INVISIBLE);
        m_textPrev.setEnabled(m_manager.hasPrev());
        m_textNext.setEnabled(m_manager.hasNext());
        m_textToggle.setText(bMonth ? "收起" : "展开");

        // The whole grid, with its cells and listeners, is rebuilt on every call.
        m_layoutWeeks.removeAllViews();
        LocalDate day = m_manager.getFirstShownDay();
        // Each week adds seven consecutive days, so a 5-week month gives 35 cells starting from a
        // Monday.
        for (int w = 0; w < m_manager.getWeekCount(); w++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int d = 0; d < 7; d++) {
                row.addView(dayCell(day, bMonth), new LayoutParams(0, dp(40), 1));
                day = day.plusDays(1);
            }
            m_layoutWeeks.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView dayCell(final LocalDate date, boolean bMonth) {
        TextView text = cell(String.valueOf(date.getDayOfMonth()), 15);
        // The tag is the day's ISO year-month-day string.
        text.setTag(date.toString());
        // Only in month mode are leading and trailing days of the neighbouring months grayed; a
        // single week is never grayed.
        boolean bOtherMonth = bMonth && date.getMonthOfYear() != m_manager.getActiveMonth().getMonthOfYear();
        // Styles take priority in order: the selected day, then today, then other-month gray or
        // the normal colour.
        if (date.equals(m_manager.getSelectedDay())) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(getResources().getColor(R.color.red));
            text.setBackground(circle);
            text.setTextColor(Color.WHITE);
        } else if (date.equals(LocalDate.now())) {
            text.setTextColor(getResources().getColor(R.color.red));
        } else {
            text.setTextColor(getResources().getColor(bOtherMonth ? R.color.gray_line : R.color.tvc3));
        }
        if (hasNotify(date)) {
            text.setPaintFlags(text.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Days outside the manager's range are ignored.
                if (!m_manager.selectDay(date)) {
                    return;
                }
                // Selecting a day in a neighbouring month also moves the paged month, so the grid
                // jumps to that month before the activity is told.
                populateLayout(m_listNotify);
                CalendarActivity activity = findActivity();
                if (activity != null) {
                    activity.UpdateUI(date.toString(), true);
                }
            }
        });
        return text;
    }

    /**
     * 申报期按秒存放，覆盖这一天（当天0点到24点之间有交集）即算有通知。
     */
    private boolean hasNotify(LocalDate date) {
        // Day bounds are seconds in the default time zone. A period ending exactly at this day's
        // midnight start still counts, since the end check uses >=.
        long dayStart = date.toDateTimeAtStartOfDay().getMillis() / 1000L;
        long dayEnd = date.plusDays(1).toDateTimeAtStartOfDay().getMillis() / 1000L;
        for (ImsPolicyNotify notify : m_listNotify) {
            if (notify.m_ulStartTime < dayEnd && notify.m_ulEndTime >= dayStart) {
                return true;
            }
        }
        return false;
    }

    private void onMonthChanged() {
        populateLayout(m_listNotify);
        CalendarActivity activity = findActivity();
        if (activity != null) {
            activity.UpdateUI(m_manager.getActiveMonth().toString(), false);
        }
    }

    /**
     * The view's context may be wrapped, so wrappers are peeled until the activity is found;
     * without one no callbacks are made.
     */
    private CalendarActivity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof CalendarActivity) {
                return (CalendarActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Shared factory for centered text cells with a size in sp and the default text colour.
     */
    private TextView cell(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(getResources().getColor(R.color.tvc3));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
