// Stand-in for the list-adapter library's BaseViewHolder: cached view look-up and chained setters.
package com.chad.library.adapter.base.viewholder;

import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(@NonNull View view) {
        super(view);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A missing id gives null here; the library's getView throws IllegalStateException
        // instead, and its getViewOrNull is the form that returns null.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (V) view;
    }

    @NonNull
    public <V extends View> V getViewNonNull(int viewId) {
        V view = getView(viewId);
        if (view == null) {
            throw new IllegalStateException("No view with id " + viewId + " in this item");
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        this.<TextView>getViewNonNull(viewId).setText(text);
        return this;
    }

    public BaseViewHolder setTextColorRes(int viewId, int colorRes) {
        this.<TextView>getViewNonNull(viewId).setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageRes) {
        this.<ImageView>getViewNonNull(viewId).setImageResource(imageRes);
        return this;
    }

    /** Tints the image of an ImageView with the given colour. */
    public BaseViewHolder setIconColor(int viewId, int color) {
        this.<ImageView>getViewNonNull(viewId).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int viewId, int backgroundRes) {
        getViewNonNull(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        getViewNonNull(viewId).setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setAlpha(int viewId, float alpha) {
        getViewNonNull(viewId).setAlpha(alpha);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getViewNonNull(viewId)).setChecked(checked);
        return this;
    }

    /** true shows the view, false makes it INVISIBLE (it keeps its space). */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getViewNonNull(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** true shows the view, false makes it GONE. */
    public BaseViewHolder setGone(int viewId, boolean visible) {
        // true shows the view in this stub, the reverse of the library, where setGone(id, true)
        // hides it with GONE.
        getViewNonNull(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
