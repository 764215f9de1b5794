/*
 * Stand-in for the CalendarView library (com.haibin.calendarview), which no registry serves: one
 * month at a time as a week-day header (Sunday first) over a 6 x 7 grid of days, on which the user
 * picks a date range. The first tap starts a range (reported with isEnd false); the next tap on
 * the same or a later day ends it (isEnd true); a tap before the start, or after a finished range,
 * starts a new one. Taps outside minYear..maxYear are reported as out of range. The month moves
 * with scrollToPre/scrollToNext, a horizontal swipe, or scrollToCurrent/scrollToSelectCalendar;
 * each change of shown month is reported to the OnMonthChangeListener (month 1..12).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CalendarView extends View {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarRangeSelectListener {
        /** A tapped day lies outside the years the calendar covers. */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** A range end would break a range-length limit (this calendar sets none, so it is not called). */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /** {@code calendar} became the start (isEnd false) or the end (isEnd true) of the range. */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2100;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int WEEK_TEXT_COLOR = 0xFF999999;
    private static final int TODAY_COLOR = 0xFFE53935;
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int RANGE_COLOR = 0x331E88E5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics metrics = new Paint.FontMetrics();
    private final RectF rect = new RectF();
    private final GestureDetector gestures;

    private int shownYear;
    private int shownMonth;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private OnMonthChangeListener onMonthChangeListener;
    private OnCalendarRangeSelectListener onCalendarRangeSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        java.util.Calendar now = java.util.Calendar.getInstance();
        shownYear = now.get(java.util.Calendar.YEAR);
        shownMonth = now.get(java.util.Calendar.MONTH) + 1;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    onDayTapped(day);
                    performClick();
                }
                return day != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    scrollToNext(true);
                } else {
                    scrollToPre(true);
                }
                return true;
            }
        });
    }

    // ---- API -------------------------------------------------------------------------------

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.onMonthChangeListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        this.onCalendarRangeSelectListener = listener;
    }

    /** Selects start..end (month 1..12) without reporting it; an end before the start is dropped. */
    public void setSelectCalendarRange(int startYear, int startMonth, int startDay,
                                       int endYear, int endMonth, int endDay) {
        rangeStart = Calendar.of(startYear, startMonth, startDay);
        Calendar end = Calendar.of(endYear, endMonth, endDay);
        rangeEnd = end.compareTo(rangeStart) >= 0 ? end : null;
        invalidate();
    }

    /** Shows the previous month. */
    public void scrollToPre(boolean smoothScroll) {
        // smoothScroll is ignored and the month changes at once, while the library's CalendarView
        // passes it on to animate the page turn.
        showMonth(shownYear, shownMonth - 1);
    }

    /** Shows the next month. */
    public void scrollToNext(boolean smoothScroll) {
        // As in scrollToPre, smoothScroll is ignored here and the shown month jumps without
        // animation.
        showMonth(shownYear, shownMonth + 1);
    }

    /** Shows the month of today. */
    public void scrollToCurrent() {
        showMonth(getCurYear(), getCurMonth());
    }

    /** Shows the month where the selected range starts (nothing happens without a selection). */
    public void scrollToSelectCalendar() {
        if (rangeStart != null) {
            showMonth(rangeStart.year, rangeStart.month);
        }
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** Today's month, 1..12. */
    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    // ---- month and selection ---------------------------------------------------------------

    private void showMonth(int year, int month) {
        Calendar first = Calendar.of(year, month, 1);
        if (first.year < MIN_YEAR || first.year > MAX_YEAR) {
            return;
        }
        if (first.year == shownYear && first.month == shownMonth) {
            return;
        }
        shownYear = first.year;
        shownMonth = first.month;
        invalidate();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(shownYear, shownMonth);
        }
    }

    private void onDayTapped(Calendar day) {
        OnCalendarRangeSelectListener listener = onCalendarRangeSelectListener;
        if (day.year < MIN_YEAR || day.year > MAX_YEAR) {
            if (listener != null) {
                listener.onCalendarSelectOutOfRange(day);
            }
            return;
        }
        // Every tap counts toward a range in this stub; the library's CalendarView builds ranges
        // from taps only when it is set to its range select mode.
        boolean isEnd = rangeStart != null && rangeEnd == null && day.compareTo(rangeStart) >= 0;
        if (isEnd) {
            rangeEnd = day;
        } else {
            rangeStart = day;
            rangeEnd = null;
        }
        invalidate();
        if (listener != null) {
            listener.onCalendarRangeSelect(day, isEnd);
        }
    }

    // ---- geometry --------------------------------------------------------------------------

    /** Column (0 = Sunday) of the shown month's first day. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    private float headerHeight() {
        return textPaint.getTextSize() * 2.2f;
    }

    private float cellHeight() {
        float height = (getHeight() - getPaddingTop() - getPaddingBottom() - headerHeight()) / 6f;
        return Math.max(1f, Math.min(cellWidth(), height));
    }

    private Calendar dayAt(float x, float y) {
        float gridTop = getPaddingTop() + headerHeight();
        int col = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        int row = (int) Math.floor((y - gridTop) / cellHeight());
        if (col < 0 || col > 6 || row < 0 || row > 5) {
            return null;
        }
        int day = row * 7 + col - firstColumn() + 1;
        if (day < 1 || day > daysInMonth()) {
            return null;
        }
        return Calendar.of(shownYear, shownMonth, day);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(textPaint.getTextSize() * 3 * 7) + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        float cell = (width - getPaddingLeft() - getPaddingRight()) / 7f;
        int wanted = Math.round(headerHeight() + cell * 6) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    // ---- drawing ---------------------------------------------------------------------------

    private float baseline(float centreY) {
        textPaint.getFontMetrics(metrics);
        return centreY - (metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellW = cellWidth();
        float cellH = cellHeight();
        float header = headerHeight();

        textPaint.setFakeBoldText(false);
        textPaint.setColor(WEEK_TEXT_COLOR);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(WEEK_DAYS[col], left + (col + 0.5f) * cellW, baseline(top + header / 2f), textPaint);
        }

        Calendar today = Calendar.of(getCurYear(), getCurMonth(), getCurDay());
        int offset = firstColumn();
        int days = daysInMonth();
        float radius = Math.min(cellW, cellH) * 0.42f;
        for (int day = 1; day <= days; day++) {
            int index = offset + day - 1;
            float cx = left + (index % 7 + 0.5f) * cellW;
            float cy = top + header + (index / 7 + 0.5f) * cellH;
            Calendar date = Calendar.of(shownYear, shownMonth, day);
            boolean isStart = date.equals(rangeStart);
            boolean isEnd = date.equals(rangeEnd);
            boolean inside = rangeStart != null && rangeEnd != null
                    && date.compareTo(rangeStart) > 0 && date.compareTo(rangeEnd) < 0;

            if (rangeEnd != null && !rangeEnd.equals(rangeStart) && (inside || isStart || isEnd)) {
                // The band joining the range's days; it starts and ends at the circles' centres.
                float bandLeft = isStart ? cx : cx - cellW / 2f;
                float bandRight = isEnd ? cx : cx + cellW / 2f;
                rect.set(bandLeft, cy - radius, bandRight, cy + radius);
                fillPaint.setColor(RANGE_COLOR);
                canvas.drawRect(rect, fillPaint);
            }
            if (isStart || isEnd) {
                fillPaint.setColor(SELECTED_COLOR);
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }

            textPaint.setColor(isStart || isEnd ? 0xFFFFFFFF : date.equals(today) ? TODAY_COLOR : TEXT_COLOR);
            textPaint.setFakeBoldText(isStart || isEnd || date.equals(today));
            canvas.drawText(String.valueOf(day), cx, baseline(cy), textPaint);
        }
        textPaint.setFakeBoldText(false);
    }

    // ---- touch -----------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
