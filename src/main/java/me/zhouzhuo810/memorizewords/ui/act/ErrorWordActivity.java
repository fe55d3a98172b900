/*
 * Shows a list of words handed in through the launching Intent and lets the user change each
 * word's memory state or open one word for writing practice. initData builds the adapter and reads
 * the "title" and "words" extras. The list only reaches the adapter in onResume, which first
 * copies the memory state and write counts from the database into each passed-in WordTable.
 * Because of this, rows match the database each time the activity returns to the foreground.
 * Tapping an item's state button saves the new state through WordDao and redraws that row. It then
 * refreshes the floating window and the app widgets.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.adapter.WordErrorRvAdapter;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;

public class ErrorWordActivity extends MyBaseActivity {

    private RecyclerView mRv;
    private TitleBar mTitleBar;
    private WordErrorRvAdapter mAdapter;
    private TextView mTvNoData;

    /**
     * Raw list whose elements are cast to WordTable wherever they are read. It stays null if the
     * "words" extra is absent, and then onResume never fills the adapter.
     */
    private List mWordTableList;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_error_word;
    }

    @Override
    public void initData() {
        // initEvent and onResume both use mAdapter, so it must be created before either of them
        // runs.
        mAdapter = new WordErrorRvAdapter();
        mAdapter.setThemeLightColor(themeLightColor);
        mAdapter.setEmptyView(EmptyViewUtil.createEmptyView(this, mRv));
        mRv.setAdapter(mAdapter);

        String title = getIntent().getStringExtra("title");
        //noinspection all
        mWordTableList = (List<WordTable>) getIntent().getSerializableExtra("words");

        mTitleBar.getTvTitle().setText(title);
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> {
            closeAct();
        });

        mTitleBar.setOnRightClickListener((v, x, y) -> {
            // The dialog's button handler is empty, so closing the hint has no further effect.
            showHintDialog("温馨提示", "如果发现数量对不上，原因是已帮您去除重复单词。", new TwoBtnTextDialog.OnOneBtnTextClick() {
                @Override
                public void onBtnClick(TextView rightBtn) {

                }
            });
        });

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Skips negative positions, such as RecyclerView's NO_POSITION of -1, which would make
            // getData().get throw.
            if (position < 0) {
                return;
            }
            WordTable wordTable = (WordTable) mAdapter.getData().get(position);
            showWordDialog(wordTable, null);
        });

        // A long press on a state button only shows a toast naming its action. Returning true
        // consumes the long press, so Android does not also deliver it as a click.
        mAdapter.setOnItemChildLongClickListener((adapter, view1, position) -> {
            switch (view1.getId()) {
                case R.id.rl_done:
                    ToastUtil.showToast("置为牢记");
                    break;
                case R.id.rl_ing:
                    ToastUtil.showToast("置为模糊");
                    break;
                case R.id.rl_new:
                    ToastUtil.showToast("置为新词");
                    break;
                default:
                    break;
            }
            return true;
        });

        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (position < 0) {
                return;
            }
            WordTable wordTable = (WordTable) mAdapter.getData().get(position);

            switch (view1.getId()) {
                case R.id.rl_done:
                    // Marking a word done stamps doneTime with the current time but leaves ingTime
                    // as it was.
                    wordTable.memoryState = WordTable.MEMORY_STATE_DONE;
                    wordTable.doneTime = System.currentTimeMillis();
                    WordDao.updateWord(wordTable);
                    mAdapter.notifyItemChanged(position);

                    // After the database write, each state branch runs the same refresh sequence.
                    // The floating window is restarted only when one is already showing.
                    ForeMusicService.done();
                    WordDao.updateQty();
                    if (MyApplication.isFloating()) {
                        MyApplication.startFloating(ErrorWordActivity.this, true);
                    }
                    AppWidgetUtil.justUpdateAll();
                    break;
                case R.id.rl_ing:
                    wordTable.memoryState = WordTable.MEMORY_STATE_ING;
                    wordTable.ingTime = System.currentTimeMillis();
                    WordDao.updateWord(wordTable);
                    mAdapter.notifyItemChanged(position);

                    ForeMusicService.todo();
                    WordDao.updateQty();
                    if (MyApplication.isFloating()) {
                        MyApplication.startFloating(ErrorWordActivity.this, true);
                    }
                    AppWidgetUtil.justUpdateAll();
                    break;
                case R.id.rl_new:
                    // Resetting to a new word clears both timestamps to 0, so no earlier progress
                    // time remains.
                    wordTable.memoryState = WordTable.MEMORY_STATE_TODO;
                    wordTable.ingTime = 0;
                    wordTable.doneTime = 0;
                    WordDao.updateWord(wordTable);
                    mAdapter.notifyItemChanged(position);

                    ForeMusicService.todo();
                    WordDao.updateQty();
                    if (MyApplication.isFloating()) {
                        MyApplication.startFloating(ErrorWordActivity.this, true);
                    }
                    AppWidgetUtil.justUpdateAll();
                    break;
                case R.id.rl_write:
                    // The floating window is closed before WordWriteActivity opens in single mode
                    // for just this word's id.
                    if (MyApplication.isFloating()) {
                        MyApplication.closeFloating();
                    }

                    startActWithIntent(new Intent(this, WordWriteActivity.class)
                            .putExtra("word_id", wordTable.id)
                            .putExtra("single_mode", true));
                    break;
                default:
                    break;
            }
        });
    }


    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWordTableList != null) {
            // refresh the passed-in words with their current state from the database
            for (Object obj : mWordTableList) {
                WordTable tbl = (WordTable) obj;
                WordTable wordTable = WordDao.getWordById(tbl.id);
                if (wordTable != null) {
                    tbl.memoryState = wordTable.memoryState;

                    tbl.writeTrueTimes = wordTable.writeTrueTimes;
                    tbl.writeErrorTimes = wordTable.writeErrorTimes;
                }
            }
            // The whole list is handed to the adapter again on every resume, so every row is
            // redrawn with the refreshed values.
            mAdapter.setList(mWordTableList);
        }
    }


}
