/*
 * Adds handle-started dragging to a header-aware list adapter. enableDragItem stores an
 * ItemTouchHelper and the handle's view id, and onBindViewHolder wires each data row's handle to
 * start a drag. The drag hooks onItemDragStart, onItemDragMoving and onItemDragEnd are meant to be
 * called from an ItemTouchHelper.Callback. onItemDragMoving reorders getData() by neighbour swaps
 * and reports data positions, meaning adapter positions minus the header count, to the optional
 * OnItemDragListener.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.RvQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * A list whose rows can be dragged into a new order by a handle (or a long press on it); the
 * rows swap places in getData() as they pass each other.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends RvQuickAdapter<T> {
    private ItemTouchHelper itemTouchHelper;
    private int toggleViewId;
    private boolean dragOnLongPress;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Rows are dragged by the view toggleViewId: from a touch on it, or from a long press on it
     * when dragOnLongPress is true.
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        this.itemTouchHelper = itemTouchHelper;
        this.toggleViewId = toggleViewId;
        this.dragOnLongPress = dragOnLongPress;
        // Rebinds the rows already on screen, so their handles get listeners now and not only
        // after scrolling.
        notifyDataSetChanged();
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        this.onItemDragListener = onItemDragListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Without a helper, or when the row has no handle view, nothing is wired; headers and the
        // empty view are skipped by the position check.
        View toggle = itemTouchHelper == null ? null : holder.itemView.findViewById(toggleViewId);
        if (toggle == null || !isItemPosition(position)) {
            return;
        }
        if (dragOnLongPress) {
            toggle.setOnLongClickListener(v -> {
                itemTouchHelper.startDrag(holder);
                return true;
            });
        } else {
            toggle.setOnTouchListener((v, event) -> {
                // Only the first touch of a gesture starts the drag and is consumed; every other
                // event is passed on.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(holder);
                    return true;
                }
                return false;
            });
        }
    }

    /** The row's index in getData(). */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        // With one header, adapter position 3 is data index 2; a detached holder's NO_POSITION
        // gives a negative index.
        return holder.getBindingAdapterPosition() - getHeaderLayoutCount();
    }

    /** A data row, not a header or the empty view. */
    public boolean isItem(RecyclerView.ViewHolder holder) {
        return holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION && isItemPosition(holder.getBindingAdapterPosition());
    }

    private boolean isItemPosition(int adapterPosition) {
        int pos = adapterPosition - getHeaderLayoutCount();
        // With one header and five words, adapter positions 1 to 5 are items, while 0 (the header)
        // and 6 are not.
        return pos >= 0 && pos < getData().size();
    }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragStart(holder, getDataPosition(holder));
        }
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (!isItem(source) || !isItem(target)) {
            return;
        }
        int from = getDataPosition(source);
        int to = getDataPosition(target);
        List<T> data = getData();
        // Swapping neighbours one at a time moves the row without disturbing the order of the
        // rest. For example, moving from 1 to 4 swaps (1,2), (2,3) and (3,4), so rows 2 to 4 each
        // shift up by one.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // notifyItemMoved takes adapter positions, which include headers, unlike from and to.
        notifyItemMoved(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(holder, getDataPosition(holder));
        }
    }
}
