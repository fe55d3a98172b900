// Stand-in for the EasyFloat library: floating views added through WindowManager, found by tag, dragged per their flags.
package com.lzf.easyfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {
    private static final Map<String, FloatWindow> WINDOWS = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static boolean isShow(String tag) {
        return WINDOWS.containsKey(tag);
    }

    public static View getFloatView(String tag) {
        FloatWindow w = WINDOWS.get(tag);
        return w == null ? null : w.b.layout;
    }

    public static void dismiss(String tag) {
        dismiss(tag, false);
    }

    /** force: remove at once, without the exit animation. */
    public static void dismiss(String tag, boolean force) {
        FloatWindow w = WINDOWS.remove(tag);
        if (w == null) {
            return;
        }
        if (force || w.b.animator == null) {
            w.remove();
            return;
        }
        Animator a = w.b.animator.exitAnim(w);
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                w.remove();
            }
        });
        a.start();
    }

    public static void updateFloat(String tag, int x, int y) {
        FloatWindow w = WINDOWS.get(tag);
        if (w != null) {
            w.params.x = x;
            w.params.y = y;
            w.wm.updateViewLayout(w, w.params);
        }
    }

    /** drag: the float follows the finger; touchable: the float takes touches at all (else they pass through). */
    public static void dragEnable(boolean drag, boolean touchable, String tag) {
        FloatWindow w = WINDOWS.get(tag);
        if (w != null) {
            w.b.drag = drag;
            w.b.touchable = touchable;
            w.params.flags = w.b.flags();
            w.wm.updateViewLayout(w, w.params);
        }
    }

    public static class Builder {
        private final Context context;
        private View layout;
        private ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private String tag = "default";
        private boolean drag = true;
        private boolean touchable = true;
        private boolean editText;
        private boolean immersion;
        private boolean matchWidth;
        private boolean matchHeight;
        private int gravity = Gravity.TOP | Gravity.START;
        private int x;
        private int y;
        private DefaultAnimator animator;
        private OnDisplayHeight displayHeight;
        private OnFloatCallbacks callbacks;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(View layout) {
            this.layout = layout;
            return this;
        }

        public Builder setShowPattern(ShowPattern pattern) {
            showPattern = pattern;
            return this;
        }

        public Builder setSidePattern(SidePattern pattern) {
            sidePattern = pattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDragEnable(boolean drag, boolean touchable) {
            this.drag = drag;
            this.touchable = touchable;
            return this;
        }

        public Builder hasEditText(boolean hasEditText) {
            editText = hasEditText;
            return this;
        }

        public Builder setLocation(int x, int y) {
            return setGravity(Gravity.TOP | Gravity.START, x, y);
        }

        /** The offsets move the float from the place the gravity gives it (negative: left or up). */
        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            x = offsetX;
            y = offsetY;
            return this;
        }

        public Builder setMatchParent(boolean width, boolean height) {
            matchWidth = width;
            matchHeight = height;
            return this;
        }

        public Builder setAnimator(DefaultAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder setDisplayHeight(OnDisplayHeight displayHeight) {
            this.displayHeight = displayHeight;
            return this;
        }

        public Builder setImmersionStatusBar(boolean immersion) {
            this.immersion = immersion;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        int flags() {
            int f = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            if (!editText) {
                f |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            if (!touchable) {
                f |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            if (immersion) {
                f |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }
            return f;
        }

        int displayHeight(Context c) {
            return displayHeight != null ? displayHeight.getDisplayRealHeight(c) : DisplayUtils.INSTANCE.rejectedNavHeight(c);
        }

        public void show() {
            String error = null;
            if (layout == null) {
                error = "No layout";
            } else if (WINDOWS.containsKey(tag)) {
                error = "Tag " + tag + " already shown";
            } else if (showPattern == ShowPattern.CURRENT_ACTIVITY && !(context instanceof Activity)) {
                error = "CURRENT_ACTIVITY needs an Activity";
            } else if (showPattern == ShowPattern.ALL_TIME && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                // Without the overlay permission, this stub only reports a failure through
                // createdResult. EasyFloat instead asks the user for the permission and shows the
                // float once it is granted.
                error = "No overlay permission";
            }
            if (error == null) {
                try {
                    new FloatWindow(this).add();
                } catch (RuntimeException e) {
                    WINDOWS.remove(tag);
                    error = String.valueOf(e.getMessage());
                }
            }
            if (error != null && callbacks != null) {
                callbacks.createdResult(false, error, null);
            }
        }
    }

    static class FloatWindow extends FrameLayout {
        final Builder b;
        final WindowManager wm;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private final int touchSlop;
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        FloatWindow(Builder b) {
            super(b.context);
            this.b = b;
            wm = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(b.context).getScaledTouchSlop();
            if (b.layout.getParent() instanceof ViewGroup) {
                ((ViewGroup) b.layout.getParent()).removeView(b.layout);
            }
            addView(b.layout);
            // While dragging is on, the float's own touches go to the callback alone (dispatchTouchEvent tells it
            // every event) and a tap on it clicks it; the views inside it take their own taps.
            b.layout.setOnTouchListener((v, ev) -> {
                if (b.drag && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return b.drag;
            });
        }

        void add() {
            if (b.showPattern == ShowPattern.ALL_TIME) {
                params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            params.format = PixelFormat.RGBA_8888;
            params.flags = b.flags();
            params.gravity = Gravity.TOP | Gravity.START;
            params.width = b.matchWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = b.matchHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            int screenW = DisplayUtils.INSTANCE.getRealMetrics(b.context).widthPixels;
            int screenH = b.displayHeight(b.context) - DisplayUtils.INSTANCE.getStatusBarHeight(b.context);
            measure(MeasureSpec.makeMeasureSpec(screenW, b.matchWidth ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(screenH, b.matchHeight ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
            int h = Gravity.getAbsoluteGravity(b.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int v = b.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            params.x = b.x + (h == Gravity.RIGHT ? screenW - getMeasuredWidth() : h == Gravity.CENTER_HORIZONTAL ? (screenW - getMeasuredWidth()) / 2 : 0);
            params.y = b.y + (v == Gravity.BOTTOM ? screenH - getMeasuredHeight() : v == Gravity.CENTER_VERTICAL ? (screenH - getMeasuredHeight()) / 2 : 0);
            WINDOWS.put(b.tag, this);
            wm.addView(this, params);
            if (b.animator != null) {
                b.animator.enterAnim(this).start();
            }
            if (b.callbacks != null) {
                b.callbacks.createdResult(true, null, b.layout);
                b.callbacks.show(b.layout);
            }
        }

        void remove() {
            if (isAttachedToWindow() || getParent() != null) {
                wm.removeView(this);
            }
            if (b.callbacks != null) {
                b.callbacks.dismiss();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (WINDOWS.get(b.tag) == this) {
                WINDOWS.remove(b.tag);
                if (b.callbacks != null) {
                    b.callbacks.dismiss();
                }
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (b.drag && b.callbacks != null) {
                b.callbacks.touchEvent(b.layout, ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        /** A tap goes on to the float; the frame takes the gesture once the finger moved past the touch slop. */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
            }
            return b.drag && Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) >= touchSlop;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!b.drag) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getRawX() - downX, dy = ev.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                        break;
                    }
                    dragging = true;
                    int screenW = DisplayUtils.INSTANCE.getRealMetrics(getContext()).widthPixels;
                    int status = DisplayUtils.INSTANCE.getStatusBarHeight(getContext());
                    int minY = b.immersion ? -status : 0;
                    params.x = clamp(startX + (int) dx, 0, screenW - getWidth());
                    params.y = clamp(startY + (int) dy, minY, b.displayHeight(getContext()) - status - getHeight());
                    wm.updateViewLayout(this, params);
                    if (b.callbacks != null) {
                        b.callbacks.drag(b.layout, ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        if (b.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            int w = DisplayUtils.INSTANCE.getRealMetrics(getContext()).widthPixels;
                            // Here the float jumps straight to the nearer side edge, while
                            // EasyFloat moves it there with an animation.
                            params.x = params.x + getWidth() / 2 < w / 2 ? 0 : Math.max(0, w - getWidth());
                            wm.updateViewLayout(this, params);
                        }
                        if (b.callbacks != null) {
                            b.callbacks.dragEnd(b.layout);
                        }
                    }
                    break;
            }
            return true;
        }

        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(value, Math.max(min, max)));
        }
    }
}
