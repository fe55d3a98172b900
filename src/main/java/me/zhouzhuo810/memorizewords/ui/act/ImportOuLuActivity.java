/*
 * Lets the user enter an authorization key, fetch the word lists it grants, pick one, and copy all
 * of that list's words into the book named by book_id. initData loads the book and prefills the
 * last saved key. chooseBook saves the key and fetches the lists in the background into mBooks,
 * then shows a picker on the main thread. importBook pages through the chosen list, turns each
 * entry into a WordTable with toWord, saves them all in one call and reports the count through
 * mCount. mBooks and mCount are reset to null and -1 before each request, so a failed background
 * step leaves those values for the main-thread step to report.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.OuLuBookListEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.OuLuWordListEntity;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

/**
 * Imports one of the user's Eudic word lists, read with the stored open-platform key, into the
 * custom book given as book_id. A word already in the book is overwritten.
 */
public class ImportOuLuActivity extends MyBaseActivity {

    /**
     * Preference key holding the last authorization key entered; it is saved in chooseBook and
     * prefilled in initData.
     */
    private static final String KEY = "SP_KEY_OF_OU_LU_AUTH_KEY";
    /**
     * Number of words requested per page; a page returning fewer than this ends the paging loop in
     * importBook.
     */
    private static final int PAGE_SIZE = 100;

    private TitleBar mTitleBar;
    private EditText mEtAuthKey;
    private BookTable mBook;
    /**
     * Filled by the background step of chooseBook; it stays null when the request throws.
     */
    private List<OuLuBookListEntity.DataEntity> mBooks;
    /**
     * Number of words saved by the last import; -1 means the background step did not finish.
     */
    private int mCount = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_import_ou_lu;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mEtAuthKey = findViewById(R.id.et_auth_key);
    }

    @Override
    public void initData() {
        mBook = BookDao.getBookById(getIntent().getLongExtra("book_id", -1));
        // A missing extra gives -1; when that or any other id matches no book, the screen closes,
        // because toWord and the title need mBook.
        if (mBook == null) {
            closeAct();
            return;
        }
        mTitleBar.getTvTitle().setText("导入欧路词典生词本到《" + mBook.name + "》");
        mEtAuthKey.setText(SpUtil.getString(KEY));
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((iv, mv, tv) -> closeAct());
        findViewById(R.id.tv_choose_book).setOnClickListener(v -> chooseBook());
    }

    private void chooseBook() {
        String key = mEtAuthKey.getText().toString().trim();
        if (StrUtil.isEmpty(key)) {
            ToastUtil.showToast("请输入授权码");
            return;
        }
        SpUtil.putString(KEY, key);
        // Cleared first so that a failed request is not mistaken for the lists of an earlier one.
        mBooks = null;
        showLoading("正在获取生词本...");
        async(() -> {
            try {
                // blockingFirst waits on the background thread; any exception is only logged,
                // leaving mBooks null.
                mBooks = Api.getApi0().ouLuBookList(key, "en").blockingFirst().getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, () -> {
            hideLoadingDialog();
            if (mBooks == null || mBooks.isEmpty()) {
                ToastUtil.showToast("未获取到生词本，请检查授权码");
                return;
            }
            String[] names = new String[mBooks.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = mBooks.get(i).getName();
            }
            // names is built in mBooks order, so position selects the id of the list the user
            // tapped.
            showListDialog("选择生词本", names, true, (position, item) -> importBook(key, mBooks.get(position).getId()));
        });
    }

    private void importBook(String key, String ouLuBookId) {
        showLoading("正在导入...");
        mCount = -1;
        async(() -> {
            try {
                List<WordTable> words = new ArrayList<>();
                // Pages are numbered from 0. With 250 words, pages 0 and 1 return 100 each and
                // page 2 returns 50, which ends the loop. With exactly 200 words, a third request
                // is still made and ends the loop on an empty or null page.
                for (int page = 0; ; page++) {
                    List<OuLuWordListEntity.DataEntity> data = Api.getApi0()
                            .ouLuWordList(key, ouLuBookId, "en", String.valueOf(page), String.valueOf(PAGE_SIZE))
                            .blockingFirst().getData();
                    if (data != null) {
                        for (OuLuWordListEntity.DataEntity d : data) {
                            // Entries with an empty word are skipped, so words.size() is the index
                            // among the kept words only.
                            if (!StrUtil.isEmpty(d.getWord())) {
                                words.add(toWord(d, words.size()));
                            }
                        }
                    }
                    if (data == null || data.size() < PAGE_SIZE) {
                        break;
                    }
                }
                // Saving happens only after every page has loaded; an exception in any page skips
                // the save and leaves mCount at -1.
                WordDao.updateWords(words);
                mCount = words.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, () -> {
            hideLoadingDialog();
            if (mCount < 0) {
                ToastUtil.showToast("导入失败，请检查网络和授权码");
                return;
            }
            ToastUtil.showToast("已导入" + mCount + "个单词");
            setResult(RESULT_OK);
            closeAct();
        });
    }

    private WordTable toWord(OuLuWordListEntity.DataEntity d, int index) {
        // An existing word with the same text in this book is reused and keeps its id, example and
        // first letter; only a missing word gets new fields.
        WordTable word = WordDao.getWordByWord(mBook.id, d.getWord());
        if (word == null) {
            word = new WordTable();
            // Adding index keeps the ids of words made in one loop apart when two calls read the
            // same nanoTime.
            word.id = System.nanoTime() + index;
            word.bookId = mBook.id;
            word.word = d.getWord();
            // The caller has already skipped empty words, so substring(0, 1) has a character to
            // take; "apple" gives "A".
            word.firstLetter = d.getWord().substring(0, 1).toUpperCase();
            word.example = "";
        }
        // These fields are set on new and reused words alike, so the book's flags replace whatever
        // a reused word held.
        word.trans = d.getExp();
        word.custom = true;
        word.english = mBook.english;
        word.languageType = mBook.languageType;
        word.markdown = mBook.markdown;
        return word;
    }
}
