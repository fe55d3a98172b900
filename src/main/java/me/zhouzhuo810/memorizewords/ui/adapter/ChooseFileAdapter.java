package me.zhouzhuo810.memorizewords.ui.adapter;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;

import me.zhouzhuo810.memorizewords.R;

public class ChooseFileAdapter extends RvQuickAdapter<File> {
    @Override
    protected void convert(BaseViewHolder holder, File entity) {
        // Directories show the more icon and get the folder icon; plain files hide the more icon
        // and get the file icon.
        holder.setText(R.id.tv_name, entity.getName())
                .setGone(R.id.iv_more, entity.isDirectory())
                .setImageResource(R.id.iv_type, entity.isDirectory() ? R.drawable.baseline_folder_24 : R.drawable.baseline_insert_drive_file_24);
    }

    public ChooseFileAdapter() {
        super(R.layout.rv_item_choose_file);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }
}
