/*
 * Shows the current book's memorized words in a searchable list with a letter index bar. From each
 * row a word can be moved back to learning or to new, edited, practised in the write screen,
 * deleted or blacklisted. Every path that changes data or visibility ends in getData, which
 * queries the database, groups the words by letter for both the index bar and the adapter, toggles
 * the empty view, posts the count on EventBus and ends the pull-to-refresh. The search header's
 * TextWatcher writes searchText and reloads on each edit. initData must build mAdapter before
 * initEvent attaches listeners to it, and import events arrive only between onStart and onStop.
 */
package me.zhouzhuo810.memorizewords.ui.fgm.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.keqiang.indexbar.IndexBar;
import com.keqiang.indexbar.IndexUtil;
import com.keqiang.indexbar.SectionIndexer;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.objectbox.query.QueryBuilder;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable_;
import me.zhouzhuo810.memorizewords.data.event.ImportOkEvent;
import me.zhouzhuo810.memorizewords.data.event.QtyUpdateEvent;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.WordWriteActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.EditWordActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordDoneRvAdapter;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoneWordFragment extends MyBaseFragment {

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRv;
    private WordDoneRvAdapter mAdapter;
    /**
     * Kept as a field because the index bar listener scrolls through it with an offset, which
     * RecyclerView's own scroll methods do not take.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Latest text from the search header; getData reads it on every reload and replaces null with
     * an empty string before querying.
     */
    private String searchText;
    private IndexBar mIndexBar;
    private View mEmptyView;

    @Override
    public void initView(Bundle savedInstanceState) {
        mRefresh = findViewById(R.id.refresh);
        mRv = findViewById(R.id.rv);
        mIndexBar = findViewById(R.id.index_bar);
        mEmptyView = findViewById(R.id.view_empty);

        // Vertical and not reversed, so index sections scrolled to the top read in the same order
        // as the sorted data.
        mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    public void initData() {
        // Each data setup starts with no filter, before the header's watcher can write a new
        // value.
        searchText = "";
        mAdapter = new WordDoneRvAdapter();
        // The search box is the adapter's header, so adapter positions run getHeaderLayoutCount()
        // ahead of getData() indexes; listeners add that count whenever they address a row by
        // adapter position.
        mAdapter.addHeaderView(EmptyViewUtil.createSearchView(getContext(), mRv, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query re-runs after every edit, so the list follows the text as it is typed.
                searchText = s.toString();
                getData();
            }
        }));
        mRv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        // A pull reloads the list; getData calls finishRefresh itself, so the spinner stops on
        // both the book and no-book paths.
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });

        mIndexBar.setOnLetterChosenListener(new IndexBar.OnLetterChosenListener() {
            @Override
            public void onChosen(String s, int section) {
                // A position below 0 leaves the list where it is. The search header comes before
                // the data rows; offset 0 puts the section's first row at the top.
                int pos = mAdapter.getPositionForSection(section);
                if (pos > -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(pos + mAdapter.getHeaderLayoutCount(), 0);
                }
            }
        });

        // A long press on the row body opens the edit screen for that word by id; returning true
        // consumes the press.
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // A negative position is dropped before it can index getData().
            if (position < 0) {
                return false;
            }
            WordTable wordTable = mAdapter.getData().get(position);
            Intent intent = new Intent(getContext(), EditWordActivity.class);
            intent.putExtra("word_id", wordTable.id);
            startActWithIntent(intent);
            return true;
        });

        // Long presses on the move buttons only show a toast naming the action; returning true
        // marks them handled.
        mAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            int i = view.getId();
            if (i == R.id.rl_ing) {
                ToastUtil.showToast("置为模糊");
            } else if (i == R.id.rl_new) {
                ToastUtil.showToast("置为新词");
            }
            return true;
        });

        // A tap opens the word dialog, and the list reloads when the dialog is dismissed, so it
        // shows whatever state the word holds afterwards.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            WordTable wordTable = mAdapter.getData().get(position);
            showWordDialog(wordTable, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getData();
                }
            });
        });

        // Child taps are dispatched by view id; unknown ids do nothing.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            WordTable wordTable = mAdapter.getData().get(position);
            int id = view.getId();
            if (id == R.id.rl_more) {
                onMoreOpt(wordTable, view);
            } else if (id == R.id.rl_wa_kong) {
                // Flips waKong on the in-memory row object and redraws only that row.
                wordTable.waKong = !wordTable.waKong;
                // Converts the data index to an adapter position: with one header row, data index
                // 3 is adapter position 4.
                mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
            } else if (id == R.id.rl_ing) {
                // memory state 1: still being learned
                wordTable.memoryState = WordTable.MEMORY_STATE_ING;
                // Stamps when the word re-entered learning; doneTime is left as it was.
                wordTable.ingTime = System.currentTimeMillis();
                WordDao.updateWord(wordTable);
                mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                // The word is stored first, then the service is notified and counts recomputed
                // from the stored data.
                ForeMusicService.todo();
                WordDao.updateQty();
                // The floating window is restarted only if it is already showing; it is never
                // opened from here.
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(getContext(), true);
                }
                // The reload queries only MEMORY_STATE_DONE words, so once the change is stored
                // the moved row drops out of this list.
                getData();
                AppWidgetUtil.justUpdateAll();
            } else if (id == R.id.rl_new) {
                // memory state 0: new word
                wordTable.memoryState = WordTable.MEMORY_STATE_TODO;
                // Both timestamps are cleared, so a word sent back to new keeps neither a learning
                // nor a memorized time.
                wordTable.ingTime = 0L;
                wordTable.doneTime = 0L;
                WordDao.updateWord(wordTable);
                mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                ForeMusicService.todo();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(getContext(), true);
                }
                getData();
                AppWidgetUtil.justUpdateAll();
            }
        });
    }

    /**
     * Pops a four-item list anchored to the tapped view and themed by isDarkMode(); the selected
     * index picks the action, so the array order and the case numbers must change together.
     */
    private void onMoreOpt(WordTable wordTable, View view) {
        new XPopup.Builder(getContext())
                .isDarkTheme(isDarkMode())
                .atView(view)
                .asAttachList(new String[]{"默写", "编辑", "删除", "加入黑名单"}, null,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                switch (position) {
                                    case 0:
                                        onWriteWord(wordTable);
                                        break;
                                    case 1:
                                        Intent intent = new Intent(getContext(), EditWordActivity.class);
                                        intent.putExtra("word_id", wordTable.id);
                                        startActWithIntent(intent);
                                        break;
                                    case 2:
                                        onDeleteWord(wordTable);
                                        break;
                                    case 3:
                                        onAddBlackList(wordTable);
                                        break;
                                }
                            }
                        }, 0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                .show();
    }

    /**
     * Deletion happens only on the right button; the left button's handler is empty. After
     * deleting, counts are recomputed before the list reloads.
     */
    private void onDeleteWord(WordTable wordTable) {
        getMyAct().showConfirmDialog("删除单词", "确定删除 " + wordTable.word + " 吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onLeftClick(TextView btn) {
            }

            @Override
            public void onRightClick(TextView btn) {
                WordDao.deleteWord(wordTable);
                WordDao.updateQty();
                getData();
            }
        });
    }

    private void onAddBlackList(WordTable wordTable) {
        // A null word leaves the data and list untouched.
        if (wordTable == null) {
            return;
        }
        // Blacklisting is followed by count and widget updates, then a reload so the row's new
        // state shows.
        WordDao.addBlackList(wordTable);
        WordDao.updateQty();
        AppWidgetUtil.justUpdateAll();
        getData();
    }

    /**
     * Any floating window is closed before the write screen opens for this one word, selected by
     * word_id with single_mode set.
     */
    private void onWriteWord(WordTable wordTable) {
        if (MyApplication.isFloating()) {
            MyApplication.closeFloating();
        }
        startActWithIntent(new Intent(getContext(), WordWriteActivity.class).putExtra("word_id", wordTable.id).putExtra("single_mode", true));
    }

    /**
     * Arguments are an empty Bundle; nothing is read from them in this class.
     */
    public static DoneWordFragment newInstance() {
        Bundle args = new Bundle();
        DoneWordFragment fragment = new DoneWordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the list from the database using the current book and searchText, and is the single
     * reload point for every listener, dialog, event and visibility change.
     */
    final void getData() {
        if (searchText == null) {
            searchText = "";
        }
        // With no current book the else branch clears the adapter, posts a count of 0 and shows
        // the empty view.
        BookTable bookTable = BookDao.curBook();
        List<WordTable> wordTables = null;
        if (bookTable != null) {
            long bookId = bookTable.id;
            // memory state 2: memorized words of the current book
            wordTables = ObjectBox.get().boxFor(WordTable.class).query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                    .contains(WordTable_.word, searchText, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .or()
                    .contains(WordTable_.trans, searchText, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .order(WordTable_.word)
                    .build()
                    .find();
            // The grouped result feeds both the bar letters and the adapter, so
            // getPositionForSection in the letter listener refers to the rows now shown.
            SectionIndexer<WordTable> sectionIndexer = IndexUtil.sortData(wordTables);
            mIndexBar.setLetters(sectionIndexer.getSections());
            mAdapter.setNewData(sectionIndexer);
            // Emptiness is judged on the adapter's data after setNewData, not on the raw query
            // list.
            mEmptyView.setVisibility(mAdapter.getData().size() == 0 ? View.VISIBLE : View.GONE);
            // The count is the size of the query result.
            EventBus.getDefault().post(new QtyUpdateEvent(QtyUpdateEvent.TYPE_DONE, wordTables.size()));
        } else {
            mAdapter.setNewData(null);
            EventBus.getDefault().post(new QtyUpdateEvent(QtyUpdateEvent.TYPE_DONE, 0L));
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // Called on both branches so a pull-to-refresh always ends.
        mRefresh.finishRefresh();
    }

    /**
     * Reloads each time the page becomes visible, picking up changes made on other pages or in
     * other screens.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivered on the main thread, so getData can touch views directly after an import finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportOkEvent(ImportOkEvent event) {
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a repeated onStart from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop means import events posted while stopped are not delivered here;
        // onVisible's reload covers the return.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout that initView's findViewById calls read from, so it must contain
        // refresh, rv, index_bar and view_empty.
        return R.layout.fragment_doned_word;
    }
}
