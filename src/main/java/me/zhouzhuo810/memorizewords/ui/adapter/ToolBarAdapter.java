/*
 * Fills each toolbar row with only the name of its entry, using the rv_item_tool_bar layout and no
 * state of its own.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.entity.ToolBarEntity;

public class ToolBarAdapter extends RvQuickAdapter<ToolBarEntity> {
    @Override
    protected void convert(BaseViewHolder holder, ToolBarEntity entity) {
        holder.setText(R.id.tv_name, entity.getName());
    }

    public ToolBarAdapter() {
        super(R.layout.rv_item_tool_bar);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }
}
