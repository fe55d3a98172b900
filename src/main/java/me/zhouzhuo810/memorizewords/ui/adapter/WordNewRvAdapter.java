/*
 * Binds WordTable rows into the rv_item_word_new layout: the word and explanation according to a
 * display mode, a marker view when LatexUtil.isWaKong holds for trans, and a progress bar colored
 * by the item's percent. The display mode and explanation line cap are re-read from
 * SharedPreferences in each setList override call, so convert uses the values from the last data
 * load.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

/**
 * 单词列表
 */
public class WordNewRvAdapter extends RvQuickAdapter<WordTable> {

    /**
     * Line cap for non-markdown explanations. It is read at construction and again on each
     * setList.
     */
    private int maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
    /**
     * Only set in setList. The default 0 shows both the word and the explanation.
     */
    private int showMode;

    public WordNewRvAdapter() {
        super(R.layout.rv_item_word_new);
    }

    @Override
    protected void convert(BaseViewHolder helper, WordTable item) {
        // setGone shows a view when its flag is true. Mode 0 shows both views, 1 the word, 2 the
        // explanation, and other values hide both.
        helper.setText(R.id.tv_word, item.word)
                .setGone(R.id.tv_explain, showMode == 0 || showMode == 2)
                .setGone(R.id.tv_word, showMode == 0 || showMode == 1)
                .setGone(R.id.rl_wa_kong, LatexUtil.isWaKong(item.trans));

        // Both branches set max lines and ellipsize because recycled rows would otherwise keep a
        // markdown item's unlimited lines.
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
        // Fetched with getViewNonNull rather than getView plus a null check, so this row layout is
        // expected to contain the bar.
        ZzHorizontalProgressBar pbWriteOk = helper.getViewNonNull(R.id.pb_write_ok_lv);
        // The progress is the truncated int, while the color uses the float. For example, 90.5
        // shows 90 in colorGood, 90.0 is colorMid, and 70.0 is colorBad.
        float percent = item.getPercent();
        pbWriteOk.setProgress((int) item.getPercent());
        if (percent > 90) {
            pbWriteOk.setProgressColor(SimpleUtil.getColor(R.color.colorGood));
        } else if (percent > 70) {
            pbWriteOk.setProgressColor(SimpleUtil.getColor(R.color.colorMid));
        } else {
            pbWriteOk.setProgressColor(SimpleUtil.getColor(R.color.colorBad));
        }
    }

    @Override
    public void setList(List<? extends WordTable> list) {
        // Read before super.setList so that rows bound for this list use the new mode and cap.
        showMode = SpUtil.getInt("sp_key_of_home_show_content", 0);
        maxTransLines = SpUtil.getInt("sp_key_of_home_trans_show_lines", 3);
        super.setList(list);
    }

    @Override
    public int[] getNestViewIds() {
        // Child view ids inside each row. This list omits rl_new.
        return new int[]{R.id.rl_more, R.id.rl_ing, R.id.rl_done, R.id.rl_wa_kong};
    }
}
