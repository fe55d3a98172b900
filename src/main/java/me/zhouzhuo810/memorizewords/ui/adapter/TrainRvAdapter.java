/*
 * Renders the options of one multiple-choice question and colours them once an answer is picked.
 * The host sets rightIndex and the display flags, then calls setChoiceIndex. With showAnswer true,
 * every row rebinds, and convert compares each row's adapter position with rightIndex and
 * choiceIndex to choose a gray, green or red background. Until a choice exists (choiceIndex below
 * zero), every row stays gray with black text. isRight reports the outcome from the same two
 * fields.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.entity.ChoseEntity;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

@SuppressWarnings("unused")
public class TrainRvAdapter extends RvQuickAdapter<ChoseEntity> {

    private boolean hasBgPic;

    private boolean markdown;

    /**
     * Adapter position of the correct option. convert compares it with row positions, so it must
     * follow the order of the current list.
     */
    private int rightIndex;

    /**
     * -1 means no option has been picked yet; convert and isRight treat any negative value the
     * same way.
     */
    private int choiceIndex = -1;

    public TrainRvAdapter() {
        super(R.layout.rv_item_review_choice);
    }

    public void setHasBgPic(boolean hasBgPic) {
        this.hasBgPic = hasBgPic;
    }

    public void setMarkdown(boolean markdown) {
        this.markdown = markdown;
    }

    public void setRightIndex(int rightIndex) {
        this.rightIndex = rightIndex;
    }

    /**
     * With showAnswer false, the choice is only stored and rows keep their old colours until some
     * later rebind. Passing true repaints every row at once.
     */
    public void setChoiceIndex(int choiceIndex, boolean showAnswer) {
        this.choiceIndex = choiceIndex;
        if (showAnswer) {
            notifyDataSetChanged();
        }
    }

    /**
     * The choiceIndex >= 0 test keeps a negative rightIndex from matching the unchosen state.
     * Example: rightIndex 2 with choiceIndex 2 gives true; choiceIndex 1 gives false.
     */
    public boolean isRight() {
        return choiceIndex >= 0 && choiceIndex == rightIndex;
    }

    public int getChoiceIndex() {
        return choiceIndex;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChoseEntity item) {
        TextView tvName = holder.getViewNonNull(R.id.tv_name);
        TextView tvAnswer = holder.getViewNonNull(R.id.tv_answer);
        // Markdown content goes through LatexUtil.setText with no line limit. Otherwise both texts
        // go through setWaKong and are cut to three lines with an end ellipsis. Both branches set
        // every property because recycled views keep the previous row's settings.
        if (markdown) {
            tvName.setEllipsize(null);
            tvName.setMaxLines(Integer.MAX_VALUE);
            tvAnswer.setEllipsize(null);
            tvAnswer.setMaxLines(Integer.MAX_VALUE);
            LatexUtil.setText(tvName, item.showContent);
            LatexUtil.setText(tvAnswer, item.answerContent);
        } else {
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            tvName.setMaxLines(3);
            tvAnswer.setEllipsize(TextUtils.TruncateAt.END);
            tvAnswer.setMaxLines(3);
            LatexUtil.setWaKong(tvName, item.showContent);
            LatexUtil.setWaKong(tvAnswer, item.answerContent);
        }

        // The branches are tested in order. The correct row turns green even when another row was
        // picked, and the picked row is green only when it is also the correct one, otherwise red.
        // Example: rightIndex 1 and choiceIndex 3 give row 1 green, row 3 red and every other row
        // gray.
        if (choiceIndex < 0) {
            holder.setBackgroundResource(R.id.ll_bg, R.drawable.bg_shape_gray_4dp);
            holder.setTextColorRes(R.id.tv_name, R.color.colorBlack);
            holder.setTextColorRes(R.id.tv_answer, R.color.colorBlack);
        } else if (holder.getBindingAdapterPosition() == rightIndex) {
            holder.setBackgroundResource(R.id.ll_bg, R.drawable.bg_shape_green_4dp);
            holder.setTextColorRes(R.id.tv_name, R.color.colorWhite);
            holder.setTextColorRes(R.id.tv_answer, R.color.colorWhite);
        } else if (holder.getBindingAdapterPosition() == choiceIndex) {
            holder.setBackgroundResource(R.id.ll_bg, choiceIndex == rightIndex ? R.drawable.bg_shape_green_4dp : R.drawable.bg_shape_red_4dp);
            holder.setTextColorRes(R.id.tv_name, R.color.colorWhite);
            holder.setTextColorRes(R.id.tv_answer, R.color.colorWhite);
        } else {
            holder.setBackgroundResource(R.id.ll_bg, R.drawable.bg_shape_gray_4dp);
            holder.setTextColorRes(R.id.tv_name, R.color.colorBlack);
            holder.setTextColorRes(R.id.tv_answer, R.color.colorBlack);
        }
        // Rows are drawn at 70% opacity when a background picture is set.
        holder.setAlpha(R.id.ll_bg, hasBgPic ? 0.7f : 1f);
        // The answer text's visibility flag is driven only by whether a choice has been made.
        holder.setGone(R.id.tv_answer, choiceIndex >= 0);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }
}
