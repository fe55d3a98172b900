/*
 * Settings screen for the word overlays: it reads each stored preference through SpUtil into a
 * row, lets the user change it, writes the new value back and pushes it to any running floating,
 * toast or status display through static MyApplication calls. initView looks up the views and
 * starts a VIP check, initData fills the rows from stored values, and initEvent attaches the
 * handlers, so the lookups must come before the other two use the fields. Many handlers first call
 * hintIfVip and drop the action when it returns true. Handlers that set the shared change flag
 * make both the title-bar back button and the system back press report RESULT_OK to the caller.
 */
package me.zhouzhuo810.memorizewords.ui.act.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.keqiang.views.ChooseItemView;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.lzf.easyfloat.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.BottomSheetDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.OSUtils;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.act.WebActivity;
import me.zhouzhuo810.memorizewords.ui.act.vp.VipActivity;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.PermissionUtil;
import me.zhouzhuo810.memorizewords.utils.ShortcutUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

public class SettingActivity extends MyBaseActivity {

    /**
     * View references for the rows and switches, assigned by id in initView; later code uses them
     * without null checks.
     */
    private TitleBar mTitleBar;
    private ChooseItemView mCiBulletSpeed;
    private ChooseItemView mCiBulletLines;
    private ChooseItemView mCiBulletContent;
    private ChooseItemView mCiBulletTextSize;
    private ChooseItemView mCiBulletTextColor;
    private ChooseItemView mCiStatusTextColor;
    private ChooseItemView mCiBulletBgColor;
    private ChooseItemView mCiTransWaKongTextColor;
    private ChooseItemView mCiStatusBgColor;
    private ChooseItemView mCiBulletBorderColor;
    private ChooseItemView mCiBulletAreaBgColor;
    /**
     * Bound to the layout switch with id sw_click_trans, but its listener stores the bullet
     * drag-enable key, so the id and the stored key do not share a name.
     */
    private SwitchCompat mSwDragEnable;
    private SwitchCompat mSwAutoSpeak;
    private SwitchCompat mSwWordWriteCheck;
    private SwitchCompat mSwShowSpeak;
    private LinearLayout mLlAutoSpeak;
    private LinearLayout mLlWordWriteCheck;
    private LinearLayout mLlShowSpeak;
    private SwitchCompat mSwDelayShowCn;
    private LinearLayout mLlDelayShowCn;
    private LinearLayout mLlClickTrans;
    private LinearLayout mLlOfflineSpeak;
    private SwitchCompat mSwSpeakOffline;
    private LinearLayout mLlWriteCase;
    private SwitchCompat mSwWriteCase;
    private ChooseItemView mCiSpeakType;
    private SwitchCompat mSwIsRandom;
    private LinearLayout mLlIsRandom;
    private LinearLayout mLlAutoDanMaKu;
    private LinearLayout mLlAutoToast;
    private LinearLayout mLlAutoStatus;
    private SwitchCompat mSwAutoDanMaKu;
    private SwitchCompat mSwAutoToast;
    private SwitchCompat mSwAutoStatus;
    private ChooseItemView mCiOtherLanguageSpeakApi;
    private ChooseItemView mCiKoreaCookie;
    private View mLineKoreaCookie;
    private ChooseItemView mCiHomeWordShowMode;
    private LinearLayout mLlHalfTrans;
    private SwitchCompat mSwHalfTrans;
    private LinearLayout mLlHideTrans;
    private SwitchCompat mSwHideTrans;
    private LinearLayout mLlMemoryPosition;
    private SwitchCompat mSwMemoryPosition;
    private LinearLayout mLlWordRandomWrite;
    private SwitchCompat mSwWordRandomWrite;
    /**
     * Stays false through the first onResume so that resume skips the VIP re-check; initView has
     * already started one at that point.
     */
    private boolean againResume = false;
    /**
     * Set to true by handlers that change a stored setting, and read on leaving to decide whether
     * to return RESULT_OK. Nothing in this class sets it back to false, so one change is enough
     * for the whole visit.
     */
    private boolean change;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Every lookup here must run before initData and initEvent, which dereference these fields
        // directly.
        mTitleBar = findViewById(R.id.title_bar);
        mSwAutoDanMaKu = findViewById(R.id.sw_auto_dan_ma_ku);
        mLlAutoDanMaKu = findViewById(R.id.ll_auto_dan_ma_ku);
        mSwAutoToast = findViewById(R.id.sw_auto_toast);
        mSwAutoStatus = findViewById(R.id.sw_auto_status);
        mLlAutoToast = findViewById(R.id.ll_auto_toast);
        mLlAutoStatus = findViewById(R.id.ll_auto_status);

        mLlClickTrans = findViewById(R.id.ll_click_trans);
        mLlOfflineSpeak = findViewById(R.id.ll_offline_speak);

        // mSwDragEnable is found by the id sw_click_trans; the row that toggles it is
        // mLlClickTrans.
        mSwDragEnable = findViewById(R.id.sw_click_trans);
        mSwSpeakOffline = findViewById(R.id.sw_speak_offline);

        mLlWriteCase = findViewById(R.id.ll_write_case);
        mSwWriteCase = findViewById(R.id.sw_write_case);

        mSwAutoSpeak = findViewById(R.id.sw_auto_speak);
        mLlAutoSpeak = findViewById(R.id.ll_auto_speak);

        mSwWordWriteCheck = findViewById(R.id.sw_word_write_check);
        mLlWordWriteCheck = findViewById(R.id.ll_word_write_check);
        mSwShowSpeak = findViewById(R.id.sw_show_speech);
        mLlShowSpeak = findViewById(R.id.ll_show_speech);

        mSwDelayShowCn = findViewById(R.id.sw_delay_show_ch);
        mLlDelayShowCn = findViewById(R.id.ll_delay_show_ch);
        mCiBulletSpeed = findViewById(R.id.ci_bullet_speed);
        mCiBulletLines = findViewById(R.id.ci_bullet_lines);
        mCiBulletContent = findViewById(R.id.ci_bullet_content);
        // Some fields assigned here are declared further down the class; being instance fields,
        // they can be used before their declarations.
        mCiBulletSize = findViewById(R.id.ci_bullet_size);
        mCiToastGapDuration = findViewById(R.id.ci_toast_gap_duration);
        mCiStatusGapDuration = findViewById(R.id.ci_status_gap_duration);
        mCiBulletTextSize = findViewById(R.id.ci_bullet_text_size);
        mCiBulletTextColor = findViewById(R.id.ci_bullet_text_color);
        mCiStatusTextColor = findViewById(R.id.ci_status_text_color);
        mCiBulletBgColor = findViewById(R.id.ci_bullet_bg_color);
        mCiStatusBgColor = findViewById(R.id.ci_status_bg_color);
        mCiBulletBorderColor = findViewById(R.id.ci_bullet_border_color);
        mCiBulletAreaBgColor = findViewById(R.id.ci_bullet_area_bg_color);
        mCiSpeakType = findViewById(R.id.ci_speak_type);
        mSwIsRandom = findViewById(R.id.sw_is_random);
        mLlIsRandom = findViewById(R.id.ll_is_random);
        mLlDragWrite = findViewById(R.id.ll_drag_write);
        mSwDragWrite = findViewById(R.id.sw_drag_write);
        mCiFloatPermission = findViewById(R.id.ci_float_permission);
        mCiOtherLanguageSpeakApi = findViewById(R.id.ci_out_speak_api);
        mCiKoreaCookie = findViewById(R.id.ci_korea_cookie);
        mLineKoreaCookie = findViewById(R.id.line_korea_cookie);

        mCiHomeWordShowMode = findViewById(R.id.ci_home_word_show_content);

        mLlHalfTrans = findViewById(R.id.ll_half_trans);
        mSwHalfTrans = findViewById(R.id.sw_half_trans);
        mLlHideTrans = findViewById(R.id.ll_hide_trans);
        mSwHideTrans = findViewById(R.id.sw_hide_trans);
        mLlMemoryPosition = findViewById(R.id.ll_memory_position);
        mSwMemoryPosition = findViewById(R.id.sw_memory_position);

        mLlWordRandomWrite = findViewById(R.id.ll_word_random_write);
        mSwWordRandomWrite = findViewById(R.id.sw_word_random_write);

        mIvDropBullet = findViewById(R.id.iv_drop_bullet);
        mIvDropToast = findViewById(R.id.iv_drop_toast);
        mIvDropCommon = findViewById(R.id.iv_drop_common);
        mIvDropStatus = findViewById(R.id.iv_drop_status);
        mIvDropWord = findViewById(R.id.iv_drop_word);
        mIvDropWrite = findViewById(R.id.iv_drop_write);

        mLlClickSpeak = findViewById(R.id.ll_click_speak);
        mSwClickSpeak = findViewById(R.id.sw_click_speak);
        mLlClickSpeakToast = findViewById(R.id.ll_click_speak_toast);
        mSwClickSpeakToast = findViewById(R.id.sw_click_speak_toast);

        mSiBootPermission = findViewById(R.id.ci_boot_permission);

        mCiBulletShortcut = findViewById(R.id.ci_bullet_shortcut);
        mCiToastShortcut = findViewById(R.id.ci_toast_shortcut);
        mCiStatusShortcut = findViewById(R.id.ci_status_shortcut);
        mCiToastMaxLines = findViewById(R.id.ci_toast_max_lines);
        mCiHomeTransShowLines = findViewById(R.id.ci_home_trans_show_lines);
        mCiTransWaKongStyle = findViewById(R.id.ci_trans_wa_kong_style);
        mCiTransWaKongTextColor = findViewById(R.id.ci_trans_wa_kong_text_color);

        mLlFullWidthToast = findViewById(R.id.ll_full_width_toast);
        mSwFullWidthToast = findViewById(R.id.sw_full_width_toast);

        mLlWriteNormalEt = findViewById(R.id.ll_write_normal_et);
        mSwWriteNormalEt = findViewById(R.id.sw_write_normal_et);

        mSeekBarXStatus = findViewById(R.id.seekbar_position_x_status);
        mSeekBarYStatus = findViewById(R.id.seekbar_position_y_status);
        mSeekBarWidthStatus = findViewById(R.id.seekbar_width_status);

        // The loading dialog stays up until the checkVip callback runs. That callback hides it,
        // stores the result in mIsVip and labels the right title-bar button to match.
        showLoading("正在同步VIP特权，请稍后～");
        checkVip((isVip, vipFlag, remainder, fromNet, listOthers, expired, refresh, message) -> {
            hideLoadingDialog();
            mIsVip = isVip;
            mTitleBar.getTvRight().setText(isVip ? "已解锁VIP" : "解锁专业版");
        });

    }

    @Override
    public void initData() {
        // Besides setting the label, this shows or hides the cookie row and its divider, depending
        // on the stored speech API index.
        updateOtherSpeakApi();

        // The style row is shown and gets its click handler only when OSUtils.isAndroid10() is
        // true. A stored 0 shows the first style label and any other value shows the second,
        // matching the positions chooseWaKongStyle writes.
        if (OSUtils.isAndroid10()) {
            findViewById(R.id.ci_trans_wa_kong_style).setVisibility(View.VISIBLE);
            mCiTransWaKongStyle.setVisibility(View.VISIBLE);
            mCiTransWaKongStyle.setText(SpUtil.getInt("sp_key_of_trans_wa_kong_style", 0) == 0 ? "色块" : "下划线");
            mCiTransWaKongStyle.setOnClickListener(v -> chooseWaKongStyle());
        }

        // The X range runs from 0 to the screen width, so a stored position is restored on the
        // same scale the user drags on.
        mSeekBarXStatus.setMax(DisplayUtil.getScreenWidth());
        mSeekBarXStatus.setProgress(SpUtil.getInt("sp_key_of_drag_x_status", 0));
        // SeekBar.setMin exists only from API 26. From there on, the Y bar can go below zero by
        // the status bar height; older devices keep a minimum of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mSeekBarYStatus.setMin(-DisplayUtils.INSTANCE.getStatusBarHeight(this));
        }
        mSeekBarYStatus.setMax(DisplayUtil.getScreenHeight());
        mSeekBarYStatus.setProgress(SpUtil.getInt("sp_key_of_drag_y_status", 0));
        mSeekBarWidthStatus.setMax(DisplayUtil.getScreenWidth());
        // With nothing stored, the width defaults to half the screen width: for example, 1080 px
        // gives 540.
        mSeekBarWidthStatus.setProgress(SpUtil.getInt("sp_key_of_width_status", DisplayUtil.getScreenWidth() / 2));

        // Numeric rows show the stored int as text. The defaults here (2, 20, 46, 10, 10, 3, 1)
        // must match the defaults that the pickers below use when they reread the same keys.
        mCiBulletLines.setText(SpUtil.getInt("sp_key_of_bullet_lines", 2) + "");
        mCiBulletSize.setText(SpUtil.getInt("sp_key_of_bullet_size", 20) + "");
        mCiBulletTextSize.setText(SpUtil.getInt("sp_key_of_bullet_text_size", 46) + "");
        mCiToastGapDuration.setText(SpUtil.getInt("sp_key_of_toast_gap_duration", 10) + "");
        mCiStatusGapDuration.setText(SpUtil.getInt("sp_key_of_status_gap_duration", 10) + "");
        mCiHomeTransShowLines.setText(SpUtil.getInt("sp_key_of_home_trans_show_lines", 3) + "");
        mCiToastMaxLines.setText(SpUtil.getInt("sp_key_of_toast_max_lines", 1) + "");

        // Each call renders a row from its stored color, or from the default when none is stored.
        // The same default for each key is repeated in the chooseColor and resetColor calls in
        // initEvent, so those must stay in sync.
        ThemeUtil.updateChooseItemText(mCiBulletBorderColor, "sp_key_of_bullet_border_color", -12350209);
        ThemeUtil.updateChooseItemText(mCiBulletBgColor, "sp_key_of_bullet_bg_color", 0x4d000000);
        ThemeUtil.updateChooseItemText(mCiStatusBgColor, "sp_key_of_status_bg_color", 0x4d000000);
        ThemeUtil.updateChooseItemText(mCiBulletTextColor, "sp_key_of_bullet_text_color", Color.WHITE);
        ThemeUtil.updateChooseItemText(mCiStatusTextColor, "sp_key_of_status_text_color", Color.WHITE);
        ThemeUtil.updateChooseItemText(mCiBulletAreaBgColor, "sp_key_of_bullet_area_bg_color", Color.TRANSPARENT);
        ThemeUtil.updateChooseItemText(mCiTransWaKongTextColor, "sp_key_of_trans_wa_kong_text_color", ThemeUtil.getThemeLightColor());

        // chooseSpeakType stores position + 1, so 1 means the first option and 2 the second; any
        // value other than 1 shows the second label.
        mCiSpeakType.setText(SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? "英式发音" : "美式发音");
        // These helpers map stored indices back to the same label lists the pickers offer.
        updateBulletContent();
        updateHomeShowMode();
        updateSpeed();

        // setChecked fires only listeners that are already attached. These switches get their
        // listeners in initEvent, so restoring them here neither writes back to the store nor sets
        // change, provided initEvent runs afterwards.
        mSwDragEnable.setChecked(SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true));
        mSwDragWrite.setChecked(SpUtil.getBoolean("sp_key_of_write_btn_drag", false));
        mSwAutoSpeak.setChecked(SpUtil.getBoolean("sp_key_of_auto_speak_dan_ma_ku", false));
        mSwShowSpeak.setChecked(SpUtil.getBoolean("sp_key_of_show_speech", false));
        mSwDelayShowCn.setChecked(SpUtil.getBoolean("sp_key_of_toast_delay_show_ch", false));
        mSwIsRandom.setChecked(SpUtil.getBoolean("sp_key_of_is_random_memory", false));
        mSwAutoDanMaKu.setChecked(SpUtil.getBoolean("sp_key_of_auto_start_dan_ma_ku", false));
        mSwAutoToast.setChecked(SpUtil.getBoolean("sp_key_of_auto_start_toast", false));
        mSwAutoStatus.setChecked(SpUtil.getBoolean("sp_key_of_auto_start_status", false));
        mSwWriteCase.setChecked(SpUtil.getBoolean("sp_key_of_write_case_ignore", false));
        mSwWordWriteCheck.setChecked(SpUtil.getBoolean("sp_key_of_write_check_enable", false));
        mSwSpeakOffline.setChecked(SpUtil.getBoolean("sp_key_of_offline_speak_english", false));
        mSwHalfTrans.setChecked(SpUtil.getBoolean("sp_key_of_half_trans", true));
        mSwHideTrans.setChecked(SpUtil.getBoolean("sp_key_of_hide_trans", false));
        mSwMemoryPosition.setChecked(SpUtil.getBoolean("sp_key_of_memory_posiiton_enable", false));
        mSwWordRandomWrite.setChecked(SpUtil.getBoolean("sp_key_of_word_random_write", false));
        mSwWriteNormalEt.setChecked(SpUtil.getBoolean("sp_key_of_write_normal_et", false));

        // Each addSettingSwitch call restores its switch, binds the row click and persists changes
        // in one place. The switches handled this way have no separate handler in initEvent.
        addSettingSwitch(true, findViewById(R.id.ll_click_word_speak), findViewById(R.id.sw_click_word_speak), "sp_key_of_click_toast_word_speak", false);
        addSettingSwitch(false, mLlClickSpeak, mSwClickSpeak, "sp_key_of_click_speak", true);
        // The two extra views are the click-word-speak row and its divider, so this switch shows
        // or hides them. With the default true and nothing stored, they start visible.
        addSettingSwitch(false, mLlClickSpeakToast, mSwClickSpeakToast, "sp_key_of_click_speak_toast", true, findViewById(R.id.ll_click_word_speak), findViewById(R.id.line_click_word_speak));
        // The sixth boolean selects the overload with perfect = true, so toggling while toasting
        // calls MyApplication.updateShowSpeech.
        addSettingSwitch(false, findViewById(R.id.ll_show_last_next_toast), findViewById(R.id.sw_show_last_next_toast), "sp_key_of_show_last_next_btn_toast", true, true);
        addSettingSwitch(false, findViewById(R.id.ll_show_three_btn), findViewById(R.id.sw_show_three_btn), "sp_key_of_show_three_btn_toast", true, true);
        addSettingSwitch(true, findViewById(R.id.ll_hide_write_btn), findViewById(R.id.sw_hide_write_btn), "sp_key_of_hide_write_btn", false);
        // VIP-gated, on by default, and both perfect and floatPerfect set, so toggling while
        // toasting calls updateShowSpeech and then restartToasting. No dependent views are passed.
        addSettingSwitch(true, mLlFullWidthToast, mSwFullWidthToast, "sp_key_of_toast_full_width", true,true, true);
    }

    /**
     * The chosen position (0 or 1) is stored as is. The VIP check runs after the pick, so a user
     * it blocks still sees the sheet but nothing is saved. The label is reread from the store, so
     * it always matches what was kept.
     */
    private void chooseWaKongStyle() {
        List<String> list = new ArrayList<>();
        list.add("色块");
        list.add("下划线");
        showBottomSheet(list, false, true, null, (position, s) -> {
            if (hintIfVip()) {
                return;
            }
            SpUtil.putInt("sp_key_of_trans_wa_kong_style", position);
            mCiTransWaKongStyle.setText(SpUtil.getInt("sp_key_of_trans_wa_kong_style", 0) == 0 ? "色块" : "下划线");
        });
    }

    /**
     * Values 0 to 2 map to the three labels in the same order chooseHomeShowMode lists them; any
     * other stored value leaves the current text unchanged.
     */
    private void updateHomeShowMode() {
        switch (SpUtil.getInt("sp_key_of_home_show_content", 0)) {
            case 0:
                mCiHomeWordShowMode.setText("显示单词+注释");
                break;
            case 1:
                mCiHomeWordShowMode.setText("仅显示单词");
                break;
            case 2:
                mCiHomeWordShowMode.setText("仅显示注释");
                break;
        }
    }

    /**
     * Opens WebActivity with a title, a page URL and a boolean cookie extra. The row that triggers
     * this is visible only when the stored speech API index is 3.
     */
    private void refreshKoreaCookie() {
        startActivity(new Intent(this, WebActivity.class)
                .putExtra("title", "刷新cookie")
                .putExtra("url", "https://dict.hjenglish.com/kr/양궁")
                .putExtra("cookie", true)
        );
    }

    /**
     * 0 and 1 follow the order of the list in chooseBulletType; any other value leaves the row
     * text unchanged.
     */
    private void updateBulletContent() {
        switch (SpUtil.getInt("sp_key_of_bullet_content", 0)) {
            case 0:
                mCiBulletContent.setText("有新词显示新词，无新词显示模糊");
                break;
            case 1:
                mCiBulletContent.setText("有模糊显示模糊，无模糊显示新词");
                break;
        }
    }

    @Override
    protected void onResume() {
        // The first resume only arms the re-check; each later resume, for example after returning
        // from VipActivity, queries the VIP state again.
        super.onResume();
        // 判断是否成为VIP
        if (againResume) {
            // Unlike the check in initView, this one shows no loading dialog; it only refreshes
            // mIsVip and the title-bar label.
            checkVip((isVip, vipFlag, remainder, fromNet, listOthers, expired, refresh, message) -> {
                mIsVip = isVip;
                mTitleBar.getTvRight().setText(isVip ? "已解锁VIP" : "解锁专业版");
                // 过期后无法使用，重置相应设置
                if (!mIsVip && expired) {
                    //重置特权所需配置项
                    AccountUtil.resetSomeSettings();
                }
            });
        }
        // Set after the check so that only resumes after the first one reach the branch above.
        againResume = true;
    }

    /**
     * Indices 0 to 4 follow the order of the labels in chooseSpeed; any other value leaves the row
     * text unchanged.
     */
    private void updateSpeed() {
        switch (SpUtil.getInt("sp_key_of_bullet_speed", 0)) {
            case 0:
                mCiBulletSpeed.setText("慢");
                break;
            case 1:
                mCiBulletSpeed.setText("中");
                break;
            case 2:
                mCiBulletSpeed.setText("快");
                break;
            case 3:
                mCiBulletSpeed.setText("超快");
                break;
            case 4:
                mCiBulletSpeed.setText("变态快");
                break;
        }
    }

    /**
     * Shorthand with perfect and floatPerfect both false: the switch only persists its value and
     * drives the visibility of the given views.
     */
    private void addSettingSwitch(boolean openVip, LinearLayout ll, SwitchCompat sw, String sp, boolean defaultValue, View... views) {
        addSettingSwitch(openVip, ll, sw, sp, defaultValue, false, views);
    }

    /**
     * Shorthand with floatPerfect false.
     */
    private void addSettingSwitch(boolean openVip, LinearLayout ll, SwitchCompat sw, String sp, boolean defaultValue, boolean perfect, View... views) {
        addSettingSwitch(openVip, ll, sw, sp, defaultValue, perfect, false, views);
    }


    /**
     * Restores the switch from sp, optionally gates the row click behind hintIfVip, and on every
     * toggle persists the value, updates the dependent views and, when asked, refreshes a running
     * toast display.
     */
    private void addSettingSwitch(boolean openVip, LinearLayout ll, SwitchCompat sw, String sp, boolean defaultValue, boolean perfect, boolean floatPerfect, View... views) {
        // The switch is restored before its listener is attached, so loading the value does not
        // write it back or restart anything.
        sw.setChecked(SpUtil.getBoolean(sp, defaultValue));
        // views is the varargs array; it is empty, not null, when no extra views are passed, so
        // the loop simply does nothing then.
        if (views != null) {
            for (View view : views) {
                view.setVisibility(sw.isChecked() ? View.VISIBLE : View.GONE);
            }
        }
        // A row click only flips the switch; saving and side effects happen in the listener below,
        // which reacts to the resulting change.
        ll.setOnClickListener((v) -> {
            if (openVip) {
                if (hintIfVip()) {
                    return;
                }
            }
            sw.setChecked(!sw.isChecked());
        });
        // Captures sp and views, so each switch writes only its own key and toggles only its own
        // dependent views.
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean(sp, isChecked);
            if (views != null) {
                for (View view : views) {
                    view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            }
            // Both flags can be set; updateShowSpeech then runs before restartToasting, and
            // neither runs unless a toast display is active.
            if (perfect) {
                if (MyApplication.isToasting()) {
                    MyApplication.updateShowSpeech();
                }
            }
            if (floatPerfect) {
                if (MyApplication.isToasting()) {
                    MyApplication.restartToasting(this);
                }
            }
        });
    }


    @Override
    public void initEvent() {

        // The fromUser check stops the setProgress calls in initData from writing back. Each user
        // step saves the new X position and moves the status word at once.
        mSeekBarXStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    SpUtil.putInt("sp_key_of_drag_x_status", progress);
                    MyApplication.updateStatusLocation();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Opens the status word when it is not running, so that dragging moves something
                // visible.
                if (!MyApplication.isStatusOpen()) {
                    MyApplication.startStatusWord(SettingActivity.this, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same pattern as the X bar; on API 26 and later, progress can be negative, down to minus
        // the status bar height.
        mSeekBarYStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    SpUtil.putInt("sp_key_of_drag_y_status", progress);
                    MyApplication.updateStatusLocation();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!MyApplication.isStatusOpen()) {
                    MyApplication.startStatusWord(SettingActivity.this, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The width bar saves through a different key and calls updateStatusWidth instead of
        // updateStatusLocation.
        mSeekBarWidthStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    SpUtil.putInt("sp_key_of_width_status", progress);
                    MyApplication.updateStatusWidth();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!MyApplication.isStatusOpen()) {
                    MyApplication.startStatusWord(SettingActivity.this, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each section flag starts true, meaning expanded. A click passes the negated flag and
        // then flips it: the first click calls expand(false), which hides the section, shows the
        // right-pointing icon and leaves the flag false.
        findViewById(R.id.ll_bullet_drop).setOnClickListener((v) -> {
            expand(!mIsDropBullet, mIvDropBullet, findViewById(R.id.ll_bullet_all));
            mIsDropBullet = !mIsDropBullet;
        });
        findViewById(R.id.ll_drop_toast).setOnClickListener((v) -> {
            expand(!mIsDropToast, mIvDropToast, findViewById(R.id.ll_toast_all));
            mIsDropToast = !mIsDropToast;
        });
        findViewById(R.id.ll_drop_common).setOnClickListener((v) -> {
            expand(!mIsDropCommon, mIvDropCommon, findViewById(R.id.ll_common_all));
            mIsDropCommon = !mIsDropCommon;
        });

        findViewById(R.id.ll_drop_status).setOnClickListener((v) -> {
            expand(!mIsDropStatus, mIvDropStatus, findViewById(R.id.ll_status_setting));
            mIsDropStatus = !mIsDropStatus;
        });

        findViewById(R.id.ll_drop_word).setOnClickListener((v) -> {
            expand(!mIsDropWord, mIvDropWord, findViewById(R.id.ll_word_all));
            mIsDropWord = !mIsDropWord;
        });

        findViewById(R.id.ll_drop_write).setOnClickListener((v) -> {
            expand(!mIsDropWrite, mIvDropWrite, findViewById(R.id.ll_write_all));
            mIsDropWrite = !mIsDropWrite;
        });



        // Mirrors onBackPressed, so leaving through the title bar reports changes the same way as
        // the system back key.
        mTitleBar.getLlLeft().setOnClickListener((v) -> {
            if (change) {
                setResult(RESULT_OK);
            }
            closeAct();
        });

        // After VipActivity returns, onResume re-checks the VIP state and updates the label.
        mTitleBar.getLlRight().setOnClickListener((v) -> {
            startAct(VipActivity.class);
        });

        mCiOtherLanguageSpeakApi.setOnClickListener((v) -> chooseOtherSpeakApi());

        // These rows only flip their switches after the VIP check; the switch listeners further
        // down persist the value and set change.
        mLlAutoDanMaKu.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwAutoDanMaKu.setChecked(!mSwAutoDanMaKu.isChecked());
        }));

        mLlAutoToast.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwAutoToast.setChecked(!mSwAutoToast.isChecked());
        }));

        mLlAutoStatus.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwAutoStatus.setChecked(!mSwAutoStatus.isChecked());
        }));

        // This row and the write-normal row are not VIP-gated, and their listeners persist the
        // value without setting change.
        mLlWordRandomWrite.setOnClickListener((v -> {
            mSwWordRandomWrite.setChecked(!mSwWordRandomWrite.isChecked());
        }));

        mSwWordRandomWrite.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_word_random_write", isChecked);
        }));

        mLlWriteNormalEt.setOnClickListener((v -> {
            mSwWriteNormalEt.setChecked(!mSwWriteNormalEt.isChecked());
        }));

        mSwWriteNormalEt.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_write_normal_et", isChecked);
        }));

        // Toggling this switch saves the bullet drag-enable key and calls
        // MyApplication.updateDragEnable through its listener below.
        mLlClickTrans.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwDragEnable.setChecked(!mSwDragEnable.isChecked());
        }));

        mLlOfflineSpeak.setOnClickListener((v -> {
            mSwSpeakOffline.setChecked(!mSwSpeakOffline.isChecked());
        }));
        mLlWriteCase.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwWriteCase.setChecked(!mSwWriteCase.isChecked());
        }));

        mLlWordWriteCheck.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwWordWriteCheck.setChecked(!mSwWordWriteCheck.isChecked());
        }));

        mLlDragWrite.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwDragWrite.setChecked(!mSwDragWrite.isChecked());
        }));

        mLlIsRandom.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwIsRandom.setChecked(!mSwIsRandom.isChecked());
        }));


        // Each bullet option opens its picker only after the VIP check passes.
        mCiBulletSpeed.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseSpeed();
        });

        mCiBulletLines.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseBulletLines();
        });

        mCiBulletContent.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseBulletType();
        });

        mCiBulletSize.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseSize();
        });

        // Both gap rows share one picker, and the flag decides which key and which live display
        // are updated. Neither row is VIP-gated.
        mCiToastGapDuration.setOnClickListener((v) -> chooseGapDuration(false));
        mCiStatusGapDuration.setOnClickListener((v) -> chooseGapDuration(true));
        mCiHomeTransShowLines.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseTransLines();
        });

        mCiBulletTextSize.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseTextSize();
        });
        // The half-trans and hide-trans rows flip their switches without a VIP check.
        mLlHalfTrans.setOnClickListener((v -> mSwHalfTrans.setChecked(!mSwHalfTrans.isChecked())));
        mLlHideTrans.setOnClickListener((v -> mSwHideTrans.setChecked(!mSwHideTrans.isChecked())));
        mLlMemoryPosition.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwMemoryPosition.setChecked(!mSwMemoryPosition.isChecked());
        }));
        mLlAutoSpeak.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwAutoSpeak.setChecked(!mSwAutoSpeak.isChecked());
        }));
        mLlDelayShowCn.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwDelayShowCn.setChecked(!mSwDelayShowCn.isChecked());
        }));
        mLlShowSpeak.setOnClickListener((v -> {
            if (hintIfVip()) {
                return;
            }
            mSwShowSpeak.setChecked(!mSwShowSpeak.isChecked());
        }));




        // Tapping a color row is VIP-gated. Each call carries a title, a storage key and a default
        // that must equal the one used for the same key in initData.
        mCiBulletBgColor.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseColor(mCiBulletBgColor, "弹幕词条背景颜色", "sp_key_of_bullet_bg_color", 0x4d000000);
        });
        mCiStatusBgColor.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseColor(mCiStatusBgColor, "状态栏单词背景颜色", "sp_key_of_status_bg_color", 0x4d000000);
        });
        mCiBulletAreaBgColor.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseColor(mCiBulletAreaBgColor, "弹幕区域背景颜色", "sp_key_of_bullet_area_bg_color", Color.TRANSPARENT);
        });
        mCiTransWaKongTextColor.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseColor(mCiTransWaKongTextColor, "注释挖空部分文字颜色", "sp_key_of_trans_wa_kong_text_color", ThemeUtil.getThemeLightColor());
        });
        mCiBulletTextColor.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseColor(mCiBulletTextColor, "弹幕词条文字颜色", "sp_key_of_bullet_text_color", Color.WHITE);
        });
        mCiStatusTextColor.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseColor(mCiStatusTextColor, "状态栏单词文字颜色", "sp_key_of_status_text_color", Color.WHITE);
        });
        mCiBulletBorderColor.setOnClickListener((v) -> {
            if (hintIfVip()) {
                return;
            }
            chooseColor(mCiBulletBorderColor, "弹幕词条边框颜色", "sp_key_of_bullet_border_color", -12350209);
        });
        // A long press offers a reset to the default, with no VIP check. Returning true consumes
        // the long press, so the row's click handler does not also fire.
        mCiBulletBgColor.setOnLongClickListener((v) -> {
            resetColor(mCiBulletBgColor, "弹幕词条背景颜色", "sp_key_of_bullet_bg_color", 0x4d000000);
            return true;
        });
        mCiStatusBgColor.setOnLongClickListener((v) -> {
            resetColor(mCiStatusBgColor, "状态栏单词背景颜色", "sp_key_of_status_bg_color", 0x4d000000);
            return true;
        });
        mCiBulletAreaBgColor.setOnLongClickListener((v) -> {
            resetColor(mCiBulletAreaBgColor, "弹幕区域背景颜色", "sp_key_of_bullet_area_bg_color", Color.TRANSPARENT);
            return true;
        });
        mCiTransWaKongTextColor.setOnLongClickListener((v) -> {
            resetColor(mCiTransWaKongTextColor, "注释挖空部分文字颜色", "sp_key_of_trans_wa_kong_text_color", ThemeUtil.getThemeLightColor());
            return true;
        });
        mCiBulletTextColor.setOnLongClickListener((v) -> {
            resetColor(mCiBulletTextColor, "弹幕词条文字颜色", "sp_key_of_bullet_text_color", Color.WHITE);
            return true;
        });
        mCiStatusTextColor.setOnLongClickListener((v) -> {
            resetColor(mCiStatusTextColor, "状态栏单词文字颜色", "sp_key_of_status_text_color", Color.WHITE);
            return true;
        });
        mCiBulletBorderColor.setOnLongClickListener((v) -> {
            resetColor(mCiBulletBorderColor, "弹幕词条边框颜色", "sp_key_of_bullet_border_color", -12350209);
            return true;
        });

        // Unlike most switches here, this one calls its MyApplication update without first
        // checking whether a display is running.
        mSwHalfTrans.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_half_trans", isChecked);
            change = true;
            MyApplication.updateHalfTransEnable();
        });
        // Also removes the stored bullet scroll offset key before refreshing, so a saved offset is
        // not reused under the new layout.
        mSwHideTrans.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_hide_trans", isChecked);
            change = true;
            SpUtil.removeKey("sp_key_of_damaku_scroll_x");
            MyApplication.updateHideTransEnable();
        });
        mSwMemoryPosition.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_memory_posiiton_enable", isChecked);
            change = true;
        });
        mSwAutoDanMaKu.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_auto_start_dan_ma_ku", isChecked);
            change = true;
        });
        mSwAutoToast.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_auto_start_toast", isChecked);
            change = true;
        });
        mSwAutoStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_auto_start_status", isChecked);
            change = true;
        });

        mSwDragWrite.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_write_btn_drag", isChecked);
            change = true;
        });

        mSwDragEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_bullet_drag_enable", isChecked);
            change = true;
            MyApplication.updateDragEnable();
        });
        mSwSpeakOffline.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_offline_speak_english", isChecked);
            change = true;
        });
        mSwWriteCase.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_write_case_ignore", isChecked);
            change = true;
        });

        mSwWordWriteCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_write_check_enable", isChecked);
            change = true;
        });
        // Switching the order mode removes the stored toast last-index key, then restarts any
        // floating or toast display so it starts over in the new order.
        mSwIsRandom.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_is_random_memory", isChecked);
            SpUtil.removeKey("sp_key_of_toast_last_index");
            change = true;
            if (MyApplication.isFloating()) {
                MyApplication.startFloating(this, true);
            }
            if (MyApplication.isToasting()) {
                MyApplication.restartToasting(this);
            }
        });

        // The live update happens only while floating; a toast display picks up the stored value
        // another way.
        mSwAutoSpeak.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_auto_speak_dan_ma_ku", isChecked);
            change = true;
            if (MyApplication.isFloating()) {
                MyApplication.updateAutoSpeak();
            }

        });

        // Pushed to whichever of the floating or toast displays is running.
        mSwShowSpeak.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_show_speech", isChecked);
            change = true;
            if (MyApplication.isFloating() || MyApplication.isToasting()) {
                MyApplication.updateShowSpeech();
            }

        });
        mSwDelayShowCn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_toast_delay_show_ch", isChecked);
            change = true;
        });

        // This only opens the overlay permission request; the result callback does nothing, so
        // this screen shows no result.
        mCiFloatPermission.setOnClickListener((v) -> {
            PermissionUtils.requestPermission(this, new OnPermissionResult() {
                @Override
                public void permissionResult(boolean isOpen) {

                }
            });
        });

        mCiSpeakType.setOnClickListener((v) -> {
            chooseSpeakType();
        });

        mCiKoreaCookie.setOnClickListener((v) -> {
            refreshKoreaCookie();
        });

        mCiHomeWordShowMode.setOnClickListener((v) -> {
            chooseHomeShowMode();
        });

        // Explains the click-and-drag option in a one-button dialog whose button does nothing
        // beyond closing it.
        findViewById(R.id.iv_info_click_trans).setOnClickListener((v) -> {
            showHintDialog("【弹幕可点击与拖拽】", "" +
                    "1. 关闭此功能时：" +
                    "\n(1) 弹幕不会拦截或屏蔽您任何操作\n\n" +
                    "2. 打开此功能时:" +
                    "\n(1) 按住弹幕可以上下左右拖拽(注意：静态弹幕只能上下拖拽)" +
                    "\n(2) 双击弹幕可以暂停或继续滚动" +
                    "\n(3) 点击弹幕可以发音" +
                    "\n(4) 点击弹幕可以显示模糊和牢记按钮\n", "我知道了", null, new TwoBtnTextDialog.OnOneBtnTextClick() {
                @Override
                public void onBtnClick(TextView view) {

                }
            });
        });

        // Hands off to PermissionUtil to open the auto-start settings for this app.
        mSiBootPermission.setOnClickListener(v -> {
            PermissionUtil.goToBootSetting(this);
        });

        // Each shortcut request is wrapped so an exception is only printed to the log, and the
        // user sees no message.
        mCiBulletShortcut.setOnClickListener((v) -> {
            try {
                ShortcutUtil.addShortCutOfDanmaku(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mCiToastMaxLines.setOnClickListener((v) -> {
            chooseMaxLinesOfToast();
        });

        mCiToastShortcut.setOnClickListener((v) -> {
            try {
                ShortcutUtil.addShortCutOfToast(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mCiStatusShortcut.setOnClickListener((v) -> {
            try {
                ShortcutUtil.addShortCutOfStatus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * The VIP check runs before the sheet opens. Items 0 to 7 hold the labels 1 to 8 and store
     * position + 1, so tapping "3" at position 2 stores 3; the last item opens a free-entry dialog
     * instead.
     */
    private void chooseMaxLinesOfToast(){
        if (hintIfVip()) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("自定义");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                // The custom entry is recognised by its label, not by its position.
                if (s.equals("自定义")) {
                    showEditDialog("自定义静态弹幕注释最大行数", null, "请输入行数", false, true, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                        @Override
                        public void onRightClick(String msg) {
                            // Empty input is rejected first. Then any text that
                            // NumberUtil.toInteger turns into 0 or less is rejected, so only a
                            // positive count reaches the store.
                            if (StrUtil.isEmpty(msg)) {
                                ToastUtil.showToast("静态弹幕注释最大行数不能为空");
                                return;
                            }
                            int line = NumberUtil.toInteger(msg);
                            if (line <= 0) {
                                ToastUtil.showToast("静态弹幕注释最大行数必须大于0");
                                return;
                            }
                            // The row text is reread from the store rather than copied from the
                            // input. A running toast display is restarted so the new line limit
                            // applies.
                            SpUtil.putInt("sp_key_of_toast_max_lines", line);
                            mCiToastMaxLines.setText(SpUtil.getInt("sp_key_of_toast_max_lines", 1) + "");
                            if (MyApplication.isToasting()) {
                                MyApplication.restartToasting(SettingActivity.this);
                            }
                        }

                        @Override
                        public void onLeftClick(String msg) {

                        }
                    });
                } else {
                    // Fixed choice: position 0 to 7 maps to 1 to 8 lines.
                    SpUtil.putInt("sp_key_of_toast_max_lines", position + 1);
                    mCiToastMaxLines.setText(SpUtil.getInt("sp_key_of_toast_max_lines", 1) + "");
                    if (MyApplication.isToasting()) {
                        MyApplication.restartToasting(SettingActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Positions 0 to 7 map to 1 to 8 lines. No running display is notified, and change is not set.
     */
    private void chooseTransLines() {
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                SpUtil.putInt("sp_key_of_home_trans_show_lines", position + 1);
                mCiHomeTransShowLines.setText(SpUtil.getInt("sp_key_of_home_trans_show_lines", 3) + "");
            }
        });
    }

    /**
     * Arrow icons for the collapsible sections; expand swaps their image.
     */
    private ImageView mIvDropBullet;
    private ImageView mIvDropToast;
    private ImageView mIvDropCommon;
    private ImageView mIvDropStatus;
    private ImageView mIvDropWord;
    private ImageView mIvDropWrite;

    /**
     * true means the matching section is expanded; the click handlers in initEvent keep these in
     * step with the section visibility.
     */
    private boolean mIsDropBullet = true;
    private boolean mIsDropToast = true;
    private boolean mIsDropCommon = true;
    private boolean mIsDropStatus = true;
    private boolean mIsDropWord = true;
    private boolean mIsDropWrite = true;

    private LinearLayout mLlClickSpeak;
    private SwitchCompat mSwClickSpeak;

    private LinearLayout mLlClickSpeakToast;
    private SwitchCompat mSwClickSpeakToast;

    /**
     * Shows or hides a section's content and swaps its arrow: ic_down while expanded,
     * ic_drop_right while collapsed.
     */
    private void expand(boolean expand, ImageView ivExp, View llContent) {
        ivExp.setImageResource(expand ? R.drawable.ic_down : R.drawable.ic_drop_right);
        llContent.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    private void chooseHomeShowMode() {
        List<String> list = new ArrayList<>();
        list.add("显示单词+注释");
        list.add("仅显示单词");
        list.add("仅显示注释");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                // The position 0 to 2 is stored directly; updateHomeShowMode maps it back using
                // the same order.
                SpUtil.putInt("sp_key_of_home_show_content", position);
                updateHomeShowMode();
            }
        });
    }

    /**
     * The stored index is used directly into this five-item list, so it must be in the range 0 to
     * 4. chooseOtherSpeakApi keeps it there by storing positions from an identical list.
     */
    private void updateOtherSpeakApi() {
        List<String> list = new ArrayList<>();
        list.add("系统tts");
        list.add("德语");
        list.add("法语");
        list.add("韩语");
        list.add("日语");
        int index = SpUtil.getInt("sp_key_of_speak_api", 0);
        mCiOtherLanguageSpeakApi.setText(list.get(index));

        // Index 3 is the only choice that shows the cookie refresh row and its divider; every
        // other index hides both.
        mCiKoreaCookie.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        mLineKoreaCookie.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * The list must keep the same order as the one in updateOtherSpeakApi, because only the
     * position is stored.
     */
    private void chooseOtherSpeakApi() {
        List<String> list = new ArrayList<>();
        list.add("系统tts");
        list.add("德语");
        list.add("法语");
        list.add("韩语");
        list.add("日语");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                SpUtil.putInt("sp_key_of_speak_api", position);
                change = true;
                updateOtherSpeakApi();
            }
        });
    }

    /**
     * Asks for confirmation, then writes the default and refreshes the item text. Running views
     * are refreshed only if floating, toasting or the status view is active.
     */
    private void resetColor(ChooseItemView ciColor, String type, String sp, int defaultValue) {
        // The cancel button does nothing; only confirming writes anything.
        showConfirmDialog("重置颜色", "确定重置 " + type + " 吗?", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView view) {
                // The default is written explicitly rather than the key being removed, so any
                // later read of this key gets exactly this value.
                SpUtil.putInt(sp, defaultValue);
                ThemeUtil.updateChooseItemText(ciColor, sp, defaultValue);
                change = true;
                if (MyApplication.isFloating() || MyApplication.isToasting() || MyApplication.isStatusOpen()) {
                    MyApplication.updateColor();
                }
                ToastUtil.showToast("重置成功");
            }

            @Override
            public void onLeftClick(TextView view) {

            }
        });
    }

    private void chooseColor(ChooseItemView ciColor, String type, String sp, int defaultValue) {
        // Calls the inherited color picker, preset to the stored color or the default. Only the
        // callback's first value is saved, and the row is redrawn from it.
        chooseColor(type, SpUtil.getInt(sp, defaultValue), false, (selectedColor, color) -> {
            SpUtil.putInt(sp, selectedColor);
            ThemeUtil.updateChooseItemText(ciColor, sp, selectedColor);
            change = true;
            if (MyApplication.isFloating() || MyApplication.isToasting() || MyApplication.isStatusOpen()) {
                MyApplication.updateColor();
            }
        });
    }


    /**
     * The position 0 to 4 is stored as the speed level. MyApplication.updateSpeed is called
     * without checking whether a display is running.
     */
    private void chooseSpeed() {
        List<String> list = new ArrayList<>();
        list.add("慢");
        list.add("中");
        list.add("快");
        list.add("超快");
        list.add("变态快");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                SpUtil.putInt("sp_key_of_bullet_speed", position);
                change = true;
                updateSpeed();
                MyApplication.updateSpeed();
            }
        });
    }

    private void chooseBulletLines() {
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                // Stores position + 1 and shows the tapped label directly: tapping "3" at position
                // 2 stores 3 and shows "3".
                SpUtil.putInt("sp_key_of_bullet_lines", position + 1);
                change = true;
                mCiBulletLines.setText(s);

                MyApplication.updateLines();
            }
        });
    }

    private void chooseBulletType() {
        List<String> list = new ArrayList<>();
        list.add("有新词显示新词，无新词显示模糊");
        list.add("有模糊显示模糊，无模糊显示新词");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                // After storing, the saved scroll offset and toast last index are removed, so
                // displays restarted below begin from the start of the newly chosen content.
                SpUtil.putInt("sp_key_of_bullet_content", position);
                SpUtil.removeKey("sp_key_of_damaku_scroll_x");
                SpUtil.removeKey("sp_key_of_toast_last_index");
                updateBulletContent();
                change = true;
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(SettingActivity.this, true);
                }
                if (MyApplication.isToasting()) {
                    MyApplication.restartToasting(SettingActivity.this);
                }
            }
        });
    }

    /**
     * Rows and permission items, also looked up in initView.
     */
    private ChooseItemView mCiBulletSize;
    private ChooseItemView mCiToastGapDuration;
    private ChooseItemView mCiStatusGapDuration;
    private ChooseItemView mCiFloatPermission;
    private ChooseItemView mSiBootPermission;

    /**
     * The first ten labels are the values themselves, so the label is parsed into the stored
     * value. The last item opens a free-entry dialog.
     */
    private void chooseSize() {
        List<String> list = new ArrayList<>();
        list.add("10");
        list.add("20");
        list.add("30");
        list.add("40");
        list.add("50");
        list.add("60");
        list.add("70");
        list.add("80");
        list.add("90");
        list.add("100");
        list.add("自定义");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                if (s.equals("自定义")) {
                    showEditDialog("自定义首页新词数量", null, "请输入首页新词数量", false, true, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                        @Override
                        public void onRightClick(String msg) {
                            // Same checks as the custom line count: empty input is refused, and so
                            // is a parsed value of 0 or less.
                            if (StrUtil.isEmpty(msg)) {
                                ToastUtil.showToast("首页新词数量不能为空");
                                return;
                            }
                            int size = NumberUtil.toInteger(msg);
                            if (size <= 0) {
                                ToastUtil.showToast("首页新词数量必须大于0");
                                return;
                            }
                            SpUtil.putInt("sp_key_of_bullet_size", size);
                            // The row shows the typed text while the store gets its parsed int.
                            mCiBulletSize.setText(msg);
                            change = true;
                            // Running displays are restarted, not just updated, so the new word
                            // count takes effect.
                            if (MyApplication.isFloating()) {
                                MyApplication.restartFloating(SettingActivity.this);
                            }
                            if (MyApplication.isToasting()) {
                                MyApplication.restartToasting(SettingActivity.this);
                            }
                        }

                        @Override
                        public void onLeftClick(String msg) {

                        }
                    });
                } else {
                    SpUtil.putInt("sp_key_of_bullet_size", NumberUtil.toInteger(s));
                    mCiBulletSize.setText(s);
                    change = true;
                    if (MyApplication.isFloating()) {
                        MyApplication.restartFloating(SettingActivity.this);
                    }
                    if (MyApplication.isToasting()) {
                        MyApplication.restartToasting(SettingActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Both lists hold the values themselves, from 5 to 100, so the tapped label is parsed and
     * stored. isStatusBar selects the status key and its live update; otherwise the toast key is
     * used.
     */
    private void chooseGapDuration(boolean isStatusBar) {
        List<String> list = new ArrayList<>();
        list.add("5");
        list.add("10");
        list.add("15");
        list.add("20");
        list.add("25");
        list.add("30");
        list.add("35");
        list.add("40");
        list.add("45");
        list.add("50");
        list.add("55");
        list.add("60");
        list.add("70");
        list.add("80");
        list.add("90");
        list.add("100");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                if (isStatusBar) {
                    SpUtil.putInt("sp_key_of_status_gap_duration", NumberUtil.toInteger(s));
                    mCiStatusGapDuration.setText(s);
                    change = true;
                    if (MyApplication.isStatusOpen()) {
                        MyApplication.updateStatusDuration();
                    }
                } else {
                    SpUtil.putInt("sp_key_of_toast_gap_duration", NumberUtil.toInteger(s));
                    mCiToastGapDuration.setText(s);
                    change = true;
                    if (MyApplication.isToasting()) {
                        MyApplication.updateToastDuration();
                    }
                }
            }
        });
    }

    private void chooseTextSize() {
        // The dialog view is scaled with SimpleUtil before use, so sizes in it match the rest of
        // the scaled UI.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bullet_text_size, null);
        SimpleUtil.scaleView(view);
        SeekBar seekBar = view.findViewById(R.id.sb_size);
        TextView tvSize = view.findViewById(R.id.tv_size);
        // The seek bar starts at 0 for size 20, so every conversion adds or subtracts 20. The
        // preview changes only while the user drags.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(progress + 20));
                    tvSize.setText("这里是文字大小: " + (progress + 20));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A stored 46 becomes progress 26. Confirming without dragging stores 26 + 20 = 46 again.
        int textSize = SpUtil.getInt("sp_key_of_bullet_text_size", 46);
        seekBar.setProgress(textSize - 20);
        tvSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, SimpleUtil.getScaledValue(textSize));
        tvSize.setText("这里是文字大小: " + (textSize));
        // Cancel does nothing; only the positive button saves the size and refreshes a running
        // floating or toast display.
        new AlertDialog.Builder(this)
                .setTitle("弹幕文字大小")
                .setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int progress = seekBar.getProgress() + 20;
                        SpUtil.putInt("sp_key_of_bullet_text_size", progress);
                        mCiBulletTextSize.setText(progress + "");
                        change = true;
                        if (MyApplication.isFloating() || MyApplication.isToasting()) {
                            MyApplication.updateTextSize();
                        }
                    }
                })
                .show();
    }

    private void chooseSpeakType() {
        List<String> list = new ArrayList<>();
        list.add("英式发音");
        list.add("美式发音");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String s) {
                // Stores 1 for the first option and 2 for the second, matching the == 1 check in
                // initData. Only a floating display is updated live.
                SpUtil.putInt("sp_key_of_speak_type", position + 1);
                mCiSpeakType.setText(s);
                if (MyApplication.isFloating()) {
                    MyApplication.updateSpeechType();
                }
            }
        });
    }

    /**
     * Further row and switch references, assigned in initView.
     */
    private LinearLayout mLlWriteNormalEt;
    private SwitchCompat mSwWriteNormalEt;

    private SwitchCompat mSwFullWidthToast;
    private LinearLayout mLlFullWidthToast;

    private ChooseItemView mCiBulletShortcut;
    private ChooseItemView mCiToastShortcut;
    private ChooseItemView mCiStatusShortcut;

    private ChooseItemView mCiToastMaxLines;
    private ChooseItemView mCiHomeTransShowLines;

    private ChooseItemView mCiTransWaKongStyle;

    /**
     * Status-word position and width bars. Their ranges are set in initData from the screen size.
     */
    private AppCompatSeekBar mSeekBarXStatus;
    private AppCompatSeekBar mSeekBarYStatus;
    private AppCompatSeekBar mSeekBarWidthStatus;

    private LinearLayout mLlDragWrite;
    private SwitchCompat mSwDragWrite;

    @Override
    public void onBackPressed() {
        // Same rule as the title-bar back button: any recorded change reports RESULT_OK before the
        // screen closes.
        if (change) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // Applies the theme's light color to the listed switches; a switch not in this call keeps
        // its default tint. Three of them are looked up again by id rather than through fields.
        ThemeUtil.updateSwitchTintColor(this, themeLightColor, mSwAutoToast, mSwAutoStatus, mSwClickSpeak,
                mSwWordWriteCheck, mSwDelayShowCn, mSwSpeakOffline, mSwIsRandom, mSwDragEnable, mSwAutoDanMaKu,
                mSwHalfTrans, mSwClickSpeakToast, findViewById(R.id.sw_click_word_speak), findViewById(R.id.sw_auto_speak), findViewById(R.id.sw_show_speech),
                mSwMemoryPosition, mSwWordRandomWrite, mSwDragWrite, mSwWriteCase);
    }
}
