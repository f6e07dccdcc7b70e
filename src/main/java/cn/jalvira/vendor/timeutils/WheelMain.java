/*
 * Builds a date or date-time picker inside a given ViewGroup by replacing its children with a row
 * of WheelView columns, each fed by a NumericAdapter of consecutive integers. Wheels hold
 * zero-based indices, which getTime() turns back into calendar numbers. A listener on the year and
 * month wheels rebuilds the day wheel with the month's real length. screenheight must be set
 * before initDateTimePicker, because wheels read it only when they are created.
 */
package cn.jalvira.vendor.timeutils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期（时间）滚轮选择器：在给定的View（timepicker布局）里放年、月、日（以及时、分）滚轮。
 * 月份与Calendar.MONTH一样从0开始传入；getTime()返回“yyyy-MM-dd”，带时间时为“yyyy-MM-dd HH:mm”。
 */
public class WheelMain {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    /** 屏幕高度，用来决定滚轮文字大小 */
    public int screenheight;

    private final View m_view;
    private final boolean m_bHasSelectTime;
    private WheelView m_wvYear;
    private WheelView m_wvMonth;
    private WheelView m_wvDay;
    private WheelView m_wvHours;
    private WheelView m_wvMins;

    public WheelMain(View view, boolean hasSelectTime) {
        this.m_view = view;
        this.m_bHasSelectTime = hasSelectTime;
    }

    public void initDateTimePicker(int year, int month, int day) {
        initDateTimePicker(year, month, day, 0, 0);
    }

    /**
     * @param month 从0开始的月份
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        // The cast requires the given view to be a ViewGroup. Removing its children first lets the
        // picker be initialised again without stacking wheels.
        ViewGroup parent = (ViewGroup) m_view;
        parent.removeAllViews();
        LinearLayout layoutWheels = new LinearLayout(m_view.getContext());
        layoutWheels.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(layoutWheels, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        m_wvYear = addWheel(layoutWheels, new NumericAdapter(START_YEAR, END_YEAR, "%d"), "年", 3);
        // Years above END_YEAR clamp to the last item, and years below START_YEAR clamp to index
        // 0; for example, 1950 becomes index 50.
        m_wvYear.setCurrentItem(Math.max(0, Math.min(END_YEAR, year) - START_YEAR));

        m_wvMonth = addWheel(layoutWheels, new NumericAdapter(1, 12, "%02d"), "月", 2);
        m_wvMonth.setCyclic(true);
        m_wvMonth.setCurrentItem(Math.max(0, Math.min(11, month)));

        // The year and month wheels must exist before this line, because getMaxDay() reads both.
        m_wvDay = addWheel(layoutWheels, new NumericAdapter(1, getMaxDay(), "%02d"), "日", 2);
        m_wvDay.setCyclic(true);
        // day is one-based: 31 in a 30-day month clamps to 30 and becomes index 29, and 0 or less
        // becomes index 0.
        m_wvDay.setCurrentItem(Math.max(0, Math.min(getMaxDay(), day) - 1));

        // 年、月变化时更新当月天数
        OnWheelChangedListener dateListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Runs after the changed wheel's current item is updated, so getMaxDay() already
                // reads the new year or month.
                int nMaxDay = getMaxDay();
                int nDay = m_wvDay.getCurrentItem();
                m_wvDay.setAdapter(new NumericAdapter(1, nMaxDay, "%02d"));
                // Keeps the chosen day if the new month has it, else takes the last day; index 30
                // with nMaxDay 29 becomes 28.
                m_wvDay.setCurrentItem(Math.min(nDay, nMaxDay - 1));
            }
        };
        // Added only after the initial setCurrentItem calls, so setting up the wheels does not run
        // the listener.
        m_wvYear.addChangingListener(dateListener);
        m_wvMonth.addChangingListener(dateListener);

        if (m_bHasSelectTime) {
            m_wvHours = addWheel(layoutWheels, new NumericAdapter(0, 23, "%02d"), "时", 2);
            m_wvHours.setCyclic(true);
            m_wvHours.setCurrentItem(Math.max(0, Math.min(23, h)));

            m_wvMins = addWheel(layoutWheels, new NumericAdapter(0, 59, "%02d"), "分", 2);
            m_wvMins.setCyclic(true);
            m_wvMins.setCurrentItem(Math.max(0, Math.min(59, m)));
        } else {
            m_wvHours = null;
            m_wvMins = null;
        }
    }

    private WheelView addWheel(LinearLayout layout, WheelAdapter adapter, String label, int weight) {
        WheelView wheel = new WheelView(m_view.getContext());
        // The integer division happens first: a height of 1920 gives 19 × 3 = 57 px. At zero the
        // wheel keeps its 16sp default.
        if (screenheight > 0) {
            // 文字大小随屏幕高度
            wheel.TEXT_SIZE = screenheight / 100 * 3;
        }
        wheel.setAdapter(adapter);
        wheel.setLabel(label);
        layout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    private int getMaxDay() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only year and month decide the result; for
        // example, month index 1 in a leap year yields 29.
        calendar.clear();
        calendar.set(Calendar.YEAR, START_YEAR + m_wvYear.getCurrentItem());
        calendar.set(Calendar.MONTH, m_wvMonth.getCurrentItem());
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 选中的日期，“yyyy-MM-dd”；带时间时为“yyyy-MM-dd HH:mm”
     */
    public String getTime() {
        if (m_wvYear == null) {
            // 还没有initDateTimePicker，没有可选的日期
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Months and days are stored zero-based and printed plus one, so month item 0 prints 01;
        // hours and minutes start at 0 and print as they are.
        sb.append(START_YEAR + m_wvYear.getCurrentItem()).append("-")
                .append(String.format(Locale.CHINA, "%02d", m_wvMonth.getCurrentItem() + 1)).append("-")
                .append(String.format(Locale.CHINA, "%02d", m_wvDay.getCurrentItem() + 1));
        if (m_bHasSelectTime) {
            sb.append(" ")
                    .append(String.format(Locale.CHINA, "%02d", m_wvHours.getCurrentItem())).append(":")
                    .append(String.format(Locale.CHINA, "%02d", m_wvMins.getCurrentItem()));
        }
        return sb.toString();
    }

    /**
     * 连续整数的滚轮适配器
     */
    private static class NumericAdapter implements WheelAdapter {
        private final int m_nMin;
        private final int m_nMax;
        private final String m_szFormat;

        NumericAdapter(int min, int max, String format) {
            m_nMin = min;
            m_nMax = max;
            m_szFormat = format;
        }

        @Override
        public int getItemsCount() {
            return m_nMax - m_nMin + 1;
        }

        @Override
        public String getItem(int index) {
            // Out-of-range indices give null, which WheelView.onDraw skips.
            if (index < 0 || index >= getItemsCount()) {
                return null;
            }
            return String.format(Locale.CHINA, m_szFormat, m_nMin + index);
        }

        @Override
        public int getMaximumLength() {
            // Digit count of the wider end, used to size the column; 1..12 gives 2.
            return Math.max(String.valueOf(m_nMax).length(), String.valueOf(m_nMin).length());
        }
    }
}
