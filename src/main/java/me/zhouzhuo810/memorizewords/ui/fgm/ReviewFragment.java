/*
 * Runs a vocabulary review screen. It loads a round of review items on a worker thread, shows one
 * item at a time in one of six question styles, writes each answer into the word's counters
 * through WordDao, and moves to the next unanswered item until the round is done. The round list,
 * the position index and the current item are fields shared by next(), the answer handlers, skip
 * and blacklist. Any removal from the list must leave index consistent before next() runs. Popups
 * on the title bar edit review preferences and a blurred background picture; picture pick and crop
 * results arrive as EventBus events.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WriteRecordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.ChoseEntity;
import me.zhouzhuo810.memorizewords.data.entity.ReviewDataEntity;
import me.zhouzhuo810.memorizewords.data.event.FileChosenEvent;
import me.zhouzhuo810.memorizewords.data.event.FileCropEvent;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.adapter.ReviewRvAdapter;
import me.zhouzhuo810.memorizewords.ui.widget.WordExampleTextView;
import me.zhouzhuo810.memorizewords.ui.widget.dialog.BgPicBlurPopup;
import me.zhouzhuo810.memorizewords.utils.AudioUtil;
import me.zhouzhuo810.memorizewords.utils.BitmapUtil;
import me.zhouzhuo810.memorizewords.utils.CacheUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;
import me.zhouzhuo810.memorizewords.utils.WriteUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 复习
 */
public class ReviewFragment extends MyBaseFragment {

    private TextView mTvName;
    private LinearLayout mLlTop;
    private LinearLayout mLlWords;
    private RecyclerView mRvChoice;
    private ImageView mIvSpeak;
    private TextView mTvHint;
    private TextView mTvWordWrite;
    private TextView mTvWordAnswer;
    private WordExampleTextView mTvExample;
    private TextView mTvTrans;
    private TextView mTvKnown;
    private TextView mTvNotConfirm;
    private TextView mTvNotKnown;

    /**
     * The current round. Answering sets an item's hasStudy in place, while "not known" and skip
     * move the item to the end. A null or empty list makes updateList() show the empty state and
     * makes next() reload.
     */
    private List<ReviewDataEntity> mList;
    /**
     * Studied words in the round as last counted by next(), 0 for a newly loaded round. Used for
     * the title and the progress bar.
     */
    private int mStudyCount;
    /**
     * Position of the shown item in mList. It can briefly be -1: resetType() sets it that way so
     * next() skips its forward scan, and removals step it back so the next forward scan starts one
     * slot earlier.
     */
    private int index;
    private SmartRefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private ReviewRvAdapter mReviewAdapter;
    /**
     * The item that the answer handlers, speak() and submit() act on. Only fillReviewContent()
     * sets it, so it stays null until the first item has been rendered.
     */
    private ReviewDataEntity mCurWord;
    private LinearLayout mLlThinkHint;
    private View mViewMask;
    /**
     * Settings menu, built on first use by showRightPop() and then reused.
     */
    private PopupWindow mRightPop;
    /**
     * Mode picker, rebuilt on every open so its check boxes always reflect the saved mode string.
     */
    private PopupWindow mModePop;
    /**
     * Background-picture menu, built on first use and then reused.
     */
    private PopupWindow mBgPicPop;
    private ImageView mIvBgPic;
    private TextView mTvReviewTimes;
    private TextView mTvWordStatus;
    private ImageView mIvLast;
    private ImageView mIvNext;
    private TextView mTvWordPercent;
    private AppCompatEditText mEtNormal;
    private TextView mTvTodayProgress;
    private ZzHorizontalProgressBar mPbProgress;
    /**
     * These two counts are written on a worker thread by updateTodayProgress() and read in its
     * main-thread callback to build the daily progress label.
     */
    private long mReviewWordCount;
    private long mTodayReviewed;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Caches the view references the rest of the class uses. Rarely toggled containers, such
        // as the top info row, the bottom buttons and the think-mode area, are still looked up
        // with findViewById where needed.
        mTitleBar = findViewById(R.id.title_bar);
        mPbProgress = findViewById(R.id.pb_progress);
        mTvName = findViewById(R.id.tv_name);
        mLlTop = findViewById(R.id.ll_top);
        mLlWords = findViewById(R.id.ll_words);
        mRvChoice = findViewById(R.id.rv_choice);
        mViewMask = findViewById(R.id.view_mask);
        mIvSpeak = findViewById(R.id.iv_speak);
        mTvHint = findViewById(R.id.tv_hint);
        mTvWordWrite = findViewById(R.id.tv_word_write);
        mTvWordAnswer = findViewById(R.id.tv_word_answer);
        mTvWordPercent = findViewById(R.id.tv_word_percent);
        mTvExample = findViewById(R.id.tv_example);
        mTvTrans = findViewById(R.id.tv_trans);
        mTvKnown = findViewById(R.id.tv_known);
        mTvNotConfirm = findViewById(R.id.tv_not_confirm);
        mTvNotKnown = findViewById(R.id.tv_not_known);
        mIvBgPic = findViewById(R.id.iv_bg_pic);
        mTvReviewTimes = findViewById(R.id.tv_review_times);
        mTvWordStatus = findViewById(R.id.tv_word_status);
        mLlThinkHint = findViewById(R.id.ll_think_hint);
        mRefreshLayout = findViewById(R.id.refresh);
        mIvLast = findViewById(R.id.iv_last);
        mIvNext = findViewById(R.id.iv_next);
        mEtNormal = findViewById(R.id.et_normal);
        mTvTodayProgress = findViewById(R.id.tv_today_progress);
    }

    @Override
    public void initData() {
        // A single adapter serves every choice-type item. fillReviewContent() swaps in each item's
        // options, correct index and stored choice.
        mReviewAdapter = new ReviewRvAdapter();
        mRvChoice.setAdapter(mReviewAdapter);
    }

    /**
     * Runs each time the page becomes visible. The background is reloaded from preferences. The
     * round is rebuilt when there is none, or when the current book differs from the first item's
     * book. Otherwise a write-type item has its letter input re-focused.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        updateBgPic(false);
        if (CollectionUtil.isEmpty(mList)) {
            createData();
        } else {
            BookTable bookTable = BookDao.curBook();
            if (bookTable != null) {
                // Only the first item's bookId is compared. On a mismatch the method returns
                // early, so the daily progress refresh at the end is skipped for that visit.
                if (bookTable.id != mList.get(0).wordTable.bookId) {
                    createData();
                    return;
                }
            }
            // Letter cells exist only while a write-type question is showing. This re-focus passes
            // the same submit() routing that fillWord() uses.
            if (mLlWords.getVisibility() == View.VISIBLE) {
                if (mLlWords.getChildCount() > 0) {
                    WriteUtil.nextFocus(getMyAct(), mCurWord.wordTable, mLlWords, mTvWordWrite, 0, new WriteUtil.OnSubmitListener() {
                        @Override
                        public void onSubmit(String s) {
                            submit(s);
                        }
                    });
                }
            }
        }
        updateTodayProgress();
    }

    /**
     * Starts a new round. The studied count is reset and a loading dialog is shown.
     * ReviewDataEntity.createData() builds the list off the main thread, then the dialog is hidden
     * and updateList() renders the result. index is not reset here: callers starting a fresh round
     * set it to 0 first, and updateList() clamps it.
     */
    final void createData() {
        mStudyCount = 0;
        getMyAct().showLoading("数据加载中...");
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    mList = ReviewDataEntity.createData();
                } catch (Exception e) {

                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                getMyAct().hideLoadingDialog();
                updateList();
            }
        });
    }

    /**
     * Renders the item at index, or the empty state when there is nothing to review. In the empty
     * state every question area, the skip button and the button rows are hidden, and a centred
     * message replaces the word.
     */
    private void updateList() {
        if (mList == null || mList.size() == 0) {
            mPbProgress.setProgress(0);
            mTitleBar.getTvTitle().setText("复习单词");
            mIvSpeak.setVisibility(View.GONE);
            findViewById(R.id.ll_top_info).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_bottom_buttons).setVisibility(View.GONE);
            findViewById(R.id.ll_think_mode).setVisibility(View.GONE);
            mLlThinkHint.setVisibility(View.GONE);
            mTitleBar.getLlLeft().setVisibility(View.GONE);
            mLlWords.setVisibility(View.GONE);
            mRvChoice.setVisibility(View.GONE);
            mTvHint.setVisibility(View.GONE);
            mTvName.setGravity(Gravity.CENTER);
            mEtNormal.setVisibility(View.GONE);
            mTvName.setText("暂无需要复习的单词");
            return;
        }

        // A reload can return a shorter list than the one index referred to. For example, index 12
        // with 10 new items falls back to 0.
        if (index >= mList.size()) {
            index = 0;
        }
        ReviewDataEntity entity = mList.get(index);
        if (entity != null) {
            fillReviewContent(entity);
        }
    }

    /**
     * Moves to the next unanswered item and recounts progress. An empty list reloads instead. The
     * written-answer line is cleared and its colour reset, because submit() tints it green or red.
     */
    private void next() {
        updateTodayProgress();
        if (CollectionUtil.isEmpty(mList)) {
            index = 0;
            createData();
            return;
        }
        mTvWordWrite.setText("");
        mTvWordWrite.setTextColor(getResources().getColor(R.color.colorTitle));
        mStudyCount = 0;
        int firstNotStudy = -1;
        // index is -1 after resetType() or after removing item 0. In that case the forward search
        // is skipped, and the pass below picks the first unanswered item from the start.
        if (index >= 0) {
            for (int i = index; i < mList.size(); i++) {
                if (!mList.get(i).hasStudy) {
                    firstNotStudy = i;
                    break;
                }
            }
        }
        // This pass counts answered items over the whole list. It also wraps around when the
        // forward search found nothing. Example: hasStudy values F,F,T,T,T with index 3 give no
        // forward hit, so the wrap picks item 0 and the count is 3.
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).hasStudy) {
                if (firstNotStudy < 0) {
                    firstNotStudy = i;
                }
            } else {
                mStudyCount++;
            }
        }

        // Every item is answered. The left button replays the same list through resetType(); the
        // right button loads a fresh round from index 0.
        if (firstNotStudy < 0) {
            getMyAct().showConfirmDialog("复习完毕", "本轮复习已结束，请选择下一步操作", "重复一遍", "下一轮", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView tv) {
                    resetType();
                }

                @Override
                public void onRightClick(TextView tv) {
                    index = 0;
                    createData();
                }
            });
            return;
        }
        index = firstNotStudy;
        // The percentage is truncated to an int. With the example above it is 3*100/5 = 60; with 2
        // of 3 answered it is 66.
        mPbProgress.setProgress((int) (mStudyCount * 100f / mList.size()));
        ReviewDataEntity entity = mList.get(index);
        if (entity != null) {
            fillReviewContent(entity);
        }
    }

    /**
     * Prepares the existing list again with ReviewDataEntity.updateData() on a worker thread. On
     * the main thread index is set to -1, so next() then takes the first unanswered item from the
     * top. Used for "repeat" and when the mode selection changes.
     */
    private void resetType() {
        async(new Runnable() {
            @Override
            public void run() {
                ReviewDataEntity.updateData(mList);
            }
        }, new Runnable() {
            @Override
            public void run() {
                index = -1;
                next();
            }
        });
    }

    /**
     * Sets the counters row, the title and the example first, and hides every optional area. Each
     * review type then re-enables only the views it needs. When hasStudy is already true, the item
     * is drawn in its answered form: word shown, hints hidden and think-mode area visible.
     */
    private void fillReviewContent(ReviewDataEntity data) {
        mTvReviewTimes.setText("该词已复习次数：" + data.wordTable.reviewTimes);
        mTvWordStatus.setText("单词状态：" + data.wordTable.stateDesc());
        mTvWordPercent.setText("单词熟练度：" + NumberUtil.formatFloatWithDecimal(data.wordTable.getPercent(), 1) + "%");
        mEtNormal.setVisibility(View.GONE);
        findViewById(R.id.ll_top_info).setVisibility(View.VISIBLE);
        mTitleBar.getLlLeft().setVisibility(View.VISIBLE);
        // The title uses mStudyCount as last counted by next(), so stepping with the arrows does
        // not change it.
        mTitleBar.getTvTitle().setText("本轮复习进度 (" + mStudyCount + "/" + mList.size() + ")");
        mCurWord = data;
        mTvName.setText(data.name);
        mReviewAdapter.setMarkdown(false);
        mReviewAdapter.setHasBgPic(hasBgPic());
        mTvExample.setVisibility(View.GONE);
        findViewById(R.id.ll_bottom_buttons).setVisibility(View.GONE);
        findViewById(R.id.ll_think_mode).setVisibility(View.GONE);
        findViewById(R.id.tv_example_label).setVisibility(View.GONE);
        mLlThinkHint.setVisibility(View.GONE);
        // The example text and its label stay hidden when the word has no example.
        final String curExample = mCurWord.wordTable.example;
        if (!StrUtil.isEmpty(curExample)) {
            mTvExample.setExample(mCurWord.wordTable.word, curExample);
            mTvExample.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_example_label).setVisibility(View.VISIBLE);
        }
        mTvWordAnswer.setVisibility(View.GONE);
        switch (mCurWord.reviewType) {
            case ReviewDataEntity.REVIEW_TYPE_SEE_EN_THINK_CH:
                // see the word, recall the meaning
                speak();
                mTvName.setGravity(Gravity.CENTER);
                mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                mLlThinkHint.setVisibility(mCurWord.hasStudy ? View.GONE : View.VISIBLE);
                if (mCurWord.hasStudy) {
                    findViewById(R.id.ll_think_mode).setVisibility(View.VISIBLE);
                }
                LatexUtil.setText(mTvTrans, mCurWord.wordTable);
                mIvSpeak.setVisibility(View.VISIBLE);
                mRvChoice.setVisibility(View.GONE);
                mTvHint.setVisibility(View.GONE);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                // A speak-type preference of 1, which is also the default, selects the UK
                // phonetic; any other value selects the US one. The result is wrapped in slashes.
                String pronounce = SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? mCurWord.wordTable.ukphone : mCurWord.wordTable.usphone;
                mTvWordWrite.setText("/" + pronounce + "/");
                break;
            case ReviewDataEntity.REVIEW_TYPE_LISTEN_VOICE_CHOOSE_CH:
                // listen, choose the meaning
                speak();
                if (mCurWord.hasStudy) {
                    mTvHint.setVisibility(View.GONE);
                    mTvName.setGravity(Gravity.CENTER);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                    mTvName.setText(mCurWord.wordTable.word);
                } else {
                    mTvHint.setVisibility(View.VISIBLE);
                }
                mIvSpeak.setVisibility(View.VISIBLE);
                mRvChoice.setVisibility(View.VISIBLE);
                // The stored choiceIndex of an item is handed back to the adapter. The item-click
                // handler accepts a new answer only while the adapter's choice index is negative,
                // so an answered item can't be answered twice.
                mReviewAdapter.setMarkdown(mCurWord.wordTable.markdown);
                mReviewAdapter.setRightIndex(mCurWord.rightIndex);
                mReviewAdapter.setChoiceIndex(mCurWord.choiceIndex, false);
                mReviewAdapter.setList(mCurWord.choices);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                break;
            case ReviewDataEntity.REVIEW_TYPE_SEE_EN_CHOOSE_CH:
                // see the word, choose the meaning
                mTvName.setGravity(Gravity.CENTER);
                mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                mIvSpeak.setVisibility(View.GONE);
                mRvChoice.setVisibility(View.VISIBLE);
                mReviewAdapter.setMarkdown(mCurWord.wordTable.markdown);
                mReviewAdapter.setRightIndex(mCurWord.rightIndex);
                mReviewAdapter.setChoiceIndex(mCurWord.choiceIndex, false);
                mReviewAdapter.setList(mCurWord.choices);
                mTvHint.setVisibility(View.GONE);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                break;
            case ReviewDataEntity.REVIEW_TYPE_SEE_CH_CHOOSE_EN:
                // see the meaning, choose the word
                mTvName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(50));
                mIvSpeak.setVisibility(View.GONE);
                mRvChoice.setVisibility(View.VISIBLE);
                // This mode does not call setMarkdown, so the false set earlier in the method
                // stays in effect.
                mReviewAdapter.setRightIndex(mCurWord.rightIndex);
                mReviewAdapter.setChoiceIndex(mCurWord.choiceIndex, false);
                mReviewAdapter.setList(mCurWord.choices);
                mTvHint.setVisibility(View.GONE);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                break;
            case ReviewDataEntity.REVIEW_TYPE_SEE_CH_WRITE_EN:
                // see the meaning, write the word
                mRvChoice.setVisibility(View.GONE);
                mTvHint.setVisibility(mCurWord.hasStudy ? View.GONE : View.VISIBLE);
                findViewById(R.id.ll_think_mode).setVisibility(mCurWord.hasStudy ? View.VISIBLE : View.GONE);
                mLlWords.setVisibility(View.VISIBLE);
                if (mCurWord.hasStudy) {
                    mTvName.setGravity(Gravity.CENTER);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                    mTvName.setText(mCurWord.wordTable.word);
                    mIvSpeak.setVisibility(View.VISIBLE);
                    mLlWords.setVisibility(View.GONE);
                    String pronounce1 = SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? mCurWord.wordTable.ukphone : mCurWord.wordTable.usphone;
                    mTvWordWrite.setText("/" + pronounce1 + "/");
                    LatexUtil.setText(mTvTrans, mCurWord.wordTable.trans);
                } else {
                    mIvSpeak.setVisibility(View.GONE);
                    mTvName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(50));
                }
                // Write modes build their letter input through fillWord(). The listen-and-write
                // mode passes true as forNormalType; this mode passes false.
                fillWord(false);
                break;
            case ReviewDataEntity.REVIEW_TYPE_LISTEN_VOICE_WRITE_EN:
                // listen, write the word
                mRvChoice.setVisibility(View.GONE);
                mLlWords.setVisibility(View.VISIBLE);
                mIvSpeak.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(mCurWord.hasStudy ? View.GONE : View.VISIBLE);
                if (mCurWord.hasStudy) {
                    mTvName.setGravity(Gravity.CENTER);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                    mTvName.setText(mCurWord.wordTable.word);
                    mLlWords.setVisibility(View.GONE);
                    String pronounce1 = SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? mCurWord.wordTable.ukphone : mCurWord.wordTable.usphone;
                    mTvWordWrite.setText("/" + pronounce1 + "/");
                    LatexUtil.setText(mTvTrans, mCurWord.wordTable.trans);
                }
                findViewById(R.id.ll_think_mode).setVisibility(mCurWord.hasStudy ? View.VISIBLE : View.GONE);
                fillWord(true);
                break;
        }
    }

    @Override
    public void initEvent() {
        // The left title button skips the current word, the same as a pull-up.
        mTitleBar.setOnLeftClickListener((leftView, leftImgView, leftTv) -> jumpWord());
        mTvKnown.setOnClickListener(v -> {
            // Each self-rating button ("known", "not sure", "not known") bumps its own counter,
            // plus reviewTimes and the review timestamp. It then marks the item answered and
            // persists the word before moving on.
            mCurWord.wordTable.knownTimes++;
            mCurWord.wordTable.reviewTimes++;
            mCurWord.wordTable.reviewTime = System.currentTimeMillis();
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            showWordAndNext(0);
        });
        mTvNotConfirm.setOnClickListener(v -> {
            mCurWord.wordTable.noConfirmTimes++;
            mCurWord.wordTable.reviewTimes++;
            mCurWord.wordTable.reviewTime = System.currentTimeMillis();
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            showWordAndNext(0);
        });
        mTvNotKnown.setOnClickListener(v -> {
            mCurWord.wordTable.notKnownTimes++;
            mCurWord.wordTable.reviewTimes++;
            mCurWord.wordTable.reviewTime = System.currentTimeMillis();
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            // "Not known" moves the word to the end of the round. The item is removed at index,
            // and index steps back so next()'s forward scan starts before the gap. The item is
            // then re-appended after ReviewDataEntity.updateOne(). Example: with 5 items at index
            // 2, the word lands in slot 4 and next() scans from slot 1. If the removal empties the
            // list, nothing is re-added and next() reloads.
            if (mList.size() > index) {
                mList.remove(index);
                index--;
            } else {
                index = 0;
            }
            if (mList.size() > 0) {
                ReviewDataEntity.updateOne(mCurWord);
                mList.add(mCurWord);
            }
            showWordAndNext(0);
        });
        // Pull-down offers to blacklist the current word; pull-up skips it.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> addToBlackList());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> jumpWord());
        // The word's detail dialog opens only after the item is answered, so tapping can't reveal
        // the answer early.
        mTvName.setOnClickListener(v -> {
            if (mCurWord != null) {
                if (mCurWord.hasStudy) {
                    showWordOnly(mCurWord.wordId);
                }
            }
        });
        // Tapping the "think" hint reveals the meaning area and the three self-rating buttons.
        mLlThinkHint.setOnClickListener(v -> {
            mLlThinkHint.setVisibility(View.GONE);
            findViewById(R.id.ll_think_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_buttons).setVisibility(View.VISIBLE);
        });
        // The hint differs by mode. In see-meaning-write it plays the sound; in listen-write it
        // shows the meaning; in listen-choose it shows the word. Other modes give the hint no
        // action.
        mTvHint.setOnClickListener(v -> {
            switch (mCurWord.reviewType) {
                case ReviewDataEntity.REVIEW_TYPE_SEE_CH_WRITE_EN:
                    mIvSpeak.performClick();
                    break;
                case ReviewDataEntity.REVIEW_TYPE_LISTEN_VOICE_WRITE_EN:
                    mTvName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(50));
                    mTvName.setText(mCurWord.wordTable.trans);
                    break;
                case ReviewDataEntity.REVIEW_TYPE_LISTEN_VOICE_CHOOSE_CH:
                    mTvName.setGravity(Gravity.CENTER);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                    mTvName.setText(mCurWord.wordTable.word);
                    break;
            }
        });
        mTitleBar.setOnRightClickListener((rightView, rightImgView, rightTv) -> showRightPop(rightView));
        mReviewAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only the first tap on an item counts as an answer. A right pick raises
            // chosenTrueTimes, reviewTimes and the review time. A wrong pick raises only
            // chosenErrorTimes. Either way the item is marked answered and advances after 800 ms,
            // or when the word dialog closes if that preference is on.
            if (position >= 0 && mReviewAdapter.getChoiceIndex() < 0) {
                mCurWord.choiceIndex = position;
                mReviewAdapter.setChoiceIndex(position, true);
                if (mReviewAdapter.isRight()) {
                    mCurWord.wordTable.chosenTrueTimes++;
                    mCurWord.wordTable.reviewTimes++;
                    mCurWord.wordTable.reviewTime = System.currentTimeMillis();
                    WordDao.updateWord(mCurWord.wordTable);
                    ForeMusicService.done();
                } else {
                    mCurWord.wordTable.chosenErrorTimes++;
                    WordDao.updateWord(mCurWord.wordTable);
                    ForeMusicService.todo();
                }
                mCurWord.hasStudy = true;
                showWordAndNext(800);
            } else {
                // After an answer, tapping any option opens that option's word in a dialog,
                // without advancing.
                if (mReviewAdapter.getChoiceIndex() >= 0 && position >= 0) {
                    ChoseEntity item = (ChoseEntity) mReviewAdapter.getData().get(position);
                    showWordOnly(item.wordId);
                }
            }
        });

        mIvSpeak.setOnClickListener(v -> {
            // At a music volume of 2 or less a toast suggests turning it up. The word is spoken
            // either way.
            if (AudioUtil.getMusicVolume() <= 2) {
                ToastUtil.showToast("当前手机音量较小，建议调大一点哦～");
            }
            speak();
        });
        mIvLast.setOnClickListener(v -> lastWord());
        mIvNext.setOnClickListener(v -> nextWord());
    }

    /**
     * Skip works like "not known": the item moves to the end with the same index adjustment. It
     * raises only jumpTimes, not reviewTimes or hasStudy. With no current word the load-more
     * gesture is finished as failed and nothing else happens.
     */
    private void jumpWord() {
        if (mCurWord == null || mCurWord.wordTable == null) {
            mRefreshLayout.finishLoadMore(false);
            return;
        }
        mCurWord.wordTable.jumpTimes++;
        WordDao.updateWord(mCurWord.wordTable);
        if (mList.size() > index) {
            mList.remove(index);
            index--;
        } else {
            index = 0;
        }
        if (mList.size() > 0) {
            ReviewDataEntity.updateOne(mCurWord);
            mList.add(mCurWord);
        }
        mRefreshLayout.finishLoadMore(true);
        ToastUtil.showToast("已跳过 " + mCurWord.wordTable.word);
        showWordAndNext(0);
    }

    /**
     * Asks for confirmation before blacklisting. Cancelling, or having no current word, finishes
     * the refresh gesture as failed.
     */
    private void addToBlackList() {
        if (mCurWord == null || mCurWord.wordTable == null) {
            mRefreshLayout.finishRefresh(0, false, false);
            return;
        }
        getMyAct().showConfirmDialog("加入黑名单", "确定将 " + mCurWord.wordTable.word + " 加入黑名单吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onLeftClick(TextView tv) {
                mRefreshLayout.finishRefresh(0, false, false);
            }

            @Override
            public void onRightClick(TextView tv) {
                WordDao.addBlackList(mCurWord.wordTable);
                // Removing by object leaves index pointing at the item that followed, which
                // updateList() then shows. If the removed item was last, index equals the new
                // size, so next() searches with wrap-around. Example: index 4 of 5 items leaves
                // size 4, which triggers next().
                mList.remove(mCurWord);
                mRefreshLayout.finishRefresh(0, true, false);
                if (index == mList.size()) {
                    next();
                } else {
                    updateList();
                }
            }
        });
    }

    /**
     * Advances after an answer. When the pop-dialog preference is on (the default), the word
     * dialog is shown and next() runs when it closes; delay is ignored. Otherwise the word is
     * spoken and next() runs after delay ms. A delay of 0, as used by self-ratings and skip,
     * advances at once without speaking.
     */
    private void showWordAndNext(long delay) {
        if (SpUtil.getBoolean("sp_key_of_review_pop_dialog", true)) {
            showWordDialog(mCurWord.wordTable, false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    next();
                }
            });
        } else {
            if (delay > 0) {
                speak();
                RxHelper.timer(delay, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        next();
                    }
                });
            } else {
                next();
            }
        }
    }

    /**
     * Speaks the item's word text. Words that pass canSpeak() use the English speech path; all
     * others use speakOther() with the word's stored mp3 value.
     */
    private void speak() {
        if (mCurWord == null) {
            return;
        }
        String word = mCurWord.word;
        if (mCurWord.wordTable.canSpeak()) {
            MyApplication.speakEnglish(word);
        } else {
            MyApplication.speakOther(word, mCurWord.wordTable.mp3);
        }
    }

    /**
     * Builds the letter input for the write modes through WriteUtil, tinted with the theme's light
     * colour. Finished input is routed to submit().
     */
    private void fillWord(boolean forNormalType) {
        WriteUtil.writeWord(getMyAct(), mCurWord.wordTable, mLlWords, mEtNormal, mTvWordWrite, themeLightColor,
                forNormalType, new WriteUtil.OnSubmitListener() {
            @Override
            public void onSubmit(String s) {
                submit(s);
            }
        });
    }

    /**
     * Compares the input with mCurWord.word; case is ignored only when that preference is set (off
     * by default). A right answer turns the text green and raises writeTrueTimes and reviewTimes.
     * It saves a true write record and advances after 500 ms.
     */
    private void submit(String curStr) {
        boolean ignoreCase = SpUtil.getBoolean("sp_key_of_write_case_ignore", false);
        boolean isRight;
        if (ignoreCase) {
            isRight = curStr.equalsIgnoreCase(mCurWord.word);
        } else {
            isRight = curStr.equals(mCurWord.word);
        }
        if (isRight) {
            mTvWordWrite.setTextColor(0xFF00FF00);
            mCurWord.wordTable.writeTrueTimes++;
            WordDao.updateWord(mCurWord.wordTable);
            ForeMusicService.done();
            WriteRecordDao.saveWriteRecord(mCurWord.wordTable.bookId, mCurWord.wordTable.id, true);
            mCurWord.wordTable.reviewTimes++;
            mCurWord.wordTable.reviewTime = System.currentTimeMillis();
            mTvWordAnswer.setVisibility(View.GONE);
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            showWordAndNext(500);
        } else {
            // A wrong answer turns the text red and shows the correct spelling. It raises only
            // writeErrorTimes and saves a false write record. The 1500 ms wait gives time to read
            // the answer; the item still counts as answered.
            mTvWordWrite.setTextColor(0xFFFF0000);
            mCurWord.wordTable.writeErrorTimes++;
            mTvWordAnswer.setText(mCurWord.wordTable.word);
            mTvWordAnswer.setVisibility(View.VISIBLE);
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            ForeMusicService.todo();
            WriteRecordDao.saveWriteRecord(mCurWord.wordTable.bookId, mCurWord.wordTable.id, false);
            showWordAndNext(1500);
        }
    }

    /**
     * Builds the settings menu. Each check box starts from its preference and writes it back the
     * moment it is toggled. Tapping outside the items dismisses the menu.
     */
    private void initRightPopupWindow(View parent) {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_up_window_review, null);
        SimpleUtil.scaleView(popView);
        TextView tvChooseReviewType = popView.findViewById(R.id.tv_choose_review_type);
        TextView tvReviewDesc = popView.findViewById(R.id.tv_review_desc);
        TextView tvReviewBgPic = popView.findViewById(R.id.tv_review_bg_pic);
        TextView tvChooseReviewTimes = popView.findViewById(R.id.tv_choose_review_times);
        CheckBox cbIgnoreBook = popView.findViewById(R.id.cb_ignore_book);
        CheckBox cbReviewHint = popView.findViewById(R.id.cb_review_hint);
        cbIgnoreBook.setChecked(SpUtil.getBoolean("sp_key_of_review_cross_book", false));
        cbReviewHint.setChecked(SpUtil.getBoolean("sp_key_of_review_hint", true));
        AppCompatCheckBox cbReviewPopDialog = popView.findViewById(R.id.cb_pop_dialog);
        cbReviewPopDialog.setChecked(SpUtil.getBoolean("sp_key_of_review_pop_dialog", true));
        cbReviewPopDialog.setOnCheckedChangeListener((buttonView, isChecked) -> SpUtil.putBoolean("sp_key_of_review_pop_dialog", isChecked));
        mRightPop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setOnClickListener(v -> mRightPop.dismiss());
        cbReviewHint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_review_hint", isChecked);
            getMyAct().showHintDialog("复习提醒说明",
                    "打开提醒后:\n" +
                            "1. 首次打开APP，如果有 5 个以上需要复习的单词，则弹窗提醒；\n" +
                            "2. 如果添加了模糊小组件 且 有 5 个以上需要复习的单词，则弹出通知提醒(注意需打开通知权限)；\n" +
                            "(模糊组件每 6 小时自动刷新一次，刷新时会检测是否需要提醒，夜间时间(22:00 ~ 07:00)会自动跳过不提醒)",
                    new TwoBtnTextDialog.OnTwoBtnTextClick() {
                        @Override
                        public void onLeftClick(TextView tv) {

                        }

                        @Override
                        public void onRightClick(TextView tv) {

                        }
                    });
        });
        // Toggling cross-book review rebuilds the round at once, keeping the current index for
        // updateList() to clamp.
        cbIgnoreBook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.putBoolean("sp_key_of_review_cross_book", isChecked);
                createData();
            }
        });
        tvChooseReviewTimes.setOnClickListener(v -> {
            mRightPop.dismiss();
            getMyAct().showHintDialog("复习次数说明",
                    "1. 这里说的复习次数指的是「牢记单词的最大复习次数」\n" +
                            "2. 当牢记的单词复习次数达到设定值后，将不在出现在复习里\n" +
                            "3. 这里的复习次数指的是：\n" +
                            "(1) 选择题型：选择正确的次数；\n" +
                            "(2) 默写题型：默写正确的次数；\n" +
                            "(3) 认识、不确定、不认识题型：认识的次数\n",
                    "设置复习次数", null, new TwoBtnTextDialog.OnTwoBtnTextClick() {
                        @Override
                        public void onLeftClick(TextView tv) {

                        }

                        @Override
                        public void onRightClick(TextView tv) {
                            getMyAct().showEditDialog("设置复习次数", null, "请输入复习次数", false, true, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                                @Override
                                public void onLeftClick(String content) {

                                }

                                @Override
                                public void onRightClick(String content) {
                                    if (StrUtil.isEmpty(content)) {
                                        ToastUtil.showToast("复习次数不能为空");
                                        return;
                                    }
                                    // The input must be non-empty and convert to a long above
                                    // zero. For example, "0" or "-3" get a toast and change
                                    // nothing. An accepted value is stored and the round is
                                    // rebuilt.
                                    long times = NumberUtil.toLong(content);
                                    if (times <= 0) {
                                        ToastUtil.showToast("复习次数必须大于0");
                                        return;
                                    }
                                    SpUtil.putLong("sp_key_of_max_review_times", times);
                                    createData();
                                }
                            });
                        }
                    });
        });
        tvReviewDesc.setOnClickListener(v -> {
            mRightPop.dismiss();
            // The help text embeds the current maximum review count, which defaults to 5.
            long maxReviewTimes = SpUtil.getLong("sp_key_of_max_review_times", 5L);
            getMyAct().showHintDialog("复习说明",
                    "1. 每轮复习单词范围：\n" +
                            "(1) 抽取 10 个最近 5 天未复习的 且 复习次数少于 " + maxReviewTimes + " 次的牢记单词;\n" +
                            "(2) 抽取 10 个最近 2 天未复习的 模糊单词;\n" +
                            "(3) 抽取 10 个最近 1 天未复习的 且 学习过的新词;\n" +
                            "\n" +
                            "2. 从以下 6 种模式中选择复习方式(多选则随机出现)：\n" +
                            "(1) 看单词，想注释;\n" +
                            "(2) 看单词，选注释;\n" +
                            "(3) 看注释，选单词;\n" +
                            "(4) 看注释，默单词;\n" +
                            "(5) 听发音，选注释;\n" +
                            "(6) 听发音，默单词;\n",
                    null);
        });
        tvReviewBgPic.setOnClickListener(v -> {
            mRightPop.dismiss();
            // When a background is set, a submenu offers change, blur and remove; without one,
            // picture choosing starts directly.
            if (hasBgPic()) {
                showBgPicPop(parent);
            } else {
                getMyAct().choosePicture();
            }
        });

        // The mode picker is rebuilt on every open, then dropped below the same title-bar view.
        tvChooseReviewType.setOnClickListener(v -> {
            mRightPop.dismiss();
            initModePopupWindow();
            mModePop.showAsDropDown(parent);
        });

        mRightPop.setContentView(popView);
        mRightPop.setFocusable(true);//要为popWindow设置一个背景才有效
        // The dim mask shown while a popup is open is hidden again whenever the popup is
        // dismissed.
        mRightPop.setOnDismissListener(() -> mViewMask.setVisibility(View.GONE));
        mRightPop.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Builds the background menu on first use, shows the dim mask and drops the menu below the
     * title-bar view.
     */
    private void showBgPicPop(View parent) {
        if (mBgPicPop == null) {
            initBgPicPopupWindow(parent);
        }
        mViewMask.setVisibility(View.VISIBLE);
        mBgPicPop.showAsDropDown(parent);
    }

    private void initBgPicPopupWindow(View parent) {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_up_window_bg_pic, null);
        SimpleUtil.scaleView(popView);
        TextView tvChoose = popView.findViewById(R.id.tv_change_bg_pic);
        TextView tvSetBlur = popView.findViewById(R.id.tv_set_blur);
        TextView tvRemoveBgPic = popView.findViewById(R.id.tv_cancel_bg_pic);
        mBgPicPop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setOnClickListener(v -> mBgPicPop.dismiss());
        tvChoose.setOnClickListener(v -> {
            mBgPicPop.dismiss();
            getMyAct().choosePicture();
        });
        tvSetBlur.setOnClickListener(v -> {
            mBgPicPop.dismiss();
            setBgPicBlur(parent);
        });
        tvRemoveBgPic.setOnClickListener(v -> {
            mBgPicPop.dismiss();
            removeBgPic();
        });
        mBgPicPop.setContentView(popView);
        mBgPicPop.setFocusable(true);//要为popWindow设置一个背景才有效
        mBgPicPop.setOnDismissListener(() -> mViewMask.setVisibility(View.GONE));
        mBgPicPop.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Builds the review-mode picker. The selected modes are stored as a comma-separated list of
     * indexes 0 to 5, with "1" as the default.
     */
    private void initModePopupWindow() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_up_window_mode, null);
        SimpleUtil.scaleView(popView);

        mModePop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setOnClickListener(v -> mModePop.dismiss());
        List<String> strings = Arrays.asList(SpUtil.getString("sp_key_of_review_mode", "1").split(","));
        LinearLayout llMode0 = popView.findViewById(R.id.ll_mode_0);
        LinearLayout llMode1 = popView.findViewById(R.id.ll_mode_1);
        LinearLayout llMode2 = popView.findViewById(R.id.ll_mode_2);
        LinearLayout llMode3 = popView.findViewById(R.id.ll_mode_3);
        LinearLayout llMode4 = popView.findViewById(R.id.ll_mode_4);
        LinearLayout llMode5 = popView.findViewById(R.id.ll_mode_5);
        AppCompatCheckBox cbMode0 = popView.findViewById(R.id.cb_mode_0);
        AppCompatCheckBox cbMode1 = popView.findViewById(R.id.cb_mode_1);
        AppCompatCheckBox cbMode2 = popView.findViewById(R.id.cb_mode_2);
        AppCompatCheckBox cbMode3 = popView.findViewById(R.id.cb_mode_3);
        AppCompatCheckBox cbMode4 = popView.findViewById(R.id.cb_mode_4);
        AppCompatCheckBox cbMode5 = popView.findViewById(R.id.cb_mode_5);
        ThemeUtil.updateCheckBoxTintColor(getContext(), themeLightColor, cbMode0, cbMode1, cbMode2, cbMode3, cbMode4, cbMode5);
        // Each box is checked when its index appears in the saved list, e.g. "0,3" checks boxes 0
        // and 3.
        cbMode0.setChecked(strings.contains("0"));
        cbMode1.setChecked(strings.contains("1"));
        cbMode2.setChecked(strings.contains("2"));
        cbMode3.setChecked(strings.contains("3"));
        cbMode4.setChecked(strings.contains("4"));
        cbMode5.setChecked(strings.contains("5"));
        // Tapping anywhere on a row toggles that row's box.
        llMode0.setOnClickListener(v -> cbMode0.setChecked(!cbMode0.isChecked()));
        llMode1.setOnClickListener(v -> cbMode1.setChecked(!cbMode1.isChecked()));
        llMode2.setOnClickListener(v -> cbMode2.setChecked(!cbMode2.isChecked()));
        llMode3.setOnClickListener(v -> cbMode3.setChecked(!cbMode3.isChecked()));
        llMode4.setOnClickListener(v -> cbMode4.setChecked(!cbMode4.isChecked()));
        llMode5.setOnClickListener(v -> cbMode5.setChecked(!cbMode5.isChecked()));
        mModePop.setContentView(popView);
        mModePop.setFocusable(true);//要为popWindow设置一个背景才有效
        // On close, the string is rebuilt in ascending order with the trailing comma removed.
        // Boxes 0, 2 and 5 give "0,2,5", and no boxes gives an empty string. The new value is
        // always saved, but the list is re-prepared through resetType() only when it differs from
        // the old value.
        mModePop.setOnDismissListener(() -> {
            boolean check0 = cbMode0.isChecked();
            boolean check1 = cbMode1.isChecked();
            boolean check2 = cbMode2.isChecked();
            boolean check3 = cbMode3.isChecked();
            boolean check4 = cbMode4.isChecked();
            boolean check5 = cbMode5.isChecked();
            StringBuilder sb = new StringBuilder();
            if (check0) {
                sb.append("0");
                sb.append(",");
            }
            if (check1) {
                sb.append("1");
                sb.append(",");
            }
            if (check2) {
                sb.append("2");
                sb.append(",");
            }
            if (check3) {
                sb.append("3");
                sb.append(",");
            }
            if (check4) {
                sb.append("4");
                sb.append(",");
            }
            if (check5) {
                sb.append("5");
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            String mode = SpUtil.getString("sp_key_of_review_mode", "1");
            SpUtil.putString("sp_key_of_review_mode", sb.toString());
            boolean refresh = mode.equals(sb.toString());
            mViewMask.setVisibility(View.GONE);
            if (!refresh) {
                resetType();
            }
        });
        mModePop.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Builds the settings menu on first use, shows the dim mask and drops the menu below the
     * tapped title-bar view.
     */
    private void showRightPop(View parent) {
        if (mRightPop == null) {
            initRightPopupWindow(parent);
        }
        mViewMask.setVisibility(View.VISIBLE);
        mRightPop.showAsDropDown(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_review;
    }

    @Override
    public boolean notDismiss() {
        return true;
    }

    /**
     * Besides the base theming, the hint button takes the theme colour.
     */
    @Override
    protected void updateTheme() {
        super.updateTheme();
        ThemeUtil.updateSubmitTextViewThemeColor(themeColor, mTvHint);
    }

    /**
     * Ignored while this fragment is hidden. The crop needs the background view's measured size,
     * because its width and height set the crop size. The target file goes under
     * Cons.LOCAL_BG_PATH as "review_bg" plus the current milliseconds, keeping the picked file's
     * suffix; the directory is created first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChosenEvent(FileChosenEvent event) {
        if (isHidden()) {
            return;
        }
        int width = mIvBgPic.getWidth();
        int height = mIvBgPic.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        String chosenPath = event.filePath;
        String suffix = BitmapUtil.getSuffix(chosenPath);
        String filePath = Cons.LOCAL_BG_PATH + File.separator + "review_bg" + System.currentTimeMillis() + suffix;
        FileUtil.mkDirs(Cons.LOCAL_BG_PATH);
        getMyAct().startCropImage(event.filePath, filePath, width, height);
    }

    /**
     * Ignored while hidden. Otherwise the cropped file becomes the saved background, the view
     * reloads it, and CacheUtil removes background files no longer referenced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileCropEvent(FileCropEvent event) {
        if (isHidden()) {
            return;
        }
        SpUtil.putString("sp_key_of_review_bg_pic", event.filePath);
        updateBgPic();
        deleteUnusedBgPic();
    }

    private void deleteUnusedBgPic() {
        CacheUtil.deleteUnusedBgPic();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The subscription follows the view's lifetime: it is registered after the view is created
        // and removed in onDestroyView(), so the handlers only run while the views they touch
        // exist.
        super.onViewCreated(view, savedInstanceState);
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtil.unregister(this);
    }

    private void updateBgPic() {
        updateBgPic(true);
    }

    /**
     * Any exception while loading the background is swallowed, so a bad saved path leaves the
     * screen usable.
     */
    private void updateBgPic(boolean init) {
        try {
            updateBgPicTry(init);
        } catch (Exception ignore) {
        }
    }

    /**
     * Alpha defaults to 255 (opaque); blur radius and sampling default to 20 and 3. All three come
     * from the keys that the blur popup edits. An empty path clears the image view.
     */
    private void updateBgPicTry(boolean init) {
        int alpha = SpUtil.getInt("sp_key_of_review_bg_pic_alpha", 255);
        mIvBgPic.setImageAlpha(alpha);
        String path = SpUtil.getString("sp_key_of_review_bg_pic");
        if (!StrUtil.isEmpty(path)) {
            Glide.with(this)
                    .load(new File(path))
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(SpUtil.getInt("sp_key_of_review_bg_pic_radius", 20),
                            SpUtil.getInt("sp_key_of_review_bg_pic_sampling", 3))))
                    .into(mIvBgPic);
        } else {
            Glide.with(this).clear(mIvBgPic);
        }
    }

    /**
     * A background counts as set whenever the saved path is non-empty; the file itself is not
     * checked.
     */
    private boolean hasBgPic() {
        String path = SpUtil.getString("sp_key_of_review_bg_pic");
        return !StrUtil.isEmpty(path);
    }

    private void removeBgPic() {
        SpUtil.removeKey("sp_key_of_review_bg_pic");
        updateBgPic();
    }

    /**
     * Opens the blur popup with the radius, sampling and alpha keys to edit, and reloads the
     * background when it reports done.
     */
    private void setBgPicBlur(View parent) {
        new XPopup.Builder(getContext())
                .asCustom(new BgPicBlurPopup(getContext(), "sp_key_of_review_bg_pic_radius", "sp_key_of_review_bg_pic_sampling", "sp_key_of_review_bg_pic_alpha", new BgPicBlurPopup.OnBlurSetting() {
                    @Override
                    public void onDone() {
                        updateBgPic(true);
                    }
                }))
                .show();
    }

    /**
     * The arrows browse within the round without changing answers, counts or the title. The bounds
     * keep index inside the list: at index 0 the back arrow does nothing, and at the last item the
     * forward arrow does nothing.
     */
    private void lastWord() {
        if (index > 0 && index - 1 < mList.size()) {
            index--;
            ReviewDataEntity entity = mList.get(index);
            fillReviewContent(entity);
        }
    }

    private void nextWord() {
        if (index < mList.size() - 1) {
            index++;
            ReviewDataEntity entity = mList.get(index);
            fillReviewContent(entity);
        }
    }

    /**
     * Loads the word fresh from the database by id and shows it with no dismiss action, so the
     * round does not advance.
     */
    private void showWordOnly(long wordId) {
        WordTable wordTable = WordDao.getWordById(wordId);
        if (wordTable != null) {
            showWordDialog(wordTable, false, null);
        }
    }

    /**
     * Both counts are queried on a worker thread, then the label is built on the main thread. The
     * ratio is 1 when there are no reviewable words, so 0/0 earns the top remark. Below 0.6 and
     * below 0.8 get encouraging remarks, and 1 or more gets the top one. Ratios from 0.8 up to
     * just under 1 get no remark: 9/10 shows only the counts and the closing punctuation.
     */
    private void updateTodayProgress() {
        async(new Runnable() {
            @Override
            public void run() {
                mTodayReviewed = WordDao.getTodayReviewCount();
                mReviewWordCount = WordDao.getReviewWordCount();
            }
        }, new Runnable() {
            @Override
            public void run() {
                double progress = 1f;
                if (mReviewWordCount != 0) {
                    progress = mTodayReviewed * 1f / mReviewWordCount;
                }
                String strRemark = "";
                if (progress < 0.6) {
                    strRemark = "加油啊";
                } else if (progress < 0.8) {
                    strRemark = "很棒哦";
                } else if (progress >= 1) {
                    strRemark = "优秀";
                }
                mTvTodayProgress.setText("今日复习进度：" + mTodayReviewed + "/" + mReviewWordCount + "，" + strRemark + "！");
            }
        });
    }
}
