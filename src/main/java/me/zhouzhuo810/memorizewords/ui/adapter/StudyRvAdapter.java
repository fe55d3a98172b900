/*
 * Drives the answer options shown while studying, with the same pick-and-reveal behaviour as the
 * review screen and the same layout. Callers supply the correct position, the markdown and
 * background-picture flags and the picked position, and every bind derives each row's text mode,
 * colours and answer visibility from them. Setting the flags or the right index does not redraw
 * anything on its own.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.entity.ChoseEntity;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class StudyRvAdapter extends RvQuickAdapter<ChoseEntity> {

    /**
     * Stays at -1 until a pick is made; values of 0 or more make bind reveal which row is right.
     */
    private int choiceIndex = -1;
    /**
     * Holds an adapter position and is 0 by default, so it should be set before the first pick is
     * shown.
     */
    private int rightIndex;
    private boolean hasBgPic;
    private boolean markdown;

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
     * Passing notify false stores the pick without redrawing, leaving visible rows stale until the
     * next bind.
     */
    public void setChoiceIndex(int choiceIndex, boolean notify) {
        this.choiceIndex = choiceIndex;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Needs a real pick (0 or more) that equals rightIndex; the default state of -1 versus 0 gives
     * false.
     */
    public boolean isRight() {
        return choiceIndex >= 0 && choiceIndex == rightIndex;
    }

    public int getChoiceIndex() {
        return choiceIndex;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChoseEntity entity) {
        TextView tvName = holder.getViewNonNull(R.id.tv_name);
        TextView tvAnswer = holder.getViewNonNull(R.id.tv_answer);

        // Recycled holders carry over the old line limits, so each mode resets them. Markdown
        // shows full LaTeX-rendered text, and the other mode caps each view at 3 lines with a
        // trailing ellipsis through setWaKong.
        if (markdown) {
            tvName.setEllipsize(null);
            tvName.setMaxLines(Integer.MAX_VALUE);
            tvAnswer.setEllipsize(null);
            tvAnswer.setMaxLines(Integer.MAX_VALUE);
            LatexUtil.setText(tvName, entity.showContent);
            LatexUtil.setText(tvAnswer, entity.answerContent);
        } else {
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            tvName.setMaxLines(3);
            tvAnswer.setEllipsize(TextUtils.TruncateAt.END);
            tvAnswer.setMaxLines(3);
            LatexUtil.setWaKong(tvName, entity.showContent);
            LatexUtil.setWaKong(tvAnswer, entity.answerContent);
        }
        if (choiceIndex < 0) {
            holder.setBackgroundResource(R.id.ll_bg, R.drawable.bg_shape_gray_4dp);
            holder.setTextColorRes(R.id.tv_name, R.color.colorBlack);
            holder.setTextColorRes(R.id.tv_answer, R.color.colorBlack);
        } else {
            // Positions come from getBindingAdapterPosition. The right row always turns green once
            // a pick exists, the picked row is coloured next, and every other row falls back to
            // gray with black text.
            if (holder.getBindingAdapterPosition() == rightIndex) {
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
        }

        // An alpha of 0.7 lets a background picture show through. Without one the rows stay
        // opaque.
        holder.setAlpha(R.id.ll_bg, hasBgPic ? 0.7f : 1f);
        holder.setGone(R.id.tv_answer, choiceIndex >= 0);
    }

    public StudyRvAdapter() {
        super(R.layout.rv_item_review_choice);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }
}
