/*
 * Lets the user paste several words into the book whose id arrives as the "book_id" extra, then
 * looks each word up online and stores it in that book. initData loads the book, closes the screen
 * when the id is absent or unknown, and keeps the book's english flag for the new words. Tapping
 * save trims the input and passes it to importWords. That method splits the text and runs the
 * lookups and database writes as a background task through RxHelper.asyncTask, sending progress to
 * mHandler. Its result callback then either closes the screen with RESULT_OK or shows a toast.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.JsoupWordEntity;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.utils.JsoupUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

public class AddMultiWordActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private EditText mEtWord;
    private TextView mTvSave;
    private long mBookId;
    private boolean mEnglish;

    /**
     * Bound to the main looper so showLoading runs on the UI thread even though messages are sent
     * from the background task. The index is zero-based, so with three entries the last message
     * reads 2/3; count includes blank entries, which send no message.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int count = msg.getData().getInt("count");
            int index = msg.getData().getInt("index");
            showLoading("导入中(" + index + "/" + count + ")");
        }
    };

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_add_multi;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mEtWord = findViewById(R.id.et_word);
        mTvSave = findViewById(R.id.tv_save);
    }

    @Override
    public void initData() {
        // -1 is the default returned when the extra is absent, so it is treated the same as a
        // missing book.
        mBookId = getIntent().getLongExtra("book_id", -1);
        if (mBookId == -1) {
            closeAct();
            return;
        }

        BookTable bookTable = BookDao.getBookById(mBookId);
        if (bookTable == null) {
            closeAct();
            return;
        }

        mEnglish = bookTable.english;
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(view -> closeAct());
        mTvSave.setOnClickListener(view -> saveWord());
        // Posting defers the focus request until the view is attached, when requestFocus can take
        // effect.
        mEtWord.post(new Runnable() {
            @Override
            public void run() {
                mEtWord.requestFocus();
            }
        });
    }

    private void importWords(String words) {
        showLoading("导入中...");
        RxHelper.asyncTask(words, new Function<String, Boolean>() {
            @Override
            public Boolean apply(String text) {
                // Words may be separated by ASCII commas, full-width commas or line breaks
                String[] strs = new String[0];
                // Only the first separator found is used, checked in this order: ASCII comma,
                // full-width comma, line break. Text with none of them is one word.
                if (text.contains(",")) {
                    strs = text.split(",");
                } else if (text.contains("，")) {
                    strs = text.split("，");
                } else {
                    strs = text.split("\n");
                }
                // A text made only of separators, such as ",,", splits to an empty array because
                // split drops trailing empty strings; returning false leads to the "no words
                // found" toast.
                if (strs.length == 0) {
                    return false;
                }

                // Blank entries and words already in the book are skipped before any progress
                // message is sent. Otherwise the lookup tries translateJinShan and falls back to
                // translateYouDao; when both return null the word is not saved, but progress is
                // still reported.
                for (int i = 0; i < strs.length; i++) {
                    String word = strs[i].trim();
                    if (word.isEmpty()) {
                        continue;
                    }
                    if (WordDao.exist(mBookId, word)) {
                        continue;
                    }
                    String phone;
                    String example;
                    String trans;
                    JsoupWordEntity entity = JsoupUtil.translateJinShan(word);
                    if (entity == null) {
                        entity = JsoupUtil.translateYouDao(word);
                    }
                    if (entity != null) {
                        String ukphone = entity.getEnVoice();
                        String usphone = entity.getUsVoice();
                        // Both pronunciations go into one string, which addWordIfNotExist stores
                        // in both usphone and ukphone.
                        phone = "英：" + ukphone + " 美：" + usphone;
                        example = entity.getExample();
                        trans = entity.getTrans();
                        addWordIfNotExist(word, phone, trans, example);
                    }

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("count", strs.length);
                    bundle.putInt("index", i);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                // True is returned once the loop ends, even if every entry was skipped or had no
                // lookup result.
                return true;
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                hideLoadingDialog();
                // The null check keeps a null result from being unboxed; any non-true result shows
                // the toast instead of closing.
                if (result != null && result) {
                    setResult(RESULT_OK);
                    closeAct();
                } else {
                    ToastUtil.showToast("未发现可导入单词");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // An exception ends the import midway; words already stored by putWord stay in the
                // book.
                hideLoadingDialog();
                ToastUtil.showToast("导入出错了");
            }
        });
    }

    private void addWordIfNotExist(String word, String phone, String trans, String example) {
        // Runs once for each word that is stored, before the new row is written.
        WordDao.updateCustom(mBookId, true, mEnglish);
        WordTable wordTable = new WordTable();
        // The id comes from System.nanoTime at the moment of insertion, not from the database.
        wordTable.id = System.nanoTime();
        wordTable.word = word;
        wordTable.bookId = mBookId;
        wordTable.usphone = phone;
        wordTable.ukphone = phone;
        wordTable.custom = true;
        wordTable.english = mEnglish;
        wordTable.trans = trans;
        wordTable.example = example;
        wordTable.markdown = false;
        // The loop has already dropped empty words, so substring(0, 1) always has a character to
        // take.
        wordTable.firstLetter = word.substring(0, 1).toUpperCase();
        WordDao.putWord(wordTable);
    }

    private void saveWord() {
        // The input is trimmed before the empty check, so text made only of spaces is rejected
        // with a toast and no import starts.
        String word = mEtWord.getText().toString().trim();
        if (StrUtil.isEmpty(word)) {
            ToastUtil.showToast("单词不能为空～");
            return;
        }

        importWords(word);
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // Reapplies the current theme colours to the save button and the input field.
        ThemeUtil.updateSubmitTextViewThemeColor(themeColor, mTvSave);
        ThemeUtil.updateEditTextLightColor(this, themeLightColor, mEtWord);
    }
}
