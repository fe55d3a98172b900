/*
 * Hosts the app's five-tab main screen and runs the startup work around it. initView, initData and
 * initEvent bind the views and stop BootService, load VIP status and tab icons, then either
 * restore a backup or prompt for a word-book download, or check the review count in the
 * background. A native signature check then gates a server sign check, whose non-zero result code
 * leads to a daily auto-backup or else a silent update check; an UpgradeEvent triggers a manual
 * check. Launches marked fromQuick start or toggle the toast, status-bar and floating word
 * features, and onResume and onNewIntent share flags so each intent is handled once.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.PackageUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.SignResultEntity;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.entity.CheckUpdateEntity;
import me.zhouzhuo810.memorizewords.data.event.HideWriteBtnEvent;
import me.zhouzhuo810.memorizewords.data.event.ThemeChangeEvent;
import me.zhouzhuo810.memorizewords.data.event.UpgradeEvent;
import me.zhouzhuo810.memorizewords.service.BootService;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.download.DownloadActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.CountFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.HomeFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.MeFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.ReviewFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.StudyFragment;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.BackupUtil;
import me.zhouzhuo810.memorizewords.utils.DeviceUtils;
import me.zhouzhuo810.memorizewords.utils.MarketUtils;
import me.zhouzhuo810.memorizewords.utils.RestoreUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends MyBaseActivity {

    private FrameLayout mFgmContainer;
    /**
     * Set by onNewIntent so that the onResume which follows skips its own launch handling, because
     * onNewIntent has already toggled the features for that intent.
     */
    private boolean isNewIntent = false;

    /**
     * Makes the launch-time feature startup in onResume run once per activity instance, not on
     * every resume.
     */
    private boolean mNotFirst;
    /**
     * Written by the background runnable in initEvent and read by its completion runnable, so it
     * holds the count only after the first runnable has finished.
     */
    private long mReviewWordCount;

    static {
        // Loads the native library that provides checkSign when the class is initialised, so the
        // native method is bound before checkSignInfo calls it.
        System.loadLibrary("mmwords");
    }

    public native boolean checkSign(Context context);

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean needAlwaysScreenOn() {
        return true;
    }

    @Override
    public boolean isLandscapeDialog() {
        return false;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    private View mViewLine;

    @Override
    public void initView(Bundle savedInstanceState) {
        mFgmContainer = findViewById(R.id.fgm_container);
        mViewLine = findViewById(R.id.view_line);
        // mTabBar is declared below initView. It must be bound here before initData configures it.
        mTabBar = findViewById(R.id.tab_bar);

        // A failure to stop BootService is only logged, so it never blocks the screen from
        // starting.
        try {
            stopService(new Intent(this, BootService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TabBar mTabBar;

    @Override
    public void initData() {
        // The callback stores VIP status for the activity. The forever-VIP preference is only ever
        // set to true here and never cleared. A non-VIP whose isForever flag is set has some
        // settings reset.
        checkVip((isVip, isForeverVip, time, month, year, isForever, isAnnual, msg) -> {
            mIsVip = isVip;
            if (isForeverVip) {
                SpUtil.putBoolean("sp_key_of_is_forever_vip", true);
            }
            if (!mIsVip && isForever) {
                AccountUtil.resetSomeSettings();
            }
        });

        // The five icon pairs are given in tab order. Their positions match the indices 0 to 4
        // that changeToTab maps to Home, Study, Review, Count and Me.
        mTabBar.setPressIconRes(
                        R.drawable.ic_home_press,
                        R.drawable.ic_study_pressed,
                        R.drawable.ic_review_press,
                        R.drawable.ic_count_press,
                        R.drawable.ic_me_press)
                .setNormalIconRes(
                        R.drawable.ic_home_normal,
                        R.drawable.ic_study_normal,
                        R.drawable.ic_review_normal,
                        R.drawable.ic_count_normal,
                        R.drawable.ic_me_normal)
                .update();
        mTabBar.setOnTabBarClickListener(new TabBar.OnTabBarClick() {
            @Override
            public void onTabClick(ImageView iv, TextView tv, int idx, boolean isSelect) {
                changeToTab(idx);
            }
        });
    }

    @Override
    public void initEvent() {
        // With an empty book table the user needs words first. If the manage-external-storage
        // permission is granted and a local backup exists, the first file from BackupUtil is
        // restored; otherwise the download screen opens with a toast. Either way the Home tab is
        // shown.
        long bookCount = BookDao.count();
        if (bookCount == 0) {
            if (XXPermissions.isGrantedPermission(this, PermissionLists.getManageExternalStoragePermission())) {
                List<File> files = BackupUtil.getAllLocalBackupFiles();
                if (!files.isEmpty()) {
                    RestoreUtil.localRestore(files.get(0).getAbsolutePath());
                } else {
                    startAct(DownloadActivity.class);
                    ToastUtil.showToast("请下载适合自己的词库");
                }
            } else {
                startAct(DownloadActivity.class);
                ToastUtil.showToast("请下载适合自己的词库");
            }
            changeToTab(0);
        } else {
            changeToTab(0);
            // The review reminder is on by default. The word count is read off the main thread,
            // and the dialog is built in the second runnable once the count is known.
            boolean isReviewHint = SpUtil.getBoolean("sp_key_of_review_hint", true);
            if (isReviewHint) {
                async(new Runnable() {
                    @Override
                    public void run() {
                        //耗时操作
                        mReviewWordCount = WordDao.getReviewWordCount();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // No reminder is shown while an upgrade is in progress, and only when more
                        // than five words are due: a count of 6 shows the dialog, a count of 5
                        // does not.
                        if (!isUpgrading()) {
                            if (mReviewWordCount > 5) {
                                showHintDialog("复习提醒", "您有 " + mReviewWordCount + " 个单词待复习", new TwoBtnTextDialog.OnOneBtnTextClick() {
                                    @Override
                                    public void onBtnClick(TextView tvOK) {
                                        // Both the tab bar highlight and the shown fragment are
                                        // moved to the Review tab, index 2, so the bar and the
                                        // content stay in step.
                                        EventBusUtil.post(new HideWriteBtnEvent());
                                        mTabBar.setSelection(2);
                                        changeToTab(2);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
        // Runs on both the empty and non-empty paths, so every start goes through the signature
        // check.
        checkSignInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag from onNewIntent exactly once. The return also skips WordDao.updateQty
        // for that resume.
        if (isNewIntent) {
            isNewIntent = false;
            return;
        }
        // On the first resume of a quick launch, each feature named in the extras is started only
        // if it is not already running; nothing is closed here. moveTaskToBack(false) only moves
        // the task when this activity is its root.
        if (getIntent().getBooleanExtra("fromQuick", false) && !mNotFirst) {
            mNotFirst = true;
            final boolean isToast = this.getIntent().getBooleanExtra("isToast", false);
            final boolean isStatus = this.getIntent().getBooleanExtra("isStatus", false);
            final boolean isDanMu = this.getIntent().getBooleanExtra("isDanMu", false);
            if (isToast && !MyApplication.isToasting()) {
                MyApplication.startToasting(this, false);
            }
            if (isStatus && !MyApplication.isStatusOpen()) {
                MyApplication.startStatusWord(this, false);
            }
            if (isDanMu && !MyApplication.isFloating()) {
                MyApplication.startFloating(this, false);
            }
            moveTaskToBack(false);
        } else if (!mNotFirst) {
            mNotFirst = true;
            if (SpUtil.getBoolean("sp_key_of_auto_start_dan_ma_ku", false)
                    && !MyApplication.isFloating()) {
                MyApplication.startFloating(this, false);
            }
            if (SpUtil.getBoolean("sp_key_of_auto_start_toast", false)
                    && !MyApplication.isToasting()) {
                MyApplication.startToasting(this, false);
            }
            boolean autoStartStatus = SpUtil.getBoolean("sp_key_of_auto_start_status", false);
            if (autoStartStatus
                    && !MyApplication.isStatusOpen()) {
                MyApplication.startStatusWord(this, false);
            }
        }
        // Refreshes word counts on every resume except the one consumed after onNewIntent.
        WordDao.updateQty();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNewIntent = true;

        // For a quick launch while the activity already exists, each requested feature is toggled:
        // started if off, closed if on. moveTaskToBack(true) sends the task back whether or not
        // this activity is its root.
        if (intent.getBooleanExtra("fromQuick", false)) {
            final boolean isToast = intent.getBooleanExtra("isToast", false);
            final boolean isStatus = intent.getBooleanExtra("isStatus", false);
            final boolean isDanMu = intent.getBooleanExtra("isDanMu", false);
            if (isToast) {
                if (!MyApplication.isToasting()) {
                    MyApplication.startToasting(this, false);
                } else {
                    MyApplication.closeToasting();
                }
            }
            if (isStatus) {
                if (!MyApplication.isStatusOpen()) {
                    MyApplication.startStatusWord(this, false);
                } else {
                    MyApplication.closeStatusView();
                }
            }
            if (isDanMu) {
                if (!MyApplication.isFloating()) {
                    MyApplication.startFloating(this, false);
                } else {
                    MyApplication.closeFloating();
                }
            }
            moveTaskToBack(true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Quick services and home-screen widgets are refreshed each time the window attaches.
        MyApplication.updateAllQuickService();
        AppWidgetUtil.justUpdateAll();
    }

    private void changeToTab(int i) {
        // Skips the switch once the fragment manager has saved its state, for example after
        // onStop, when a fragment transaction is no longer allowed. Indices outside 0 to 4 change
        // nothing.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (i == 0) {
            addOrShowFragment(R.id.fgm_container, HomeFragment.class, null);
        } else if (i == 1) {
            addOrShowFragment(R.id.fgm_container, StudyFragment.class, null);
        } else if (i == 2) {
            addOrShowFragment(R.id.fgm_container, ReviewFragment.class, null);
        } else if (i == 3) {
            addOrShowFragment(R.id.fgm_container, CountFragment.class, null);
        } else if (i == 4) {
            addOrShowFragment(R.id.fgm_container, MeFragment.class, null);
        }
    }

    private void checkSignInfo() {
        // A failed native check ends the process at once. An empty SHA-1 skips the server check,
        // so backup and the update check never run on that start.
        boolean pass = checkSign(this);
        if (!pass) {
            System.exit(0);
            return;
        }
        String sha1 = DeviceUtils.getAppSignatureSHA1();
        if (TextUtils.isEmpty(sha1)) {
            return;
        }
        // The request runs on an IO thread and the result comes back on the main thread.
        // AutoDispose ties the subscription to this activity's lifecycle, so callbacks stop once
        // the activity is destroyed.
        Api.getApi0()
                .wordSignCheck(sha1,
                        DeviceUtils.getDeviceId(),
                        DeviceUtils.getOpenId(),
                        DeviceUtils.getVerName(),
                        "MemoryWord")
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<SignResultEntity>() {
                    @Override
                    public void accept(SignResultEntity signResultEntity) {
                        if (signResultEntity != null) {
                            // A result code of 0 shows the server message and exits the process
                            // when data says close. Any other code proceeds to auto-backup, which
                            // in turn may check for updates. A null entity or a network error does
                            // neither.
                            if (signResultEntity.getCode() == 0) {
                                ToastUtil.showToast(signResultEntity.getMsg());
                                SignResultEntity.DataEntity data = signResultEntity.getData();
                                if (data != null) {
                                    if (data.isClose()) {
                                        System.exit(0);
                                        return;
                                    }
                                }
                            } else {
                                autoBackupIfNeeded();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    /**
     * Backups run at most once per calendar day. The last backup time is formatted as yyyy-MM-dd
     * and compared with today's date string: a backup stamped yesterday differs and triggers one,
     * while one stamped today falls through to the silent update check. On this path the update
     * check runs only when no backup is started. The local setting takes priority, and its backup
     * also covers the cloud when cloud backup is enabled.
     */
    private void autoBackupIfNeeded() {
        boolean autoBackupLocal = SpUtil.getBoolean("sp_key_of_auto_backup_local", false);
        boolean autoBackupCloud = SpUtil.getBoolean("sp_key_of_auto_backup_cloud", false);
        long lastBackupTimeLocal = SpUtil.getLong("sp_key_of_last_backup_time_local");
        long lastBackupTimeCloud = SpUtil.getLong("sp_key_of_last_backup_time_cloud");

        if (autoBackupLocal) {
            String lastDate = DateUtil.formatDate(lastBackupTimeLocal, "yyyy-MM-dd");
            String nowDate = DateUtil.get_yMd();
            if (!lastDate.equals(nowDate)) {
                BackupUtil.localBackup(autoBackupCloud);
            } else {
                checkUpdate(false);
            }
        } else if (autoBackupCloud) {
            String lastDate = DateUtil.formatDate(lastBackupTimeCloud, "yyyy-MM-dd");
            String nowDate = DateUtil.get_yMd();
            if (!lastDate.equals(nowDate)) {
                // Cloud-only auto-backup still calls localBackup, passing true for the cloud flag.
                BackupUtil.localBackup(true);
            } else {
                checkUpdate(false);
            }
        } else {
            checkUpdate(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeEvent(UpgradeEvent event) {
        // A user-requested check passes true, so failures and the server's no-update message are
        // shown as toasts.
        checkUpdate(true);
    }

    private void checkUpdate(boolean isShowToast) {
        // Skips the check while isHinting() is true, so the upgrade dialog does not stack on
        // another dialog.
        if (isHinting()) {
            return;
        }
        long versionCode = PackageUtil.getVersionCode();
        Api.getApi0()
                .checkUpdate("FloatingWord", isShowToast, versionCode, Build.BRAND)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<CheckUpdateEntity>() {
                    @Override
                    public void accept(CheckUpdateEntity checkUpdateEntity) {
                        // Result code 1 with data offers an update. The dialog appears when the
                        // server marks the update as automatic, or when the check was
                        // user-requested.
                        if (checkUpdateEntity.getCode() == 1) {
                            CheckUpdateEntity.DataEntity data = checkUpdateEntity.getData();
                            if (data != null) {
                                String downloadUrl = data.getDownloadUrl();
                                String upgradeNote = data.getUpgradeNote();
                                String versionName = data.getVersionName();
                                boolean needAuto = data.isNeedAuto();
                                if (needAuto || isShowToast) {
                                    showUpgradeDialog(versionName, upgradeNote, "下次再说", "立即更新", false, new TwoBtnTextDialog.OnTwoBtnTextClick() {
                                        @Override
                                        public void onLeftClick(TextView tvCancel) {

                                        }

                                        @Override
                                        public void onRightClick(TextView tvOK) {
                                            // getInstalledStore returns package name, class name
                                            // and a store symbol. For a known symbol, the store
                                            // opens only if the matching server flag says the app
                                            // is listed there; otherwise the download URL opens in
                                            // a browser. An unknown symbol uses goToMarket, and no
                                            // store at all falls back to the browser.
                                            String[] installedStore = MarketUtils.getInstalledStore(getContext());
                                            if (installedStore != null) {
                                                String packageName = installedStore[0];
                                                String className = installedStore[1];
                                                String symbol = installedStore[2];
                                                if ("hw".equals(symbol)) {
                                                    if (data.isHwAppstore()) {
                                                        MarketUtils.openMarket(getContext(), getPackageName(), packageName, className, downloadUrl);
                                                    } else {
                                                        MarketUtils.openWeb(getContext(), downloadUrl);
                                                    }
                                                } else if ("xm".equals(symbol)) {
                                                    if (data.isXmAppstore()) {
                                                        MarketUtils.openMarket(getContext(), getPackageName(), packageName, className, downloadUrl);
                                                    } else {
                                                        MarketUtils.openWeb(getContext(), downloadUrl);
                                                    }
                                                } else if ("oppo".equals(symbol)) {
                                                    if (data.isOpAppstore()) {
                                                        MarketUtils.openMarket(getContext(), getPackageName(), packageName, className, downloadUrl);
                                                    } else {
                                                        MarketUtils.openWeb(getContext(), downloadUrl);
                                                    }
                                                } else if ("ry".equals(symbol)) {
                                                    if (data.isRyAppstore()) {
                                                        MarketUtils.openMarket(getContext(), getPackageName(), packageName, className, downloadUrl);
                                                    } else {
                                                        MarketUtils.openWeb(getContext(), downloadUrl);
                                                    }
                                                } else if ("vivo".equals(symbol)) {
                                                    if (data.isVvAppstore()) {
                                                        MarketUtils.openMarket(getContext(), getPackageName(), packageName, className, downloadUrl);
                                                    } else {
                                                        MarketUtils.openWeb(getContext(), downloadUrl);
                                                    }
                                                } else {
                                                    MarketUtils.goToMarket(getContext(), getPackageName(), downloadUrl);
                                                }
                                            } else {
                                                MarketUtils.openWeb(getContext(), downloadUrl);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            if (isShowToast) {
                                ToastUtil.showToast(checkUpdateEntity.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (isShowToast) {
                            ToastUtil.showToast("检查更新失败");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes word counts when the request with code 2 returns RESULT_OK (-1).
        if (resultCode == -1 && requestCode == 2) {
            WordDao.updateQty();
        }
    }

    /**
     * Volatile because the Timer thread clears it while the main thread reads it in onBackPressed.
     */
    private volatile boolean isExit;

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms moves the task to the back instead of finishing the
        // activity. The first press arms the flag and a one-shot Timer clears it, cancelling the
        // timer's thread after it runs.
        if (isExit) {
            moveTaskToBack(true);
        } else {
            isExit = true;
            ToastUtil.showToast(getString(R.string.press_angin_exit_text));
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChangeEvent(ThemeChangeEvent event) {
        // The ThemeChangeEvent is delivered on the main thread, which is where updateTheme runs.
        updateTheme();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // ForeMusicService is stopped when the window detaches, and any failure is only
            // logged.
            stopService(new Intent(this, ForeMusicService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
