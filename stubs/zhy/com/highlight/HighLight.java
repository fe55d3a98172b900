// Stand-in for the HighLight guide library: a dimmed overlay that lights views and shows tip layouts.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;

public class HighLight {

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public interface LightShape {
        void draw(Canvas canvas, RectF bound, Paint paint);
    }

    private static class Item {
        View view;
        int layoutId;
        OnBaseCallback callback;
        LightShape shape;
        RectF bound = new RectF();
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean next;
    private int index;
    private HighLightInterface.OnRemoveCallback onRemoveCallback;
    private HighLightInterface.OnClickCallback clickCallback;
    private Overlay overlay;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Shows one lit view at a time; next() moves on. */
    public HighLight enableNext() {
        next = true;
        return this;
    }

    public HighLight setOnRemoveCallback(HighLightInterface.OnRemoveCallback callback) {
        onRemoveCallback = callback;
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback callback) {
        clickCallback = callback;
        return this;
    }

    public HighLight addHighLight(View view, int layoutId, OnBaseCallback callback, LightShape shape) {
        Item item = new Item();
        item.view = view;
        item.layoutId = layoutId;
        item.callback = callback;
        item.shape = shape;
        items.add(item);
        return this;
    }

    public boolean isShowing() {
        return overlay != null;
    }

    public boolean isNext() {
        return next && index < items.size() - 1;
    }

    public void show() {
        if (overlay != null || items.isEmpty()) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        overlay = new Overlay(context);
        index = 0;
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showItems(decor);
    }

    public void next() {
        if (!isNext()) {
            remove();
            return;
        }
        index++;
        showItems((View) overlay.getParent());
    }

    public void remove() {
        if (overlay == null) {
            return;
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (onRemoveCallback != null) {
            onRemoveCallback.onRemove();
        }
    }

    private void showItems(View parent) {
        overlay.removeAllViews();
        int[] origin = new int[2];
        int[] loc = new int[2];
        parent.getLocationInWindow(origin);
        List<Item> shown = next ? items.subList(index, index + 1) : items;
        for (Item item : shown) {
            item.view.getLocationInWindow(loc);
            float l = loc[0] - origin[0], t = loc[1] - origin[1];
            item.bound.set(l, t, l + item.view.getWidth(), t + item.view.getHeight());
            MarginInfo m = new MarginInfo();
            item.callback.getPosition(parent.getWidth() - item.bound.right, parent.getHeight() - item.bound.bottom, item.bound, m);
            View tip = LayoutInflater.from(context).inflate(item.layoutId, overlay, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tip.getLayoutParams());
            lp.gravity = (m.rightMargin != 0 && m.leftMargin == 0 ? Gravity.END : Gravity.START)
                    | (m.bottomMargin != 0 && m.topMargin == 0 ? Gravity.BOTTOM : Gravity.TOP);
            lp.setMargins((int) m.leftMargin, (int) m.topMargin, (int) m.rightMargin, (int) m.bottomMargin);
            overlay.addView(tip, lp);
        }
        overlay.shown = shown;
        overlay.invalidate();
    }

    private class Overlay extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<Item> shown = new ArrayList<>();

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (intercept) {
                setOnClickListener(v -> {
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                    if (autoRemove) {
                        remove();
                    }
                });
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(Color.argb(0xCC, 0, 0, 0));
            for (Item item : shown) {
                item.shape.draw(canvas, item.bound, clear);
            }
            canvas.restoreToCount(layer);
        }
    }
}
