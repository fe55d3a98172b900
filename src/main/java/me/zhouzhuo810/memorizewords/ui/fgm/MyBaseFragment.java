/*
 * Shared base for the app's fragments: it keeps two theme colors, repaints themed views and the
 * system bars, and shows a single word-detail dialog. updateThemeColor reads the colors from
 * preferences, or forces the primary color in dark mode. onViewCreated calls it before the
 * superclass does its work, and updateTheme runs again on visibility and on every
 * ThemeChangeEvent. The word dialog lives in mDialog, and a new one is built only when none is
 * showing; onStop closes it unless a subclass overrides notDismiss. VIP checks, background work
 * and permission requests are passed on to the hosting MyBaseActivity.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.ui.fgm.BaseFragment;
import me.zhouzhuo810.magpiex.ui.widget.Indicator;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.CopyUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.event.ThemeChangeEvent;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.act.WebActivity;
import me.zhouzhuo810.memorizewords.ui.widget.WordExampleTextView;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MyBaseFragment extends BaseFragment {

    protected boolean mIsVip = false;
    /**
     * Main theme color, used for the title bar, the status bar and, in light mode, the dialog's
     * dictionary links; updateThemeColor refreshes it.
     */
    protected int themeColor;
    /**
     * Accent color that marks the active memory-state icon and colors the progress bar and the add
     * button.
     */
    protected int themeLightColor;

    @Override
    protected void onVisible() {
        super.onVisible();
        // Re-reads the colors each time the fragment becomes visible, so a theme change made on
        // another screen shows when the user comes back.
        updateTheme();
    }

    /**
     * Subclasses can override this to give the status bar a color other than themeColor;
     * updateTheme passes the result to ImmersionBar.
     */
    protected int getStatusBarColorInt() {
        return themeColor;
    }

    /**
     * Casts the host activity, so the fragment must sit in a MyBaseActivity; returns null while
     * the fragment is detached.
     */
    public MyBaseActivity getMyAct() {
        return (MyBaseActivity) getActivity();
    }

    /**
     * The one word dialog this fragment owns; showWordDialog checks it so that two dialogs never
     * stack.
     */
    private Dialog mDialog;

    /**
     * Hook for subclasses: returning true keeps the word dialog open when the fragment stops.
     */
    public boolean notDismiss() {
        return false;
    }

    /**
     * Shows the dialog and counts it as a pop.
     */
    public void showWordDialog(final WordTable word, DialogInterface.OnDismissListener dismissListener) {
        showWordDialog(word, true, dismissListener);
    }

    /**
     * Builds and shows the word-detail dialog; if one is already showing, the call does nothing,
     * so the word is neither spoken nor counted. Each of the three state rows saves the new state,
     * recolors the icons and then refreshes the music service, the counts, the floating window and
     * the widgets. After show(), the word's audio plays and, when countPop is true, popTimes goes
     * up by one and is saved.
     */
    public void showWordDialog(final WordTable word, boolean countPop, final DialogInterface.OnDismissListener dismissListener) {
        if (mDialog == null || !mDialog.isShowing()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_word, null);
            SimpleUtil.scaleView(view);

            TextView tvWord = view.findViewById(R.id.tv_word);
            tvWord.setOnClickListener(v -> {
                CopyUtil.copyPlainText(word.word, word.word);
                ToastUtil.showToast("\u5355\u8bcd " + word.word + " \u5df2\u590d\u5236\u5230\u526a\u8d34\u677f");
            });
            TextView tvVoice = view.findViewById(R.id.tv_voice);
            LinearLayout llVoice = view.findViewById(R.id.ll_voice);
            TextView tvTrans = view.findViewById(R.id.tv_trans);
            WordExampleTextView tvExample = view.findViewById(R.id.tv_example);
            TextView tvYouDao = view.findViewById(R.id.tv_you_dao);
            TextView tvOuLu = view.findViewById(R.id.tv_ou_lu);
            TextView tvJinShan = view.findViewById(R.id.tv_jin_shan);

            ImageView ivNewWord = view.findViewById(R.id.iv_new_word);
            ImageView ivIng = view.findViewById(R.id.iv_ing);
            ImageView ivDone = view.findViewById(R.id.iv_done);
            // The icon that matches the current memoryState gets themeLightColor, and the other
            // two get the title color.
            ColorUtil.setIconColor(ivDone, word.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(ivIng, word.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(ivNewWord, word.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
            View rlNew = view.findViewById(R.id.rl_new);
            View rlIng = view.findViewById(R.id.rl_ing);
            View rlDone = view.findViewById(R.id.rl_done);
            // Marking the word as new clears both the ing and done timestamps before saving.
            rlNew.setOnClickListener(v -> {
                word.memoryState = WordTable.MEMORY_STATE_TODO;
                word.ingTime = 0;
                word.doneTime = 0;
                WordDao.updateWord(word);
                // Recolors right after the change, so the open dialog shows the new state without
                // being rebuilt.
                ColorUtil.setIconColor(ivDone, word.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivIng, word.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivNewWord, word.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ForeMusicService.todo();
                // After each save these calls refresh the counts, restart the floating window if
                // it is active, and update the widgets, so other views pick up the new state.
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(getContext(), true);
                }
                AppWidgetUtil.justUpdateAll();
            });
            rlIng.setOnClickListener(v -> {
                // Only ingTime is stamped here; doneTime keeps its old value.
                word.memoryState = WordTable.MEMORY_STATE_ING;
                word.ingTime = System.currentTimeMillis();
                WordDao.updateWord(word);
                ColorUtil.setIconColor(ivDone, word.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivIng, word.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivNewWord, word.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ForeMusicService.todo();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(getContext(), true);
                }
                AppWidgetUtil.justUpdateAll();
            });
            rlDone.setOnClickListener(v -> {
                word.memoryState = WordTable.MEMORY_STATE_DONE;
                word.doneTime = System.currentTimeMillis();
                WordDao.updateWord(word);
                ColorUtil.setIconColor(ivDone, word.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivIng, word.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivNewWord, word.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ForeMusicService.done();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(getContext(), true);
                }
                AppWidgetUtil.justUpdateAll();
            });

            int color;
            // In dark mode the links use colorMain2 rather than themeColor, which updateThemeColor
            // has already forced to the primary color.
            if (isDarkMode()) {
                color = getResources().getColor(R.color.colorMain2);
            } else {
                color = themeColor;
            }
            tvYouDao.setTextColor(color);
            tvOuLu.setTextColor(color);
            tvJinShan.setTextColor(color);

            View llButtons = view.findViewById(R.id.ll_buttons);
            View lineBottom = view.findViewById(R.id.line_bottom);
            View viewEmpty = view.findViewById(R.id.view_empty);
            // Words for which canSpeak is true show the dictionary button row and the bottom line;
            // for all other words an empty spacer takes their place.
            boolean isCustom = word.canSpeak();
            llButtons.setVisibility(isCustom ? View.VISIBLE : View.GONE);
            lineBottom.setVisibility(isCustom ? View.VISIBLE : View.GONE);
            viewEmpty.setVisibility(isCustom ? View.GONE : View.VISIBLE);

            TextView tvFinishTime = view.findViewById(R.id.tv_finish_time);
            TextView tvWriteTimes = view.findViewById(R.id.tv_write_times);
            TextView tvPopTimes = view.findViewById(R.id.tv_pop_times);
            TextView tvReviewTimes = view.findViewById(R.id.tv_review_times);
            {
                // A doneTime of 0 means the word was never marked done; the text is still
                // formatted, but the line is hidden below.
                tvFinishTime.setText("\u7262\u8bb0\u65f6\u95f4\uff1a" + DateUtil.formatDate(word.doneTime, "yyyy/MM/dd HH:mm"));

                long writeRightTimes = word.writeTrueTimes;
                tvWriteTimes.setText("\u9ed8\u5199\u6b63\u786e / \u9519\u8bef / \u6b63\u786e\u7387\uff1a" + writeRightTimes + " / " + word.writeErrorTimes + " / " + word.getWriteRightPercent());
                // The stat lines join their counts with " / ", and getPercent is shown with one
                // decimal and a percent sign, for example 42.3%.
                tvPopTimes.setText("\u5f39\u51fa / \u8df3\u8fc7\u6b21\u6570 / \u719f\u7ec3\u5ea6\uff1a" + word.popTimes + " / " + word.jumpTimes + " / " + NumberUtil.formatFloatWithDecimal(word.getPercent(), 1) + "%");
                tvReviewTimes.setText("\u5b66\u4e60 / \u590d\u4e60 / \u9009\u9519\u6b21\u6570\uff1a" + word.studyTimes + " / " + word.reviewTimes + " / " + word.chosenErrorTimes);
                tvFinishTime.setVisibility(word.doneTime == 0 ? View.GONE : View.VISIBLE);
            }
            tvWord.setText(word.word);
            // Speak type 1, which is also the default when nothing is saved, shows the UK
            // phonetic; any other value shows the US one. An empty phonetic still gives the bare
            // slashes "//".
            int speakType = SpUtil.getInt("sp_key_of_speak_type", 1);
            if (speakType == 1) {
                String s = "/" + (!StrUtil.isEmpty(word.ukphone) ? word.ukphone : "") + "/";
                tvVoice.setText(s);
            } else {
                String s = "/" + (!StrUtil.isEmpty(word.usphone) ? word.usphone : "") + "/";
                tvVoice.setText(s);
            }
            // Tapping the phonetic replays the word: words that can be spoken go to speakEnglish,
            // and the rest go to speakOther with the word's mp3.
            llVoice.setOnClickListener(v -> {
                if (!word.canSpeak()) {
                    MyApplication.speakOther(word.word, word.mp3);
                } else {
                    MyApplication.speakEnglish(word.word);
                }
            });
            // Each dictionary link opens WebActivity with the URL-encoded word in the query; the
            // base address of two of the links can be replaced through a JVM system property.
            tvYouDao.setOnClickListener(v -> {
                openWeb("\u6709\u9053-" + word.word, System.getProperty("memorizewords.youdao", "https://m.youdao.com") + "/dict?le=eng&q=" + Uri.encode(word.word), null, false);
            });
            tvOuLu.setOnClickListener(v -> {
                openWeb("\u6b27\u8def-" + word.word, "https://dict.eudic.net/mdicts/en/" + Uri.encode(word.word), null, false);
            });
            tvJinShan.setOnClickListener(v -> {
                openWeb("\u91d1\u5c71-" + word.word, System.getProperty("memorizewords.iciba", "https://www.iciba.com") + "/word?w=" + Uri.encode(word.word), null, false);
            });
            LatexUtil.setText(tvTrans, word);
            tvExample.setExample(word.word, word.example);
            // The example block is hidden when the word has no example text.
            tvExample.setVisibility(StrUtil.isEmpty(word.example) ? View.GONE : View.VISIBLE);
            // A tap reads the displayed text aloud, while a long press copies the stored
            // word.trans rather than the rendered text.
            tvTrans.setOnClickListener(v -> {
                MyApplication.speakChinese(tvTrans.getText().toString(), null);
            });
            tvExample.setOnClickListener(v -> {
                MyApplication.speakChinese(tvExample.getText().toString(), null);
            });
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

            // The dismiss listener always stops TTS first, so the audio stops when the dialog
            // closes, and then calls the caller's listener if there is one.
            mDialog = new Dialog(getContext(), R.style.transparentWindow);
            mDialog.setContentView(view);
            mDialog.setTitle(null);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MyApplication.stopTts();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });

            mDialog.show();
            // Stretches the shown dialog to the full screen width with its height wrapping the
            // content; getWindow can return null, hence the check.
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }

            // Speaks the word once when the dialog opens, choosing the same way as the phonetic
            // tap.
            if (word.canSpeak()) {
                MyApplication.speakEnglish(word.word);
            } else {
                MyApplication.speakOther(word.word, word.mp3);
            }
            // The stats lines were built earlier, so the dialog shows popTimes from before this
            // increment; the new count is saved at once.
            if (countPop) {
                word.popTimes++;
                WordDao.updateWord(word);
            }
        }
    }

    /**
     * Does nothing when there is no dialog or it is already hidden.
     */
    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Starts WebActivity; title and params are added only when non-null and is_time only when
     * true, so the receiver finds those extras missing rather than set to null or false.
     */
    public void openWeb(String title, String url, String params, boolean isTime) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        if (params != null) {
            intent.putExtra("params", params);
        }
        if (isTime) {
            intent.putExtra("is_time", true);
        }
        startActWithIntent(intent);
    }

    /**
     * Opens the URL through a chooser; if no app can handle ACTION_VIEW for it, nothing happens
     * and no message is shown.
     */
    public void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.choose_webview)));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the word dialog whenever the fragment stops, unless notDismiss returns true.
        if (!notDismiss()) {
            dismiss();
        }
    }

    /**
     * Passes this fragment and the simple class name of the concrete subclass to AccountUtil.
     */
    public void checkVip(MyBaseActivity.CheckVipListener listener) {
        AccountUtil.checkVip(this, getClass().getSimpleName(), listener);
    }

    /**
     * Runs through the host activity, so the fragment must be attached; otherwise getMyAct returns
     * null and the call throws.
     */
    public void async(Runnable background, Runnable thenOnMain) {
        getMyAct().async(background, thenOnMain);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The colors are set before the superclass's onViewCreated runs, and updateTheme applies
        // them once the view exists.
        updateThemeColor();
        super.onViewCreated(view, savedInstanceState);
        updateTheme();
    }

    protected void updateThemeColor() {
        // Dark mode ignores the saved theme color and uses colorPrimary; the light color is always
        // read from preferences, with colorAccent as the default.
        if (isDarkMode()) {
            themeColor = getResources().getColor(R.color.colorPrimary);
        } else {
            themeColor = SpUtil.getInt("sp_key_of_theme_color", getResources().getColor(R.color.colorPrimary));
        }
        themeLightColor = SpUtil.getInt("sp_key_of_theme_light_color", getResources().getColor(R.color.colorAccent));
    }

    protected void updateTheme() {
        // A subclass that returns true from disableTheme skips all recoloring, including the
        // status and navigation bars.
        if (disableTheme()) {
            return;
        }

        updateThemeColor();

        boolean isDarkMode = isDarkMode();
        // Each themed view is looked up by a shared id and styled only when the current layout
        // contains it.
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
            indicator.setUnderlineColor(isDarkMode ? getResources().getColor(R.color.colorMain2) : themeColor)
                    .setTabTextColorSelect(isDarkMode ? getResources().getColor(R.color.colorMain2) : themeColor)
                    .update();
        }

        FloatingActionButton fab = findViewById(R.id.fab_add);
        if (fab != null) {
            ThemeUtil.updateFabBgColor(fab, themeLightColor);
        }

        // Applies the status and navigation bar colors; subclasses can change them through
        // getStatusBarColorInt and getNavigationBarColorRes.
        ImmersionBar.with(this)
                .statusBarColorInt(getStatusBarColorInt())
                .navigationBarColor(getNavigationBarColorRes())
                .autoDarkModeEnable(true)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Returns a color resource id, whereas getStatusBarColorInt returns a color int.
     */
    protected int getNavigationBarColorRes() {
        return R.color.colorTabBg;
    }

    protected boolean disableTheme() {
        return false;
    }

    public boolean isDarkMode() {
        // Checks the night bit in the uiMode of the current configuration.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChangeEvent(ThemeChangeEvent event) {
        updateTheme();
    }

    /**
     * Both permission requests are handed to the host activity and need the fragment to be
     * attached.
     */
    public void requestAlertWindowPermission(OnPermissionCallback onPermissionCallback) {
        getMyAct().requestAlertWindowPermission(onPermissionCallback);
    }

    public void requestCameraWindowPermission(OnPermissionCallback onPermissionCallback) {
        getMyAct().requestCameraWindowPermission(onPermissionCallback);
    }
}
