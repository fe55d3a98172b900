/*
 * Shows downloadable word books, filtered by a language type, an optional second type and, in
 * startSearch, a name key. The two filter setters only store values. Nothing is redrawn until
 * startSearch or cancelSearch rebuilds the list from the caller's full data, so the filters must
 * be set before either call. Each row shows a download marker, the download count (0 when the
 * count is null) and the word count.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.entity.OnlineWordEntity;

public class WordBookOnlineRvAdapter extends RvQuickAdapter<OnlineWordEntity.DataEntity> {

    private int mFilterLanguageType;
    /**
     * Boxed so that null can mean any second type. Matching uses Objects.equals, so a book with a
     * null otherType never passes a filter that is set.
     */
    private Integer mFilterOtherType;

    public WordBookOnlineRvAdapter() {
        super(R.layout.rv_item_word_online);
    }

    @Override
    protected void convert(BaseViewHolder holder, OnlineWordEntity.DataEntity item) {
        // Downloaded books get a title suffix and the colorText50 colour instead of colorTitle.
        holder.setGone(R.id.iv_vp, item.isForVp()).setText(R.id.tv_title, item.getName() + (item.isHasDownload() ? "(已下载)" : ""))
                .setTextColorRes(R.id.tv_title, item.isHasDownload() ? R.color.colorText50 : R.color.colorTitle)
                .setText(R.id.tv_download_qty, "下载次数：" + (item.getDownloadQty() == null ? 0 : item.getDownloadQty()))
                .setText(R.id.tv_word_count, "词汇量：" + item.getWordCount());
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }

    /**
     * A book is kept only when its name contains the key (case-sensitive) and its language type
     * equals the filter. The second type is checked only when it is set. Example: language filter
     * 1, second type null and key "IELTS" keep every language-1 book whose name includes "IELTS".
     */
    public void startSearch(List<OnlineWordEntity.DataEntity> data, String key) {
        List<OnlineWordEntity.DataEntity> info = new ArrayList<>();
        if (data != null) {
            for (OnlineWordEntity.DataEntity m : data) {
                if (m.getName().contains(key) && m.getLanguageType() == mFilterLanguageType) {
                    if (mFilterOtherType == null) {
                        info.add(m);
                    } else {
                        if (Objects.equals(m.getOtherType(), mFilterOtherType)) {
                            info.add(m);
                        }
                    }
                }
            }
        }
        setList(info);
    }

    /**
     * This applies the same type filters without the name match. A null list, as before the
     * first load, gives an empty list, as in startSearch.
     */
    public void cancelSearch(List<OnlineWordEntity.DataEntity> data) {
        List<OnlineWordEntity.DataEntity> info = new ArrayList<>();
        if (data != null) {
            for (OnlineWordEntity.DataEntity m : data) {
                if (m.getLanguageType() == mFilterLanguageType) {
                    if (mFilterOtherType == null) {
                        info.add(m);
                    } else {
                        if (Objects.equals(m.getOtherType(), mFilterOtherType)) {
                            info.add(m);
                        }
                    }
                }
            }
        }
        setList(info);
    }

    /**
     * Stays 0 until set, so books are matched against type 0 before this is called.
     */
    public void setFilterLanguageType(int filterLanguageType) {
        mFilterLanguageType = filterLanguageType;
    }

    public void setFilterOtherType(Integer filterOtherType) {
        mFilterOtherType = filterOtherType;
    }
}
