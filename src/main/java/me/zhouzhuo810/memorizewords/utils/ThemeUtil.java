/*
 * Recolors Android widgets with a theme color the caller passes in, by building or mutating
 * drawables and tint lists and installing them on views. The edit-text path chains steps:
 * updateEditTextLightColor builds a focused/normal background, then updateEtCurDrawable tints the
 * cursor, selection highlight and selection handles through the private helpers on API 29 and up.
 * Each radio-button method builds a StateListDrawable whose checked entry carries the color and
 * whose default entry is the plain or transparent shape. getThemeLightColor reads the stored color
 * from SpUtil, falling back to the accent color, and isDarkMode reads the system night flag.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.blankj.utilcode.util.SpanUtils;
import com.keqiang.views.ChooseItemView;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.DrawableUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;

/**
 * 更新控件颜色
 */

public abstract class ThemeUtil {
    /**
     * FAB按钮背景色
     *
     * @param fab        FAB
     * @param backgroundColor 背景色
     */
    public static void updateFabBgColor(FloatingActionButton fab, int backgroundColor) {
        // ColorStateList.valueOf gives one color for every state, so pressed, focused and normal
        // FAB backgrounds all get the same tint.
        final ColorStateList colorStateList = ColorStateList.valueOf(backgroundColor);
        // SRC_ATOP paints the tint only where the background is already drawn, keeping its shape
        // and transparency.
        fab.setSupportBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
        fab.setSupportBackgroundTintList(colorStateList);
    }

    /**
     * Gives each non-null EditText a fresh background whose focused state shows a 2-pixel stroke
     * in the given color, then tints its cursor and selection; a null array or null entries are
     * skipped.
     */
    public static void updateEditTextLightColor(Context context, int mThemeLightColor, EditText... ets) {
        if (ets != null) {
            for (EditText et : ets) {
                if (et != null) {
                    // A new StateListDrawable and new drawables are made per view, so no two
                    // EditTexts share a background object.
                    StateListDrawable bg = new StateListDrawable();
                    final Drawable nor = context.getResources().getDrawable(R.drawable.et_bg_rect_normal_8dp);
                    final Drawable focus = context.getResources().getDrawable(R.drawable.et_bg_rect_focused_8dp);
                    if (focus != null) {
                        try {
                            // mutate() keeps the stroke change off other drawables loaded from the
                            // same resource; if the resource is not a GradientDrawable the cast
                            // throws, the trace is printed and the focused drawable keeps its
                            // resource stroke.
                            GradientDrawable gradientDrawable = (GradientDrawable) focus.mutate();
                            gradientDrawable.setStroke(2, mThemeLightColor);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // StateListDrawable picks the first entry whose states match, so the focused
                    // entry must be added before the empty catch-all, which matches every state.
                    bg.addState(new int[]{android.R.attr.state_focused}, focus);
                    bg.addState(new int[]{}, nor);
                    et.setBackground(bg);
                    updateEtCurDrawable(mThemeLightColor, et);
                }
            }
        }
    }

    public static void updateEtCurDrawable(int mThemeLightColor, EditText et) {
        // Does nothing below API 29, where setTextCursorDrawable and the selection-handle getters
        // do not exist.
        if (et != null && Build.VERSION.SDK_INT >= 29) {
            et.setTextCursorDrawable(ThemeUtil.getCursorDrawable(mThemeLightColor));
            // The highlight keeps the theme RGB at alpha 150, so the selected text still shows
            // through it.
            int aprRgb = alpha150(mThemeLightColor);
            et.setHighlightColor(aprRgb);
            updateSelectionHandleColor(mThemeLightColor, et);
        }
    }

    /**
     * Replaces the alpha byte with 150 (0x96) and keeps red, green and blue, whatever alpha the
     * input had; e.g. 0xFF2196F3 becomes 0x962196F3.
     */
    @ColorInt
    public static int alpha150(@ColorInt int color) {
        return Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Same as alpha150 but with alpha 100 (0x64), e.g. 0xFF2196F3 becomes 0x642196F3; used for the
     * checked switch track.
     */
    @ColorInt
    public static int alpha100(@ColorInt int color) {
        return Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 更新文本光标调整的光标的颜色
     *
     * @param color 颜色
     * @param view  文本View
     */
    private static void updateSelectionHandleColor(@ColorInt int color, TextView view) {
        // The API 29 check is repeated here because the handle getters only exist from that level.
        if (Build.VERSION.SDK_INT >= 29 && view != null) {
            Drawable handle = view.getTextSelectHandle();
            Drawable handleLeft = view.getTextSelectHandleLeft();
            Drawable handleRight = view.getTextSelectHandleRight();

            // Each handle may be null, so each is checked and recolored on its own; mutate() keeps
            // the color off other drawables sharing the same state.
            if (handle != null) {
                handle = handle.mutate();
                DrawableUtil.setDrawableColor(handle, color);
            }
            if (handleLeft != null) {
                handleLeft = handleLeft.mutate();
                DrawableUtil.setDrawableColor(handleLeft, color);
            }
            if (handleRight != null) {
                handleRight = handleRight.mutate();
                DrawableUtil.setDrawableColor(handleRight, color);
            }
        }
    }

    /**
     * 获取更新颜色后的cursor drawable（Android 10以上使用）
     *
     * @param color 颜色
     * @return 可以替换的光标drawable
     */
    private static Drawable getCursorDrawable(@ColorInt int color) {
        // Mutating before tinting lets each call return a cursor that can be recolored without
        // touching other uses of the resource.
        Drawable cursorDl = SimpleUtil.getDrawable(R.drawable.cursor_drawable).mutate();
        DrawableUtil.setDrawableColor(cursorDl, color);
        return cursorDl;
    }

    /**
     * 更新控件背景色
     *
     * @param color      颜色
     * @param textViews 文本View
     */
    public static void updateSubmitTextViewThemeColor(int color, TextView... textViews) {
        // Unlike the radio-button methods, no new drawable is built; each non-null view's current
        // background is handed to DrawableUtil.setDrawableColor as is.
        if (textViews != null) {
            for (TextView textView : textViews) {
                if (textView != null) {
                    Drawable background = textView.getBackground();
                    DrawableUtil.setDrawableColor(background, color);
                }
            }
        }
    }

    /**
     * 顶部主tab选中颜色
     *
     * @param context 上下文
     * @param color 主题色
     * @param rbs 单选按钮数组
     */
    public static void updateTopRadioButtonBg(Context context, @ColorInt int color, RadioButton... rbs) {
        // Checked tabs get bg_shape_count_tab_checked filled with the color; unchecked tabs get
        // bg_shape_count_tab_normal unchanged, and the checked entry goes first so the empty state
        // set does not shadow it.
        if (rbs != null) {
            for (View rb : rbs) {
                if (rb != null) {
                    StateListDrawable bg = new StateListDrawable();
                    final Drawable nor = context.getResources().getDrawable(R.drawable.bg_shape_count_tab_normal);
                    final Drawable focus = context.getResources().getDrawable(R.drawable.bg_shape_count_tab_checked);
                    if (focus != null) {
                        try {
                            GradientDrawable gradientDrawable = (GradientDrawable) focus.mutate();
                            gradientDrawable.setColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bg.addState(new int[]{android.R.attr.state_checked}, focus);
                    bg.addState(new int[]{}, nor);
                    rb.setBackground(bg);
                }
            }
        }
    }

    /**
     * 更新顶部左侧tab背景色
     *
     * @param context 上下文
     * @param color 主题色
     * @param rbs 单选按钮数组
     */
    public static void updateLeftRadioButtonBg(Context context, @ColorInt int color, RadioButton... rbs) {
        if (rbs != null) {
            for (View rb : rbs) {
                if (rb != null) {
                    // Both states load the same shape resource; separate getDrawable calls plus
                    // mutate() let one be filled with the color and the other made transparent
                    // without affecting each other.
                    StateListDrawable bg = new StateListDrawable();
                    final Drawable nor = context.getResources().getDrawable(R.drawable.bg_shape_rb_left_2dp);
                    final Drawable focus = context.getResources().getDrawable(R.drawable.bg_shape_rb_left_2dp);
                    if (focus != null) {
                        try {
                            int radius2Px = DisplayUtil.dp2px(2);
                            GradientDrawable gradientDrawable = (GradientDrawable) focus.mutate();
                            // Radii run top-left, top-right, bottom-right, bottom-left as x,y
                            // pairs, so only the two left corners get the 2dp radius.
                            gradientDrawable.setCornerRadii(new float[]{radius2Px, radius2Px, 0, 0,
                                    0, 0, radius2Px, radius2Px});
                            gradientDrawable.setColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (nor != null) {
                        try {
                            GradientDrawable gradientDrawable = (GradientDrawable) nor.mutate();
                            gradientDrawable.setColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bg.addState(new int[]{android.R.attr.state_checked}, focus);
                    bg.addState(new int[]{}, nor);
                    rb.setBackground(bg);
                }
            }
        }
    }

    /**
     * Same as the left variant but sets no corner radii, so the checked state keeps the resource's
     * own corners.
     */
    public static void updateMiddleRadioButtonBg(Context context, @ColorInt int color, RadioButton... rbs) {
        if (rbs != null) {
            for (View rb : rbs) {
                if (rb != null) {
                    StateListDrawable bg = new StateListDrawable();
                    final Drawable nor = context.getResources().getDrawable(R.drawable.bg_shape_rb_mid_2dp);
                    final Drawable focus = context.getResources().getDrawable(R.drawable.bg_shape_rb_mid_2dp);
                    if (focus != null) {
                        try {
                            GradientDrawable gradientDrawable = (GradientDrawable) focus.mutate();
                            gradientDrawable.setColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (nor != null) {
                        try {
                            GradientDrawable gradientDrawable = (GradientDrawable) nor.mutate();
                            gradientDrawable.setColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bg.addState(new int[]{android.R.attr.state_checked}, focus);
                    bg.addState(new int[]{}, nor);
                    rb.setBackground(bg);
                }
            }
        }
    }

    public static void updateRightRadioButtonBg(Context context, @ColorInt int color, RadioButton... rbs) {
        if (rbs != null) {
            for (View rb : rbs) {
                if (rb != null) {
                    StateListDrawable bg = new StateListDrawable();
                    final Drawable nor = context.getResources().getDrawable(R.drawable.bg_shape_rb_right_2dp);
                    final Drawable focus = context.getResources().getDrawable(R.drawable.bg_shape_rb_right_2dp);
                    if (focus != null) {
                        try {
                            int radius2Px = DisplayUtil.dp2px(2);
                            GradientDrawable gradientDrawable = (GradientDrawable) focus.mutate();
                            // Mirror of the left variant: only the top-right and bottom-right
                            // corners get the 2dp radius.
                            gradientDrawable.setCornerRadii(new float[]{0, 0, radius2Px, radius2Px,
                                    radius2Px, radius2Px, 0, 0});
                            gradientDrawable.setColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (nor != null) {
                        try {
                            GradientDrawable gradientDrawable = (GradientDrawable) nor.mutate();
                            gradientDrawable.setColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bg.addState(new int[]{android.R.attr.state_checked}, focus);
                    bg.addState(new int[]{}, nor);
                    rb.setBackground(bg);
                }
            }
        }
    }

    /**
     * Shows the color stored under key sp, or defLightColor if none, as a colored blank block of
     * scaled width 60, four spaces, then the text from ColorUtil.colorToString.
     */
    public static void updateChooseItemText(ChooseItemView view, String sp, int defLightColor) {
        int color = SpUtil.getInt(sp, defLightColor);
        String colorStr = ColorUtil.colorToString(color);
        CharSequence text = new SpanUtils().appendSpace(SimpleUtil.getScaledValue(60),color)
                .append("    ")
                .append(colorStr)
                .create();
        view.setText(new SpannableString(text));
    }

    /**
     * 更新开关选中时的颜色
     * @param context 上下文
     * @param color 主题色
     * @param switchCompats Switch数组
     */
    public static void updateSwitchTintColor(Context context, int color, SwitchCompat... switchCompats) {
        if (switchCompats != null) {
            for (SwitchCompat sc : switchCompats) {
                if (sc != null) {
                    // Thumb is the theme color when checked and colorThumb when unchecked; a minus
                    // sign before an attribute means that state must be absent, and both entries
                    // require state_enabled.
                    ColorStateList thumbColors = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                                    new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}
                            },
                            new int[]{
                                    color,
                                    context.getResources().getColor(R.color.colorThumb)
                            });

                    // Track uses the same states but the checked color at alpha 100, so it is a
                    // see-through version of the thumb color.
                    ColorStateList trackColors = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                                    new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}
                            },
                            new int[]{
                                    alpha100(color),
                                    context.getResources().getColor(R.color.colorTrack)
                            });

                    sc.setTrackTintList(trackColors);
                    sc.setThumbTintList(thumbColors);
                }

            }
        }
    }

    /**
     * 更新复选框选中背景颜色
     * @param context 上下文
     * @param color 主题色
     * @param appCompatCheckBoxes 复选框数组
     */
    public static void updateCheckBoxTintColor(Context context, int color, AppCompatCheckBox... appCompatCheckBoxes) {
        if (appCompatCheckBoxes != null) {
            for (AppCompatCheckBox cb : appCompatCheckBoxes) {
                if (cb != null) {
                    // One color for all states, so the box button gets the same tint whether
                    // checked or not.
                    ColorStateList colorStateList = ColorStateList.valueOf(color);
                    cb.setButtonTintList(colorStateList);
                }
            }
        }
    }

    /**
     * 是否是暗黑模式，注意此方法标准获取主题模式，没有使用App内置的模式设置
     * @return 是否是暗黑模式
     */
    public static boolean isDarkMode() {
        // Masks uiMode with UI_MODE_NIGHT_YES and tests for a nonzero result, so only the system
        // night flag counts, not any in-app setting.
        int mode = MyApplication.getINSTANCE().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_YES;
        return mode != 0;
    }

    /**
     * 获取主题色
     *
     * @return 主题色
     */
    public static int getThemeLightColor() {
        // Reads the color stored under this fixed key; if none is stored, the app's colorAccent
        // resource is returned.
        return SpUtil.getInt("sp_key_of_theme_light_color",
                BaseUtil.getApp().getResources().getColor(R.color.colorAccent));
    }
}
