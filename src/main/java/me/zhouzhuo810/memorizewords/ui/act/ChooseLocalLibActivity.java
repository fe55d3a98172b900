/*
 * Shows the local word-book tree so the user can pick one custom book, returned as the "bookId"
 * and "bookName" extras. getData loads the children of the current folder mPid, recomputes each
 * book's word counts and stores them back through ObjectBox. It keeps the full list in mAllData
 * and shows it filtered by mSearchText. Each edit in the search header refilters mAllData without
 * reloading, while the breadcrumb header changes mPid and reloads.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.keqiang.breadcrumb.Breadcrumb;
import com.keqiang.breadcrumb.Folder;
import com.keqiang.breadcrumb.FolderChangeListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.objectbox.Box;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.ui.adapter.WordBookLocalRvAdapter;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;

public class ChooseLocalLibActivity extends MyBaseActivity {

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRv;
    private TextView mTvNoData;
    private TitleBar mTitleBar;
    private WordBookLocalRvAdapter mAdapter;

    private Breadcrumb mBreadcrumb;
    private long mPid;
    /**
     * Unfiltered result of the last getData; every search edit filters from this list, not from
     * what is currently shown.
     */
    private List mAllData;
    private String mSearchText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_local_lib;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mRefresh = findViewById(R.id.refresh);
        mRv = findViewById(R.id.rv);
        mTvNoData = findViewById(R.id.tv_no_data);
        mRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mTitleBar = findViewById(R.id.title_bar);
    }

    @Override
    public void initData() {

        // Set before any load, so the first startSearch in getData gets an empty query rather than
        // null.
        mSearchText = "";
        mAdapter = new WordBookLocalRvAdapter();
        mAdapter.setDragEnable(false);
        mAdapter.addHeaderView(EmptyViewUtil.createSearchView(
                ChooseLocalLibActivity.this,
                mRv,
                "搜索词库名称...",
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mSearchText = s.toString().trim();
                        mAdapter.startSearch(mAllData, mSearchText);
                        // The empty view reflects the filtered list, so a query with no match
                        // shows it even when the folder has items.
                        mTvNoData.setVisibility(!CollectionUtil.isEmpty(mAdapter.getData()) ? View.GONE : View.VISIBLE);
                    }
                }
        ));

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_breadcrumb_view, mRv, false);
        SimpleUtil.scaleView(headerView);
        mBreadcrumb = headerView.findViewById(R.id.breadcrumb);
        // The root id "0" matches mPid's initial 0. The listener is attached afterwards, so the
        // first load comes from autoRefresh in initEvent.
        mBreadcrumb.addFolderSpan(new Folder("0", "本地词库"));
        mBreadcrumb.setFolderChangeListener(new FolderChangeListener() {
            @Override
            public void onChange(Folder folder) {
                mPid = NumberUtil.toLong(folder.getId());
                getData();
            }
        });

        mAdapter.addHeaderView(headerView);

        mRv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> {
            closeAct();
        });

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            BookTable item = mAdapter.getData().get(position);
            if (item.isDirectory) {
                // In batch mode, tapping a folder does not navigate.
                if (!mAdapter.isBatchMode()) {
                    Folder folder = new Folder(String.valueOf(item.id), item.name);
                    mBreadcrumb.addFolderSpan(folder);
                }
            } else {
                // Books that are not custom ignore taps, so only custom books can be returned.
                if (item.custom) {
                    setResult(RESULT_OK, new Intent()
                            .putExtra("bookId", item.id)
                            .putExtra("bookName", item.name));
                    closeAct();
                }
            }
        });

        mRefresh.setOnRefreshListener(refreshLayout -> getData());
        // Starts the refresh, which fires the listener above and so performs the first getData.
        mRefresh.autoRefresh();
    }

    private void getData() {
        Box<BookTable> bookTableBox = ObjectBox.get().boxFor(BookTable.class);
        List<BookTable> data = BookDao.getBookOfPidCustom(mPid, true);
        if (!CollectionUtil.isEmpty(data)) {
            for (BookTable bookTable : data) {
                if (!bookTable.isDirectory) {
                    // Book counts are recomputed from WordDao and written back with put, so the
                    // stored rows are updated on every load. Folders only get bookCount in memory
                    // and are not written.
                    bookTable.doneWordCount = WordDao.countDone(bookTable.id);
                    bookTable.studyWordCount = WordDao.getStudyWordQty(bookTable.id);
                    // countAll's result is cast to int for wordCount, while allWordCount takes it
                    // without a cast.
                    bookTable.wordCount = (int) WordDao.countAll(bookTable.id, false);
                    bookTable.allWordCount = WordDao.countAll(bookTable.id, true);
                    bookTableBox.put(bookTable);
                } else {
                    bookTable.bookCount = BookDao.countBookOrDir(bookTable.id);
                }
            }
        }
        mAllData = data;
        // Applies the current query, so after navigating or refreshing the search text still
        // filters the new list.
        mAdapter.startSearch(data, mSearchText);
        mTvNoData.setVisibility(!CollectionUtil.isEmpty(mAdapter.getData()) ? View.GONE : View.VISIBLE);
        mRefresh.finishRefresh();
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
