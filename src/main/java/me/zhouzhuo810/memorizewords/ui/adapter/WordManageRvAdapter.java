/*
 * Binds WordTable rows into the rv_item_word_manage layout, with a checkbox driven by an
 * operation-mode flag and each item's selected field. It implements Android SectionIndexer by
 * delegating to an indexbar indexer given through setNewData, answering null or -1 while none is
 * held. Callers switch the checkbox display with setOptMode and read the current selection back
 * through getSelectedWords or getSelectedWordCount. Both scan the loaded data.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.text.TextUtils;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

/**
 * 单词列表
 */
public class WordManageRvAdapter extends RvQuickAdapter<WordTable> implements SectionIndexer {

    /**
     * Line cap read in the constructor and refreshed by setNewData. This adapter has no display
     * mode, so the word and explanation are always bound.
     */
    private int maxTransLines = 3;

    public WordManageRvAdapter() {
        super(R.layout.rv_item_word_manage);
        maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
    }

    private boolean isOptMode = false;

    /**
     * notifyDataSetChanged rebinds every row, so each checkbox follows the new flag at once.
     */
    public void setOptMode(boolean optMode) {
        isOptMode = optMode;
        notifyDataSetChanged();
    }

    public boolean isOptMode() {
        return isOptMode;
    }

    private com.keqiang.indexbar.SectionIndexer mSectionIndexer;

    /**
     * The cap is re-read before setList so that new rows use it. A null indexer passes null to
     * setList and leaves the section methods returning null or -1.
     */
    public void setNewData(com.keqiang.indexbar.SectionIndexer sectionIndexer) {
        maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
        this.mSectionIndexer = sectionIndexer;
        setList(sectionIndexer == null ? null : sectionIndexer.getData());
    }

    @Override
    public Object[] getSections() {
        if (mSectionIndexer == null) {
            return null;
        }
        return mSectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSectionIndexer == null) {
            return -1;
        }
        return mSectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mSectionIndexer == null) {
            return -1;
        }
        return mSectionIndexer.getSectionForPosition(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, WordTable item) {
        helper.setText(R.id.tv_word, item.word);
        // Checkbox visibility follows isOptMode. Its checked state is set from item.selected on
        // every bind, so recycled rows never keep the previous item's tick.
        helper.setGone(R.id.cb_checked, isOptMode);
        helper.setChecked(R.id.cb_checked, item.selected);
        // Markdown items get unlimited lines and no ellipsis. Both branches reset both properties
        // because rows are recycled.
        TextView tvExplain = helper.getViewNonNull(R.id.tv_explain);
        if (item.markdown) {
            tvExplain.setMaxLines(Integer.MAX_VALUE);
            tvExplain.setEllipsize(null);
        } else {
            if (tvExplain.getMaxLines() != maxTransLines) {
                tvExplain.setMaxLines(maxTransLines);
            }
            tvExplain.setEllipsize(TextUtils.TruncateAt.END);
        }
        LatexUtil.setText(tvExplain, item);
    }


    /**
     * Scans the whole loaded list on each call and keeps list order. An empty list or no selected
     * items gives an empty result.
     */
    public List<WordTable> getSelectedWords() {
        List<WordTable> words = new ArrayList<>();
        for (WordTable wordTable : getData()) {
            if (wordTable.selected) {
                words.add(wordTable);
            }
        }
        return words;
    }

    /**
     * Counts the same items that getSelectedWords would return, without building a list. It
     * returns 0 when none are selected.
     */
    public int getSelectedWordCount() {
        int i = 0;
        for (WordTable wordTable : getData()) {
            if (wordTable.selected) {
                i++;
            }
        }
        return i;
    }

    @Override
    public int[] getNestViewIds() {
        // This row layout lists no child view ids.
        return new int[]{};
    }
}
