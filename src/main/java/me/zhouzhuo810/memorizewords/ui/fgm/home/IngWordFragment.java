/*
 * Shows the words still being learned in a searchable list, and lets each row be marked memorized
 * or new, edited, practised in the write screen, deleted or blacklisted. There is no index bar:
 * getData takes the list from WordDao.getIngWords with the current search text, swaps it into the
 * adapter, toggles the empty view, posts the count as a TYPE_ING QtyUpdateEvent and ends
 * pull-to-refresh. Every state change, dialog dismissal, import event and visibility change ends
 * in that reload. initData must create mAdapter before initEvent attaches listeners to it.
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

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.event.ImportOkEvent;
import me.zhouzhuo810.memorizewords.data.event.QtyUpdateEvent;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.WordWriteActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.EditWordActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordIngRvAdapter;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IngWordFragment extends MyBaseFragment {

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRv;
    private WordIngRvAdapter mAdapter;
    /**
     * Latest search header text, passed unchanged to WordDao.getIngWords on every reload.
     */
    private String searchText;
    private View mEmptyView;

    @Override
    public void initView(Bundle savedInstanceState) {
        mRefresh = findViewById(R.id.refresh);
        mRv = findViewById(R.id.rv);
        mEmptyView = findViewById(R.id.view_empty);

        // The layout manager is not kept, since nothing here scrolls to a computed position.
        mRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public void initData() {
        // Each data setup starts with no filter before the header's watcher can write one.
        searchText = "";
        mAdapter = new WordIngRvAdapter();
        // The search box is the adapter's header, so row redraws below add getHeaderLayoutCount()
        // to the data index.
        mAdapter.addHeaderView(EmptyViewUtil.createSearchView(getContext(), mRv, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every completed edit re-runs the query, so the list follows the typed text.
                searchText = s.toString();
                getData();
            }
        }));
        mRv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        // A pull reloads the list; getData ends the refresh itself.
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });

        // A tap opens the word dialog, and dismissal reloads the list to reflect the word's
        // current state; negative positions are ignored before indexing getData().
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

        // A long press opens the edit screen for that word by id and consumes the press.
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (position < 0) {
                return false;
            }
            WordTable wordTable = mAdapter.getData().get(position);
            Intent intent = new Intent(getContext(), EditWordActivity.class);
            intent.putExtra("word_id", wordTable.id);
            startActWithIntent(intent);
            return true;
        });

        // Long presses on the move buttons only show a toast naming the action and are marked
        // handled.
        mAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            int i = view.getId();
            if (i == R.id.rl_done) {
                ToastUtil.showToast("置为牢记");
            } else if (i == R.id.rl_new) {
                ToastUtil.showToast("置为新词");
            }
            return true;
        });

        // Child taps are dispatched by view id after dropping negative positions.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            WordTable wordTable = mAdapter.getData().get(position);
            int id = view.getId();
            if (id == R.id.rl_more) {
                onMoreOpt(wordTable, view);
            } else if (id == R.id.rl_wa_kong) {
                // Flips waKong on the in-memory row and redraws that row; with one header, data
                // index 2 is adapter position 3.
                wordTable.waKong = !wordTable.waKong;
                mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
            } else if (id == R.id.rl_done) {
                // memory state 2: memorized
                wordTable.memoryState = WordTable.MEMORY_STATE_DONE;
                // Stamps when the word was memorized; ingTime is kept as it was.
                wordTable.doneTime = System.currentTimeMillis();
                WordDao.updateWord(wordTable);
                mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                ForeMusicService.done();
                WordDao.updateQty();
                // The floating window is restarted only if it is already showing.
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(getContext(), true);
                }
                // Reloads after the store, so the list and the posted count reflect the word's new
                // state.
                getData();
                AppWidgetUtil.justUpdateAll();
            } else if (id == R.id.rl_new) {
                // memory state 0: new word
                wordTable.memoryState = WordTable.MEMORY_STATE_TODO;
                // Both timestamps are cleared, so a word sent back to new carries no learning or
                // memorized time.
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
     * Pops a four-item list anchored to the tapped view; the selected index picks the action, so
     * the array order and the case numbers must stay in step.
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
     * Only the right button deletes; afterwards counts are recomputed and the list reloads.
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
        // Blacklisting is followed by count and widget updates, then a reload.
        WordDao.addBlackList(wordTable);
        WordDao.updateQty();
        AppWidgetUtil.justUpdateAll();
        getData();
    }

    /**
     * Any floating window is closed before the write screen opens in single-word mode for this id.
     */
    private void onWriteWord(WordTable wordTable) {
        if (MyApplication.isFloating()) {
            MyApplication.closeFloating();
        }
        startActWithIntent(new Intent(getContext(), WordWriteActivity.class).putExtra("word_id", wordTable.id).putExtra("single_mode", true));
    }

    /**
     * Arguments are an empty Bundle; nothing here reads them.
     */
    public static IngWordFragment newInstance() {
        Bundle args = new Bundle();
        IngWordFragment fragment = new IngWordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single reload point: unlike the memorized list it does no book lookup of its own and leaves
     * the filtering to WordDao.getIngWords.
     */
    final void getData() {
        List<WordTable> wordTables = WordDao.getIngWords(searchText);
        mAdapter.setList(wordTables);
        mEmptyView.setVisibility(CollectionUtil.isEmpty(wordTables) ? View.VISIBLE : View.GONE);
        // A null list is posted as a count of 0 instead of failing on size().
        EventBus.getDefault().post(new QtyUpdateEvent(QtyUpdateEvent.TYPE_ING, wordTables == null ? 0L : wordTables.size()));
        // Ends any pull-to-refresh on every call, even when no pull started it.
        mRefresh.finishRefresh();
    }

    /**
     * Reloads each time the page becomes visible, picking up changes made elsewhere.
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
     * Delivered on the main thread, so getData can update views after an import.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportOkEvent(ImportOkEvent event) {
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while stopped are missed; the reload in onVisible brings the list up to
        // date on return.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout that initView reads, so it must contain refresh, rv and view_empty.
        return R.layout.fragment_ing_word;
    }
}
