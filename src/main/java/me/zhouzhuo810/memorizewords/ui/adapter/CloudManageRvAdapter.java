/*
 * Binds each entry of a remote file listing to one row of the rv_item_cloud_manage layout, showing
 * its path, display name, size and last-modified time; the adapter keeps no state of its own.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.sardine.DavResource;

public class CloudManageRvAdapter extends RvQuickAdapter<DavResource> {
    @Override
    protected void convert(BaseViewHolder holder, DavResource entity) {
        // The byte length is turned into text by FileUtil's network-size formatter, and the
        // modified date is printed to the minute in year-month-day order.
        holder.setText(R.id.tv_id, entity.getPath())
                .setText(R.id.tv_text_name, entity.getDisplayName())
                .setText(R.id.tv_size, FileUtil.getNetFileSizeDescription(entity.getContentLength()))
                .setText(R.id.tv_time, DateUtil.formatDate(entity.getModified(), "yyyy-MM-dd HH:mm"));
    }

    public CloudManageRvAdapter() {
        super(R.layout.rv_item_cloud_manage);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }
}
