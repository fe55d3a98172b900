/*
 * Shows a month calendar of learning activity with the words learned on the selected day listed
 * below. For each day of the displayed month, WordDao.countLearnedWord gives a count. Each
 * non-zero count becomes a mark whose color deepens past 10 and past 20 words. Marks are rebuilt
 * through onMonthChange and word lists through requestData, each as a pair of Runnables passed to
 * async: the first fills a field, and the second hands it to a view. The title's right text shows
 * the month, and a "today" button scrolls back to the current date and hides itself while today is
 * selected. Tapping a listed word opens it in a word dialog.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.HashMap;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.adapter.WordCalendarRvAdapter;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;

public class CalendarActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private CalendarView mCalendarView;
    private RecyclerView mRvWords;
    private WordCalendarRvAdapter mCalendarRvAdapter;
    /**
     * Marks keyed by the mark Calendar's toString(); filled by getDateSign and handed to the
     * calendar view by onMonthChange.
     */
    private HashMap mSchemeData;
    /**
     * Holds the last query result between requestData's two Runnables.
     */
    private List mWords;
    private TextView mTvToday;

    @Override
    public int getLayoutId() {
        return R.layout.activity_calendar;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mCalendarView = findViewById(R.id.calendarView);
        mRvWords = findViewById(R.id.rv_words);
        mTvToday = findViewById(R.id.tv_today);
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initData() {
        mRvWords.setLayoutManager(new LinearLayoutManager(this));
        mCalendarRvAdapter = new WordCalendarRvAdapter();
        mCalendarRvAdapter.setEmptyView(EmptyViewUtil.createEmptyView(this, R.layout.empty_data, mRvWords));
        mRvWords.setAdapter(mCalendarRvAdapter);

        int year = DateUtil.getCurrentYear();
        int month = DateUtil.getCurrentMonth();

        mTitleBar.getTvRight().setText(year + "年" + month + "月");

        // Marks the month on open and lists the words learned at the current moment's date.
        onMonthChange();

        requestData(System.currentTimeMillis());
    }

    private void getDateSign() {
        // Marks are built for the month of the selected date; with no selection, nothing is
        // rebuilt and the previous map, possibly null, stays.
        Calendar calendarSelected = mCalendarView.getSelectedCalendar();
        if (calendarSelected != null) {
            int year = calendarSelected.getYear();
            int month = calendarSelected.getMonth();
            int days = DateUtil.getDaysOfMonth(year, month);

            if (mSchemeData != null) {
                // The previous map is emptied before a new one replaces the field.
                mSchemeData.clear();
            }
            mSchemeData = new HashMap();
            // One count query runs per day, e.g. 31 queries for a 31-day month; days with a count
            // of 0 get no mark.
            for (int i = 0; i < days; i++) {
                int day = i + 1;
                long timeInMills = DateUtil.getDateInMills(year, month, day);
                long count = WordDao.countLearnedWord(timeInMills);
                if (count > 0) {
                    Calendar c = getSchemeCalendar(timeInMills, getSchemeColor(count), String.valueOf(count));
                    mSchemeData.put(c.toString(), c);
                }
            }
        }
    }

    /**
     * Three shades by count: 1–10 gives colorScheme40, 11–20 gives colorScheme70, above 20 gives
     * colorScheme; e.g. 20 gives colorScheme70 and 21 gives colorScheme.
     */
    private int getSchemeColor(long count) {
        if (count > 20) {
            return SimpleUtil.getColor(R.color.colorScheme);
        } else if (count > 10) {
            return SimpleUtil.getColor(R.color.colorScheme70);
        } else {
            return SimpleUtil.getColor(R.color.colorScheme40);
        }
    }

    private Calendar getSchemeCalendar(long timeInMills, int color, String scheme) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        int year = calendar.get(java.util.Calendar.YEAR);
        // java.util.Calendar counts months from 0, so 1 is added; e.g. March is 2 and is stored as
        // 3.
        int month = calendar.get(java.util.Calendar.MONTH) + 1;
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        Calendar calendar1 = new Calendar();
        calendar1.setYear(year);
        calendar1.setMonth(month);
        calendar1.setDay(day);
        calendar1.setSchemeColor(color);
        // The scheme text is the word count itself, e.g. "12".
        calendar1.setScheme(scheme);
        return calendar1;
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((view, imageView, textView) -> closeAct());
        // The right title area only displays the month and must not react to taps.
        mTitleBar.getLlRight().setClickable(false);

        // Swiping months updates the title and rebuilds the marks; the marks still follow the
        // selected calendar's month in getDateSign.
        mCalendarView.setOnMonthChangeListener((year, month) -> {
            mTitleBar.getTvRight().setText(year + "年" + month + "月");
            onMonthChange();
        });

        mTvToday.setOnClickListener(v -> {
            int year = DateUtil.getCurrentYear();
            int month = DateUtil.getCurrentMonth();
            int day = DateUtil.getCurrentDay();
            mCalendarView.scrollToCalendar(year, month, day);
        });

        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                int year = DateUtil.getCurrentYear();
                int month = DateUtil.getCurrentMonth();
                int day = DateUtil.getCurrentDay();
                int y = calendar.getYear();
                int m = calendar.getMonth();
                int d = calendar.getDay();
                // The today button is hidden only when the selected date equals today's year,
                // month and day.
                if (year == y && month == m && day == d) {
                    mTvToday.setVisibility(View.GONE);
                } else {
                    mTvToday.setVisibility(View.VISIBLE);
                }
                long timeInMills = calendar.getTimeInMillis();
                // The selected day's words are reloaded on every selection, whether it comes from
                // a click or not.
                requestData(timeInMills);
            }
        });

        mCalendarRvAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Negative positions are ignored before indexing the adapter data.
            if (position < 0) {
                return;
            }
            WordTable w = (WordTable) mCalendarRvAdapter.getData().get(position);
            showWordDialog(w, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        });
    }

    private void onMonthChange() {
        async(new Runnable() {
            @Override
            public void run() {
                getDateSign();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The null check covers a first build that ran without a selected date, which
                // leaves mSchemeData unset.
                if (mSchemeData != null) {
                    mCalendarView.setSchemeDate(mSchemeData);
                }
            }
        });
    }

    private void requestData(long timeInMills) {
        async(new Runnable() {
            @Override
            public void run() {
                mWords = WordDao.getLearnedWords(timeInMills);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The list set here is whatever the latest completed query stored in mWords.
                mCalendarRvAdapter.setList(mWords);
            }
        });
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // Dark mode uses colorMain2 for the list; otherwise the inherited themeColor is used.
        mCalendarRvAdapter.setThemeColor(isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor);
    }
}
