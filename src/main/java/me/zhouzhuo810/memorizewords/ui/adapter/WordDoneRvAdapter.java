/*
 * Binds WordTable rows into the rv_item_word_done layout and exposes an Android SectionIndexer for
 * an index bar. Callers load data through setNewData, which re-reads two SharedPreferences values
 * (display mode and explanation line cap) before passing the indexer's list to setList. convert
 * then applies those values to each row. The three section methods delegate to the stored indexbar
 * indexer and fall back to null or -1 while none is held.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.text.TextUtils;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

/**
 * 单词列表
 */
public class WordDoneRvAdapter extends RvQuickAdapter<WordTable> implements SectionIndexer {

    /**
     * Line cap for non-markdown explanations. It is read here and again on every setNewData, so a
     * preference change applies from the next load.
     */
    private int maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
    private int showMode;

    public WordDoneRvAdapter() {
        super(R.layout.rv_item_word_done);
    }

    private com.keqiang.indexbar.SectionIndexer mSectionIndexer;

    /**
     * Preferences are read before setList, so rows bound by that call already use the new mode and
     * cap. A null indexer passes null to setList and leaves the section methods returning null or
     * -1.
     */
    public void setNewData(com.keqiang.indexbar.SectionIndexer sectionIndexer) {
        showMode = SpUtil.getInt("sp_key_of_home_show_content", 0);
        maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
        this.mSectionIndexer = sectionIndexer;
        setList(sectionIndexer == null ? null : sectionIndexer.getData());
    }

    @Override
    protected void convert(BaseViewHolder helper, WordTable item) {
        // setGone shows a view when its flag is true. Mode 0 shows both the word and the
        // explanation, 1 shows the word, 2 shows the explanation, and any other value hides both.
        helper.setText(R.id.tv_word, item.word)
                .setGone(R.id.tv_explain, showMode == 0 || showMode == 2)
                .setGone(R.id.tv_word, showMode == 0 || showMode == 1)
                .setGone(R.id.rl_wa_kong, LatexUtil.isWaKong(item.trans));

        // Both branches set max lines and ellipsize because rows are recycled. Otherwise a row
        // last used for a markdown item would keep its unlimited lines and missing ellipsis.
        TextView tvExplain = helper.getViewNonNull(R.id.tv_explain);
        if (item.markdown) {
            tvExplain.setMaxLines(Integer.MAX_VALUE);
            tvExplain.setEllipsize(null);
        } else {
            // Skips setMaxLines when the value already matches, which avoids a redundant relayout
            // on rebinding.
            if (tvExplain.getMaxLines() != maxTransLines) {
                tvExplain.setMaxLines(maxTransLines);
            }
            tvExplain.setEllipsize(TextUtils.TruncateAt.END);
        }
        LatexUtil.setText(tvExplain, item);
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
    public int[] getNestViewIds() {
        // Child view ids inside each row. This list includes rl_new and rl_ing but not rl_done.
        return new int[]{R.id.rl_more, R.id.rl_new, R.id.rl_ing, R.id.rl_wa_kong};
    }
}
