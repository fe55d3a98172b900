/*
 * Gives every screen its shared behaviour. It works out the theme colors from preferences before
 * the layout is built, then colors whichever standard views the layout contains, and it does this
 * again on each ThemeChangeEvent. The dialog helpers pass through to BaseActivity's dialogs and
 * keep the hint, upgrade and word dialogs so that callers can ask whether they are showing. The
 * word dialog reads and saves WordTable rows through WordDao and speaks through MyApplication.
 * Picking a picture, taking a photo and cropping all finish in hooks (onImageChosen, onPhotoTake,
 * onImageCrop). The two that are not empty forward the file as an EventBus event only while a
 * MyBaseFragment is attached.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.IPermission;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.Indicator;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.CopyUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.FileChooser;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.PhotoUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.thread.AsyncExecutor;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.event.FileChosenEvent;
import me.zhouzhuo810.memorizewords.data.event.FileCropEvent;
import me.zhouzhuo810.memorizewords.data.event.ThemeChangeEvent;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.vp.VipActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.ui.widget.WordExampleTextView;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;
import me.zhouzhuo810.sardine.Sardine;
import me.zhouzhuo810.sardine.impl.OkHttpSardine;

/**
 * Base of the app's screens: theme colors, the word dialog, the app's dialogs, VIP check, picture
 * picking and cropping, WebDAV client and permission requests.
 */
public abstract class MyBaseActivity extends BaseActivity {

    /**
     * Request code that lets onActivityResult tell a camera result apart from the picture
     * chooser's results.
     */
    private static final int REQUEST_TAKE_PHOTO = 1010;

    /**
     * Read by hintIfVip; nothing here sets it, so it stays false unless a subclass assigns it.
     */
    protected boolean mIsVip = false;
    /**
     * Set by updateThemeColor. themeColor colors the title bar and status bar, and themeLightColor
     * colors the progress bar, the add button and the selected memory-state icon.
     */
    protected int themeColor;
    protected int themeLightColor;

    /**
     * Kept so that showWordDialog can check whether a word dialog is already on screen.
     */
    private Dialog mWordDialog;
    private Dialog mHintDialog;
    private Dialog mUpgradeDialog;
    /**
     * Lives from choosePicture until onActivityResult gets a file from it, then is dropped.
     */
    private FileChooser mPictureChooser;
    /**
     * Cached WebDAV client; getSardine creates it lazily and updateSardine replaces it.
     */
    private Sardine mSardine;

    public interface CheckVipListener {
        void onResult(boolean isVip, boolean isForever, int leftDays, boolean isCustomBtn, boolean disableOAID,
                      boolean serverReplied, boolean hasTry, String useDays);
    }

    public interface OnColorChosenListener {
        void onColorChoose(int color, String colorText);
    }

    /**
     * The colors are known before initData; the views are themed once they exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // updateTheme runs only if super.onCreate has not already finished the screen; a screen
        // that closes itself during setup is left unthemed.
        updateThemeColor();
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            updateTheme();
        }
    }

    protected void updateThemeColor() {
        // Dark mode ignores the saved color and always uses colorPrimary; the light color comes
        // from preferences in both modes.
        themeColor = isDarkMode() ? getResources().getColor(R.color.colorPrimary)
                : SpUtil.getInt("sp_key_of_theme_color", getResources().getColor(R.color.colorPrimary));
        themeLightColor = SpUtil.getInt("sp_key_of_theme_light_color", getResources().getColor(R.color.colorAccent));
    }

    protected void updateTheme() {
        updateThemeColor();
        // Only the tab indicator switches to colorMain2 in dark mode; the title bar keeps
        // themeColor.
        int tabColor = isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor;
        // findViewById returns null when the layout lacks the id, so each check limits theming to
        // the views this screen actually has.
        TitleBar titleBar = findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setBackgroundColor(themeColor);
        }
        ZzHorizontalProgressBar pbProgress = findViewById(R.id.pb_progress);
        if (pbProgress != null) {
            pbProgress.setProgressColor(themeLightColor);
        }
        Indicator indicator = findViewById(R.id.indicator);
        if (indicator != null) {
            indicator.setUnderlineColor(tabColor).setTabTextColorSelect(tabColor).update();
        }
        FloatingActionButton fab = findViewById(R.id.fab_add);
        if (fab != null) {
            ThemeUtil.updateFabBgColor(fab, themeLightColor);
        }
        // A subclass that returns true from customImmersion keeps its own status and navigation
        // bar setup and skips this one.
        if (!customImmersion()) {
            ImmersionBar.with(this)
                    .statusBarColorInt(themeColor)
                    .navigationBarColor(R.color.colorTabBg)
                    .autoDarkModeEnable(true)
                    .fitsSystemWindows(true)
                    .init();
        }
    }

    /**
     * True when the screen styles the status and navigation bars itself.
     */
    public boolean customImmersion() {
        return false;
    }

    public boolean isDarkMode() {
        // Tests the night bit of uiMode; the "night no" and "undefined" values do not contain that
        // bit, so they count as light mode.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChangeEvent(ThemeChangeEvent event) {
        updateTheme();
    }

    public void checkVip(CheckVipListener listener) {
        AccountUtil.checkVip(this, getClass().getSimpleName(), listener);
    }

    /**
     * Shows the VIP hint and returns true when the user is not VIP.
     */
    public boolean hintIfVip() {
        // A VIP user gets false and no dialog. Otherwise the right button opens VipActivity, the
        // left one only closes the dialog, and true is returned at once without waiting for a
        // choice.
        if (mIsVip) {
            return false;
        }
        showConfirmDialog("VIP功能", "该功能为VIP专属功能，是否开通VIP？", "取消", "开通VIP", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onLeftClick(TextView v) {
            }

            @Override
            public void onRightClick(TextView v) {
                startAct(VipActivity.class);
            }
        });
        return true;
    }

    /**
     * Runs background off the main thread, then thenOnMain on it unless the screen is destroyed first.
     */
    public void async(Runnable background, Runnable thenOnMain) {
        // background always runs to the end on the executor's thread, even if the screen is closed
        // meanwhile. Only the main-thread step is skipped once the screen is destroyed, since it
        // usually touches views or dialogs.
        AsyncExecutor.getInstance().execute(() -> {
            background.run();
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    thenOnMain.run();
                }
            });
        });
    }

    public void openWeb(String title, String url, String params) {
        Intent intent = new Intent(this, WebActivity.class);
        // url is always put; title and params are added only when given, so WebActivity sees no
        // extra for a null value.
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        if (params != null) {
            intent.putExtra("params", params);
        }
        startActWithIntent(intent);
    }

    public void showLoading(String msg) {
        showLoadingDialog(msg);
    }

    public void showConfirmDialog(String title, String msg, TwoBtnTextDialog.OnTwoBtnTextClick click) {
        showConfirmDialog(title, msg, null, null, true, click);
    }

    public void showConfirmDialog(String title, String msg, String leftText, String rightText, TwoBtnTextDialog.OnTwoBtnTextClick click) {
        showConfirmDialog(title, msg, leftText, rightText, true, click);
    }

    public void showConfirmDialog(String title, String msg, String leftText, String rightText, boolean cancelable,
                                  TwoBtnTextDialog.OnTwoBtnTextClick click) {
        showTwoBtnTextDialog(title, msg, leftText, rightText, cancelable, click);
    }

    public void showHintDialog(String title, String msg, TwoBtnTextDialog.OnOneBtnTextClick click) {
        showHintDialog(title, msg, null, null, click);
    }

    /**
     * The two-button hint; typed Object so that a null listener picks the one-button form.
     */
    public void showHintDialog(String title, String msg, Object twoBtnClick) {
        // A non-null argument that is not an OnTwoBtnTextClick throws ClassCastException here. The
        // cast selects the two-button overload below, with no right text and no dismiss listener.
        showHintDialog(title, msg, null, null, (TwoBtnTextDialog.OnTwoBtnTextClick) twoBtnClick);
    }

    public void showHintDialog(String title, String msg, String btnText, TwoBtnTextDialog.OnOneBtnTextClick click) {
        showHintDialog(title, msg, btnText, null, click);
    }

    public void showHintDialog(String title, String msg, String btnText, DialogInterface.OnDismissListener onDismiss,
                               TwoBtnTextDialog.OnOneBtnTextClick click) {
        // The reference is replaced by each call, so isHinting reports only the most recent hint
        // dialog.
        mHintDialog = showOneBtnTextDialog(title, msg, btnText, true, click);
        mHintDialog.setOnDismissListener(onDismiss);
    }

    public void showHintDialog(String title, String msg, String rightText, DialogInterface.OnDismissListener onDismiss,
                               TwoBtnTextDialog.OnTwoBtnTextClick click) {
        // The two-button form gets only a right text; the left text is passed as null.
        mHintDialog = showTwoBtnTextDialog(title, msg, null, rightText, true, click);
        mHintDialog.setOnDismissListener(onDismiss);
    }

    public boolean isHinting() {
        return mHintDialog != null && mHintDialog.isShowing();
    }

    public void showUpgradeDialog(String versionName, String upgradeNote, String leftText, String rightText, boolean cancelable,
                                  TwoBtnTextDialog.OnTwoBtnTextClick click) {
        // Kept so that isUpgrading can report whether this dialog is still on screen.
        mUpgradeDialog = showTwoBtnTextDialog("发现新版本 " + versionName, upgradeNote, leftText, rightText, cancelable, click);
    }

    public boolean isUpgrading() {
        return mUpgradeDialog != null && mUpgradeDialog.isShowing();
    }

    public void showEditDialog(String title, String content, TwoBtnEditDialog.OnTwoBtnEditClick click) {
        showEditDialog(title, content, null, true, false, click);
    }

    public void showEditDialog(String title, String content, String hint, boolean cancelable, boolean numberOnly,
                               TwoBtnEditDialog.OnTwoBtnEditClick click) {
        showTwoBtnEditDialog(title, content, hint, cancelable, numberOnly, click);
    }

    /**
     * Asks for the color as hex text; opaque drops the alpha digits.
     */
    public void chooseColor(String title, int color, boolean opaque, OnColorChosenListener listener) {
        // For 0x80FF0000, opaque shows "#FF0000" after masking off the alpha; otherwise it shows
        // "#80FF0000". %X prints a negative int as its unsigned hex digits.
        String format = opaque ? "#%06X" : "#%08X";
        showTwoBtnEditDialog(title, String.format(format, opaque ? color & 0xFFFFFF : color), opaque ? "#RRGGBB" : "#AARRGGBB",
                true, false, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                    @Override
                    public void onLeftClick(String text) {
                    }

                    @Override
                    public void onRightClick(String text) {
                        String s = text.trim();
                        try {
                            // A missing '#' is added, so "FF0000" parses as "#FF0000". Text that
                            // parseColor rejects throws IllegalArgumentException, which only shows
                            // a toast, and the listener is not called.
                            int c = Color.parseColor(s.startsWith("#") ? s : "#" + s);
                            // In opaque mode the alpha is forced to full even when eight digits
                            // were typed: "#80FF0000" becomes 0xFFFF0000 and is reported as
                            // "#FF0000".
                            c = opaque ? c | 0xFF000000 : c;
                            listener.onColorChoose(c, String.format(format, opaque ? c & 0xFFFFFF : c));
                        } catch (IllegalArgumentException e) {
                            ToastUtil.showToast("颜色格式不正确");
                        }
                    }
                });
    }

    /**
     * The same dialog as MyBaseFragment's: counts a pop, and a call while it shows is ignored.
     */
    public void showWordDialog(final WordTable word, final DialogInterface.OnDismissListener dismissListener) {
        if (mWordDialog != null && mWordDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_word, null);
        SimpleUtil.scaleView(view);
        TextView tvWord = view.findViewById(R.id.tv_word);
        TextView tvVoice = view.findViewById(R.id.tv_voice);
        TextView tvTrans = view.findViewById(R.id.tv_trans);
        WordExampleTextView tvExample = view.findViewById(R.id.tv_example);
        tvWord.setOnClickListener(v -> {
            CopyUtil.copyPlainText(word.word, word.word);
            ToastUtil.showToast("\u5355\u8bcd " + word.word + " \u5df2\u590d\u5236\u5230\u526a\u8d34\u677f");
        });

        // Both arrays are in memoryState order. A row's index becomes the state it sets, and
        // paintStates highlights the icon whose index equals memoryState.
        ImageView[] icons = {view.findViewById(R.id.iv_new_word), view.findViewById(R.id.iv_ing), view.findViewById(R.id.iv_done)};
        View[] rows = {view.findViewById(R.id.rl_new), view.findViewById(R.id.rl_ing), view.findViewById(R.id.rl_done)};
        paintStates(word, icons);
        for (int i = 0; i < rows.length; i++) {
            final int state = i;
            rows[i].setOnClickListener(v -> {
                // Choosing the first state clears both timestamps. The second sets ingTime. Any
                // other row sets doneTime and leaves ingTime as it was.
                word.memoryState = state;
                if (state == WordTable.MEMORY_STATE_TODO) {
                    word.ingTime = 0;
                    word.doneTime = 0;
                } else if (state == WordTable.MEMORY_STATE_ING) {
                    word.ingTime = System.currentTimeMillis();
                } else {
                    word.doneTime = System.currentTimeMillis();
                }
                WordDao.updateWord(word);
                paintStates(word, icons);
                if (state == WordTable.MEMORY_STATE_DONE) {
                    ForeMusicService.done();
                } else {
                    ForeMusicService.todo();
                }
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(this, true);
                }
                AppWidgetUtil.justUpdateAll();
            });
        }

        // Links use the same color rule as the tab indicator: colorMain2 in dark mode, otherwise
        // themeColor.
        int linkColor = isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor;
        int[] linkIds = {R.id.tv_you_dao, R.id.tv_ou_lu, R.id.tv_jin_shan};
        String[] linkNames = {"\u6709\u9053-", "\u6b27\u8def-", "\u91d1\u5c71-"};
        // The arrays line up by index. Two of the base URLs can be replaced through system
        // properties, and the third is fixed. The word is URI-encoded and appended, so "ice cream"
        // ends in "ice%20cream".
        String[] linkUrls = {System.getProperty("memorizewords.youdao", "https://m.youdao.com") + "/dict?le=eng&q=", "https://dict.eudic.net/mdicts/en/",
                System.getProperty("memorizewords.iciba", "https://www.iciba.com") + "/word?w="};
        for (int i = 0; i < linkIds.length; i++) {
            final int k = i;
            TextView tvLink = view.findViewById(linkIds[i]);
            tvLink.setTextColor(linkColor);
            tvLink.setOnClickListener(v -> openWeb(linkNames[k] + word.word, linkUrls[k] + Uri.encode(word.word), null));
        }

        // Words that canSpeak show the button row and bottom line; the others show an empty spacer
        // in their place.
        boolean canSpeak = word.canSpeak();
        view.findViewById(R.id.ll_buttons).setVisibility(canSpeak ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.line_bottom).setVisibility(canSpeak ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_empty).setVisibility(canSpeak ? View.GONE : View.VISIBLE);

        TextView tvFinishTime = view.findViewById(R.id.tv_finish_time);
        tvFinishTime.setText("\u7262\u8bb0\u65f6\u95f4\uff1a" + DateUtil.formatDate(word.doneTime, "yyyy/MM/dd HH:mm"));
        // A doneTime of 0 means the word is not marked done (the first row clears it), so the
        // finish-time line is hidden.
        tvFinishTime.setVisibility(word.doneTime == 0 ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_write_times)).setText("\u9ed8\u5199\u6b63\u786e / \u9519\u8bef / \u6b63\u786e\u7387\uff1a"
                + word.writeTrueTimes + " / " + word.writeErrorTimes + " / " + word.getWriteRightPercent());
        ((TextView) view.findViewById(R.id.tv_pop_times)).setText("\u5f39\u51fa / \u8df3\u8fc7\u6b21\u6570 / \u719f\u7ec3\u5ea6\uff1a"
                + word.popTimes + " / " + word.jumpTimes + " / " + NumberUtil.formatFloatWithDecimal(word.getPercent(), 1) + "%");
        ((TextView) view.findViewById(R.id.tv_review_times)).setText("\u5b66\u4e60 / \u590d\u4e60 / \u9009\u9519\u6b21\u6570\uff1a"
                + word.studyTimes + " / " + word.reviewTimes + " / " + word.chosenErrorTimes);

        tvWord.setText(word.word);
        // A speak type of 1, which is also the default, shows the UK phonetic; any other value
        // shows the US one. An empty phonetic shows as "//".
        String phone = SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? word.ukphone : word.usphone;
        tvVoice.setText("/" + (StrUtil.isEmpty(phone) ? "" : phone) + "/");
        view.findViewById(R.id.ll_voice).setOnClickListener(v -> speakWord(word));
        LatexUtil.setText(tvTrans, word);
        tvExample.setExample(word.word, word.example);
        tvExample.setVisibility(StrUtil.isEmpty(word.example) ? View.GONE : View.VISIBLE);
        // A tap speaks the shown text with the Chinese voice. A long press copies the raw trans or
        // example, with the word as the clip label.
        tvTrans.setOnClickListener(v -> MyApplication.speakChinese(tvTrans.getText().toString(), null));
        tvExample.setOnClickListener(v -> MyApplication.speakChinese(tvExample.getText().toString(), null));
        tvTrans.setOnLongClickListener(v -> {
            CopyUtil.copyPlainText(word.word, word.trans);
            ToastUtil.showToast("\u6ce8\u91ca\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f");
            return true;
        });
        tvExample.setOnLongClickListener(v -> {
            CopyUtil.copyPlainText(word.word, word.example);
            ToastUtil.showToast("\u4f8b\u53e5\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f");
            return true;
        });

        mWordDialog = new Dialog(this, R.style.transparentWindow);
        mWordDialog.setContentView(view);
        // Dismissing stops any speech before the caller's listener runs, so the spoken word never
        // outlives the dialog.
        mWordDialog.setOnDismissListener(dialog -> {
            MyApplication.stopTts();
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        });
        mWordDialog.show();
        // The window is adjusted after show, to fill the screen width and wrap its content in
        // height; a null window keeps the style's default size.
        Window window = mWordDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // The word is spoken and popTimes is saved as soon as the dialog opens, so a pop counts
        // even if the user closes it at once.
        speakWord(word);
        word.popTimes++;
        WordDao.updateWord(word);
    }

    private void paintStates(WordTable word, ImageView[] icons) {
        int other = getResources().getColor(R.color.colorTitle);
        for (int i = 0; i < icons.length; i++) {
            ColorUtil.setIconColor(icons[i], word.memoryState == i ? themeLightColor : other);
        }
    }

    private static void speakWord(WordTable word) {
        // Words that canSpeak use the English voice; the rest are played through speakOther with
        // the word's mp3.
        if (word.canSpeak()) {
            MyApplication.speakEnglish(word.word);
        } else {
            MyApplication.speakOther(word.word, word.mp3);
        }
    }

    /**
     * Picks an image; the copy arrives in onImageChosen.
     */
    public void choosePicture() {
        // Each call makes a new chooser, replacing any earlier one whose result has not arrived.
        mPictureChooser = new FileChooser(this);
        PhotoUtil.chooseImage(mPictureChooser, false);
    }

    /**
     * Takes a photo with the device's camera app; the picture arrives in onPhotoTake.
     */
    public void takePhoto() {
        try {
            // Without an output URI, the camera app returns only a small Bitmap in the "data"
            // extra, which onActivityResult saves. When no app handles the intent, a toast is
            // shown.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast("没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to PhotoUtil first. A non-null file means a picture was picked,
        // so the chooser is dropped and the file is handed on.
        File picked = PhotoUtil.onActivityResultPhoto(mPictureChooser, requestCode, resultCode, data);
        if (picked != null) {
            mPictureChooser = null;
            onImageChosen(picked);
        }
        // The camera Bitmap is written as a JPEG to the cache folder under a time-stamped name;
        // onPhotoTake runs only when the write succeeds.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            File photo = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            if (saveBitmap((Bitmap) data.getExtras().get("data"), photo.getPath())) {
                onPhotoTake(photo);
            }
        }
    }

    /**
     * Empty hook; screens that take photos override it to receive the saved file.
     */
    protected void onPhotoTake(File photoFile) {
    }

    /**
     * Screens holding the app's fragments hand the pick on to them.
     */
    protected void onImageChosen(File file) {
        // The path goes out as a FileChosenEvent only while a MyBaseFragment is attached;
        // otherwise the pick is dropped here unless a subclass overrides this.
        if (hostsAppFragments()) {
            EventBusUtil.post(new FileChosenEvent(file.getAbsolutePath()));
        }
    }

    /**
     * Only path is forwarded in the FileCropEvent; uri is not used here.
     */
    protected void onImageCrop(Uri uri, String path) {
        if (hostsAppFragments()) {
            EventBusUtil.post(new FileCropEvent(path));
        }
    }

    private boolean hostsAppFragments() {
        // Returns true at the first attached fragment that is a MyBaseFragment; with no fragments
        // the result is false.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MyBaseFragment) {
                return true;
            }
        }
        return false;
    }

    public void startCropImage(String srcPath, String destPath) {
        // Zero width and height make crop keep the source size.
        startCropImage(srcPath, destPath, 0, 0);
    }

    /**
     * Center-crops the image to the w:h ratio, scales it to w x h (0 keeps its size) and writes it
     * to destPath, then calls onImageCrop.
     */
    public void startCropImage(String srcPath, String destPath, int w, int h) {
        // A one-element array lets the background lambda pass its result to the main-thread step,
        // which runs only after the background step has finished.
        boolean[] ok = new boolean[1];
        async(() -> ok[0] = crop(srcPath, destPath, w, h), () -> {
            if (ok[0]) {
                onImageCrop(Uri.fromFile(new File(destPath)), destPath);
            } else {
                ToastUtil.showToast("图片处理失败");
            }
        });
    }

    private static boolean crop(String srcPath, String destPath, int w, int h) {
        // The first decode reads only the size. An unreadable or non-image file leaves outWidth or
        // outHeight at 0 or below, and crop returns false.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return false;
        }
        if (w <= 0 || h <= 0) {
            w = o.outWidth;
            h = o.outHeight;
        }
        // cover is the scale at which the image just covers w x h. For 4000x3000 to 200x200, cover
        // is 0.0667. inSampleSize doubles while sample*2*cover stays at most 1, so it reaches 8
        // and decodes 500x375, still larger than the target.
        float cover = Math.max((float) w / o.outWidth, (float) h / o.outHeight);
        o.inSampleSize = 1;
        while (o.inSampleSize * 2 * cover <= 1) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(srcPath, o);
        if (src == null) {
            return false;
        }
        // Recomputed from the decoded size, which may differ from the estimate. For 500x375, scale
        // is 0.533, so the crop is 375x375 starting at x 62, y 0, and is then scaled to 200x200.
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        // min keeps rounding from making the crop larger than the decoded image.
        int cw = Math.min(src.getWidth(), Math.round(w / scale));
        int ch = Math.min(src.getHeight(), Math.round(h / scale));
        Bitmap part = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
        return saveBitmap(Bitmap.createScaledBitmap(part, w, h, true), destPath);
    }

    private static boolean saveBitmap(Bitmap bitmap, String path) {
        // A path ending in ".png", in any case, is written as PNG; any other path as JPEG at
        // quality 90. Failing to open or write the file returns false.
        boolean png = path.toLowerCase(Locale.ROOT).endsWith(".png");
        try (FileOutputStream os = new FileOutputStream(path)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The WebDAV client with the stored credentials, made on first use.
     */
    public Sardine getSardine() {
        return mSardine == null ? updateSardine() : mSardine;
    }

    public Sardine updateSardine() {
        // Credentials are read when this runs. getSardine keeps returning the cached client, so
        // call this after the stored credentials change.
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(AccountUtil.getWebDavUsername(), AccountUtil.getWebDavPwd());
        mSardine = sardine;
        return sardine;
    }

    public void requestManageFilePermission(OnPermissionCallback callback) {
        // Asks for all-files access through XXPermissions; the callback receives the outcome.
        requestPermission(PermissionLists.getManageExternalStoragePermission(), callback);
    }

    public void requestAlertWindowPermission(OnPermissionCallback callback) {
        // Asks for the draw-over-other-apps permission; the callback receives the outcome.
        requestPermission(PermissionLists.getSystemAlertWindowPermission(), callback);
    }

    public void requestCameraWindowPermission(OnPermissionCallback callback) {
        // Despite its name, this asks only for the camera permission.
        requestPermission(PermissionLists.getCameraPermission(), callback);
    }

    private void requestPermission(IPermission permission, OnPermissionCallback callback) {
        XXPermissions.with(this).permission(permission).request(callback);
    }
}
