/*
 * Manages the words of one custom word book, chosen by the "book_id" extra. Words are loaded and
 * sorted into letter sections in getData, and that one result drives both the adapter list and the
 * side index bar. The list has two modes. In normal mode a tap opens the editor and a long press
 * deletes one word. In batch mode taps toggle each word's selected flag, which the delete and move
 * actions later read back through the adapter. Child screens return through onActivityResult by
 * request code: 1 (add, edit, Excel or OuLu import) reloads the list, 51 brings back a target book
 * for moving, and 19 brings back an XML file path that is parsed and imported.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.keqiang.indexbar.IndexBar;
import com.keqiang.indexbar.IndexUtil;
import com.keqiang.indexbar.SectionIndexer;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.IOUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.ChooseFileActivity;
import me.zhouzhuo810.memorizewords.ui.act.ChooseLocalLibActivity;
import me.zhouzhuo810.memorizewords.ui.act.ImportActivity;
import me.zhouzhuo810.memorizewords.ui.act.ImportOuLuActivity;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordManageRvAdapter;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;
import me.zhouzhuo810.memorizewords.utils.YouDaoDicXmlParser;

/**
 * Selection state is kept on the WordTable objects in the adapter's data, not in this class, so
 * anything that reloads the list resets it.
 */
public class CustomWordManageActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRv;
    private SmartRefreshLayout mRefresh;
    private FloatingActionButton mFabAdd;
    private WordManageRvAdapter mAdapter;
    /**
     * Loaded in getLayoutId; initData and doMoveWords read book settings from rows loaded the same
     * way.
     */
    private BookTable mBook;
    /**
     * -1 means the intent carried no "book_id" extra.
     */
    private long mBookId;
    private IndexBar mIndexBar;
    /**
     * Built on the background side of getData and read on the UI side, so the section indexes,
     * letters and rows all come from the same sort.
     */
    private SectionIndexer mSectionIndexer;
    private LinearLayoutManager mLayoutManager;
    /**
     * Raw rows from WordDao, which IndexUtil.sortData orders into sections.
     */
    private List mAllWords;
    private LinearLayout mLlOptBar;
    private AppCompatCheckBox mCbCheckAll;
    private TextView mTvMoveDir;
    private TextView mTvDelete;
    private TextView mTvCancel;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mRv = findViewById(R.id.rv);
        mRefresh = findViewById(R.id.refresh);
        mFabAdd = findViewById(R.id.fab_add);
        mIndexBar = findViewById(R.id.index_bar);
        mLlOptBar = findViewById(R.id.ll_opt_bar);
        mCbCheckAll = findViewById(R.id.cb_check_all);
        mTvMoveDir = findViewById(R.id.tv_move_dir);
        mTvDelete = findViewById(R.id.tv_delete);
        mTvCancel = findViewById(R.id.tv_cancel);
    }

    @Override
    public int getLayoutId() {
        // The book is resolved here, before any layout is inflated; a missing extra or a deleted
        // book shows a toast, closes the screen and returns 0 instead of a layout.
        mBookId = getIntent().getLongExtra("book_id", -1);
        if (mBookId == -1) {
            ToastUtil.showToast("词库不存在或已被删除～");
            closeAct();
            return 0;
        }
        mBook = BookDao.getBookById(mBookId);
        if (mBook == null) {
            ToastUtil.showToast("词库不存在或已被删除～");
            closeAct();
            return 0;
        }
        return R.layout.activity_custom_word_manage;
    }

    @Override
    public void initData() {
        // Guards against the path where getLayoutId closed the screen without a book.
        if (mBook != null) {
            mTitleBar.getTvTitle().setText(mBook.name + " 的单词");
        }
        mAdapter = new WordManageRvAdapter();
        mLayoutManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(mLayoutManager);
        mAdapter.setEmptyView(EmptyViewUtil.createEmptyView(this, mRv));
        mRv.setAdapter(mAdapter);
        // Of all the flags the callback delivers, only isVip is kept, in mIsVip.
        checkVip((isVip, isDoubleVip, vipUpgradeTime, isOneTime, isSmsVip, isSmsGift, isNewUser, lastGanPin) -> mIsVip = isVip);
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
        mTitleBar.getLlRight().setOnClickListener(v -> showMoreMenu(v));
        mFabAdd.setOnClickListener(v -> {
            Intent intent = new Intent(CustomWordManageActivity.this, AddWordActivity.class);
            intent.putExtra("book_id", mBookId);
            // Request code 1 is shared by every screen whose successful return only needs a
            // reload; see onActivityResult.
            startActWithIntentForResult(intent, 1);
        });
        mCbCheckAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecked because one word was deselected: the other selections stay.
            if (!isChecked && mAdapter.getSelectedWordCount() < mAdapter.getItemCount()) {
                return;
            }
            // Reached when the box is checked, or unchecked while every word is selected, so all
            // flags are set to match.
            List<WordTable> words = mAdapter.getData();
            for (WordTable word : words) {
                word.selected = isChecked;
            }
            mAdapter.notifyDataSetChanged();
        });
        // The cancel button lives on the batch bar, so optMode here always switches batch mode off
        // after the flags are cleared.
        mTvCancel.setOnClickListener(v -> {
            List<WordTable> words = mAdapter.getData();
            for (WordTable word : words) {
                word.selected = false;
            }
            optMode();
        });
        mTvMoveDir.setOnClickListener(v -> {
            int selectedWordCount = mAdapter.getSelectedWordCount();
            if (selectedWordCount == 0) {
                ToastUtil.showToast("请选择要移动的单词");
                return;
            }
            Intent intent = new Intent(CustomWordManageActivity.this, ChooseLocalLibActivity.class);
            // Request code 51; the chosen book arrives as "bookId" and "bookName" extras.
            startActWithIntentForResult(intent, 51);
        });
        mTvDelete.setOnClickListener(v -> confirmToDelete());

        mIndexBar.setOnLetterChosenListener(new IndexBar.OnLetterChosenListener() {
            @Override
            public void onChosen(String letter, int index) {
                // The index bar gives a section index; the adapter maps it to that section's first
                // row, and -1 means no row to scroll to.
                int position = mAdapter.getPositionForSection(index);
                if (position > -1) {
                    mLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // A negative position means the event is not tied to a data row, so it is consumed and
            // ignored.
            if (position < 0) {
                return true;
            }
            // In batch mode a long press is consumed without the single-delete dialog.
            if (mAdapter.isOptMode()) {
                return true;
            }
            WordTable item = mAdapter.getData().get(position);
            showConfirmDialog("删除单词", "确定要删除单词 " + item.word + " 吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onRightClick(TextView textView) {
                    // Deletes just this row, then reloads so the list and index bar drop it.
                    WordDao.deleteWord(item);
                    getData();
                }

                @Override
                public void onLeftClick(TextView textView) {
                }
            });
            return true;
        });

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            WordTable item = mAdapter.getData().get(position);
            // Example with 3 words: selecting the third makes 3 == 3 and checks the box;
            // deselecting one gives 2 < 3, and the box's listener then returns early, so the other
            // two stay selected.
            if (mAdapter.isOptMode()) {
                item.selected = !item.selected;
                mAdapter.notifyItemChanged(position);
                mCbCheckAll.setChecked(mAdapter.getSelectedWordCount() == mAdapter.getItemCount());
            } else {
                // Outside batch mode a tap opens the editor for this word id; a successful return
                // reloads via request code 1.
                Intent intent = new Intent(this, EditWordActivity.class);
                intent.putExtra("word_id", item.id);
                startActWithIntentForResult(intent, 1);
            }
        });
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        // Triggers onRefresh, which runs getData for the first load.
        mRefresh.autoRefresh();
    }

    /**
     * With nothing selected the user gets a toast and no dialog.
     */
    private void confirmToDelete() {
        int selectedWordCount = mAdapter.getSelectedWordCount();
        if (selectedWordCount == 0) {
            ToastUtil.showToast("请选择要删除的单词");
            return;
        }
        showConfirmDialog("删除选中单词", "删除后不可恢复，确认删除吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView textView) {
                doDelete();
            }

            @Override
            public void onLeftClick(TextView textView) {
            }
        });
    }

    /**
     * Deletes the rows whose selected flag is set, then reloads. Because the new rows come without
     * the old flags, batch selection is empty after this.
     */
    private void doDelete() {
        List<WordTable> selectedWords = mAdapter.getSelectedWords();
        WordDao.deleteWords(selectedWords);
        ToastUtil.showToast("删除成功！");
        getData();
    }

    /**
     * The menu position picks the action in the switch below, so the order of these four labels
     * must match the case numbers.
     */
    private void showMoreMenu(View v) {
        new XPopup.Builder(this)
                .isDarkTheme(isDarkMode())
                .atView(v)
                .asAttachList(new String[]{
                        "导入本地Excel",
                        "导入欧路词典生词本",
                        "导入有道词典单词本xml",
                        "批量操作"
                }, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        switch (position) {
                            case 0:
                                importExcel();
                                break;
                            case 1:
                                importOuLu();
                                break;
                            case 2:
                                importYouDaoDic();
                                break;
                            case 3:
                                optMode();
                                break;
                        }
                    }
                }, 0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                .show();
    }

    private void importOuLu() {
        // When hintIfVip returns true the import screen is not opened.
        if (hintIfVip()) return;
        Intent intent = new Intent(this, ImportOuLuActivity.class);
        intent.putExtra("book_id", mBookId);
        startActWithIntentForResult(intent, 1);
    }

    /**
     * An explanatory dialog comes first. The VIP check and the file-permission request only run
     * after the user confirms, and the file chooser opens only from the permission callback,
     * limited to ".xml" files with request code 19.
     */
    private void importYouDaoDic() {
        showConfirmDialog("温馨提示", "有道词典的单词本只能在Windows电脑端导出，" +
                "导出时请选择XML格式哦～", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView textView) {
                if (hintIfVip()) return;
                requestManageFilePermission((permissions, grantResults) -> {
                    Intent intent = new Intent(CustomWordManageActivity.this, ChooseFileActivity.class);
                    intent.putExtra("filter_suffix", ".xml");
                    startActWithIntentForResult(intent, 19);
                });
            }

            @Override
            public void onLeftClick(TextView textView) {
            }
        });
    }

    private void importExcel() {
        if (hintIfVip()) return;
        Intent intent = new Intent(this, ImportActivity.class);
        intent.putExtra("book_id", mBookId);
        startActWithIntentForResult(intent, 1);
    }

    /**
     * The first runnable queries and sorts; the second applies the result to the views, so UI
     * widgets are touched only there.
     */
    final void getData() {
        async(new Runnable() {
            @Override
            public void run() {
                mAllWords = WordDao.getAllWords(mBookId);
                mSectionIndexer = IndexUtil.sortData(mAllWords);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Resets the check-all box before new data is shown; with no words selected, its
                // listener returns early and does nothing.
                mCbCheckAll.setChecked(false);
                // Every change reloads here, so the caller recounts the book on return.
                setResult(RESULT_OK);
                mRefresh.finishRefresh();
                // Letters and rows come from the same indexer, so a letter's index matches
                // getPositionForSection.
                mIndexBar.setLetters(mSectionIndexer.getSections());
                mAdapter.setNewData(mSectionIndexer);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                mRefresh.autoRefresh();
            } else if (requestCode == 51) {
                if (data != null) {
                    // -1 means the chooser returned no book id, and no move is offered.
                    long bookId = data.getLongExtra("bookId", -1);
                    if (bookId != -1) {
                        confirmMoveWords(bookId, data.getStringExtra("bookName"));
                    }
                }
            } else if (requestCode == 19) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result != null) {
                        // "result" carries the chosen file path; the loading dialog stays up until
                        // one of the parser callbacks hides it.
                        showLoading("正在解析文件...");
                        try {
                            InputStream is = new FileInputStream(new File(result));
                            // Each callback closes the stream itself, since this method returns
                            // before parsing finishes.
                            YouDaoDicXmlParser.parseAsync(is, new YouDaoDicXmlParser.ParseCallback() {
                                @Override
                                public void onSuccess(List<YouDaoDicXmlParser.WordItem> words) {
                                    hideLoadingDialog();
                                    IOUtil.closeIOQuietly(is);
                                    // The confirm dialog is posted with runOnUiThread, so it shows
                                    // on the UI thread whichever thread delivers onSuccess.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showConfirmDialog("导入确认", "已解析到" + words.size() + "个单词，确认导入到当前词库吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                                                @Override
                                                public void onRightClick(TextView textView) {
                                                    justImportWords(words);
                                                }

                                                @Override
                                                public void onLeftClick(TextView textView) {
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    hideLoadingDialog();
                                    IOUtil.closeIOQuietly(is);
                                    ToastUtil.showToast("解析出错了，请选择正确的有道单词本XML文件");
                                }
                            });
                        } catch (Exception e) {
                            hideLoadingDialog();
                            ToastUtil.showToast("文件读取失败，请重新选择文件");
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns parsed items into rows for this book. A word already in the book with the same
     * spelling is reused, so a reimport overwrites its fields instead of adding a duplicate.
     */
    private void justImportWords(List<YouDaoDicXmlParser.WordItem> words) {
        if (words != null) {
            List<WordTable> wordTables = new ArrayList<>();
            int index = 0;
            for (YouDaoDicXmlParser.WordItem ww : words) {
                WordTable word = new WordTable();
                WordTable old = WordDao.getWordByWord(mBookId, ww.getWord());
                if (old != null) {
                    word = old;
                } else {
                    // New ids are nanoTime plus the loop index, which keeps ids from the same
                    // batch apart even if two nanoTime reads return equal values.
                    word.id = System.nanoTime() + index;
                }
                word.word = ww.getWord();
                word.bookId = mBookId;
                // Brackets are stripped, so "[ə'bæk]" becomes "ə'bæk"; the same text is stored as
                // both US and UK phonetic.
                String phone = ww.getPhonetic();
                if (!StrUtil.isEmpty(phone)) {
                    phone = phone.replace("[", "");
                    phone = phone.replace("]", "");
                }
                word.usphone = phone;
                word.ukphone = phone;
                word.custom = true;
                word.english = true;
                word.trans = ww.getTrans();
                word.example = "";
                word.markdown = false;
                // The first character, uppercased, is the section key: "apple" gives "A". An empty
                // word leaves firstLetter as it was, its default on a new row or the old value on
                // a reused one.
                if (!StrUtil.isEmpty(ww.getWord())) {
                    word.firstLetter = ww.getWord().substring(0, 1).toUpperCase();
                }
                wordTables.add(word);
                index++;
            }
            // Every item, new or reused, is written in one batch, then the list reloads.
            WordDao.updateWords(wordTables);
            ToastUtil.showToast("导入成功！");
            mRefresh.autoRefresh();
        }
    }

    private void confirmMoveWords(final long bookId, String bookName) {
        showConfirmDialog("移动到词库", "确定移动所选单词到 [ " + bookName + " ] 吗?", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView textView) {
                doMoveWords(bookId);
            }

            @Override
            public void onLeftClick(TextView textView) {
            }
        });
    }

    /**
     * Each selected word takes on the target book's id, english, languageType and markdown
     * settings, so it matches the book it moves to.
     */
    private void doMoveWords(long bookId) {
        BookTable book = BookDao.getBookById(bookId);
        List<WordTable> selectedWords = mAdapter.getSelectedWords();
        for (WordTable selectedWord : selectedWords) {
            selectedWord.bookId = bookId;
            selectedWord.english = book.english;
            selectedWord.languageType = book.languageType;
            selectedWord.markdown = book.markdown;
        }
        WordDao.updateWords(selectedWords);
        ToastUtil.showToast("移动成功！");
        // The reload drops the moved words from this list, because getData only queries mBookId.
        mRefresh.autoRefresh();
    }

    /**
     * Toggles batch mode. The add button and the batch bar swap visibility, and check-all is reset
     * so it never carries over between sessions.
     */
    private void optMode() {
        boolean optMode = mAdapter.isOptMode();
        mAdapter.setOptMode(!optMode);
        mFabAdd.setVisibility(mAdapter.isOptMode() ? View.GONE : View.VISIBLE);
        mLlOptBar.setVisibility(mAdapter.isOptMode() ? View.VISIBLE : View.GONE);
        mCbCheckAll.setChecked(false);
    }


    @Override
    public void onBackPressed() {
        // In batch mode, back clears all selections and leaves batch mode instead of closing the
        // screen.
        if (mAdapter.isOptMode()) {
            for (WordTable word : mAdapter.getData()) {
                word.selected = false;
            }
            optMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false, declining the base activity's multi-language support hook for this screen.
     */
    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
