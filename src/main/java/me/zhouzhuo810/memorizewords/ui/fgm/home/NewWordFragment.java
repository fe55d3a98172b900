/*
 * Shows the list returned by WordDao.getNewWords for the search text and lets the user move a word
 * to state 1 (ING) or 2 (DONE), toggle its waKong flag, or reach write practice, editing, deletion
 * and blacklisting through a popup. getData is the one reload path. It runs when the fragment
 * becomes visible, on pull-to-refresh, on each search edit, on an ImportOkEvent and after each
 * change made here. Each run replaces the adapter list, toggles the empty view and posts the
 * count. Handlers use positions as indexes into the adapter's data and add the header count when
 * they address a RecyclerView row. EventBus events arrive only between onStart and onStop.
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

import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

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
import me.zhouzhuo810.memorizewords.ui.adapter.WordNewRvAdapter;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the new words of WordDao.getNewWords for the search text and posts their count under
 * type 0. The row buttons move a word to state 1 or 2.
 */
public class NewWordFragment extends MyBaseFragment {

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRv;
    private View mEmptyView;
    private WordNewRvAdapter mAdapter;
    /**
     * Starts empty and is handed unchanged to WordDao.getNewWords on each reload.
     */
    private String searchText = "";

    public static NewWordFragment newInstance() {
        NewWordFragment fragment = new NewWordFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_word;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mRefresh = findViewById(R.id.refresh);
        mRv = findViewById(R.id.rv);
        mEmptyView = findViewById(R.id.view_empty);
        mRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public void initData() {
        mAdapter = new WordNewRvAdapter();
        // The search box is the adapter's header row, so adapter data indexes are one header count
        // behind RecyclerView rows.
        mAdapter.addHeaderView(EmptyViewUtil.createSearchView(getContext(), mRv, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reloads from the database immediately.
                searchText = s.toString();
                getData();
            }
        }));
        mRv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mRefresh.setOnRefreshListener(refreshLayout -> getData());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position >= 0) {
                // Reloads when the word dialog calls back, so changes made from it show in the
                // list.
                showWordDialog(mAdapter.getData().get(position), dialog -> getData());
            }
        });
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (position < 0) {
                return false;
            }
            // Opens the editor with this word's id under "word_id" and consumes the long press.
            startActWithIntent(new Intent(getContext(), EditWordActivity.class).putExtra("word_id", mAdapter.getData().get(position).id));
            return true;
        });
        // A long press on the two state buttons only shows a toast naming the action; it changes
        // nothing, and returning true keeps it from also counting as a click.
        mAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.rl_ing) {
                ToastUtil.showToast("置为模糊");
            } else if (view.getId() == R.id.rl_done) {
                ToastUtil.showToast("置为牢记");
            }
            return true;
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            WordTable wordTable = mAdapter.getData().get(position);
            int id = view.getId();
            if (id == R.id.rl_more) {
                onMoreOpt(wordTable, view);
            } else if (id == R.id.rl_wa_kong) {
                // Flips the flag on the in-memory row object and redraws only that row; no WordDao
                // call is made for it here.
                wordTable.waKong = !wordTable.waKong;
                // The header count is added because position indexes getData(), which leaves out
                // the search row.
                mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
            } else if (id == R.id.rl_ing || id == R.id.rl_done) {
                if (id == R.id.rl_ing) {
                    // Each target state gets its own timestamp field (ingTime or doneTime), set to
                    // the moment of the tap.
                    wordTable.memoryState = WordTable.MEMORY_STATE_ING;
                    wordTable.ingTime = System.currentTimeMillis();
                    ForeMusicService.todo();
                } else {
                    wordTable.memoryState = WordTable.MEMORY_STATE_DONE;
                    wordTable.doneTime = System.currentTimeMillis();
                    ForeMusicService.done();
                }
                // The word is saved before updateQty, so the recounted totals include the new
                // state.
                WordDao.updateWord(wordTable);
                WordDao.updateQty();
                // A floating window that is already open is started again so it reflects the
                // change; nothing is started when it is closed.
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(getContext(), true);
                }
                // Reloading posts a fresh count before the widgets are updated.
                getData();
                AppWidgetUtil.justUpdateAll();
            }
        });
    }

    private void onMoreOpt(WordTable wordTable, View view) {
        // The popup is anchored to the tapped button; the list position (0..3) of the chosen text
        // selects the action below.
        new XPopup.Builder(getContext())
                .isDarkTheme(isDarkMode())
                .atView(view)
                .asAttachList(new String[]{"默写", "编辑", "删除", "加入黑名单"}, null, (position, text) -> {
                    if (position == 0) {
                        // The floating window is closed before write practice opens; single_mode
                        // asks WordWriteActivity to practise just this word.
                        if (MyApplication.isFloating()) {
                            MyApplication.closeFloating();
                        }
                        startActWithIntent(new Intent(getContext(), WordWriteActivity.class).putExtra("word_id", wordTable.id).putExtra("single_mode", true));
                    } else if (position == 1) {
                        startActWithIntent(new Intent(getContext(), EditWordActivity.class).putExtra("word_id", wordTable.id));
                    } else if (position == 2) {
                        // Deletion waits for the confirm dialog's right button; the left button
                        // does nothing.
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
                        // Blacklisting happens straight away, then counts, widgets and the list
                        // are refreshed in that order.
                        WordDao.addBlackList(wordTable);
                        WordDao.updateQty();
                        AppWidgetUtil.justUpdateAll();
                        getData();
                    }
                }, 0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                .show();
    }

    final void getData() {
        // The result may be null; both the empty check and the posted count treat null as no
        // words.
        List<WordTable> wordTables = WordDao.getNewWords(searchText);
        mAdapter.setList(wordTables);
        mEmptyView.setVisibility(CollectionUtil.isEmpty(wordTables) ? View.VISIBLE : View.GONE);
        // Posts the size of the filtered list as this tab's count.
        EventBus.getDefault().post(new QtyUpdateEvent(QtyUpdateEvent.TYPE_BULLET, wordTables == null ? 0L : wordTables.size()));
        // Stops the pull-to-refresh indicator after every reload, whatever triggered it.
        mRefresh.finishRefresh();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportOkEvent(ImportOkEvent event) {
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards against a second register call, which EventBus rejects for the same subscriber.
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
