// Stand-in for the CalendarView library: a month grid with scheme marks; tap selects, swipe turns the month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub draws a single month grid itself and turns the month on a horizontal fling, whereas
 * the library's CalendarView is a FrameLayout that pages its months in a ViewPager.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String WEEK = "日一二三四五六";
    private static final int MIN_YEAR = 1971, MAX_YEAR = 2100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private final float textSize;
    private Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    private int year, month;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        selected = today();
        year = selected.getYear();
        month = selected.getMonth();
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int col = (int) (e.getX() / (getWidth() / 7f));
                int row = (int) ((e.getY() - headerHeight()) / cellHeight());
                int d = row * 7 + col - firstWeekday() + 1;
                if (e.getY() > headerHeight() && d >= 1 && d <= daysInMonth()) {
                    select(day(year, month, d), true);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    turnMonth(vx < 0 ? 1 : -1);
                }
                return true;
            }
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes;
        invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        Calendar c = day(year, month, day);
        if (year < MIN_YEAR || year > MAX_YEAR) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(c);
            }
            return;
        }
        boolean monthChanged = year != this.year || month != this.month;
        this.year = year;
        this.month = month;
        select(c, false);
        if (monthChanged && monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private void turnMonth(int delta) {
        int m = month + delta, y = year;
        if (m < 1) {
            m = 12;
            y--;
        } else if (m > 12) {
            m = 1;
            y++;
        }
        Calendar today = today();
        scrollToCalendar(y, m, y == today.getYear() && m == today.getMonth() ? today.getDay() : 1);
    }

    private void select(Calendar c, boolean isClick) {
        selected = c;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(c, isClick);
        }
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private int firstWeekday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float headerHeight() {
        return textSize * 2;
    }

    private float cellHeight() {
        return (getHeight() - headerHeight()) / 6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, resolveSize((int) (headerHeight() + w / 7f * 0.8f * 6), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = cellHeight();
        paint.setTextSize(textSize * 0.85f);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK.substring(i, i + 1), cw * i + cw / 2, textSize * 1.3f, paint);
        }
        String today = today().toString();
        int first = firstWeekday(), days = daysInMonth();
        for (int d = 1; d <= days; d++) {
            int cell = first + d - 1;
            float cx = cw * (cell % 7) + cw / 2, cy = headerHeight() + ch * (cell / 7) + ch / 2;
            String key = day(year, month, d).toString();
            Calendar scheme = schemes == null ? null : schemes.get(key);
            boolean isSelected = key.equals(selected.toString());
            if (isSelected) {
                paint.setColor(scheme != null ? scheme.getSchemeColor() : Color.rgb(0x30, 0x8B, 0xF0));
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.42f, paint);
            } else if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                paint.setAlpha(60);
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.42f, paint);
            }
            paint.setTextSize(textSize);
            paint.setColor(isSelected ? Color.WHITE : key.equals(today) ? Color.rgb(0x30, 0x8B, 0xF0) : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), cx, cy + textSize / 3, paint);
            if (scheme != null && scheme.getScheme() != null) {
                paint.setTextSize(textSize * 0.6f);
                paint.setColor(isSelected ? Color.WHITE : scheme.getSchemeColor());
                canvas.drawText(scheme.getScheme(), cx, cy + textSize * 1.05f, paint);
            }
        }
    }
}
