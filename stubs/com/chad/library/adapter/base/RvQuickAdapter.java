// Stand-in for the maker's list-adapter base: a BaseQuickAdapter whose getNestViewIds() receive child clicks and long clicks.
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class RvQuickAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public RvQuickAdapter(int layoutResId) {
        super(layoutResId);
        int[] ids = getNestViewIds();
        addChildClickViewIds(ids);
        addChildLongClickViewIds(ids);
    }

    /** Ids of the views inside a row whose clicks and long clicks reach the child listeners. */
    public abstract int[] getNestViewIds();
}
