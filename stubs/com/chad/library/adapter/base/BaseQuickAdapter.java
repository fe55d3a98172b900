// Stand-in for the list-adapter library's BaseQuickAdapter: one item layout over a data list, header views, an empty view and click listeners.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = -1;
    /** Header i has view type TYPE_HEADER - i. */
    private static final int TYPE_HEADER = -100;

    private final int layoutResId;
    private List<T> data = new ArrayList<>();
    private final List<View> headers = new ArrayList<>();
    private View emptyView;
    private Context context;
    private final Set<Integer> childClickIds = new LinkedHashSet<>();
    private final Set<Integer> childLongClickIds = new LinkedHashSet<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnItemChildLongClickListener onItemChildLongClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(VH holder, T item);

    public Context getContext() {
        return context;
    }

    @NonNull
    public List<T> getData() {
        return data;
    }

    /** Shows a copy of the list; null shows no rows. */
    public void setList(List<? extends T> list) {
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    public int getHeaderLayoutCount() {
        // Counts each header view, so three headers give 3; the library keeps all headers in one
        // container row and returns only 0 or 1.
        return headers.size();
    }

    /** Shown below the headers while the data list is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    protected void addChildClickViewIds(int... ids) {
        for (int id : ids) {
            childClickIds.add(id);
        }
    }

    protected void addChildLongClickViewIds(int... ids) {
        for (int id : ids) {
            childLongClickIds.add(id);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        onItemChildLongClickListener = listener;
    }

    private boolean showsEmptyView() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Headers stay as rows beside the empty view here, so two headers and an empty list give
        // 3; by default the library shows the empty view alone unless header-with-empty is
        // switched on.
        return headers.size() + (showsEmptyView() ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        return showsEmptyView() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType != TYPE_ITEM) {
            View view = viewType == TYPE_EMPTY ? emptyView : headers.get(TYPE_HEADER - viewType);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return (VH) new BaseViewHolder(view);
        }
        VH holder = (VH) new BaseViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // A row that is gone still reaches the listener here, with position -1; the
                // library returns without calling the listener when the adapter position is
                // NO_POSITION.
                onItemClickListener.onItemClick(this, v, dataPosition(holder));
            }
        });
        holder.itemView.setOnLongClickListener(v -> onItemLongClickListener != null
                && onItemLongClickListener.onItemLongClick(this, v, dataPosition(holder)));
        for (int id : childClickIds) {
            View child = holder.itemView.findViewById(id);
            if (child != null) {
                child.setOnClickListener(v -> {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onItemChildClick(this, v, dataPosition(holder));
                    }
                });
            }
        }
        for (int id : childLongClickIds) {
            View child = holder.itemView.findViewById(id);
            if (child != null) {
                child.setOnLongClickListener(v -> onItemChildLongClickListener != null
                        && onItemChildLongClickListener.onItemChildLongClick(this, v, dataPosition(holder)));
            }
        }
        return holder;
    }

    /** The row's index in getData(), negative when the row is gone. */
    private int dataPosition(VH holder) {
        int position = holder.getBindingAdapterPosition();
        return position == RecyclerView.NO_POSITION ? RecyclerView.NO_POSITION : position - headers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            convert(holder, data.get(position - headers.size()));
        }
    }
}
