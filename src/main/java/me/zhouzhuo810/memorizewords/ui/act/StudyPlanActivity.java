/*
 * Lets the user pick a daily new-word quota for the current book and previews when the remaining
 * words would be done. initData loads the book and its counts, fills a 40-item wheel of quotas
 * from 5 to 200 in steps of 5, opens the wheel at the saved quota and shows the finish date. Each
 * wheel move recomputes the date, and Save stores the quota and returns RESULT_OK.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.os.Bundle;
import android.widget.TextView;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;
import me.zhouzhuo810.memorizewords.utils.TimeUtils;

public class StudyPlanActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private TextView mTvBookName;
    private TextView mTvProgress;
    private TextView mTvExpectFinishTime;
    private LoopView mLoopView;
    private TextView mTvSave;

    private BookTable mBookTable;
    /**
     * Not-yet-studied word count from WordDao; it stays 0 without a current book, so every wheel
     * label then reads one day.
     */
    private long mLeftCount;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mTvBookName = findViewById(R.id.tv_book_name);
        mTvProgress = findViewById(R.id.tv_progress);
        mTvExpectFinishTime = findViewById(R.id.tv_expect_finish_time);

        mLoopView = findViewById(R.id.loop_view);
        mTvSave = findViewById(R.id.tv_save);
    }

    @Override
    public void initData() {
        mBookTable = BookDao.curBook();
        if (mBookTable != null) {
            mLeftCount = WordDao.getNoStudyWordQty();
            // wordCount is refreshed on the in-memory book before display, and the learned figure
            // is total minus the not-studied count.
            mBookTable.wordCount = (int) WordDao.countAll(mBookTable.id, false);
            mTvBookName.setText(mBookTable.name);
            mTvProgress.setText("已学 / 未学 / 总数：" + (mBookTable.wordCount - mLeftCount) + " / " + mLeftCount + " / " + mBookTable.wordCount);
        }
        initLoopView(mLoopView);
        // The first shown date follows the saved option the wheel opens at.
        if (mBookTable != null) {
            countExpectTime(mLoopView.getSelectedItem());
        }
    }

    private void initLoopView(LoopView mLoopView) {
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            int qty = 5 * i;
            // Integer division plus one day: with 103 words left at 20 a day, 103 / 20 = 5, so the
            // label reads 6 days.
            long day = mLeftCount / qty + 1;
            items.add("每天" + (qty) + "个新词  需要" + day + "天");
        }
        mLoopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                countExpectTime(i);
            }
        });
        mLoopView.setItems(items);

        // Maps the saved quota back to a wheel index: the default 20 gives 4, minus one is 3,
        // which is the 20-a-day item. Values under 5 give 0 and stay 0, values of 200 and over
        // clamp to the last item 39, and non-multiples round down (23 lands on 20).
        int index = SpUtil.getInt("sp_key_of_study_today_word_qty", 20) / 5;
        if (index > 0) {
            index = index - 1;
        }
        if (index >= 40) {
            mLoopView.setInitPosition(39);
        } else {
            mLoopView.setInitPosition(index);
        }
    }

    private void countExpectTime(int i) {
        // This is the same formula as the wheel labels, where item i means (i + 1) * 5 words a
        // day; that day count is passed to TimeUtils.getDayAfter.
        long day = mLeftCount / ((i + 1) * 5) + 1;
        mTvExpectFinishTime.setText(DateUtil.formatDate(TimeUtils.getDayAfter((int) day), "yyyy年MM月dd日"));
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((view, icon, text) -> closeAct());
        mTvSave.setOnClickListener(v -> {
            // Stored under the key that initLoopView reads, so reopening the screen lands on the
            // same item.
            SpUtil.putInt("sp_key_of_study_today_word_qty", (mLoopView.getSelectedItem() + 1) * 5);
            setResult(RESULT_OK);
            closeAct();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_plan;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        mTvExpectFinishTime.setTextColor(isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor);
        ThemeUtil.updateSubmitTextViewThemeColor(themeColor, mTvSave);
    }
}
