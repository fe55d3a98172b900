/*
 * Lists words beside an index bar. setNewData takes a com.keqiang.indexbar SectionIndexer, passes
 * its data to setList, and keeps the indexer to answer the android SectionIndexer queries by
 * delegation. Each setNewData call rereads the display mode and the translation line limit from
 * SpUtil preferences, so a changed setting shows on the next load. convert then applies both
 * values to every row. Before any indexer is set, the section methods return null or -1.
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

public class WordAllRvAdapter extends RvQuickAdapter<WordTable> implements SectionIndexer {

    private int themeLightColor;
    /**
     * The 3 here is replaced from preferences in the constructor, which falls back to 3 again.
     */
    private int maxTransLines = 3;
    /**
     * Stays 0 until the first setNewData reads the preference.
     */
    private int showMode;

    public WordAllRvAdapter() {
        super(R.layout.rv_item_word_all);
        maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
    }

    public void setThemeLightColor(int themeLightColor) {
        this.themeLightColor = themeLightColor;
    }

    private com.keqiang.indexbar.SectionIndexer mSectionIndexer;

    /**
     * A null indexer passes null to setList and drops the section data, so the section methods
     * fall back to null and -1.
     */
    public void setNewData(com.keqiang.indexbar.SectionIndexer indexer) {
        showMode = SpUtil.getInt("sp_key_of_home_show_content", 0);
        maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
        mSectionIndexer = indexer;
        setList(indexer == null ? null : indexer.getData());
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
    protected void convert(BaseViewHolder holder, WordTable item) {
        // showMode 0 shows both word and explanation, 1 shows only the word, 2 shows only the
        // explanation, and any other value hides both.
        holder.setText(R.id.tv_word, item.word)
                .setGone(R.id.tv_explain, showMode == 0 || showMode == 2)
                .setGone(R.id.tv_word, showMode == 0 || showMode == 1)
                .setGone(R.id.rl_wa_kong, LatexUtil.isWaKong(item.trans));
        TextView tvExplain = holder.getViewNonNull(R.id.tv_explain);
        // Markdown rows get no line limit and no ellipsis, while plain rows use the stored limit
        // with an end ellipsis. Both branches set the ellipsis so a recycled view never keeps the
        // other kind's setting.
        if (item.markdown) {
            tvExplain.setMaxLines(Integer.MAX_VALUE);
            tvExplain.setEllipsize(null);
        } else {
            // TextView.setMaxLines requests a new layout, so the limit is written only when it
            // differs. This also restores the limit on a view last used by a markdown row, which
            // had it raised to Integer.MAX_VALUE.
            if (tvExplain.getMaxLines() != maxTransLines) {
                tvExplain.setMaxLines(maxTransLines);
            }
            tvExplain.setEllipsize(TextUtils.TruncateAt.END);
        }
        LatexUtil.setText(tvExplain, item);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[]{R.id.rl_more, R.id.rl_wa_kong};
    }
}
