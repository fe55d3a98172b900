/*
 * Shows word-dictation statistics for a chosen time range (today, last 7 or last 30 days) as three
 * totals and three line charts. onVisible loads the current book and calls requestData, which
 * queries CountDao for the range and stores the result in mWriteCount. The radio groups then only
 * switch which list of mWriteCount each chart shows, except the time group, which triggers a new
 * query. The 7 and 30 day ranges load only when mIsVip is set, and the share button opens
 * ShareGradeActivity with the loaded totals and the book's progress, after the storage permission
 * is granted.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.custom.linechart.SmartLineChart;
import com.github.mikephil.charting.custom.linechart.SmartLineData;
import com.github.mikephil.charting.custom.linechart.SmartLineDataSet;
import com.github.mikephil.charting.custom.linechart.SmartLineEntry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.DrawableUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.entity.CountEntity;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.CountDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.CalendarActivity;
import me.zhouzhuo810.memorizewords.ui.act.ErrorWordActivity;
import me.zhouzhuo810.memorizewords.ui.act.ShareGradeActivity;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;
import me.zhouzhuo810.memorizewords.utils.TimeUtils;

public class CountFragment extends MyBaseFragment {

    private TitleBar mTitleBar;

    private RadioGroup mRgTime;

    private View mAnchor;
    private TextView mTvWriteOkSum;
    private TextView mTvWriteSum;
    private TextView mTvWriteFailSum;

    private SmartLineChart mLineChartDayWrite;
    private SmartLineChart mLineChartDayWriteRightLv;
    private SmartLineChart mLineChartDayStatus;

    private LinearLayout mLlWriteError;
    private LinearLayout mLlWriteOk;

    private RadioGroup mRgWriteQty;
    private RadioGroup mRgStatus;
    /**
     * Result of the last successful query, null until one finishes; the chart fillers, the two
     * word-list click handlers and shareGrade all read it and do nothing while it is null.
     */
    private CountEntity mWriteCount;
    /**
     * Current book, reloaded on every onVisible; null when no book is selected, which also hides
     * the share button.
     */
    private BookTable mBookTable;

    /**
     * Start and end of the range last set by requestData, in milliseconds; shareGrade formats them
     * for the shared date label.
     */
    private long startTime;
    private long endTime;

    @Override
    public int getLayoutId() {
        return R.layout.fgm_count;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mRgTime = findViewById(R.id.rg_time);
        mAnchor = findViewById(R.id.anchor);
        mTvWriteOkSum = findViewById(R.id.tv_write_ok_sum);
        mTvWriteSum = findViewById(R.id.tv_write_sum);
        mTvWriteFailSum = findViewById(R.id.tv_write_fail_sum);
        mLineChartDayWrite = findViewById(R.id.line_chart_day_write);
        mLineChartDayWriteRightLv = findViewById(R.id.line_chart_day_write_right_lv);
        mRgWriteQty = findViewById(R.id.rg_write_qty);
        mLineChartDayStatus = findViewById(R.id.line_chart_day_status);
        mRgStatus = findViewById(R.id.rg_status);
        mLlWriteError = findViewById(R.id.ll_write_error);
        mLlWriteOk = findViewById(R.id.ll_write_ok);
    }

    @Override
    public void initData() {
        mRgTime.check(R.id.rb_today);
        mRgStatus.check(R.id.rb_status_study);
        mRgWriteQty.check(R.id.rb_write_qty_all);

        initLineCharts(mLineChartDayStatus, false);
        initLineCharts(mLineChartDayWrite, false);
        initLineCharts(mLineChartDayWriteRightLv, true);
    }

    /**
     * Applies shared styling to one chart; percent caps the left axis at 100 for the accuracy
     * chart, while the other charts keep only the minimum of 0 and grow with the data.
     */
    private void initLineCharts(SmartLineChart mLineChart, boolean percent) {
        mLineChart.setNoDataTextSizeInPx(SimpleUtil.getScaledValue(34));
        mLineChart.setNoDataText("暂无数据");
        mLineChart.setExtraOffsets(5, 5, 5, 5);
        mLineChart.getXAxis().setTextSizeInPx(SimpleUtil.getScaledValue(20));
        mLineChart.getXAxis().setTextColor(getResources().getColor(R.color.colorText70));
        mLineChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.colorLine));
        mLineChart.getXAxis().setAxisLineWidthInPx(2);
        // fillLineChart later replaces this minimum with -0.5 and sets a matching maximum, so 0
        // only applies before the first data arrives.
        mLineChart.getXAxis().setAxisMinimum(0);
        mLineChart.getXAxis().setCustomCalculateXOffset(true);

        mLineChart.getAxisLeft().setTextSizeInPx(SimpleUtil.getScaledValue(20));
        mLineChart.getAxisLeft().setTextColor(getResources().getColor(R.color.colorText70));
        mLineChart.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.colorLine));
        mLineChart.getAxisLeft().setAxisLineWidthInPx(2);
        mLineChart.getAxisLeft().setAxisMinimum(0);
        if (percent) {
            mLineChart.getAxisLeft().setAxisMaximum(100);
        }
        // setDefaultFocusHighlightEnabled exists only from API 26 (Android O), so older devices
        // skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mLineChart.setDefaultFocusHighlightEnabled(false);
        }
        // Highlighting on tap and drag is off, so touching the chart does not mark a point.
        mLineChart.setHighlightPerTapEnabled(false);
        mLineChart.setHighlightPerDragEnabled(false);
    }

    @Override
    public void initEvent() {
        // Inside the anonymous dialog and permission classes below, this refers to those classes,
        // so the fragment is captured here for XXPermissions.with.
        MyBaseFragment fragment = this;
        mTitleBar.setOnLeftClickListener((titleBar, id, drawableType) -> startAct(CalendarActivity.class));
        // Shares right away if the storage permission is held; otherwise asks first in a dialog
        // whose left button does nothing.
        mTitleBar.setOnRightClickListener((titleBar, id, drawableType) -> {
            if (XXPermissions.isGrantedPermission(getContext(), PermissionLists.getManageExternalStoragePermission())) {
                shareGrade();
                return;
            }

            getMyAct().showConfirmDialog("申请存储权限", "打开存储权限才能【保存分享的图片到相册】，是否申请打开存储权限？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView textView) {

                }

                @Override
                public void onRightClick(TextView textView) {
                    XXPermissions.with(fragment)
                            .permission(PermissionLists.getManageExternalStoragePermission())
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onResult(List granted, List denied) {
                                    // Any denial stops the share; if the denial is permanent,
                                    // startPermissionActivity is called with the denied list,
                                    // since a new request would not be shown.
                                    if (!denied.isEmpty()) {
                                        if (XXPermissions.isDoNotAskAgainPermissions(getActivity(), denied)) {
                                            XXPermissions.startPermissionActivity(getContext(),denied);
                                        }
                                        return;
                                    }
                                    shareGrade();
                                }
                            });
                }
            });
        });
        // Non-VIP users picking a longer range get a toast and are put back on today.
        mRgTime.setOnCheckedChangeListener((group, checkedId) -> {
            // For a non-VIP user choosing today nothing runs here, so no reload happens; the
            // check(rb_today) below also re-enters this listener with rb_today and stops the same
            // way.
            if (mIsVip) { // vip用户
                requestData();
            } else if (checkedId != R.id.rb_today) { //普通用户
                ToastUtil.showToast("只有VIP用户能查看近7天和近30天数据哦～");
                mRgTime.check(R.id.rb_today);
            }
        });
        mRgWriteQty.setOnCheckedChangeListener((group, checkedId) -> fillWriteCharts());

        mRgStatus.setOnCheckedChangeListener((group, checkedId) -> fillStatusCharts());

        // Title follows the selected range; the list comes from the last loaded result, so a tap
        // before any data is loaded does nothing.
        mLlWriteError.setOnClickListener(v -> {
            String title;
            switch (mRgTime.getCheckedRadioButtonId()) {
                case R.id.rb_today:
                    title = "今日默写错误单词";
                    break;
                case R.id.rb_seven_day:
                    title = "近7天默写错误单词";
                    break;
                case R.id.rb_thirty_day:
                    title = "近30天默写错误单词";
                    break;
                default:
                    title = "默写错误单词";
                    break;
            }
            if (mWriteCount != null) {
                ArrayList<WordTable> failWords = mWriteCount.failWords;
                startActWithIntent(new Intent(getContext(), ErrorWordActivity.class)
                        .putExtra("title", title)
                        .putExtra("words", failWords));
            }
        });

        // Same as the error list above, but passes okWords to the same ErrorWordActivity with a
        // "correct words" title.
        mLlWriteOk.setOnClickListener(v -> {
            String title;
            switch (mRgTime.getCheckedRadioButtonId()) {
                case R.id.rb_today:
                    title = "今日默写正确单词";
                    break;
                case R.id.rb_seven_day:
                    title = "近7天默写正确单词";
                    break;
                case R.id.rb_thirty_day:
                    title = "近30天默写正确单词";
                    break;
                default:
                    title = "默写正确单词";
                    break;
            }
            if (mWriteCount != null) {
                ArrayList<WordTable> okWords = mWriteCount.okWords;
                startActWithIntent(new Intent(getContext(), ErrorWordActivity.class)
                        .putExtra("title", title)
                        .putExtra("words", okWords));
            }
        });
    }

    /**
     * Needs both a loaded result and a current book. Today gives a single date, and the longer
     * ranges give "start ~ end" from the last requestData.
     */
    final void shareGrade() {
        if (mWriteCount != null && mBookTable != null) {
            String dateTime;
            if (mRgTime.getCheckedRadioButtonId() == R.id.rb_today) {
                dateTime = DateUtil.formatDate(new Date(), "yyyy/MM/dd");
            } else {
                dateTime = DateUtil.formatDate(startTime, "yyyy/MM/dd") + " ~ " + DateUtil.formatDate(endTime, "yyyy/MM/dd");
            }
            // The book's counts are refreshed from WordDao just before sharing and written into
            // mBookTable, so the progress uses current data and not the values from when the book
            // was loaded.
            mBookTable.doneWordCount = WordDao.countDone(mBookTable.id);
            mBookTable.wordCount = (int) WordDao.countAll(mBookTable.id, false);
            mBookTable.allWordCount = WordDao.countAll(mBookTable.id, true);
            // Book progress as a percentage formatted to one decimal, e.g. 37 done of 200 gives
            // 18.5. The division is in float, so an allWordCount of 0 gives Infinity, or NaN if
            // doneWordCount is also 0, instead of throwing.
            float percent = mBookTable.doneWordCount * 100f / mBookTable.allWordCount;
            String pb = String.valueOf(NumberUtil.formatFloatWithDecimal(percent, 1));
            startActWithIntent(new Intent(getContext(), ShareGradeActivity.class)
                    .putExtra("date", dateTime)
                    .putExtra("write_qty", mWriteCount.writeSumQty)
                    .putExtra("learn_qty", mWriteCount.leanQty)
                    .putExtra("review_qty", mWriteCount.reviewQty)
                    .putExtra("word_lib_name", mBookTable.name)
                    .putExtra("word_lib_pb", pb));
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        mBookTable = BookDao.curBook();
        if (mBookTable != null) {
            mTitleBar.getTvTitle().setText("统计 (" + mBookTable.name + ")");
            mTitleBar.getLlRight().setVisibility(View.VISIBLE);
        } else {
            mTitleBar.getTvTitle().setText("统计");
            mTitleBar.getLlRight().setVisibility(View.GONE);

        }
        // A non-VIP user is put back on today before loading. checkVip then updates mIsVip, and a
        // user confirmed as VIP stays on today until they pick another range.
        if (!mIsVip) {
            mRgTime.check(R.id.rb_today);

            checkVip((isVip, flag, count, flag2, flag3, flag4, flag5, message) -> {
                mIsVip = isVip;
                if (!isVip) {
                    mRgTime.check(R.id.rb_today);
                }
            });
        }
        // Runs whatever checkVip reports, using whichever range is checked at this point.
        requestData();
    }

    /**
     * Sets the range from the checked button, e.g. the 7 day button gives getDayBefore(7) up to
     * now. If no button is checked, the previous startTime and endTime are reused.
     */
    private void requestData() {

        switch (mRgTime.getCheckedRadioButtonId()) {
            case R.id.rb_today:
                startTime = TimeUtils.getToday();
                endTime = System.currentTimeMillis();
                break;
            case R.id.rb_seven_day:
                startTime = TimeUtils.getDayBefore(7);
                endTime = System.currentTimeMillis();
                // Non-VIP users leave without querying, though startTime and endTime have already
                // been changed.
                if (!mIsVip) {
                    return;
                }
                break;
            case R.id.rb_thirty_day:
                startTime = TimeUtils.getDayBefore(30);
                endTime = System.currentTimeMillis();
                if (!mIsVip) {
                    return;
                }
                break;
        }

        // The integer 1 is only the input handed to apply, which ignores it. The failure consumer
        // is empty, so a failed query leaves mWriteCount and the views as they were.
        RxHelper.asyncTask(1, new Function<Integer, CountEntity>() {

            @Override
            public CountEntity apply(Integer integer) {
                return CountDao.getWriteCount(startTime, endTime);
            }
        }, new Consumer<CountEntity>() {
            @Override
            public void accept(CountEntity entity) {
                mWriteCount = entity;
                // A null result still replaces mWriteCount, so the click handlers and shareGrade
                // stop working, while the totals and charts keep their old values.
                if (mWriteCount != null) {

                    mTvWriteSum.setText(mWriteCount.writeSumQty);
                    mTvWriteOkSum.setText(mWriteCount.writeOkSumQty);
                    mTvWriteFailSum.setText(mWriteCount.writeFailSumQty);

                    // The three charts are redrawn from the new result, each according to its own
                    // radio group.
                    fillWriteCharts();

                    fillStatusCharts();

                    fillWriteRightLvCharts();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });


    }

    private void fillWriteRightLvCharts() {
        if (mWriteCount == null) {
            return;
        }
        fillLineChart(mLineChartDayWriteRightLv, mWriteCount.writeOkLvList);
    }

    /**
     * Shows all, correct or failed dictation counts per day, depending on mRgWriteQty; with no
     * button checked the chart is left as it is.
     */
    private void fillWriteCharts() {
        if (mWriteCount == null) {
            return;
        }
        switch (mRgWriteQty.getCheckedRadioButtonId()) {
            case R.id.rb_write_qty_all:
                fillLineChart(mLineChartDayWrite, mWriteCount.writeQtyList);
                break;
            case R.id.rb_write_qty_ok:
                fillLineChart(mLineChartDayWrite, mWriteCount.writeOkQtyList);
                break;
            case R.id.rb_write_qty_fail:
                fillLineChart(mLineChartDayWrite, mWriteCount.writeFailQtyList);
                break;
        }
    }

    /**
     * Picks the status series from mRgStatus; the review button maps to wordReviewList.
     */
    private void fillStatusCharts() {
        if (mWriteCount == null) {
            return;
        }
        switch (mRgStatus.getCheckedRadioButtonId()) {
            case R.id.rb_status_study:
                fillLineChart(mLineChartDayStatus, mWriteCount.wordStatusStudyList);
                break;
            case R.id.rb_status_ing:
                fillLineChart(mLineChartDayStatus, mWriteCount.wordStatusIngList);
                break;
            case R.id.rb_status_review:
                fillLineChart(mLineChartDayStatus, mWriteCount.wordReviewList);
                break;
            case R.id.rb_status_done:
                fillLineChart(mLineChartDayStatus, mWriteCount.wordStatusDoneList);
                break;
        }
    }

    /**
     * Plots one point per entry at x = index, in list order. A null or empty list clears the
     * chart, which then shows the no-data text set in initLineCharts.
     */
    private void fillLineChart(SmartLineChart chart, List<CountEntity.ChartEntity> chartEntities) {
        if (CollectionUtil.isEmpty(chartEntities)) {
            chart.clear();
            return;
        }
        List<SmartLineEntry> entries = new ArrayList<>();
        for (int i = 0; i < chartEntities.size(); i++) {
            CountEntity.ChartEntity chartEntity = chartEntities.get(i);
            entries.add(new SmartLineEntry(i, chartEntity.value));
        }
        AxisBase xAxis = chart.getXAxis();
        // Padding the axis by half a slot on each side keeps the first and last points off the
        // chart edges, e.g. 7 entries give a range of -0.5 to 6.5.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(entries.size() - 0.5f);

        // Labels say 今天 ("today") only when an entry's day string matches today in the same M/d
        // form, e.g. "3/7". Values outside 0 to size-1 get an empty label.
        String today = DateUtil.formatDate(System.currentTimeMillis(), "M/d");
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast truncates toward zero, so any value above -1, such as -0.4, is labelled
                // like index 0.
                int index = (int) value;
                if (index >= 0 && index < chartEntities.size()) {
                    String day = chartEntities.get(index).day;
                    return today.equals(day) ? "今天" : day;
                }
                return "";
            }
        });
        SmartLineDataSet dataSet = new SmartLineDataSet(entries, "");
        dataSet.setCircleColor(themeLightColor);
        dataSet.setCircleColorHole(getResources().getColor(R.color.colorTabBg));
        dataSet.setColor(themeLightColor);
        dataSet.setLineWidthInPx(SimpleUtil.getScaledValue(6));
        dataSet.setValueTextSizeInPx(SimpleUtil.getScaledValue(18));
        dataSet.setValueTextColor(getResources().getColor(R.color.colorText));
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setDrawFilled(true);
        // Fills the area under the line with a vertical gradient from the theme colour to
        // transparent.
        dataSet.setFillDrawable(new DrawableUtil.ShapeBuilder()
                .gradient(true)
                .gradientOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
                .fromColor(themeLightColor)
                .toColor(Color.TRANSPARENT)
                .build());
        // Point labels are truncated to whole numbers, e.g. 87.6 shows as "87".
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });

        SmartLineData smartLineData = new SmartLineData(dataSet);
        chart.setData(smartLineData);
        // Replaces any previous data and animates the values in over 500 ms on each refresh.
        chart.animateY(500);
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();

        int color;
        // Dark mode uses colorMain2 instead of the theme colour. The top range group gets an
        // alpha150 version of the colour, and the other two groups get it unchanged.
        if (isDarkMode()) {
            color = getResources().getColor(R.color.colorMain2);
        } else {
            color = themeColor;
        }
        RadioButton rbToday = findViewById(R.id.rb_today);
        RadioButton rbSevenDay = findViewById(R.id.rb_seven_day);
        RadioButton rbThirtyDay = findViewById(R.id.rb_thirty_day);
        ThemeUtil.updateTopRadioButtonBg(getMyAct(), ThemeUtil.alpha150(color), rbToday, rbSevenDay, rbThirtyDay);

        RadioButton rbWriteQtyAll = findViewById(R.id.rb_write_qty_all);
        RadioButton rbWriteQtyOk = findViewById(R.id.rb_write_qty_ok);
        RadioButton rbWriteQtyFail = findViewById(R.id.rb_write_qty_fail);
        RadioButton rbStatusStudy = findViewById(R.id.rb_status_study);
        RadioButton rbStatusReview = findViewById(R.id.rb_status_review);
        RadioButton rbStatusDone = findViewById(R.id.rb_status_done);
        RadioButton rbStatusIng = findViewById(R.id.rb_status_ing);

        // Buttons are styled by their position in their group: the first one on the left, the
        // inner ones in the middle and the last one on the right.
        ThemeUtil.updateLeftRadioButtonBg(getMyAct(), color, rbStatusStudy, rbWriteQtyAll);
        ThemeUtil.updateMiddleRadioButtonBg(getMyAct(), color, rbWriteQtyOk, rbStatusDone, rbStatusReview);
        ThemeUtil.updateRightRadioButtonBg(getMyAct(), color, rbWriteQtyFail, rbStatusIng);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so the fragment is subscribed only
        // while it is started.
        EventBusUtil.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtil.unregister(this);
    }
}
