/*
 * Shows a list of dictionary entries as price cards and highlights the one whose choose flag is
 * set. A theme color shared by every row colours both the chosen card's border and each row's
 * discount badge, and each row's title, price and old price come from its three note fields.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ViewUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.entity.DicListEntity;
import me.zhouzhuo810.memorizewords.utils.IconUtil;

public class DonatePriceRvAdapter extends RvQuickAdapter<DicListEntity.DataEntity> {

    /**
     * Starts at 0 until setThemeColor is called, so rows bound before then get a zero color.
     */
    private int themeColor;

    /**
     * Rebinds every row, because all visible borders and discount backgrounds depend on this
     * color.
     */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, DicListEntity.DataEntity entity) {
        // Whether the old-price text and both discount views are shown is decided only by whether
        // dicNote3 is empty. The badge gets the full theme color on the chosen row and a faded
        // copy on the others.
        holder.setText(R.id.tv_title, entity.getDicNote())
                .setText(R.id.tv_price, entity.getDicNote2())
                .setVisible(R.id.tv_old_price, !StrUtil.isEmpty(entity.getDicNote3()))
                .setGone(R.id.view_discount, !StrUtil.isEmpty(entity.getDicNote3()))
                .setGone(R.id.tv_discount, !StrUtil.isEmpty(entity.getDicNote3()))
                .setText(R.id.tv_old_price, entity.getDicNote3())
                .setBackgroundColor(R.id.view_discount, entity.isChoose() ? themeColor : alpha60(themeColor));

        // The border is 6 wide, and its color is 0 (fully transparent) for rows that are not
        // chosen.
        IconUtil.updateBorderColor(holder.getViewNonNull(R.id.rv_root), 6, entity.isChoose() ? themeColor : 0);

        // Strikes through the old price so it reads as replaced by the current price.
        TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
        if (tvOldPrice != null) {
            ViewUtil.setTextDeleteLine(tvOldPrice, true);
        }
    }

    /**
     * Keeps the RGB channels and sets alpha to 60 of 255, about 24% opacity; for example
     * 0xFF2196F3 becomes 0x3C2196F3.
     */
    private int alpha60(int color) {
        return Color.argb(60, Color.red(color), Color.green(color), Color.blue(color));
    }

    public DonatePriceRvAdapter() {
        super(R.layout.rv_item_price);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }

    @Override
    public void setList(List<? extends DicListEntity.DataEntity> list) {
        super.setList(list);
    }

    /**
     * Despite its name it returns the id, not the index, of the first entry flagged as chosen, or
     * null when no entry is flagged or the list is empty.
     */
    public String getChosenPosition() {
        List<DicListEntity.DataEntity> data = getData();
        for (int i = 0; i < data.size(); i++) {
            DicListEntity.DataEntity dataEntity = data.get(i);
            if (dataEntity.isChoose()) {
                return dataEntity.getId();
            }
        }
        return null;
    }
}
