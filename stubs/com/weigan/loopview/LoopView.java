// Stand-in for the LoopView wheel library: a vertical wheel of strings that settles on one item.
package com.weigan.loopview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float itemHeight;
    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selected;
    private float offset;
    private float lastY;
    private VelocityTracker velocity;
    private ValueAnimator animator;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size, row height and the seven visible rows are fixed; attrs go only to View, while
        // LoopView reads its own XML attributes.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemHeight = textSize * 2.2f;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        setInitPosition(Math.min(selected, Math.max(0, items.size() - 1)));
    }

    /** Shows the wheel at this index without calling the listener. */
    public void setInitPosition(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selected = index;
        offset = index * itemHeight;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset = clamp(offset + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                float fling = -velocity.getYVelocity() * 0.15f;
                velocity.recycle();
                velocity = null;
                settle(Math.round(clamp(offset + fling) / itemHeight));
                break;
        }
        return true;
    }

    private void settle(int index) {
        animator = ValueAnimator.ofFloat(offset, index * itemHeight);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
        // The listener runs as the settle animation starts; LoopView calls it only after scrolling
        // has stopped.
        selected = index;
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    /**
     * The wheel stops at the first and last items; LoopView wraps around by default unless looping
     * is turned off.
     */
    private float clamp(float value) {
        return Math.max(0, Math.min(value, (items.size() - 1) * itemHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / (getHeight() / 2f);
            if (distance > 1) {
                continue;
            }
            paint.setTextSize(textSize * (1.1f - 0.3f * distance));
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.DKGRAY : Color.GRAY);
            paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            canvas.drawText(items.get(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
    }
}
