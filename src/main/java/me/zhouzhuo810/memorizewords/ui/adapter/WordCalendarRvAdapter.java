/*
 * Lists the words recorded for a calendar day, with a tag for each kind of activity on that word.
 * convert toggles six tags from the row's isCalendar flags. It then gives each tag a border
 * through IconUtil.updateBorderColor (width argument 2) and text in the theme colour.
 * setThemeColor rebinds every row so a new colour reaches views already on screen.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.utils.IconUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class WordCalendarRvAdapter extends RvQuickAdapter<WordTable> {

    /**
     * 0 until setThemeColor is called, which as an Android colour int is fully transparent.
     */
    private int themeColor;

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        notifyDataSetChanged();
    }

    public WordCalendarRvAdapter() {
        super(R.layout.rv_item_word_calendar);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }

    @Override
    protected void convert(BaseViewHolder holder, WordTable item) {
        // Each tag's visibility flag comes straight from its own field, so a word can carry any
        // mix of the six tags.
        holder.setText(R.id.tv_word, item.word)
                .setGone(R.id.tv_study, item.isCalendarStudy)
                .setGone(R.id.tv_write, item.isCalendarWrite)
                .setGone(R.id.tv_ing, item.isCalendarIng)
                .setGone(R.id.tv_done, item.isCalendarDone)
                .setGone(R.id.tv_new, item.isCalendarNew)
                .setGone(R.id.tv_review, item.isCalendarReview);
        TextView tvExplain = holder.getView(R.id.tv_explain);
        LatexUtil.setText(tvExplain, item);
        TextView tvStudy = holder.getViewNonNull(R.id.tv_study);
        TextView tvWrite = holder.getViewNonNull(R.id.tv_write);
        TextView tvIng = holder.getViewNonNull(R.id.tv_ing);
        TextView tvDone = holder.getViewNonNull(R.id.tv_done);
        TextView tvNew = holder.getViewNonNull(R.id.tv_new);
        TextView tvReview = holder.getViewNonNull(R.id.tv_review);
        // Colours go to all six tags, hidden or not, so a tag that becomes visible on a later bind
        // already has the theme colour.
        IconUtil.updateBorderColor(tvStudy, 2, themeColor);
        IconUtil.updateBorderColor(tvWrite, 2, themeColor);
        IconUtil.updateBorderColor(tvIng, 2, themeColor);
        IconUtil.updateBorderColor(tvDone, 2, themeColor);
        IconUtil.updateBorderColor(tvNew, 2, themeColor);
        IconUtil.updateBorderColor(tvReview, 2, themeColor);
        tvStudy.setTextColor(themeColor);
        tvWrite.setTextColor(themeColor);
        tvIng.setTextColor(themeColor);
        tvDone.setTextColor(themeColor);
        tvNew.setTextColor(themeColor);
        tvReview.setTextColor(themeColor);
    }
}
