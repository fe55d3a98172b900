/*
 * Shows every word of the current book, grouped into letter sections, with a search header and a
 * letter index bar. getData queries ObjectBox for the book's words, filtered by the search text,
 * and sorts them into sections for both the adapter and the IndexBar. It then posts the count as a
 * QtyUpdateEvent of TYPE_ALL. getData runs when the page becomes visible, on pull-to-refresh, on
 * each search edit, on an ImportOkEvent while started, and after the delete, blacklist and dialog
 * actions.
 */
package me.zhouzhuo810.memorizewords.ui.fgm.home;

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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import io.objectbox.query.QueryBuilder;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.utils.StrUtil;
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
import me.zhouzhuo810.memorizewords.ui.act.WordWriteActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.EditWordActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordAllRvAdapter;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists every word of the current book by letter and posts their count under type 4.
 */
public class AllWordFragment extends MyBaseFragment {

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRv;
    private View mEmptyView;
    private IndexBar mIndexBar;
    private LinearLayoutManager mLayoutManager;
    private WordAllRvAdapter mAdapter;
    /**
     * An empty string means no filter; the text survives reloads until the search box changes.
     */
    private String searchText = "";

    public static AllWordFragment newInstance() {
        AllWordFragment fragment = new AllWordFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_word;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mRefresh = findViewById(R.id.refresh);
        mRv = findViewById(R.id.rv);
        mEmptyView = findViewById(R.id.view_empty);
        mIndexBar = findViewById(R.id.index_bar);
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
    }

    @Override
    public void initData() {
        mAdapter = new WordAllRvAdapter();
        mAdapter.setThemeLightColor(themeLightColor);
        // The search box is a header. Click positions are used directly as data indexes, while
        // scrolling and notifyItemChanged add getHeaderLayoutCount to reach adapter positions.
        mAdapter.addHeaderView(EmptyViewUtil.createSearchView(getContext(), mRv, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString();
                getData();
            }
        }));
        mRv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mRefresh.setOnRefreshListener(refreshLayout -> getData());
        mIndexBar.setOnLetterChosenListener((s, section) -> {
            // A letter with no section gives -1 and no scroll. Otherwise, offset 0 puts the
            // section's first row at the top, below the header.
            int pos = mAdapter.getPositionForSection(section);
            if (pos > -1) {
                mLayoutManager.scrollToPositionWithOffset(pos + mAdapter.getHeaderLayoutCount(), 0);
            }
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position >= 0) {
                // The list is reloaded when the word dialog is dismissed.
                showWordDialog(mAdapter.getData().get(position), dialog -> getData());
            }
        });
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (position < 0) {
                return false;
            }
            startActWithIntent(new Intent(getContext(), EditWordActivity.class).putExtra("word_id", mAdapter.getData().get(position).id));
            return true;
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            WordTable wordTable = mAdapter.getData().get(position);
            if (view.getId() == R.id.rl_more) {
                onMoreOpt(wordTable, view);
            } else if (view.getId() == R.id.rl_wa_kong) {
                // The flag is flipped on the row object and only that row is redrawn, with the
                // header count added to its index.
                wordTable.waKong = !wordTable.waKong;
                mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
            }
        });
    }

    private void onMoreOpt(WordTable wordTable, View view) {
        new XPopup.Builder(getContext())
                .isDarkTheme(isDarkMode())
                .atView(view)
                .asAttachList(new String[]{"默写", "编辑", "删除", "加入黑名单"}, null, (position, text) -> {
                    if (position == 0) {
                        // Any floating window is closed before the dictation screen opens.
                        if (MyApplication.isFloating()) {
                            MyApplication.closeFloating();
                        }
                        startActWithIntent(new Intent(getContext(), WordWriteActivity.class).putExtra("word_id", wordTable.id).putExtra("single_mode", true));
                    } else if (position == 1) {
                        startActWithIntent(new Intent(getContext(), EditWordActivity.class).putExtra("word_id", wordTable.id));
                    } else if (position == 2) {
                        // The left button only closes the dialog; the right button deletes the
                        // word, recounts and reloads.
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
                    } else if (position == 3) {
                        // Blacklisting also refreshes the home-screen widgets, which delete does
                        // not do.
                        WordDao.addBlackList(wordTable);
                        WordDao.updateQty();
                        AppWidgetUtil.justUpdateAll();
                        getData();
                    }
                }, 0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                .show();
    }

    final void getData() {
        // With no current book, wordTables stays null: the index bar and adapter get null, and the
        // count posted is 0.
        BookTable bookTable = BookDao.curBook();
        List<WordTable> wordTables = null;
        if (bookTable != null) {
            QueryBuilder<WordTable> builder = ObjectBox.get().boxFor(WordTable.class).query()
                    .equal(WordTable_.bookId, bookTable.id);
            if (!StrUtil.isEmpty(searchText)) {
                // Adds a case-insensitive substring match of searchText against either the word or
                // its translation.
                builder.contains(WordTable_.word, searchText, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                        .or()
                        .contains(WordTable_.trans, searchText, QueryBuilder.StringOrder.CASE_INSENSITIVE);
            }
            wordTables = builder.order(WordTable_.word).build().find();
        }
        SectionIndexer<WordTable> sectionIndexer = wordTables == null ? null : IndexUtil.sortData(wordTables);
        mIndexBar.setLetters(sectionIndexer == null ? null : sectionIndexer.getSections());
        mAdapter.setNewData(sectionIndexer);
        // The empty view follows the adapter's data after setNewData, so a search with no match
        // also shows it.
        mEmptyView.setVisibility(mAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        // The count is the filtered one; for example, a search matching 3 of 200 words posts 3.
        EventBus.getDefault().post(new QtyUpdateEvent(QtyUpdateEvent.TYPE_ALL, wordTables == null ? 0L : wordTables.size()));
        // Called on every load, so a refresh indicator ends even when getData was started by a
        // search or an event.
        mRefresh.finishRefresh();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Reloading on each visit picks up edits made on other screens.
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportOkEvent(ImportOkEvent event) {
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Import events reload the list only between onStart and onStop; the isRegistered check
        // avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
