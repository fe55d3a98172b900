/*
 * Shows one word, chosen by the word_id extra, as three tabbed dictionary web pages, and offers a
 * menu for dictation, editing, deleting and blacklisting it. initData loads the word, builds one
 * WordDetailsFragment per dictionary URL, and puts them in a ViewPager tied to the Indicator, with
 * tab titles in the same order. Delete and blacklist both call WordDao.updateQty and
 * AppWidgetUtil.justUpdateAll, then close this screen.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.Indicator;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.adapter.BaseFragmentPagerAdapter;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.download.EditWordActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.WordDetailsFragment;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;

public class WordDetailsActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private WordTable mWord;
    private Indicator mIndicator;
    private ViewPager mVpViewPager;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mIndicator = (Indicator) findViewById(R.id.indicator);
        mVpViewPager = (ViewPager) findViewById(R.id.vp_view_pager);


    }

    @Override
    public void initData() {
        // -1 is the default when the extra is absent, and such a launch closes at once with
        // nothing loaded.
        long id = getIntent().getLongExtra("word_id", -1);
        if (id == -1) {
            closeAct();
            return;
        }

        mWord = WordDao.getWordById(id);
        mTitleBar.getTvTitle().setText(mWord.word);

        List<Fragment> fragmentList = new ArrayList<>();
        // The word is URL-encoded, so "ice cream" becomes ice%20cream. The first two base
        // addresses can be replaced through system properties, and the given strings are the
        // fallbacks.
        fragmentList.add(WordDetailsFragment.newInstance(System.getProperty("memorizewords.youdao", "http://m.youdao.com") + "/dict?le=eng&q=" + Uri.encode(mWord.word)));
        fragmentList.add(WordDetailsFragment.newInstance(System.getProperty("memorizewords.iciba", "http://www.iciba.com") + "/word?w=" + Uri.encode(mWord.word)));
        fragmentList.add(WordDetailsFragment.newInstance("http://dict.eudic.net/mdicts/en/" + Uri.encode(mWord.word)));

        // Titles are listed in the same order as the pages above.
        List<String> tabList = new ArrayList<>();
        tabList.add("有道");
        tabList.add("金山");
        tabList.add("欧路");

        // A limit of 3 covers every other page, so all three stay loaded while swiping between
        // tabs.
        mVpViewPager.setOffscreenPageLimit(3);
        mVpViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), tabList) {

            @Override
            protected Fragment getFragment(int position) {
                // Returns the prebuilt fragments by position; both icon methods return 0, so no
                // icon resource is given.
                return fragmentList.get(position);
            }

            @Override
            public int getSelectedIcon(int position) {
                return 0;
            }

            @Override
            public int getUnselectedIcon(int position) {
                return 0;
            }
        });
        mIndicator.setViewPager(mVpViewPager);
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((view, icon, text) -> closeAct());
        mTitleBar.setOnRightClickListener((view, icon, text) -> {
            onMoreOpt(mWord, view);
        });
    }

    /**
     * Opens a list popup anchored to the tapped title-bar view. The position passed back indexes
     * the option array: 0 is dictation, 1 edit, 2 delete and 3 blacklist.
     */
    private void onMoreOpt(final WordTable wordTable, View view) {
        new XPopup.Builder(this)
                .isDarkTheme(isDarkMode())
                .atView(view)
                .asAttachList(new String[]{"默写", "编辑", "删除", "加入黑名单"},
                        null,
                        (position, text) -> {
                            switch (position) {
                                case 0:
                                    onWriteWord(wordTable);
                                    break;
                                case 1:
                                    // The editor receives the same word_id extra that this screen
                                    // was opened with.
                                    Intent intent = new Intent(WordDetailsActivity.this, EditWordActivity.class);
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
                        }, 0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                .show();
    }

    /**
     * The word is deleted only on the right button, and this screen closes afterwards.
     */
    private void onDeleteWord(WordTable wordTable) {
        // WordDao.updateQty runs right after the delete, and the left button does nothing, so the
        // word is kept.
        showConfirmDialog("删除单词", "确定删除 " + wordTable.word + " 吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView view) {
                WordDao.deleteWord(wordTable);
                WordDao.updateQty();
                AppWidgetUtil.justUpdateAll();
                closeAct();
            }

            @Override
            public void onLeftClick(TextView view) {

            }
        });
    }

    /**
     * Blacklists at once with no confirmation, then runs the same refresh-and-close steps as
     * delete; a null word does nothing.
     */
    private void onAddBlackList(WordTable wordTable) {
        if (wordTable == null) {
            return;
        }
        WordDao.addBlackList(wordTable);
        WordDao.updateQty();
        AppWidgetUtil.justUpdateAll();
        closeAct();
    }

    private void onWriteWord(WordTable wordTable) {
        // Whatever isFloating reports as open is closed before the dictation screen starts.
        if (MyApplication.isFloating()) {
            MyApplication.closeFloating();
        }
        Intent intent = new Intent(this, WordWriteActivity.class);
        intent.putExtra("word_id", wordTable.id);
        intent.putExtra("single_mode", true);
        startActWithIntent(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_details;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
