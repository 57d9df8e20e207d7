// Stand-in for the unserved library CalendarView (com.haibin.calendarview): a month view built in
// code (week-day header, six rows of days starting on Sunday), written from this app's calls. A
// tap selects a day, a long press reports it, a horizontal fling moves to the next or previous
// month (the selection moves to today in the current month, else to the 1st), and
// showYearSelectLayout shows the twelve months of a year to jump to. There is no week view and no
// date range, so the week-change, view-change and out-of-range callbacks never come.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarLongClickListener {
        void onCalendarLongClickOutOfRange(Calendar calendar);

        void onCalendarLongClick(Calendar calendar);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnYearViewChangeListener {
        void onYearViewChange(boolean isClose);
    }

    private static final int SELECTED_COLOR = 0xFF2196F3;

    private final Calendar today;
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private int yearViewYear;
    private final LinearLayout monthView;
    private final LinearLayout yearView;
    private final TextView yearTitle;
    private final TextView[] dayCells = new TextView[42];
    private final TextView[] monthCells = new TextView[12];
    private final GestureDetector gestureDetector;

    private OnCalendarSelectListener selectListener;
    private OnCalendarLongClickListener longClickListener;
    private boolean preventLongPressedSelect;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private OnCalendarInterceptListener interceptListener;
    private OnYearViewChangeListener yearViewChangeListener;

    /**
     * The attributes only reach LinearLayout. This stub reads none of the library's own XML
     * attributes, such as colours, week start or year range, so it always uses its fixed colours
     * and Sunday-first rows. The real CalendarView reads and applies those attributes.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = today;
        shownYear = today.getYear();
        shownMonth = today.getMonth();

        monthView = new LinearLayout(context);
        monthView.setOrientation(VERTICAL);
        LinearLayout header = row(context);
        String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
        for (String weekDay : weekDays) {
            TextView cell = cell(context);
            cell.setText(weekDay);
            cell.setTextColor(Color.GRAY);
            header.addView(cell, cellParams(32));
        }
        monthView.addView(header);
        for (int r = 0; r < 6; r++) {
            LinearLayout week = row(context);
            for (int c = 0; c < 7; c++) {
                final TextView cell = cell(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick((Calendar) v.getTag());
                    }
                });
                cell.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Calendar calendar = (Calendar) v.getTag();
                        if (longClickListener != null) {
                            longClickListener.onCalendarLongClick(calendar);
                        }
                        if (!preventLongPressedSelect) {
                            onDayClick(calendar);
                        }
                        return true;
                    }
                });
                dayCells[r * 7 + c] = cell;
                week.addView(cell, cellParams(40));
            }
            monthView.addView(week);
        }
        addView(monthView);

        yearView = new LinearLayout(context);
        yearView.setOrientation(VERTICAL);
        yearView.setVisibility(GONE);
        LinearLayout yearHeader = row(context);
        TextView previousYear = cell(context);
        previousYear.setText("‹");
        previousYear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showYear(yearViewYear - 1);
            }
        });
        yearHeader.addView(previousYear, cellParams(40));
        yearTitle = cell(context);
        yearHeader.addView(yearTitle, cellParams(40));
        TextView nextYear = cell(context);
        nextYear.setText("›");
        nextYear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showYear(yearViewYear + 1);
            }
        });
        yearHeader.addView(nextYear, cellParams(40));
        yearView.addView(yearHeader);
        for (int r = 0; r < 4; r++) {
            LinearLayout months = row(context);
            for (int c = 0; c < 3; c++) {
                final int month = r * 3 + c + 1;
                TextView cell = cell(context);
                cell.setText(month + "月");
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeYearView(month);
                    }
                });
                monthCells[month - 1] = cell;
                months.addView(cell, cellParams(48));
            }
            yearView.addView(months);
        }
        addView(yearView);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || monthView.getVisibility() != VISIBLE
                        || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (velocityX < 0) {
                    changeMonth(shownYear, shownMonth + 1);
                } else {
                    changeMonth(shownYear, shownMonth - 1);
                }
                return true;
            }
        });
        fillMonth();
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    private LinearLayout.LayoutParams cellParams(int heightDp) {
        return new LinearLayout.LayoutParams(0,
                (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f), 1);
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDay() == b.getDay();
    }

    /** Lays the shown month into the 42 cells, days of the neighbouring months greyed and inactive. */
    private void fillMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        for (TextView cell : dayCells) {
            Calendar calendar = day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            boolean inMonth = calendar.getMonth() == shownMonth;
            cell.setTag(calendar);
            cell.setText(String.valueOf(calendar.getDay()));
            cell.setEnabled(inMonth);
            cell.setBackground(null);
            if (inMonth && sameDay(calendar, selected)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(SELECTED_COLOR);
                cell.setBackground(circle);
                cell.setTextColor(Color.WHITE);
            } else if (!inMonth) {
                cell.setTextColor(Color.LTGRAY);
            } else if (sameDay(calendar, today)) {
                cell.setTextColor(SELECTED_COLOR);
            } else {
                cell.setTextColor(Color.BLACK);
            }
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void onDayClick(Calendar calendar) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        selected = calendar;
        fillMonth();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, true);
        }
    }

    /** Shows year/month (month may run over 1-12), selects today or the 1st and reports both. */
    private void changeMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        shownYear = c.get(java.util.Calendar.YEAR);
        shownMonth = c.get(java.util.Calendar.MONTH) + 1;
        selected = shownYear == today.getYear() && shownMonth == today.getMonth()
                ? today : day(shownYear, shownMonth, 1);
        fillMonth();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
    }

    private void showYear(int year) {
        yearViewYear = year;
        yearTitle.setText(year + "年");
        for (int i = 0; i < 12; i++) {
            monthCells[i].setTextColor(year == shownYear && i + 1 == shownMonth ? SELECTED_COLOR : Color.BLACK);
        }
        if (yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
    }

    private void closeYearView(int month) {
        yearView.setVisibility(GONE);
        monthView.setVisibility(VISIBLE);
        if (yearViewChangeListener != null) {
            yearViewChangeListener.onYearViewChange(true);
        }
        if (yearViewYear != shownYear || month != shownMonth) {
            changeMonth(yearViewYear, month);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Shows the twelve months of year; tapping one goes to it. */
    public void showYearSelectLayout(int year) {
        monthView.setVisibility(GONE);
        yearView.setVisibility(VISIBLE);
        if (yearViewChangeListener != null) {
            yearViewChangeListener.onYearViewChange(false);
        }
        showYear(year);
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /** preventLongPressedSelect: a long press only reports the day and does not select it. */
    public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener, boolean preventLongPressedSelect) {
        longClickListener = listener;
        this.preventLongPressedSelect = preventLongPressedSelect;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        // There is no week view, so weeks never change.
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        // There is no week view, so the view never changes.
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnYearViewChangeListener(OnYearViewChangeListener listener) {
        yearViewChangeListener = listener;
    }
}
