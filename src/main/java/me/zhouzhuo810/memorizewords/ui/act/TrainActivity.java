/*
 * Runs one training round on a list of TrainDataEntity items. createData builds mList off the main
 * thread and then calls next, which picks the first entry that has not been trained, and fill
 * shows the views for that entry's train type. An answer can come from a choice tap, the known or
 * not-known buttons, or a submitted spelling, and each one ends in answered. answered marks the
 * entry trained, saves the word, and shows the answer and the next button. mCur is shared by all
 * handlers and is null only before loading ends or when the round is over.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WriteRecordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.TrainDataEntity;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.adapter.TrainRvAdapter;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;
import me.zhouzhuo810.memorizewords.utils.WriteUtil;

/**
 * A training round on the words of the home page given as content_type (see
 * WordDao.getTrainWord). Each entry is asked in its TrainDataEntity type; answering counts a
 * training of the word and shows the answer until "next".
 */
public class TrainActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private TextView mTvName;
    private TextView mTvSpeak;
    private RecyclerView mRvChoice;
    private LinearLayout mLlWords;
    private AppCompatEditText mEtNormal;
    private TextView mTvWordWrite;
    private LinearLayout mLlThink;
    private TextView mTvAnswer;
    private TextView mTvNext;
    private TrainRvAdapter mAdapter;
    /**
     * Replaced as a whole by each createData call; a repeat keeps the same list and only resets it
     * through TrainDataEntity.updateData.
     */
    private List<TrainDataEntity> mList;
    private TrainDataEntity mCur;
    private int mType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_train;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mTvName = findViewById(R.id.tv_name);
        mTvSpeak = findViewById(R.id.tv_speak);
        mRvChoice = findViewById(R.id.rv_choice);
        mLlWords = findViewById(R.id.ll_words);
        mEtNormal = findViewById(R.id.et_normal);
        mTvWordWrite = findViewById(R.id.tv_word_write);
        mLlThink = findViewById(R.id.ll_think);
        mTvAnswer = findViewById(R.id.tv_answer);
        mTvNext = findViewById(R.id.tv_next);
        mRvChoice.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public void initData() {
        // With no content_type extra, 0 is passed to TrainDataEntity.createData.
        mType = getIntent().getIntExtra("content_type", 0);
        mAdapter = new TrainRvAdapter();
        mRvChoice.setAdapter(mAdapter);
        createData();
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((iv, mv, tv) -> closeAct());
        mTvSpeak.setOnClickListener(v -> speak());
        mTvNext.setOnClickListener(v -> next());
        findViewById(R.id.tv_known).setOnClickListener(v -> {
            // These buttons sit inside mLlThink, and answered hides that layout, so one word is
            // not counted twice from here.
            mCur.wordTable.knownTimes++;
            answered(true);
        });
        findViewById(R.id.tv_not_known).setOnClickListener(v -> {
            mCur.wordTable.notKnownTimes++;
            answered(false);
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // hasTrain blocks a second choice after the word is answered; a negative position is
            // ignored.
            if (position < 0 || mCur.hasTrain) {
                return;
            }
            mCur.choiceIndex = position;
            mAdapter.setChoiceIndex(position, true);
            boolean ok = mAdapter.isRight();
            if (ok) {
                mCur.wordTable.chosenTrueTimes++;
            } else {
                mCur.wordTable.chosenErrorTimes++;
            }
            answered(ok);
        });
    }

    private void createData() {
        showLoading("数据加载中...");
        // mList is assigned in the background step, and next only reads it in the completion step,
        // so the UI never sees a partly built list.
        async(() -> mList = TrainDataEntity.createData(mType), () -> {
            hideLoadingDialog();
            next();
        });
    }

    /**
     * One pass counts the trained entries and takes the first untrained one. For example, with
     * five entries of which 0 and 1 are trained, done is 2, mCur is entry 2 and the title reads
     * "练习 (2/5)".
     */
    private void next() {
        mCur = null;
        int done = 0;
        for (TrainDataEntity e : mList) {
            if (e.hasTrain) {
                done++;
            } else if (mCur == null) {
                mCur = e;
            }
        }
        // This is checked after the loop, which does nothing on an empty list; every answer view
        // is hidden, so no handler can touch the null mCur.
        if (mList.isEmpty()) {
            mTitleBar.getTvTitle().setText("练习");
            mTvName.setText("暂无需要练习的单词");
            mTvSpeak.setVisibility(View.GONE);
            mRvChoice.setVisibility(View.GONE);
            mLlWords.setVisibility(View.GONE);
            mLlThink.setVisibility(View.GONE);
            mTvAnswer.setVisibility(View.GONE);
            mTvNext.setVisibility(View.GONE);
            return;
        }
        // A null mCur with a non-empty list means every entry is trained. The left button repeats
        // the same list after updateData, and the right button builds a new round.
        if (mCur == null) {
            showConfirmDialog("练习完毕", "本轮练习已结束，请选择下一步操作", "重复一遍", "下一轮", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView v) {
                    async(() -> TrainDataEntity.updateData(mList), () -> next());
                }

                @Override
                public void onRightClick(TextView v) {
                    createData();
                }
            });
            return;
        }
        mTitleBar.getTvTitle().setText("练习 (" + done + "/" + mList.size() + ")");
        fill();
    }

    private void fill() {
        int type = mCur.trainType;
        // A listening type can also be a choice type or a writing type, so the choice, write and
        // listen flags are not exclusive.
        boolean choice = type == TrainDataEntity.TRAIN_TYPE_SEE_EN_CHOOSE_CH || type == TrainDataEntity.TRAIN_TYPE_SEE_CH_CHOOSE_EN
                || type == TrainDataEntity.TRAIN_TYPE_LISTEN_VOICE_CHOOSE_CH;
        boolean write = type == TrainDataEntity.TRAIN_TYPE_SEE_CH_WRITE_EN || type == TrainDataEntity.TRAIN_TYPE_LISTEN_VOICE_WRITE_EN;
        boolean listen = type == TrainDataEntity.TRAIN_TYPE_LISTEN_VOICE_CHOOSE_CH || type == TrainDataEntity.TRAIN_TYPE_LISTEN_VOICE_WRITE_EN;
        mTvName.setText(mCur.name);
        mTvSpeak.setVisibility(listen ? View.VISIBLE : View.GONE);
        mRvChoice.setVisibility(choice ? View.VISIBLE : View.GONE);
        mLlWords.setVisibility(write ? View.VISIBLE : View.GONE);
        mTvWordWrite.setVisibility(write ? View.VISIBLE : View.GONE);
        mLlThink.setVisibility(type == TrainDataEntity.TRAIN_TYPE_SEE_EN_THINK_CH ? View.VISIBLE : View.GONE);
        mTvAnswer.setVisibility(View.GONE);
        mTvNext.setVisibility(View.GONE);
        if (choice) {
            // Markdown is forced off for the see-Chinese-choose-English type; for the other choice
            // types it follows the word's own markdown flag.
            mAdapter.setMarkdown(type != TrainDataEntity.TRAIN_TYPE_SEE_CH_CHOOSE_EN && mCur.wordTable.markdown);
            mAdapter.setRightIndex(mCur.rightIndex);
            // The choice mark is cleared before the new list is set, so no mark from the previous
            // word is drawn.
            mAdapter.setChoiceIndex(-1, false);
            mAdapter.setList(mCur.choices);
        }
        if (write) {
            mTvWordWrite.setText("");
            // Whether the type is listen-write is passed as a flag, and submit receives the typed
            // text when input is done.
            WriteUtil.writeWord(this, mCur.wordTable, mLlWords, mEtNormal, mTvWordWrite, themeLightColor,
                    type == TrainDataEntity.TRAIN_TYPE_LISTEN_VOICE_WRITE_EN, this::submit);
        } else {
            // The plain input is hidden explicitly for non-writing types.
            mEtNormal.setVisibility(View.GONE);
        }
        if (listen) {
            // Listening types play the word once as soon as they are shown.
            speak();
        }
    }

    private void submit(String result) {
        // Ignores a second submit for a word that is already answered, and any submit that arrives
        // when no word is current.
        if (mCur == null || mCur.hasTrain) {
            return;
        }
        WordTable word = mCur.wordTable;
        // With the ignore-case preference on, "Apple" matches "apple"; with it off, only an exact
        // match counts.
        boolean ok = SpUtil.getBoolean("sp_key_of_write_case_ignore", false) ? result.equalsIgnoreCase(word.word) : result.equals(word.word);
        if (ok) {
            word.writeTrueTimes++;
        } else {
            word.writeErrorTimes++;
        }
        word.writeTime = System.currentTimeMillis();
        // Only the write record is saved here; the bumped write counters reach the database
        // through WordDao.updateWord in answered.
        WriteRecordDao.saveWriteRecord(word.bookId, word.id, ok);
        KeyboardUtil.hideSoftInput(this);
        answered(ok);
    }

    private void answered(boolean ok) {
        WordTable word = mCur.wordTable;
        // Every caller bumps its own counter before calling this, so the single updateWord below
        // saves both that counter and the training count.
        mCur.hasTrain = true;
        word.trainTimes++;
        word.trainTime = System.currentTimeMillis();
        WordDao.updateWord(word);
        if (ok) {
            ForeMusicService.done();
        } else {
            ForeMusicService.todo();
        }
        mLlThink.setVisibility(View.GONE);
        // The title text switches from the prompt to the word itself, and the full entry is
        // rendered into mTvAnswer.
        mTvName.setText(word.word);
        mTvAnswer.setVisibility(View.VISIBLE);
        LatexUtil.setText(mTvAnswer, word);
        mTvNext.setVisibility(View.VISIBLE);
    }

    private void speak() {
        // Words for which canSpeak is false are played through speakOther with the word's mp3
        // field.
        if (mCur.wordTable.canSpeak()) {
            MyApplication.speakEnglish(mCur.word);
        } else {
            MyApplication.speakOther(mCur.word, mCur.wordTable.mp3);
        }
    }
}
