/*
 * Runs one study round of vocabulary words, one word at a time, over a list that StudyDataEntity
 * builds for the current book. The round state is shared by the whole class: mList holds the
 * round's entries, index points at the shown entry, mCurWord is that entry, and mStudyCount counts
 * finished entries. onVisible or createData loads the list, then updateList or next picks an entry
 * and fillStudyContent lays out the views for that entry's study mode. The answer handlers update
 * the word's counters, save them through WordDao and mark the entry done, then showWordAndNext
 * leads back to next. A blurred background picture is kept in SpUtil and reloaded through Glide,
 * with EventBus delivering the picked and cropped image files.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.ui.dialog.BottomSheetDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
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
import me.zhouzhuo810.memorizewords.data.entity.StudyDataEntity;
import me.zhouzhuo810.memorizewords.data.event.FileChosenEvent;
import me.zhouzhuo810.memorizewords.data.event.FileCropEvent;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.StudyPlanActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.StudyRvAdapter;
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

public class StudyFragment extends MyBaseFragment {

    private TitleBar mTitleBar;
    private ZzHorizontalProgressBar mPbProgress;
    /**
     * Position in mList of the entry on screen; next() searches forward from it, and resetType
     * sets it to -1 so the search starts from the top.
     */
    private int index;
    /**
     * Entries of the current round; null or empty until createData's loader has filled it, and
     * reordered in place when a word is skipped or marked unknown.
     */
    private List<StudyDataEntity> mList;
    private TextView mTvKnown;
    private TextView mTvNotConfirm;
    private TextView mTvNotKnown;
    private TextView mTvName;
    private ImageView mIvSpeak;
    private WordExampleTextView mTvExample;
    private TextView mTvTrans;
    private TextView mTvHint;
    private LinearLayout mLlThinkHint;
    private StudyRvAdapter mReviewAdapter;
    private View mViewMask;
    private PopupWindow mRightPop;
    /**
     * Rebuilt each time it is opened, so its check boxes always reflect the saved mode string.
     */
    private PopupWindow mModePop;
    private PopupWindow mBgPicPop;
    private RecyclerView mRvChoice;
    private LinearLayout mLlTop;

    /**
     * Entry currently rendered; fillStudyContent is the only place that assigns it, and every
     * answer handler writes its counters through it.
     */
    private StudyDataEntity mCurWord;
    /**
     * Number of entries in mList already marked hasStudy, recounted from zero by next() and shown
     * in the title as done/total.
     */
    private int mStudyCount;
    private TextView mTvStudyTimes;
    private TextView mTvWordStatus;
    private TextView mTvWordPercent;
    private LinearLayout mLlWords;
    private TextView mTvWordWrite;
    private TextView mTvWordAnswer;
    private ImageView mIvBgPic;
    private SmartRefreshLayout mRefreshLayout;
    private ImageView mIvLast;
    private ImageView mIvNext;
    private TextView mTvTodayProgress;
    private AppCompatEditText mEtNormal;

    /**
     * Reloads the round when there is none yet or when the selected book no longer matches the
     * book of the first entry, since all entries of a round come from one book. Otherwise it keeps
     * the round and only puts focus back into the first letter box of a spelling mode.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        // The background is refreshed on every show, so a picture or blur changed elsewhere takes
        // effect here.
        updateBgPic(false);
        if (CollectionUtil.isEmpty(mList)) {
            createData();
        } else {
            BookTable curBook = BookDao.curBook();
            if (curBook != null) {
                if (curBook.id != mList.get(0).wordTable.bookId) {
                    createData();
                    return;
                }
            }
            if (mLlWords.getVisibility() == View.VISIBLE && mLlWords.getChildCount() > 0) {
                // Only called when letter boxes exist, so nextFocus takes its focus branch and
                // never submits an empty answer.
                nextFocus(0);
            }
        }
    }

    /**
     * Starts a new round: the first runnable builds the entry list and the second hides the
     * loading dialog and renders it through updateList. mStudyCount is zeroed first so the title
     * does not carry the count from the previous round.
     */
    private void createData() {
        mStudyCount = 0;
        getMyAct().showLoading("数据加载中...");
        async(new Runnable() {
            @Override
            public void run() {
                mList = StudyDataEntity.createData();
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
     * Renders the entry at index without searching for unstudied ones. An empty or null list
     * switches the screen to a placeholder that hides every control and the skip action.
     */
    private void updateList() {
        if (mList == null || mList.size() == 0) {
            mPbProgress.setProgress(0);
            mTitleBar.getTvTitle().setText("学习单词");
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
            mTvName.setText("暂无需要学习的单词");
            return;
        }
        // index can point past the end after an entry is removed, for example by the blacklist
        // action, so it falls back to the first entry.
        if (index >= mList.size()) {
            index = 0;
        }
        StudyDataEntity entity = mList.get(index);
        if (entity == null) {
            return;
        }
        fillStudyContent(entity);
    }

    /**
     * Moves to the next entry that still needs study and refreshes the today counter and progress
     * bar; an empty round triggers a reload instead.
     */
    private void next() {
        updateTodayProgress();
        if (CollectionUtil.isEmpty(mList)) {
            index = 0;
            createData();
            return;
        }
        // Clears the spelling echo and its green or red result colour left by submit for the
        // previous word.
        mTvWordWrite.setText("");
        mTvWordWrite.setTextColor(getResources().getColor(R.color.colorTitle));


        // 从当前位置查找未学习的index
        mStudyCount = 0;
        // Two scans pick the target: first the earliest unstudied entry at or after index, then a
        // full pass that counts studied entries and, if the forward scan failed, takes the
        // earliest unstudied entry from the start. With five entries, index 3 and hasStudy
        // F,T,T,T,F, the first scan gives 4, the count is 3 and the bar shows 3*100/5 = 60.
        int newIndex = -1;
        if (index >= 0) {
            for (int i = index; i < mList.size(); i++) {
                StudyDataEntity entity = mList.get(i);
                if (!entity.hasStudy) {
                    newIndex = i;
                    break;
                }
            }
        }

        // 从全局查找
        for (int i = 0; i < mList.size(); i++) {
            StudyDataEntity entity = mList.get(i);
            if (!entity.hasStudy) {
                if (newIndex < 0) {
                    newIndex = i;
                }
            } else {
                // Counting happens in the same pass so mStudyCount and the progress bar always
                // match the list as it stands now.
                mStudyCount++;
            }
        }

        // No unstudied entry is left: the left button repeats this round through resetType, the
        // right one builds a new round.
        if (newIndex < 0) {
            getMyAct().showConfirmDialog("学习完毕", "本轮学习已结束，请选择下一步操作", "重复一遍", "下一轮", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView textView) {
                    resetType();
                }

                @Override
                public void onRightClick(TextView textView) {
                    index = 0;
                    createData();
                }
            });
            return;
        }
        index = newIndex;
        mPbProgress.setProgress((int) (mStudyCount * 100.0f / mList.size()));
        StudyDataEntity entity = mList.get(index);
        if (entity == null) {
            return;
        }
        fillStudyContent(entity);
    }

    /**
     * Lets StudyDataEntity rework the current entries, then sets index to -1 so next() skips its
     * forward scan and takes the first unstudied entry from the top.
     */
    private void resetType() {
        async(new Runnable() {
            @Override
            public void run() {
                StudyDataEntity.updateData(mList);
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
     * Lays out the screen for one entry: the shared word info is filled first, every mode-specific
     * view is hidden, and then the switch shows only what the entry's mode uses. Whether the entry
     * was already studied decides whether a mode shows the question or the revealed answer, which
     * is how lastWord and nextWord can revisit finished words.
     */
    private void fillStudyContent(StudyDataEntity entity) {
        // The three info lines come from the stored WordTable, so they show the counters as saved
        // before this attempt.
        mTvStudyTimes.setText("该词已学习次数：" + entity.wordTable.studyTimes);
        mTvWordStatus.setText("单词状态：" + entity.wordTable.stateDesc());
        mTvWordPercent.setText("单词熟练度：" + NumberUtil.formatFloatWithDecimal(entity.wordTable.getPercent(), 1) + "%");
        mEtNormal.setVisibility(View.GONE);
        findViewById(R.id.ll_top_info).setVisibility(View.VISIBLE);
        mTitleBar.getLlLeft().setVisibility(View.VISIBLE);
        mTitleBar .getTvTitle().setText("本轮学习进度 (" + mStudyCount + "/" + mList.size() + ")");
        mCurWord = entity;
        mTvName.setText(entity.name);
        mReviewAdapter.setMarkdown(false);
        // The adapter is told about a background picture on every render because the picture can
        // be set or removed between words.
        mReviewAdapter.setHasBgPic(hasBgPic());
        findViewById(R.id.ll_bottom_buttons).setVisibility(View.GONE);
        findViewById(R.id.ll_think_mode).setVisibility(View.GONE);
        findViewById(R.id.tv_example_label).setVisibility(View.GONE);
        mLlThinkHint.setVisibility(View.GONE);
        mTvExample.setVisibility(View.GONE);
        String example = mCurWord.wordTable.example;
        // The example block stays hidden for words without an example.
        if (!StrUtil.isEmpty(example)) {
            mTvExample.setExample(mCurWord.wordTable.word, example);
            mTvExample.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_example_label).setVisibility(View.VISIBLE);
        }
        mTvWordAnswer.setVisibility(View.GONE);

        // studyType is the mode index offered in the mode popup (0 - 5)
        switch (entity.studyType) {
            case StudyDataEntity.STUDY_TYPE_SEE_EN_THINK_CH: {
                // This mode pronounces the word as soon as it appears.
                speak();
                mTvName.setGravity(Gravity.CENTER);
                mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                // An unstudied entry shows the hint to tap before the answer; a studied one shows
                // the answer area straight away.
                mLlThinkHint.setVisibility(entity.hasStudy ? View.GONE : View.VISIBLE);
                if (entity.hasStudy) {
                    findViewById(R.id.ll_think_mode).setVisibility(View.VISIBLE);
                }
                LatexUtil.setText(mTvTrans, mCurWord.wordTable);
                mIvSpeak.setVisibility(View.VISIBLE);
                mRvChoice.setVisibility(View.GONE);
                mTvHint.setVisibility(View.GONE);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                // Pronunciation type 1, the default, picks the UK phonetic and any other value the
                // US one; the result is wrapped in slashes.
                mTvWordWrite.setText("/" + (SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? mCurWord.wordTable.ukphone : mCurWord.wordTable.usphone) + "/");
                break;
            }
            case StudyDataEntity.STUDY_TYPE_SEE_EN_CHOOSE_CH: {
                mTvName.setGravity(Gravity.CENTER);
                mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                mIvSpeak.setVisibility(View.GONE);
                mRvChoice.setVisibility(View.VISIBLE);
                mReviewAdapter.setMarkdown(mCurWord.wordTable.markdown);
                // Passing the entry's saved choiceIndex restores a pick made earlier, so browsing
                // back to an answered word shows its marked option.
                mReviewAdapter.setRightIndex(mCurWord.rightIndex);
                mReviewAdapter.setChoiceIndex(mCurWord.choiceIndex, false);
                mReviewAdapter.setList(mCurWord.choices);
                mTvHint.setVisibility(View.GONE);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                break;
            }
            case StudyDataEntity.STUDY_TYPE_SEE_CH_CHOOSE_EN: {
                mTvName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(50));
                mIvSpeak.setVisibility(View.GONE);
                mRvChoice.setVisibility(View.VISIBLE);
                mReviewAdapter.setRightIndex(mCurWord.rightIndex);
                mReviewAdapter.setChoiceIndex(mCurWord.choiceIndex, false);
                mReviewAdapter.setList(mCurWord.choices);
                mTvHint.setVisibility(View.GONE);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                break;
            }
            // Before study the name line shows the entry's prompt left-aligned in smaller text and
            // letter boxes are built; after study the word, phonetic and translation are shown and
            // the boxes are hidden.
            case StudyDataEntity.STUDY_TYPE_SEE_CH_WRITE_EN: {
                mRvChoice.setVisibility(View.GONE);
                mLlWords.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(entity.hasStudy ? View.GONE : View.VISIBLE);
                findViewById(R.id.ll_think_mode).setVisibility(entity.hasStudy ? View.VISIBLE : View.GONE);
                if (entity.hasStudy) {
                    mTvName.setGravity(Gravity.CENTER);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                    mTvName.setText(mCurWord.wordTable.word);
                    mIvSpeak.setVisibility(View.VISIBLE);
                    mLlWords.setVisibility(View.GONE);
                    mTvWordWrite.setText("/" + (SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? mCurWord.wordTable.ukphone : mCurWord.wordTable.usphone) + "/");
                    LatexUtil.setText(mTvTrans, mCurWord.wordTable.trans);
                } else {
                    mIvSpeak.setVisibility(View.GONE);
                    mTvName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(50));
                }
                // canSeeWord is false here because the spelling is asked from the meaning alone.
                fillWord(false, !entity.hasStudy);
                break;
            }
            // The speaker stays visible in both states because the pronunciation is the prompt of
            // this mode.
            case StudyDataEntity.STUDY_TYPE_LISTEN_VOICE_WRITE_EN: {
                mRvChoice.setVisibility(View.GONE);
                mLlWords.setVisibility(View.VISIBLE);
                mIvSpeak.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(entity.hasStudy ? View.GONE : View.VISIBLE);
                if (entity.hasStudy) {
                    mTvName.setGravity(Gravity.CENTER);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                    mTvName.setText(mCurWord.wordTable.word);
                    mLlWords.setVisibility(View.GONE);
                    mTvWordWrite.setText("/" + (SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? mCurWord.wordTable.ukphone : mCurWord.wordTable.usphone) + "/");
                    LatexUtil.setText(mTvTrans, mCurWord.wordTable.trans);
                }
                findViewById(R.id.ll_think_mode).setVisibility(entity.hasStudy ? View.VISIBLE : View.GONE);
                // canSeeWord is true for this listening mode, unlike the meaning-based spelling
                // mode above.
                fillWord(true, !entity.hasStudy);
                break;

            }
            case StudyDataEntity.STUDY_TYPE_LISTEN_VOICE_CHOOSE_CH: {
                speak();
                // Once studied the word itself is revealed; before that the hint button lets the
                // learner reveal it.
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
                mReviewAdapter.setMarkdown(mCurWord.wordTable.markdown);
                mReviewAdapter.setRightIndex(mCurWord.rightIndex);
                mReviewAdapter.setChoiceIndex(mCurWord.choiceIndex, false);
                mReviewAdapter.setList(mCurWord.choices);
                mLlWords.removeAllViews();
                mLlWords.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Wires all user actions to the shared round state. It registers a listener on mReviewAdapter,
     * so initData must already have created the adapter.
     */
    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((textView, imageView, imageView2) -> {
            jumpWord();
        });
        mTitleBar.setOnRightClickListener((textView, imageView, imageView2) -> showRightPop(textView));
        // Pulling down offers the blacklist and pulling up skips the word; both handlers must end
        // the refresh or load-more animation themselves.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> addToBlackList());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> jumpWord());
        // Tapping the word opens its detail dialog only after the entry is studied, so the answer
        // cannot be peeked at first.
        mTvName.setOnClickListener(v -> {
            if (mCurWord == null) {
                return;
            }
            if (mCurWord.hasStudy) {
                showWordOnly(mCurWord.wordId);
            }
        });
        // The three self-rating buttons differ only in which counter they raise; each also raises
        // studyTimes, stamps the study time, marks the entry done and saves the word before moving
        // on.
        mTvKnown.setOnClickListener(v -> {
            mCurWord.wordTable.knownTimes++;
            mCurWord.wordTable.studyTimes++;
            mCurWord.wordTable.studyTime = System.currentTimeMillis();
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            showWordAndNext(0);
        });
        mTvNotConfirm.setOnClickListener(v -> {
            mCurWord.wordTable.noConfirmTimes++;
            mCurWord.wordTable.studyTimes++;
            mCurWord.wordTable.studyTime = System.currentTimeMillis();
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            showWordAndNext(0);
        });
        mTvNotKnown.setOnClickListener(v -> {
            mCurWord.wordTable.notKnownTimes++;
            mCurWord.wordTable.studyTimes++;
            mCurWord.wordTable.studyTime = System.currentTimeMillis();
            mCurWord.hasStudy = true;
            WordDao.updateWord(mCurWord.wordTable);
            // 放到末尾从新学习
            if (mList.size() > index) {
                // Removing the entry and stepping index back by one makes next() resume at the
                // entry that slid into the freed slot. With five entries and index 2, the list
                // shrinks to four, index becomes 1, and the word is appended again as the fifth
                // entry.
                mList.remove(index);
                index--;
            } else {
                index = 0;
            }
            // The word is re-appended only when other entries remain; StudyDataEntity.updateOne
            // prepares it again first.
            if (mList.size() > 0) {
                StudyDataEntity.updateOne(mCurWord);
                mList.add(mCurWord);
            }
            showWordAndNext(0);
        });
        // Reveals the answer area together with the rating buttons.
        mLlThinkHint.setOnClickListener(v -> {
            mLlThinkHint.setVisibility(View.GONE);
            findViewById(R.id.ll_think_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_buttons).setVisibility(View.VISIBLE);
        });
        // The hint button acts per mode: the meaning-based spelling mode replays the pronunciation
        // through the speaker handler, including its volume check, listen-and-choose reveals the
        // word, and listen-and-spell shows the translation in the name line.
        mTvHint.setOnClickListener(v -> {
            switch (mCurWord.studyType) {
                case StudyDataEntity.STUDY_TYPE_SEE_CH_WRITE_EN: {
                    mIvSpeak.performClick();
                    break;
                }
                case StudyDataEntity.STUDY_TYPE_LISTEN_VOICE_CHOOSE_CH: {
                    mTvName.setGravity(Gravity.CENTER);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(70));
                    mTvName.setText(mCurWord.wordTable.word);
                    break;
                }
                case StudyDataEntity.STUDY_TYPE_LISTEN_VOICE_WRITE_EN: {
                    mTvName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(50));
                    mTvName.setText(mCurWord.wordTable.trans);
                    break;
                }
            }
        });
        mReviewAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only the first pick on an entry is scored; choiceIndex below zero means nothing has
            // been picked yet.
            if (position >= 0 && mReviewAdapter.getChoiceIndex() < 0) {
                mCurWord.choiceIndex = position;
                mReviewAdapter.setChoiceIndex(position, true);
                if (mReviewAdapter.isRight()) {
                    // A right pick counts as a study pass and plays the done sound; a wrong pick
                    // only raises chosenErrorTimes and leaves studyTimes and studyTime unchanged.
                    mCurWord.wordTable.chosenTrueTimes++;
                    mCurWord.wordTable.studyTimes++;
                    mCurWord.wordTable.studyTime = System.currentTimeMillis();
                    WordDao.updateWord(mCurWord.wordTable);
                    ForeMusicService.done();
                } else {
                    mCurWord.wordTable.chosenErrorTimes++;
                    WordDao.updateWord(mCurWord.wordTable);
                    ForeMusicService.todo();
                }
                mCurWord.hasStudy = true;
                // The 800 ms delay leaves the marked options on screen before moving on when the
                // word dialog is turned off.
                showWordAndNext(800);
                return;
            }
            // After the entry is answered, tapping any option opens the details of the word behind
            // that option.
            if (mReviewAdapter.getChoiceIndex() >= 0 && position >= 0) {
                showWordOnly(mReviewAdapter.getData().get(position).wordId);
            }
        });
        mIvSpeak.setOnClickListener(v -> {
            // Volumes of 2 or less only trigger a hint toast; the word is still spoken.
            int volume = AudioUtil.getMusicVolume();
            if (volume <= 2) {
                ToastUtil.showToast("当前手机音量较小，建议调大一点哦～");
            }
            speak();
        });
        mIvLast.setOnClickListener(v -> lastWord());
        mIvNext.setOnClickListener(v -> nextWord());
    }

    /**
     * Shows today's count against the daily target from SpUtil, default 20, with a cheer chosen by
     * the ratio. With 10 of 20 the ratio is 0.5 and the text ends in 加油啊; 14 of 20 gives 0.7 and
     * 很棒哦; 20 of 20 gives 1.0 and 优秀.
     */
    private void updateTodayProgress() {
        long todayStudyCount = WordDao.getTodayStudyCount();
        int count = SpUtil.getInt("sp_key_of_study_today_word_qty", 20);
        double rate = todayStudyCount * 1.0f / count;
        String desc = "";
        if (rate < 0.6) {
            desc = "加油啊";
        } else if (rate < 0.8) {
            desc = "很棒哦";
        } else if (rate >= 1) {
            desc = "优秀";
        }
        mTvTodayProgress.setText("今日学习进度：" + todayStudyCount + "/" + count + "，" + desc + "！");
    }

    /**
     * Skips the shown word: raises jumpTimes and saves it, then moves the entry to the end of the
     * round the same way as the not-known button, without marking it studied. Without a current
     * word the load-more footer is closed as failed so the gesture can be used again.
     */
    private void jumpWord() {
        if (mCurWord != null) {
            WordTable table = mCurWord.wordTable;
            if (table != null) {
                table.jumpTimes++;
                WordDao.updateWord(table);
                if (mList.size() > index) {
                    mList.remove(index);
                    index--;
                } else {
                    index = 0;
                }
                if (mList.size() > 0) {
                    StudyDataEntity.updateOne(mCurWord);
                    mList.add(mCurWord);
                }
                mRefreshLayout.finishLoadMore(true);
                ToastUtil.showToast("已跳过 " + table.word);
                showWordAndNext(0);
                return;
            }
        }
        mRefreshLayout.finishLoadMore(false);
    }

    /**
     * Asks before adding the current word to the blacklist. Cancel closes the refresh header as
     * failed; confirm saves the blacklist entry and removes the entry object from the round.
     */
    private void addToBlackList() {
        if (mCurWord != null && mCurWord.wordTable != null) {
            getMyAct().showConfirmDialog("加入黑名单", "确定将 " + mCurWord.wordTable.word + " 加入黑名单吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView textView) {
                    mRefreshLayout.finishRefresh(0, false, false);
                }

                @Override
                public void onRightClick(TextView textView) {
                    WordDao.addBlackList(mCurWord.wordTable);
                    mList.remove(mCurWord);
                    mRefreshLayout.finishRefresh(0, true, false);
                    // When the removed entry was the last one, index now equals the size and
                    // next() searches from the top; otherwise updateList shows the entry that
                    // moved into index. With four entries and index 3 removed, the size becomes 3
                    // and next() runs.
                    if (index == mList.size()) {
                        next();
                    } else {
                        updateList();
                    }
                }
            });
        } else {
            mRefreshLayout.finishRefresh(0, false, false);
        }
    }

    /**
     * Decides how to leave an answered word. With the popup option on, its default, the word
     * dialog is shown and next() runs when it is dismissed, ignoring the delay; otherwise a
     * positive delay speaks the word and waits that many milliseconds, and zero advances at once.
     * Callers pass 800 for choices, 400 for a right spelling and 1500 for a wrong one.
     */
    private void showWordAndNext(long delay) {
        if (SpUtil.getBoolean("sp_key_of_study_pop_dialog", true)) {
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
                    public void accept(Long o) {
                        next();
                    }
                });
            } else {
                next();
            }
        }
    }

    /**
     * Loads the word fresh from the database by id and shows it without advancing; an unknown id
     * shows nothing.
     */
    private void showWordOnly(long wordId) {
        WordTable wordTable = WordDao.getWordById(wordId);
        if (wordTable != null) {
            showWordDialog(wordTable, false, null);
        }
    }

    /**
     * Words that canSpeak reports as speakable go to English speech; any other word is passed with
     * its mp3 field to speakOther.
     */
    private void speak() {
        if (mCurWord == null) {
            return;
        }
        String text = mCurWord.word;
        if (mCurWord.wordTable.canSpeak()) {
            MyApplication.speakEnglish(text);
        } else {
            MyApplication.speakOther(text, mCurWord.wordTable.mp3);
        }
    }

    /**
     * Hands the spelling views and theme colour to WriteUtil.writeWord; its submit callback feeds
     * the typed answer into submit.
     */
    private void fillWord(boolean canSeeWord, boolean first) {
        WriteUtil.writeWord(getMyAct(), mCurWord.wordTable, mLlWords, mEtNormal, mTvWordWrite, themeLightColor, canSeeWord, new WriteUtil.OnSubmitListener() {
            @Override
            public void onSubmit(String result) {
                submit(result);
            }
        });
    }

    /**
     * Moves focus to the letter box at childIndex, posting the request so it runs after layout,
     * opens the keyboard if it is closed and echoes the text typed so far. A childIndex past the
     * last box means all boxes are filled, so the keyboard is closed and the joined text is
     * submitted.
     */
    private void nextFocus(int childIndex) {
        if (mLlWords.getChildCount() > childIndex) {
            View view = mLlWords.getChildAt(childIndex);
            if (view instanceof EditText) {
                view.post(() -> {
                    view.requestFocus();
                    if (!KeyboardUtil.isSoftInputVisible(getMyAct())) {
                        KeyboardUtil.showSoftInput(view);
                    }
                });
            }
            mTvWordWrite.setText(result());
        } else {
            mTvWordWrite.setText(result());
            KeyboardUtil.hideSoftInput(getMyAct());
            submit(result());
        }
    }

    /**
     * Joins the text of every EditText child of mLlWords in view order and skips other children.
     * Boxes holding a, p and p give app.
     */
    private String result() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mLlWords.getChildCount(); i++) {
            View view = mLlWords.getChildAt(i);
            if (view instanceof EditText) {
                sb.append(((EditText) view).getText().toString());
            }
        }
        return sb.toString();
    }

    /**
     * Checks a typed spelling against the word, ignoring case only when that option is set (off by
     * default). A right answer turns the echo green, counts a write success and a study pass,
     * records it and advances after 400 ms; a wrong one turns it red, shows the correct spelling,
     * counts a write error without a study pass and waits 1500 ms.
     */
    private void submit(String result) {
        boolean ignoreCase = SpUtil.getBoolean("sp_key_of_write_case_ignore", false);
        if (ignoreCase ? result.equalsIgnoreCase(mCurWord.word) : result.equals(mCurWord.word)) {
            mTvWordWrite.setTextColor(Color.GREEN);
            mCurWord.wordTable.writeTrueTimes++;
            WordDao.updateWord(mCurWord.wordTable);
            ForeMusicService.done();
            WriteRecordDao.saveWriteRecord(mCurWord.wordTable.bookId, mCurWord.wordTable.id, true);
            mCurWord.wordTable.studyTimes++;
            mCurWord.wordTable.studyTime = System.currentTimeMillis();
            mCurWord.hasStudy = true;
            mTvWordAnswer.setVisibility(View.GONE);
            WordDao.updateWord(mCurWord.wordTable);
            showWordAndNext(400);
        } else {
            mTvWordWrite.setTextColor(Color.RED);
            mCurWord.wordTable.writeErrorTimes++;
            mCurWord.hasStudy = true;
            mTvWordAnswer.setText(mCurWord.wordTable.word);
            mTvWordAnswer.setVisibility(View.VISIBLE);
            WordDao.updateWord(mCurWord.wordTable);
            ForeMusicService.todo();
            WriteRecordDao.saveWriteRecord(mCurWord.wordTable.bookId, mCurWord.wordTable.id, false);
            showWordAndNext(1500);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_study;
    }

    /**
     * Binds the layout views to fields; every other method relies on these references.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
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
        mTvWordPercent = findViewById(R.id.tv_word_percent);
        mTvExample = findViewById(R.id.tv_example);
        mTvTrans = findViewById(R.id.tv_trans);
        mTvKnown = findViewById(R.id.tv_known);
        mTvNotConfirm = findViewById(R.id.tv_not_confirm);
        mTvNotKnown = findViewById(R.id.tv_not_known);
        mTvStudyTimes = findViewById(R.id.tv_review_times);
        mTvWordStatus = findViewById(R.id.tv_word_status);
        mTvWordAnswer = findViewById(R.id.tv_word_answer);
        mLlThinkHint = findViewById(R.id.ll_think_hint);

        mIvBgPic = findViewById(R.id.iv_bg_pic);
        mRefreshLayout = findViewById(R.id.refresh);
        mIvLast = findViewById(R.id.iv_last);
        mIvNext = findViewById(R.id.iv_next);
        mEtNormal = findViewById(R.id.et_normal);
        mTvTodayProgress = findViewById(R.id.tv_today_progress);

    }

    @Override
    public boolean notDismiss() {
        return true;
    }

    /**
     * Creates the options adapter used by the choice modes and fills in today's progress before
     * any round is loaded.
     */
    @Override
    public void initData() {
        mReviewAdapter = new StudyRvAdapter();
        mRvChoice.setAdapter(mReviewAdapter);
        updateTodayProgress();
    }

    /**
     * The popup is built on the first call and reused; the dimming mask is shown with it and
     * hidden by its dismiss listener.
     */
    private void showRightPop(View anchorView) {
        if (mRightPop == null) {
            initRightPopupWindow(anchorView);
        }
        mViewMask.setVisibility(View.VISIBLE);
        mRightPop.showAsDropDown(anchorView);
    }

    /**
     * Builds the settings menu. The two check boxes write their preferences straight away, and the
     * letter-order option also rebuilds the round because it changes which words are picked. The
     * plan screen is started with request code 34, which onActivityResult uses to refresh today's
     * target.
     */
    private void initRightPopupWindow(View anchorView) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_up_window_study, null);
        SimpleUtil.scaleView(inflate);
        final TextView tvChooseStudyType = inflate.findViewById(R.id.tv_choose_study_type);
        final TextView tvStudyWordsQty = inflate.findViewById(R.id.tv_study_words_qty);
        final TextView tvStudyPlan = inflate.findViewById(R.id.tv_study_plan);
        final TextView tvStudyDesc = inflate.findViewById(R.id.tv_study_desc);
        final TextView tvStudyBgPic = inflate.findViewById(R.id.tv_study_bg_pic);
        final AppCompatCheckBox cbPopDialog = inflate.findViewById(R.id.cb_pop_dialog);
        cbPopDialog.setChecked(SpUtil.getBoolean("sp_key_of_study_pop_dialog", true));
        cbPopDialog.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_study_pop_dialog", isChecked);
        });
        AppCompatCheckBox cbOrderStudy = inflate.findViewById(R.id.cb_order_study);
        cbOrderStudy.setChecked(SpUtil.getBoolean("sp_key_of_study_with_first_letter", false));
        cbOrderStudy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_study_with_first_letter", isChecked);
            mRightPop.dismiss();
            createData();
        });
        mRightPop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflate.setOnClickListener(v -> mRightPop.dismiss());
        tvStudyWordsQty.setOnClickListener(v -> {
            mRightPop.dismiss();
            chooseSize();
        });
        tvStudyPlan.setOnClickListener(v -> {
            mRightPop.dismiss();
            startActForResult(StudyPlanActivity.class, 34);
        });
        tvStudyDesc.setOnClickListener(v -> {
            mRightPop.dismiss();
            getMyAct().showHintDialog("学习说明", "1. 每轮学习单词范围：\n" +
                    "(1) 抽取 " + SpUtil.getInt("sp_key_of_study_new_word_qty", 20) + " 个未学习过的新词;\n\n" +
                    "2. 从以下 6 种模式中选择学习方式(多选则随机出现)：\n" +
                    "(1) 看单词，想注释;\n" +
                    "(2) 看单词，选注释;\n" +
                    "(3) 看注释，选单词;\n" +
                    "(4) 看注释，默单词;\n" +
                    "(5) 听发音，选注释;\n" +
                    "(6) 听发音，默单词;\n", null);
        });
        tvStudyBgPic.setOnClickListener(v -> {
            mRightPop.dismiss();
            if (hasBgPic()) {
                // A picture already set opens the background sub-menu; without one the picture
                // chooser opens directly.
                showBgPicPop(anchorView);
            } else {
                getMyAct().choosePicture();
            }
        });
        tvChooseStudyType.setOnClickListener(v -> {
            mRightPop.dismiss();
            // The mode popup is recreated on every open so its boxes are read from the saved mode
            // string.
            initModePopupWindow();
            mModePop.showAsDropDown(anchorView);

        });

        mRightPop.setContentView(inflate);
        mRightPop.setFocusable(true);
        mRightPop.setOnDismissListener(() -> mViewMask.setVisibility(View.GONE));
        // A background drawable together with focusable lets a touch outside the window dismiss
        // it.
        mRightPop.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Built once and reused like the settings menu, with the mask tied to its dismiss listener.
     */
    private void showBgPicPop(View anchorView) {
        if (mBgPicPop == null) {
            initBgPicPopupWindow(anchorView);
        }
        mViewMask.setVisibility(View.VISIBLE);
        mBgPicPop.showAsDropDown(anchorView);
    }

    private void initBgPicPopupWindow(View anchorView) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_up_window_bg_pic, null);
        SimpleUtil.scaleView(inflate);
        final TextView tvChangeBg = inflate.findViewById(R.id.tv_change_bg_pic);
        final TextView tvSetBlur = inflate.findViewById(R.id.tv_set_blur);
        final TextView tvCancelSetBg = inflate.findViewById(R.id.tv_cancel_bg_pic);

        mBgPicPop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflate.setOnClickListener(v -> mBgPicPop.dismiss());
        tvChangeBg.setOnClickListener(v -> {
            mBgPicPop.dismiss();
            getMyAct().choosePicture();
        });
        tvSetBlur.setOnClickListener(v -> {
            mBgPicPop.dismiss();
            setBgPicBlur(anchorView);
        });
        tvCancelSetBg.setOnClickListener(v -> {
            mBgPicPop.dismiss();
            removeBgPic();
        });

        mBgPicPop.setContentView(inflate);
        mBgPicPop.setFocusable(true);
        mBgPicPop.setOnDismissListener(() -> mViewMask.setVisibility(View.GONE));
        mBgPicPop.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Edits the set of study modes, stored as comma-separated digits 0 to 5, default 1. Rows
     * toggle their check box, and the string is written back only when the popup is dismissed.
     */
    private void initModePopupWindow() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_up_window_mode, null);
        SimpleUtil.scaleView(inflate);
        mModePop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflate.setOnClickListener(v -> mModePop.dismiss());
        List<String> selectedMode = Arrays.asList(SpUtil.getString("sp_key_of_study_mode", "1").split(","));

        LinearLayout llMode0 = inflate.findViewById(R.id.ll_mode_0);
        LinearLayout llMode1 = inflate.findViewById(R.id.ll_mode_1);
        LinearLayout llMode2 = inflate.findViewById(R.id.ll_mode_2);
        LinearLayout llMode3 = inflate.findViewById(R.id.ll_mode_3);
        LinearLayout llMode4 = inflate.findViewById(R.id.ll_mode_4);
        LinearLayout llMode5 = inflate.findViewById(R.id.ll_mode_5);

        AppCompatCheckBox cbMode0 = inflate.findViewById(R.id.cb_mode_0);
        AppCompatCheckBox cbMode1 = inflate.findViewById(R.id.cb_mode_1);
        AppCompatCheckBox cbMode2 = inflate.findViewById(R.id.cb_mode_2);
        AppCompatCheckBox cbMode3 = inflate.findViewById(R.id.cb_mode_3);
        AppCompatCheckBox cbMode4 = inflate.findViewById(R.id.cb_mode_4);
        AppCompatCheckBox cbMode5 = inflate.findViewById(R.id.cb_mode_5);
        ThemeUtil.updateCheckBoxTintColor(getContext(), themeLightColor, cbMode0, cbMode1, cbMode2, cbMode3, cbMode4, cbMode5);

        cbMode0.setChecked(selectedMode.contains("0"));
        cbMode1.setChecked(selectedMode.contains("1"));
        cbMode2.setChecked(selectedMode.contains("2"));
        cbMode3.setChecked(selectedMode.contains("3"));
        cbMode4.setChecked(selectedMode.contains("4"));
        cbMode5.setChecked(selectedMode.contains("5"));

        llMode0.setOnClickListener(v -> cbMode0.setChecked(!cbMode0.isChecked()));
        llMode1.setOnClickListener(v -> cbMode1.setChecked(!cbMode1.isChecked()));
        llMode2.setOnClickListener(v -> cbMode2.setChecked(!cbMode2.isChecked()));
        llMode3.setOnClickListener(v -> cbMode3.setChecked(!cbMode3.isChecked()));
        llMode4.setOnClickListener(v -> cbMode4.setChecked(!cbMode4.isChecked()));
        llMode5.setOnClickListener(v -> cbMode5.setChecked(!cbMode5.isChecked()));

        mModePop.setContentView(inflate);
        mModePop.setFocusable(true);
        mModePop.setOnDismissListener(() -> {

            boolean isCheckedCb0 = cbMode0.isChecked();
            boolean isCheckedCb1 = cbMode1.isChecked();
            boolean isCheckedCb2 = cbMode2.isChecked();
            boolean isCheckedCb3 = cbMode3.isChecked();
            boolean isCheckedCb4 = cbMode4.isChecked();
            boolean isCheckedCb5 = cbMode5.isChecked();
            StringBuilder sb = new StringBuilder();
            // The string is rebuilt in box order with a trailing comma that is removed below;
            // boxes 0, 3 and 5 give 0,3,5, and no box checked gives an empty string.
            if (isCheckedCb0) {
                sb.append("0");
                sb.append(",");
            }
            if (isCheckedCb1) {
                sb.append("1");
                sb.append(",");
            }
            if (isCheckedCb2) {
                sb.append("2");
                sb.append(",");
            }
            if (isCheckedCb3) {
                sb.append("3");
                sb.append(",");
            }
            if (isCheckedCb4) {
                sb.append("4");
                sb.append(",");
            }
            if (isCheckedCb5) {
                sb.append("5");
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            String oldModeStr = SpUtil.getString("sp_key_of_study_mode", "1");
            SpUtil.putString("sp_key_of_study_mode", sb.toString());
            // The flag is true when the new string equals the saved one, so resetType runs only
            // when the selection differs.
            boolean isTypeChanged = oldModeStr.equals(sb.toString());
            mViewMask.setVisibility(View.GONE);
            if (!isTypeChanged) {
                resetType();
            }
        });
        mModePop.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Offers preset counts of new words per round from 10 to 100 or a custom count; any saved
     * value rebuilds the round at once.
     */
    private void chooseSize() {
        List<String> list = new ArrayList<>();
        list.add("10");
        list.add("20");
        list.add("30");
        list.add("40");
        list.add("50");
        list.add("60");
        list.add("70");
        list.add("80");
        list.add("90");
        list.add("100");
        list.add("自定义");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String str) {
                if (str.equals("自定义")) {
                    getMyAct().showEditDialog("自定义每轮新词学习数量", null, "请输入新词学习数量", false, true, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                        @Override
                        public void onLeftClick(String content) {

                        }

                        @Override
                        public void onRightClick(String content) {
                            // Custom input is rejected when empty or when it converts to 0 or
                            // less, and the setting is then left unchanged.
                            if (StrUtil.isEmpty(content)) {
                                ToastUtil.showToast("新词学习数量不能为空");
                                return;
                            }
                            int q = NumberUtil.toInteger(content);
                            if (q <= 0) {
                                ToastUtil.showToast("新词学习数量必须大于0");
                                return;
                            }
                            SpUtil.putInt("sp_key_of_study_new_word_qty", q);
                            createData();
                        }
                    });
                    return;
                }
                SpUtil.putInt("sp_key_of_study_new_word_qty", NumberUtil.toInteger(str));
                createData();
            }
        });
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        ThemeUtil.updateSubmitTextViewThemeColor(themeColor, mTvHint);
    }

    /**
     * Starts cropping a chosen picture to the current size of the background view. Events reach
     * every registered instance, so a hidden fragment ignores them, and a view not yet measured
     * cannot give the crop size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChosenEvent(FileChosenEvent event) {
        if (!isHidden()) {
            int w = mIvBgPic.getWidth();
            int h = mIvBgPic.getHeight();
            if (w > 0 && h > 0) {
                final String type = BitmapUtil.getSuffix(event.filePath);
                // The target name gets a timestamp and keeps the source file's suffix, so each
                // crop is a new file in the background folder, which is created first.
                final String destPath = Cons.LOCAL_BG_PATH + File.separator + "study_bg" + System.currentTimeMillis() + type;
                FileUtil.mkDirs(Cons.LOCAL_BG_PATH);
                getMyAct().startCropImage(event.filePath, destPath, w, h);
            }
        }
    }

    /**
     * Saves the cropped file as the background, reloads it and lets CacheUtil clear background
     * files that are no longer in use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileCropEvent(FileCropEvent event) {
        if (!isHidden()) {
            SpUtil.putString("sp_key_of_study_bg_pic", event.filePath);
            updateBgPic(true);
            deleteUnusedBgPic();
        }
    }

    private void deleteUnusedBgPic() {
        CacheUtil.deleteUnusedBgPic();
    }

    /**
     * The fragment stays subscribed to the file events only while its view exists, registered here
     * and unregistered in onDestroyView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtil.unregister(this);
    }

    private void updateBgPic(boolean clearCache) {
        try {
            updateBgPicTry(clearCache);
        } catch (Exception e) {
            // a background that can't be loaded is simply left as it is
        }
    }

    /**
     * Applies the saved alpha, default 255 (opaque), then loads the saved picture with a blur
     * whose radius and sampling default to 25 and 1. Without a saved path the view's image is
     * cleared.
     */
    private void updateBgPicTry(boolean clearCache) {
        int alpha = SpUtil.getInt("sp_key_of_study_bg_pic_alpha", 255);
        mIvBgPic.setImageAlpha(alpha);
        String filePath = SpUtil.getString("sp_key_of_study_bg_pic");
        if (!StrUtil.isEmpty(filePath)) {
            Glide.with(this)
                    .load(new File(filePath))
                    .apply(
                            RequestOptions.bitmapTransform(new BlurTransformation(
                                    SpUtil.getInt("sp_key_of_study_bg_pic_radius", 25),
                                    SpUtil.getInt("sp_key_of_study_bg_pic_sampling", 1)
                            ))
                    ).into(mIvBgPic);
        } else {
            Glide.with(this).clear(mIvBgPic);
        }
    }

    /**
     * The only test for a background picture; it also decides which menu the background item
     * opens.
     */
    private boolean hasBgPic() {
        return !StrUtil.isEmpty(SpUtil.getString("sp_key_of_study_bg_pic"));
    }

    /**
     * Dropping the key makes updateBgPic clear the image view.
     */
    private void removeBgPic() {
        SpUtil.removeKey("sp_key_of_study_bg_pic");
        updateBgPic(true);
    }

    /**
     * The blur popup receives the three preference keys it edits and reloads the background when
     * done.
     */
    private void setBgPicBlur(View pivotView) {
        new XPopup.Builder(getContext())
                .asCustom(new BgPicBlurPopup(getContext(), "sp_key_of_study_bg_pic_radius", "sp_key_of_study_bg_pic_sampling", "sp_key_of_study_bg_pic_alpha", new BgPicBlurPopup.OnBlurSetting() {
                    @Override
                    public void onDone() {
                        updateBgPic(true);
                    }
                })).show();
    }

    /**
     * Steps back one entry for browsing; only the display changes, and the entry's study state and
     * counters stay as they are.
     */
    private void lastWord() {
        if (index > 0) {
            if (index - 1 < mList.size()) {
                fillStudyContent(mList.get(--index));
            }
        }
    }

    /**
     * Steps forward one entry without searching for unstudied ones, stopping at the last entry.
     */
    private void nextWord() {
        if (index < mList.size() - 1) {
            fillStudyContent(mList.get(++index));
        }
    }

    /**
     * Only a successful return from the plan screen (request 34) refreshes today's target and
     * progress.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34 && resultCode == Activity.RESULT_OK) {
            updateTodayProgress();
        }
    }
}
