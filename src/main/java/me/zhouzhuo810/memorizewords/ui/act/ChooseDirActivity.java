/*
 * Lets the user pick a folder in the local word-book tree. The chosen folder is either used to
 * move one book into it or returned to the caller as its id. A breadcrumb header tracks the
 * current folder, and its change listener sets mPid and reloads through getData. getData lists the
 * folders under mPid and counts each folder's contents. The right title button confirms the
 * choice: with a positive "bookId" extra the move is written here through BookDao, otherwise the
 * id goes back as the "dirId" extra.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.keqiang.breadcrumb.Breadcrumb;
import com.keqiang.breadcrumb.Folder;
import com.keqiang.breadcrumb.FolderChangeListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.ui.adapter.WordBookLocalRvAdapter;

public class ChooseDirActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private SmartRefreshLayout mRefresh;
    private RecyclerView mRv;
    private TextView mTvNoData;
    private WordBookLocalRvAdapter mAdapter;

    /**
     * -1 means the screen was opened without a book; any value above zero switches the confirm
     * button to moving that book directly.
     */
    private long mSingleBookId = -1;
    private Breadcrumb mBreadcrumb;
    /**
     * Current folder id; it starts at 0, which matches the root breadcrumb folder whose id is "0".
     */
    private long mPid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_dir;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mRefresh = findViewById(R.id.refresh);
        mRv = findViewById(R.id.rv);
        mTvNoData = findViewById(R.id.tv_no_data);
    }

    @Override
    public void initData() {

        mSingleBookId = getIntent().getLongExtra("bookId", -1);

        mAdapter = new WordBookLocalRvAdapter();

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_breadcrumb_view, mRv, false);
        SimpleUtil.scaleView(headerView);
        mBreadcrumb = headerView.findViewById(R.id.breadcrumb);
        // The root span is added before the listener is attached, so the first load comes from the
        // getData call at the end of initEvent.
        mBreadcrumb.addFolderSpan(new Folder("0", "本地词库"));
        mBreadcrumb.setFolderChangeListener(new FolderChangeListener() {
            @Override
            public void onChange(Folder folder) {
                mPid = NumberUtil.toLong(folder.getId());
                getData();
            }
        });

        mAdapter.addHeaderView(headerView);
        mAdapter.setBatchMode(true);


        mRv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((titleBar, leftRightView, view) -> closeAct());
        mTitleBar.setOnRightClickListener((titleBar, leftRightView, view) -> {
            Intent data = new Intent();
            // In move mode the returned Intent carries no extras, so the caller only gets
            // RESULT_OK.
            if (mSingleBookId > 0) {
                BookDao.moveBookToDir(mSingleBookId, mPid);
            } else {
                data.putExtra("dirId", mPid);
            }
            setResult(RESULT_OK, data);
            closeAct();
        });

        mRefresh.setOnRefreshListener(refreshLayout -> getData());

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            BookTable item = mAdapter.getData().get(position);
            // Only directories respond to taps. This handler neither changes mPid nor reloads, so
            // entering the folder relies on the breadcrumb's change listener.
            if (item.isDirectory) {
                Folder folder = new Folder(String.valueOf(item.id), item.name);
                mBreadcrumb.addFolderSpan(folder);
            }
        });

        getData();
    }

    private void getData() {
        // The book id is passed to the query along with the parent id; it is -1 when the screen
        // was opened without one.
        List<BookTable> data = BookDao.getDirOfPid(mPid, mSingleBookId);
        if (!CollectionUtil.isEmpty(data)) {
            for (BookTable bookTable : data) {
                if (bookTable.isDirectory) {
                    // Only folder rows get a bookCount here; book rows are left as the query
                    // returned them.
                    bookTable.bookCount = BookDao.countBookOrDir(bookTable.id);
                }
            }
        }
        mAdapter.setList(data);
        // The empty view follows the adapter's list after setList, so an empty result shows it.
        mTvNoData.setVisibility(CollectionUtil.isEmpty(mAdapter.getData()) ? View.VISIBLE : View.GONE);
        // This runs on every load, including loads started from the breadcrumb rather than by a
        // pull.
        mRefresh.finishRefresh();
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
