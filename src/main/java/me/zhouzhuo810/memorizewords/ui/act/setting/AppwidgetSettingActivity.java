/*
 * Lets the user restyle two home-screen widget sets, whose preference keys end in _new and _ing,
 * and previews each change on this screen. initView binds the views. initData loads every stored
 * color and flag from SpUtil into both the pickers and the preview. initEvent wires the clicks: a
 * tap opens a color picker or flips a switch, and a long tap asks to reset a color to its default.
 * Color changes and the example switches save under one SpUtil key and then call
 * AppWidgetUtil.justUpdateAll(), so each key must be paired with the same default at every read
 * and write site. Picker and row taps are gated by hintIfVip(), but resets and the send buttons
 * are not.
 */
package me.zhouzhuo810.memorizewords.ui.act.setting;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.keqiang.views.ChooseItemView;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.act.vp.VipActivity;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngSmallAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewSmallAppWidgetProvider;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

/**
 * Each setting appears twice, once per widget set; the _new and _ing handlers differ only in their
 * views and keys.
 */
public class AppwidgetSettingActivity extends MyBaseActivity {

    /**
     * Its left area closes the screen and its right area opens VipActivity; onResume sets the
     * right-hand text to the VIP status.
     */
    private TitleBar mTitleBar;
    /**
     * Text-color pickers. Each is tied to one SpUtil color key and one default color, and that
     * same pair is repeated in initData, initEvent and updateWidgetPreviewTextColor.
     */
    private ChooseItemView mCiExampleTextColorNew;
    private ChooseItemView mCiWordTextColorNew;
    private ChooseItemView mCiVoiceTextColorNew;
    private ChooseItemView mCiTransTextColorNew;
    private ChooseItemView mCiWordTextColorIng;
    private ChooseItemView mCiVoiceTextColorIng;
    private ChooseItemView mCiTransTextColorIng;
    private ChooseItemView mCiExampleTextColorIng;
    /**
     * Preview backgrounds that receive the system wallpaper once the image permission request
     * reports no denials.
     */
    private AppCompatImageView mIvBgNew;
    private AppCompatImageView mIvBgIng;
    /**
     * Preview texts that updateWidgetPreviewTextColor recolors from the stored keys.
     */
    private TextView mTvWordNew;
    private TextView mTvVoiceNew;
    private TextView mTvTransNew;
    private TextView mTvWordIng;
    private TextView mTvVoiceIng;
    private TextView mTvTransIng;
    /**
     * Tapping the row flips the switch, and the switch's own listener does the saving.
     */
    private LinearLayout mLlAutoSpeakNew;
    private SwitchCompat mSwAutoSpeakNew;
    private LinearLayout mLlAutoSpeakIng;
    private SwitchCompat mSwAutoSpeakIng;
    /**
     * Background color pickers, each paired with the ImageView that setBgColor tints to preview
     * that color.
     */
    private ChooseItemView mCiContentBgColorNew;
    private ChooseItemView mCiContentBgColorIng;
    private ChooseItemView mCiBtnBgColorNew;
    private ChooseItemView mCiBtnBgColorIng;
    private ImageView mIvBgBottomIng;
    private ImageView mIvBgBottomNew;
    private ImageView mIvContentBgNew;
    private ImageView mIvContentBgIng;
    /**
     * Each of these hands one of the four widget provider classes to
     * AppWidgetUtil.sendAppWidgetToDesktop.
     */
    private TextView mTvSendIng3x3;
    private TextView mTvSendNew3x3;
    private TextView mTvSendIng2x2;
    private TextView mTvSendNew2x2;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Only looks up views; initData fills them with values.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mCiWordTextColorNew = (ChooseItemView) findViewById(R.id.ci_word_text_color_new);
        mCiVoiceTextColorNew = (ChooseItemView) findViewById(R.id.ci_voice_text_color_new);
        mCiTransTextColorNew = (ChooseItemView) findViewById(R.id.ci_trans_text_color_new);
        mCiWordTextColorIng = (ChooseItemView) findViewById(R.id.ci_word_text_color_ing);
        mCiVoiceTextColorIng = (ChooseItemView) findViewById(R.id.ci_voice_text_color_ing);
        mCiTransTextColorIng = (ChooseItemView) findViewById(R.id.ci_trans_text_color_ing);
        mCiExampleTextColorIng = findViewById(R.id.ci_example_text_color_ing);
        mCiExampleTextColorNew = findViewById(R.id.ci_example_text_color_new);
        mIvBgNew = findViewById(R.id.iv_bg_new);
        mIvBgIng = findViewById(R.id.iv_bg_ing);
        mTvWordNew = findViewById(R.id.tv_word_new);
        mTvVoiceNew = findViewById(R.id.tv_voice_new);
        mTvTransNew = findViewById(R.id.tv_trans_new);
        mTvWordIng = findViewById(R.id.tv_word_ing);
        mTvVoiceIng = findViewById(R.id.tv_voice_ing);
        mTvTransIng = findViewById(R.id.tv_trans_ing);
        mLlAutoSpeakNew = findViewById(R.id.ll_auto_speak_new);
        mSwAutoSpeakNew = findViewById(R.id.sw_auto_speak_new);
        mLlAutoSpeakIng = findViewById(R.id.ll_auto_speak_ing);
        mSwAutoSpeakIng = findViewById(R.id.sw_auto_speak_ing);
        mCiContentBgColorNew = findViewById(R.id.ci_content_bg_color_new);
        mCiContentBgColorIng = findViewById(R.id.ci_content_bg_color_ing);
        mCiBtnBgColorNew = findViewById(R.id.ci_btn_bg_color_new);
        mCiBtnBgColorIng = findViewById(R.id.ci_btn_bg_color_ing);
        mIvBgBottomIng = findViewById(R.id.iv_bg_bottom_ing);
        mIvBgBottomNew = findViewById(R.id.iv_bg_bottom_new);
        mIvContentBgNew = findViewById(R.id.iv_content_bg_new);
        mIvContentBgIng = findViewById(R.id.iv_content_bg_ing);
        mTvSendIng3x3 = findViewById(R.id.tv_send_ing_word_3x3);
        mTvSendNew3x3 = findViewById(R.id.tv_send_new_word_3x3);
        mTvSendIng2x2 = findViewById(R.id.tv_send_ing_word_2x2);
        mTvSendNew2x2 = findViewById(R.id.tv_send_new_word_2x2);
    }

    @Override
    public void initData() {
        // Each picker shows the stored color, or the default passed here when the key was never
        // written. The word, voice, trans and example defaults are colorWhite, colorWhite70,
        // colorWhite90 and colorWhite70.
        ThemeUtil.updateChooseItemText(mCiWordTextColorNew, "sp_key_of_word_color_new", SimpleUtil.getColor(R.color.colorWhite));
        ThemeUtil.updateChooseItemText(mCiVoiceTextColorNew, "sp_key_of_voice_color_new", SimpleUtil.getColor(R.color.colorWhite70));
        ThemeUtil.updateChooseItemText(mCiTransTextColorNew, "sp_key_of_trans_color_new", SimpleUtil.getColor(R.color.colorWhite90));
        ThemeUtil.updateChooseItemText(mCiExampleTextColorNew, "sp_key_of_example_color_new", SimpleUtil.getColor(R.color.colorWhite70));
        ThemeUtil.updateChooseItemText(mCiWordTextColorIng, "sp_key_of_word_color_ing", SimpleUtil.getColor(R.color.colorWhite));
        ThemeUtil.updateChooseItemText(mCiVoiceTextColorIng, "sp_key_of_voice_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        ThemeUtil.updateChooseItemText(mCiTransTextColorIng, "sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90));
        ThemeUtil.updateChooseItemText(mCiExampleTextColorIng, "sp_key_of_example_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        // Both auto-speak flags read as false until they are first stored.
        mSwAutoSpeakNew.setChecked(SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_new", false));
        mSwAutoSpeakIng.setChecked(SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_ing", false));
        // Button backgrounds default to colorText50 and content backgrounds to colorText20.
        // setBgColor updates both the picker label and the tinted preview image.
        setBgColor(mCiBtnBgColorNew, mIvBgBottomNew, SpUtil.getInt("sp_key_of_bnt_bg_color_new", SimpleUtil.getColor(R.color.colorText50)));
        setBgColor(mCiBtnBgColorIng, mIvBgBottomIng, SpUtil.getInt("sp_key_of_bnt_bg_color_ing", SimpleUtil.getColor(R.color.colorText50)));
        setBgColor(mCiContentBgColorNew, mIvContentBgNew, SpUtil.getInt("sp_key_of_content_bg_color_new", SimpleUtil.getColor(R.color.colorText20)));
        setBgColor(mCiContentBgColorIng, mIvContentBgIng, SpUtil.getInt("sp_key_of_content_bg_color_ing", SimpleUtil.getColor(R.color.colorText20)));
        // Applies the stored text colors to the six preview TextViews.
        updateWidgetPreviewTextColor();
        // 显示示例
        addSettingSwitch(true, findViewById(R.id.ll_show_example_ing), findViewById(R.id.sw_show_example_ing),
                "sp_key_of_show_example_ing", true);
        // Both example switches default to on and need VIP to toggle from their rows. No showView
        // views are passed, so toggling hides or shows nothing.
        addSettingSwitch(true, findViewById(R.id.ll_show_example_new), findViewById(R.id.sw_show_example_new),
                "sp_key_of_show_example_new", true);
        // The wallpaper is read only inside the permission callback. If deniedList is not empty,
        // the previews keep whatever background the layout gives them.
        XXPermissions.with(this)
                .permission(PermissionLists.getReadMediaImagesPermission())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List grantedList, List deniedList) {
                        if (deniedList.isEmpty()) {
                            // The same Drawable instance is set on both preview ImageViews.
                            WallpaperManager mWManager = WallpaperManager.getInstance(mContext);
                            Drawable wallpaperDrawable = mWManager.getDrawable();
                            mIvBgNew.setImageDrawable(wallpaperDrawable);
                            mIvBgIng.setImageDrawable(wallpaperDrawable);
                        }
                    }
                });
    }

    /**
     * Shows a background color both as hex text on the picker and as a tinted preview image.
     */
    private void setBgColor(ChooseItemView ci, ImageView iv, int color) {
        ci.setText(ColorUtil.colorToString(color));
        // Example: 0x80FF0000 gives alpha 128, a color filter of 0xFFFF0000 and an image alpha of
        // 128.
        int a = Color.alpha(color);
        // tint with the opaque color, apply the alpha to the image itself
        iv.setColorFilter(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        iv.setImageAlpha(a);
    }

    /**
     * Reads each stored text color again, so it must run after any write to these keys. Its
     * defaults must match those in initData, or a key that was never set would show one color in
     * the picker and another in the preview.
     */
    private void updateWidgetPreviewTextColor() {
        mTvWordNew.setTextColor(SpUtil.getInt("sp_key_of_word_color_new", SimpleUtil.getColor(R.color.colorWhite)));
        mTvVoiceNew.setTextColor(SpUtil.getInt("sp_key_of_voice_color_new", SimpleUtil.getColor(R.color.colorWhite70)));
        mTvTransNew.setTextColor(SpUtil.getInt("sp_key_of_trans_color_new", SimpleUtil.getColor(R.color.colorWhite90)));
        mTvWordIng.setTextColor(SpUtil.getInt("sp_key_of_word_color_ing", SimpleUtil.getColor(R.color.colorWhite)));
        mTvVoiceIng.setTextColor(SpUtil.getInt("sp_key_of_voice_color_ing", SimpleUtil.getColor(R.color.colorWhite70)));
        mTvTransIng.setTextColor(SpUtil.getInt("sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90)));
    }

    @Override
    public void initEvent() {
        // The left area closes the screen; the right area opens VipActivity.
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
        mTitleBar.getLlRight().setOnClickListener(v -> startAct(VipActivity.class));
        // This pattern repeats for every text-color picker below. A tap returns early when
        // hintIfVip() is true; otherwise it opens a picker seeded with the stored color. A long
        // tap skips the VIP check and asks to reset the color to its default.
        mCiWordTextColorNew.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiWordTextColorNew, mCiWordTextColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_word_color_new", SimpleUtil.getColor(R.color.colorWhite));
        });
        mCiWordTextColorNew.setOnLongClickListener(v -> {
            resetColor(mCiWordTextColorNew, "sp_key_of_word_color_new", SimpleUtil.getColor(R.color.colorWhite));
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return true;
        });
        mCiVoiceTextColorNew.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiVoiceTextColorNew, mCiVoiceTextColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_voice_color_new", SimpleUtil.getColor(R.color.colorWhite70));
        });
        mCiVoiceTextColorNew.setOnLongClickListener(v -> {
            resetColor(mCiVoiceTextColorNew, "sp_key_of_voice_color_new", SimpleUtil.getColor(R.color.colorWhite70));
            return true;
        });
        mCiTransTextColorNew.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiTransTextColorNew, mCiTransTextColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_trans_color_new", SimpleUtil.getColor(R.color.colorWhite90));
        });
        mCiTransTextColorNew.setOnLongClickListener(v -> {
            resetColor(mCiTransTextColorNew, "sp_key_of_trans_color_new", SimpleUtil.getColor(R.color.colorWhite90));
            return true;
        });
        mCiWordTextColorIng.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiWordTextColorIng, mCiWordTextColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_word_color_ing", SimpleUtil.getColor(R.color.colorWhite));
        });
        mCiWordTextColorIng.setOnLongClickListener(v -> {
            resetColor(mCiWordTextColorIng, "sp_key_of_word_color_ing", SimpleUtil.getColor(R.color.colorWhite));
            return true;
        });
        mCiVoiceTextColorIng.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiVoiceTextColorIng, mCiVoiceTextColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_voice_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        });
        mCiVoiceTextColorIng.setOnLongClickListener(v -> {
            resetColor(mCiVoiceTextColorIng, "sp_key_of_voice_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
            return true;
        });
        mCiTransTextColorIng.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiTransTextColorIng, mCiTransTextColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90));
        });
        mCiTransTextColorIng.setOnLongClickListener(v -> {
            resetColor(mCiTransTextColorIng, "sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90));
            return true;
        });
        mCiExampleTextColorIng.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiExampleTextColorIng, mCiExampleTextColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_example_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        });
        mCiExampleTextColorIng.setOnLongClickListener(v -> {
            resetColor(mCiExampleTextColorIng, "sp_key_of_example_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
            return true;
        });
        mCiExampleTextColorNew.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColor(mCiExampleTextColorNew, mCiExampleTextColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_example_color_new", SimpleUtil.getColor(R.color.colorWhite70));
        });
        mCiExampleTextColorNew.setOnLongClickListener(v -> {
            resetColor(mCiExampleTextColorNew, "sp_key_of_example_color_new", SimpleUtil.getColor(R.color.colorWhite70));
            return true;
        });
        // Row taps only flip the switch; the checked-change listener set further down then stores
        // the new value.
        mLlAutoSpeakNew.setOnClickListener(v -> {
            if (hintIfVip()) return;
            mSwAutoSpeakNew.setChecked(!mSwAutoSpeakNew.isChecked());
        });
        mLlAutoSpeakIng.setOnClickListener(v -> {
            if (hintIfVip()) return;
            mSwAutoSpeakIng.setChecked(!mSwAutoSpeakIng.isChecked());
        });
        // These listeners only save the flag. Unlike the switches from addSettingSwitch, they do
        // not call AppWidgetUtil.justUpdateAll().
        mSwAutoSpeakNew.setOnCheckedChangeListener((v, isChecked) -> SpUtil.putBoolean("sp_key_of_auto_speak_app_widget_new", isChecked));
        mSwAutoSpeakIng.setOnCheckedChangeListener((v, isChecked) -> SpUtil.putBoolean("sp_key_of_auto_speak_app_widget_ing", isChecked));
        // Background pickers go through chooseColorWidget and resetWidgetBgColor, which also
        // retint the matching preview image.
        mCiContentBgColorNew.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColorWidget(mCiContentBgColorNew, mIvContentBgNew,
                    mCiContentBgColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_content_bg_color_new", SimpleUtil.getColor(R.color.colorText20));
        });
        mCiContentBgColorNew.setOnLongClickListener(v -> {
            resetWidgetBgColor(mCiContentBgColorNew, mIvContentBgNew,
                    mCiContentBgColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_content_bg_color_new", SimpleUtil.getColor(R.color.colorText20));
            return true;
        });
        mCiContentBgColorIng.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColorWidget(mCiContentBgColorIng, mIvContentBgIng,
                    mCiContentBgColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_content_bg_color_ing", SimpleUtil.getColor(R.color.colorText20));
        });
        mCiContentBgColorIng.setOnLongClickListener(v -> {
            resetWidgetBgColor(mCiContentBgColorIng, mIvContentBgIng,
                    mCiContentBgColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_content_bg_color_ing", SimpleUtil.getColor(R.color.colorText20));
            return true;
        });
        mCiBtnBgColorNew.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColorWidget(mCiBtnBgColorNew, mIvBgBottomNew,
                    mCiBtnBgColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_bnt_bg_color_new", SimpleUtil.getColor(R.color.colorText50));
        });
        mCiBtnBgColorNew.setOnLongClickListener(v -> {
            resetWidgetBgColor(mCiBtnBgColorNew, mIvBgBottomNew,
                    mCiBtnBgColorNew.getTvTitle().getText().toString(),
                    "sp_key_of_bnt_bg_color_new", SimpleUtil.getColor(R.color.colorText50));
            return true;
        });
        mCiBtnBgColorIng.setOnClickListener(v -> {
            if (hintIfVip()) return;
            chooseColorWidget(mCiBtnBgColorIng, mIvBgBottomIng,
                    mCiBtnBgColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_bnt_bg_color_ing", SimpleUtil.getColor(R.color.colorText50));
        });
        mCiBtnBgColorIng.setOnLongClickListener(v -> {
            resetWidgetBgColor(mCiBtnBgColorIng, mIvBgBottomIng,
                    mCiBtnBgColorIng.getTvTitle().getText().toString(),
                    "sp_key_of_bnt_bg_color_ing", SimpleUtil.getColor(R.color.colorText50));
            return true;
        });
        // The send buttons need no VIP check. Each passes its matching provider: Ing or New, and
        // the plain class for 3x3 or the Small class for 2x2.
        mTvSendIng3x3.setOnClickListener(v -> {
            AppWidgetUtil.sendAppWidgetToDesktop(WordIngAppWidgetProvider.class);
        });
        mTvSendIng2x2.setOnClickListener(v -> {
            AppWidgetUtil.sendAppWidgetToDesktop(WordIngSmallAppWidgetProvider.class);
        });
        mTvSendNew3x3.setOnClickListener(v -> {
            AppWidgetUtil.sendAppWidgetToDesktop(WordNewAppWidgetProvider.class);
        });
        mTvSendNew2x2.setOnClickListener(v -> {
            AppWidgetUtil.sendAppWidgetToDesktop(WordNewSmallAppWidgetProvider.class);
        });
    }

    /**
     * Asks for confirmation first; the left button closes with no change. The right button deletes
     * the key, so later reads fall back to whatever default each reader passes. It then shows
     * defaultColor on the picker and preview and calls justUpdateAll().
     */
    private void resetWidgetBgColor(ChooseItemView ci, ImageView iv, String title, String key, int defaultColor) {
        showConfirmDialog("重置颜色", "确定重置 " + title + " 吗?", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onLeftClick(TextView mTvLeft) {

            }

            @Override
            public void onRightClick(TextView mTvRight) {
                SpUtil.removeKey(key);
                setBgColor(ci, iv, defaultColor);
                AppWidgetUtil.justUpdateAll();
            }
        });
    }

    /**
     * Opens the base picker seeded with the stored color, or defaultColor if none is stored. The
     * choice is saved, the preview is redrawn from storage, and the widgets are refreshed.
     */
    private void chooseColorWidget(ChooseItemView ci, ImageView iv, String title, String key, int defaultColor) {
        chooseColor(title, SpUtil.getInt(key, defaultColor), false, new OnColorChosenListener() {
            @Override
            public void onColorChoose(int color, String colorStr) {
                SpUtil.putInt(key, color);
                // Re-reading the key returns the color just stored, so the preview matches what
                // the widgets will read.
                setBgColor(ci, iv, SpUtil.getInt(key, defaultColor));
                AppWidgetUtil.justUpdateAll();
            }
        });
    }

    /**
     * Unlike resetWidgetBgColor, this writes defaultColor as a value instead of deleting the key.
     * It then refreshes the picker text, the preview texts and the widgets, in that order.
     */
    private void resetColor(ChooseItemView ci, String key, int defaultColor) {
        showConfirmDialog("重置颜色", "确定重置 " + ci.getTvTitle().getText().toString() + " 吗?", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onLeftClick(TextView mTvLeft) {

            }

            @Override
            public void onRightClick(TextView mTvRight) {
                SpUtil.putInt(key, defaultColor);
                ThemeUtil.updateChooseItemText(ci, key, defaultColor);
                updateWidgetPreviewTextColor();
                AppWidgetUtil.justUpdateAll();
            }
        });
    }

    /**
     * VIP is checked again on every resume, so a status change made elsewhere, for example in
     * VipActivity, shows in mIsVip and the title text when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkVip((isVip, curCoinNum, nextConsumeCoinNum, canCopyText, canClearFavorite, canPron, canExportFavorite, account) -> {
            mIsVip = isVip;
            mTitleBar.getTvRight().setText(isVip ? "已解锁VIP" : "解锁专业版");
        });
    }

    /**
     * The text-color counterpart of chooseColorWidget. It saves the pick, updates the picker label
     * through ThemeUtil, recolors the preview texts and refreshes the widgets.
     */
    private void chooseColor(ChooseItemView ci, String title, String key, int defaultColor) {
        chooseColor(title, SpUtil.getInt(key, defaultColor), false, new OnColorChosenListener() {
            @Override
            public void onColorChoose(int color, String colorStr) {
                SpUtil.putInt(key, color);
                ThemeUtil.updateChooseItemText(ci, key, color);
                updateWidgetPreviewTextColor();
                AppWidgetUtil.justUpdateAll();
            }
        });
    }

    @Override
    protected void updateTheme() {
        // Only the two auto-speak switches get themeLightColor here; the switches bound by
        // addSettingSwitch are not passed.
        super.updateTheme();
        ThemeUtil.updateSwitchTintColor(this, themeLightColor, mSwAutoSpeakIng, mSwAutoSpeakNew);
    }

    /**
     * Binds a row and its switch to one boolean key: it loads the stored value first and then
     * attaches the listeners.
     */
    private void addSettingSwitch(boolean needVip, View view, SwitchCompat switchCompat, String key, boolean defValue, View... showView) {
        // The stored value is applied before the checked-change listener exists, so loading
        // neither writes it back nor triggers a widget update.
        switchCompat.setChecked(SpUtil.getBoolean(key, defValue));
        // With no extra arguments, showView is an empty array; the null check covers a caller that
        // passes null explicitly.
        if (showView != null) {
            for (View v : showView) {
                v.setVisibility(switchCompat.isChecked() ? View.VISIBLE : View.GONE);
            }
        }
        view.setOnClickListener(v -> {
            // When needVip is true, a row tap is dropped whenever hintIfVip() returns true.
            if (needVip) {
                if (hintIfVip()) return;
            }
            switchCompat.setChecked(!switchCompat.isChecked());
        });
        // Every change, whether from a row tap or a direct tap on the switch, is saved, sets the
        // visibility of the showView views and refreshes the widgets.
        switchCompat.setOnCheckedChangeListener((v, isChecked) -> {
            SpUtil.putBoolean(key, isChecked);
            if (showView != null) {
                for (View v1 : showView) {
                    v1.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            }
            AppWidgetUtil.justUpdateAll();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_appwidget;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
