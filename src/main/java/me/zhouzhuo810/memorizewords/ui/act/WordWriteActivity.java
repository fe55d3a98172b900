/*
 * Runs a dictation list that initData fills once from the extras, closing with a toast if it ends
 * up empty. showWord shows the translation for mIndex and hands input to WriteUtil, with submit as
 * the callback. submit grades the spelling once, saves the counters and a write record, and
 * colours the typed text. It then posts next after a delay, and next either moves on to the
 * following word or closes the screen.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WriteRecordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;
import me.zhouzhuo810.memorizewords.utils.WriteUtil;

/**
 * Dictation: shows a word's translation and grades the spelling typed for it. Extras: word_id
 * with single_mode for one word, or memory_state (0 new words, 1 learning words) for a round.
 */
public class WordWriteActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private TextView mTvTrans;
    private LinearLayout mLlWords;
    private AppCompatEditText mEtNormal;
    private TextView mTvWordWrite;
    private TextView mTvWordAnswer;
    private final List<WordTable> mWords = new ArrayList<>();
    private int mIndex;
    /**
     * Set by submit and cleared by showWord, so each word is graded at most once even if the
     * callback fires again.
     */
    private boolean mSubmitted;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_write;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mTvTrans = findViewById(R.id.tv_trans);
        mLlWords = findViewById(R.id.ll_words);
        mEtNormal = findViewById(R.id.et_normal);
        mTvWordWrite = findViewById(R.id.tv_word_write);
        mTvWordAnswer = findViewById(R.id.tv_word_answer);
    }

    @Override
    public void initData() {
        if (getIntent().getBooleanExtra("single_mode", false)) {
            // A missing word_id becomes -1; if no word is found, the list stays empty and the
            // screen closes below.
            WordTable word = WordDao.getWordById(getIntent().getLongExtra("word_id", -1));
            if (word != null) {
                mWords.add(word);
            }
        } else {
            // A memory_state of 0 loads the new words, and any other value loads the learning
            // words.
            List<WordTable> words = getIntent().getIntExtra("memory_state", 0) == 0 ? WordDao.getNewWords() : WordDao.getIngWords();
            if (words != null) {
                mWords.addAll(words);
            }
        }
        if (mWords.isEmpty()) {
            ToastUtil.showToast("暂无需要默写的单词");
            closeAct();
            return;
        }
        showWord();
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((iv, mv, tv) -> closeAct());
    }

    private void showWord() {
        WordTable word = mWords.get(mIndex);
        mSubmitted = false;
        mTitleBar.getTvTitle().setText("默写 (" + (mIndex + 1) + "/" + mWords.size() + ")");
        LatexUtil.setText(mTvTrans, word);
        mTvWordAnswer.setVisibility(View.GONE);
        mTvWordWrite.setText("");
        // submit leaves the text green or red, so the colour is reset to the translation's text
        // colour for the next word.
        mTvWordWrite.setTextColor(mTvTrans.getCurrentTextColor());
        // WriteUtil gives focus only to a visible input, and hides the boxes in plain-input mode.
        mLlWords.setVisibility(View.VISIBLE);
        WriteUtil.writeWord(this, word, mLlWords, mEtNormal, mTvWordWrite, themeLightColor, false, this::submit);
    }

    private void submit(String result) {
        if (mSubmitted) {
            return;
        }
        mSubmitted = true;
        WordTable word = mWords.get(mIndex);
        // Under the ignore-case preference, "Apple" is accepted for "apple"; otherwise only an
        // exact match passes.
        boolean ok = SpUtil.getBoolean("sp_key_of_write_case_ignore", false) ? result.equalsIgnoreCase(word.word) : result.equals(word.word);
        if (ok) {
            word.writeTrueTimes++;
            ForeMusicService.done();
        } else {
            word.writeErrorTimes++;
            mTvWordAnswer.setText(word.word);
            mTvWordAnswer.setVisibility(View.VISIBLE);
            ForeMusicService.todo();
        }
        word.writeTime = System.currentTimeMillis();
        WordDao.updateWord(word);
        WriteRecordDao.saveWriteRecord(word.bookId, word.id, ok);
        mTvWordWrite.setTextColor(ok ? Color.GREEN : Color.RED);
        // A wrong answer stays longer so the right spelling can be read.
        mTvWordWrite.postDelayed(this::next, ok ? 400 : 1500);
    }

    private void next() {
        // The delayed call can run after the user has already closed the screen.
        if (isFinishing()) {
            return;
        }
        // With three words, index 2 gives 2 + 1 < 3, which is false, so the round ends.
        if (mIndex + 1 < mWords.size()) {
            mIndex++;
            showWord();
            return;
        }
        KeyboardUtil.hideSoftInput(this);
        // A single_mode word closes without the round-finished toast.
        if (mWords.size() > 1) {
            ToastUtil.showToast("本轮默写已完成");
        }
        closeAct();
    }
}
