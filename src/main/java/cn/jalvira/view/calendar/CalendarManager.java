/*
 * Holds the calendar state the view reads: the selected day, whether a whole month or one week is
 * shown, the month being paged, and the inclusive range of selectable days. selectDay and
 * toggleView both move the paged month to the selected day's month, and prev and next page only
 * while the range allows. getFirstShownDay and getWeekCount tell the view which Monday-started
 * grid to draw.
 */
package cn.jalvira.view.calendar;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * 日历状态：选中的日期、显示方式（整月或选中日所在的一周）、当前显示的月份，以及可翻到的最早、最晚日期。
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private LocalDate m_selected;
    private State m_state;
    private final LocalDate m_minDate;
    private final LocalDate m_maxDate;
    /** 当前显示的月份（该月1日） */
    private LocalDate m_activeMonth;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        m_selected = selected;
        m_state = state;
        m_minDate = minDate;
        m_maxDate = maxDate;
        // The active month is always kept on day 1, which the paging checks and the week count
        // rely on.
        m_activeMonth = selected.withDayOfMonth(1);
    }

    public LocalDate getSelectedDay() {
        return m_selected;
    }

    public State getState() {
        return m_state;
    }

    public LocalDate getActiveMonth() {
        return m_activeMonth;
    }

    /**
     * 选中一天（超出范围的日期不选），显示月份随之切到该日所在月。
     */
    public boolean selectDay(LocalDate date) {
        // Both ends are inclusive; a rejected day leaves the selection and the paged month
        // unchanged.
        if (date.isBefore(m_minDate) || date.isAfter(m_maxDate)) {
            return false;
        }
        m_selected = date;
        m_activeMonth = date.withDayOfMonth(1);
        return true;
    }

    /**
     * 整月与一周之间切换；切到一周时显示选中日所在的一周。
     */
    public void toggleView() {
        m_state = m_state == State.MONTH ? State.WEEK : State.MONTH;
        // Paging resets to the selected day's month, so switching views never keeps a month that
        // was paged away from the selection.
        m_activeMonth = m_selected.withDayOfMonth(1);
    }

    public boolean hasPrev() {
        // Month starts are compared, so the month holding the minimum date can be reached even
        // when that date falls mid-month.
        return !m_activeMonth.minusMonths(1).isBefore(m_minDate.withDayOfMonth(1));
    }

    public boolean hasNext() {
        // The next month is allowed while its first day is not after the maximum date.
        return !m_activeMonth.plusMonths(1).isAfter(m_maxDate);
    }

    /**
     * 翻到上一月，不能再翻时返回false。
     */
    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        m_activeMonth = m_activeMonth.minusMonths(1);
        return true;
    }

    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        m_activeMonth = m_activeMonth.plusMonths(1);
        return true;
    }

    /**
     * 要画出的第一天：整月时为当月1日所在周的周一，一周时为选中日所在周的周一。
     */
    public LocalDate getFirstShownDay() {
        LocalDate base = m_state == State.MONTH ? m_activeMonth : m_selected;
        // Day of week 1 is Monday in Joda's ISO chronology, so the first shown day can fall in the
        // previous month.
        return base.withDayOfWeek(1);
    }

    /**
     * 要画出的周数：一周时为1，整月时为覆盖当月全部日期所需的周数。
     */
    public int getWeekCount() {
        if (m_state == State.WEEK) {
            return 1;
        }
        LocalDate last = m_activeMonth.dayOfMonth().withMaximumValue();
        // For a 31-day month starting on a Wednesday, the grid starts two days earlier, the last
        // day is 32 days after that, and 32 / 7 + 1 gives 5 weeks.
        return Days.daysBetween(getFirstShownDay(), last).getDays() / 7 + 1;
    }
}
