/*
 * Lists words beside an index bar by delegating the android SectionIndexer queries to a
 * com.keqiang.indexbar indexer handed in through setNewData. The same indexer supplies the row
 * data. Display mode and the explanation line limit come from SpUtil preferences and are reread on
 * each load. convert applies both per row. Without an indexer, the section methods answer null or
 * -1.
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

public class WordBlackRvAdapter extends RvQuickAdapter<WordTable> implements SectionIndexer {

    /**
     * Set from preferences in the constructor with 3 as the fallback, and reread on every
     * setNewData.
     */
    private int maxTransLines;
    private int showMode;

    public WordBlackRvAdapter() {
        super(R.layout.rv_item_word_black);
        maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
    }

    private com.keqiang.indexbar.SectionIndexer mSectionIndexer;

    /**
     * Preferences are read before setList so that the rows bound by this load already use the new
     * mode and limit. A null indexer passes null to setList and leaves the section methods
     * returning null or -1.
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
        // showMode 0 shows both texts, 1 shows the word, 2 shows the explanation, and other values
        // hide both.
        holder.setText(R.id.tv_word, item.word)
                .setGone(R.id.tv_explain, showMode == 0 || showMode == 2)
                .setGone(R.id.tv_word, showMode == 0 || showMode == 1);
        TextView tvExplain = holder.getViewNonNull(R.id.tv_explain);
        // Markdown explanations are unbounded and never ellipsized. Other rows use the stored line
        // limit with an end ellipsis, and both branches set the ellipsis so recycled views stay
        // consistent.
        if (item.markdown) {
            tvExplain.setMaxLines(Integer.MAX_VALUE);
            tvExplain.setEllipsize(null);
        } else {
            // setMaxLines triggers a relayout, so it is called only when the limit actually
            // differs, such as after a markdown row used the view.
            if (tvExplain.getMaxLines() != maxTransLines) {
                tvExplain.setMaxLines(maxTransLines);
            }
            tvExplain.setEllipsize(TextUtils.TruncateAt.END);
        }
        LatexUtil.setText(tvExplain, item);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[]{R.id.rl_more};
    }
}
