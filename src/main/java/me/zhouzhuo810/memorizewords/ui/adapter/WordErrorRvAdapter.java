/*
 * Binds WordTable rows into the rv_item_word_error layout, with three tinted icons for the item's
 * memory state, an explanation capped at three lines, and a progress bar colored by the item's
 * percent. The highlight color must be supplied through setThemeLightColor before rows bind,
 * because convert reads it for the active icon. It also implements Android SectionIndexer by
 * delegating to a held indexbar indexer, answering null or -1 while none is held.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.text.TextUtils;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

/**
 * 单词列表
 */
public class WordErrorRvAdapter extends RvQuickAdapter<WordTable> implements SectionIndexer {

    /**
     * Tint for the icon that matches the item's memory state. It stays 0 until setThemeLightColor
     * is called.
     */
    private int themeLightColor;

    public void setThemeLightColor(int themeLightColor) {
        this.themeLightColor = themeLightColor;
    }

    public WordErrorRvAdapter() {
        super(R.layout.rv_item_word_error);
    }

    private com.keqiang.indexbar.SectionIndexer mSectionIndexer;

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
        // Child view ids inside each row. Unlike the other word lists, this one includes rl_write
        // and omits rl_more.
        return new int[]{R.id.rl_new, R.id.rl_ing, R.id.rl_done, R.id.rl_write};
    }

    @Override
    protected void convert(BaseViewHolder helper, WordTable item) {
        // Each icon gets the theme color only when memoryState equals its own constant and
        // colorTitle otherwise, so at most one of the three is highlighted.
        helper.setText(R.id.tv_word, item.word)
                .setIconColor(R.id.iv_done, item.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getContext().getResources().getColor(R.color.colorTitle))
                .setIconColor(R.id.iv_ing, item.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getContext().getResources().getColor(R.color.colorTitle))
                .setIconColor(R.id.iv_new_word, item.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getContext().getResources().getColor(R.color.colorTitle));

        // Markdown items get unlimited lines and no ellipsis, and other items get a fixed
        // three-line cap with no preference lookup. Both branches reset both properties because
        // recycled views carry the last item's settings.
        TextView tvExplain = helper.getViewNonNull(R.id.tv_explain);
        if (item.markdown) {
            tvExplain.setMaxLines(Integer.MAX_VALUE);
            tvExplain.setEllipsize(null);
        } else {
            if (tvExplain.getMaxLines() != 3) {
                tvExplain.setMaxLines(3);
            }
            tvExplain.setEllipsize(TextUtils.TruncateAt.END);
        }
        LatexUtil.setText(tvExplain, item);

        ZzHorizontalProgressBar view = helper.getView(R.id.pb_write_ok_lv);
        // getView can return null here, so the bar is skipped for a row layout that lacks it.
        if (view != null) {
            // The int cast truncates the progress, while the color is chosen from the float. For
            // example, 90.5 shows 90 in colorGood, 90.0 gives colorMid, and 70.0 gives colorBad.
            float percent = item.getPercent();
            view.setProgress((int) item.getPercent());
            if (percent > 90) {
                view.setProgressColor(SimpleUtil.getColor(R.color.colorGood));
            } else if (percent > 70) {
                view.setProgressColor(SimpleUtil.getColor(R.color.colorMid));
            } else {
                view.setProgressColor(SimpleUtil.getColor(R.color.colorBad));
            }
        }
    }
}
