/*
 * Lets the user configure WebDAV cloud backup and act on it. initData fills the URL, username and
 * password items from AccountUtil and the auto-backup switch from SpUtil, then tests the
 * connection. Each edit dialog writes its value to shared preferences and to the shown item when
 * confirmed. The test, backup and restore items first check that the account is fully configured;
 * restore then opens CloudManageActivity. initView must have bound every view field before
 * initData or initEvent touch them.
 */
package me.zhouzhuo810.memorizewords.ui.act.setting;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.keqiang.views.ChooseItemView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.BackupUtil;
import me.zhouzhuo810.sardine.Sardine;

public class CloudBackupActivity extends MyBaseActivity {


    private TitleBar mTitleBar;
    ChooseItemView mCiWebdavUrl;
    ChooseItemView mCiWebdavUsername;
    ChooseItemView mCiWebdavPwd;
    private ChooseItemView mCiWebdavTest;
    private ChooseItemView mCiCloudBackup;
    private ChooseItemView mCiCloudRestore;
    private SwitchCompat mSwAutoBackup;
    private LinearLayout mLlAutoBackup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_backup;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mCiWebdavUrl = findViewById(R.id.ci_webdav_url);
        mCiWebdavUsername = findViewById(R.id.ci_webdav_username);
        mCiWebdavPwd = findViewById(R.id.ci_webdav_pwd);
        mCiWebdavTest = findViewById(R.id.ci_webdav_test);
        mSwAutoBackup = findViewById(R.id.sw_auto_backup);
        mLlAutoBackup = findViewById(R.id.ll_auto_backup);
        mCiCloudBackup = findViewById(R.id.ci_cloud_backup);
        mCiCloudRestore = findViewById(R.id.ci_cloud_restore);
    }

    @Override
    public void initData() {
        mCiWebdavUrl.setText(AccountUtil.getWebDavUrl());
        mCiWebdavUsername.setText(AccountUtil.getWebDavUsername());
        mCiWebdavPwd.setText(AccountUtil.getWebDavPwd());
        boolean autoBackup = SpUtil.getBoolean("sp_key_of_auto_backup_cloud", false);
        mSwAutoBackup.setChecked(autoBackup);
        // The callback receives the membership status; only isVip and isVipExpired are used here,
        // the rest are ignored.
        checkVip((isVip, isPermanent, vipTime, isWechat, isInKeFu, isVipExpired, showTips, tips) -> {
            mIsVip = isVip;
            // Auto backup is a VIP feature, turn it off once the VIP has expired
            if (!isVip && isVipExpired) {
                SpUtil.putBoolean("sp_key_of_auto_backup_cloud", false);
                mSwAutoBackup.setChecked(false);
            }
        });
        // Runs on every open, so an unconfigured account gets the "not configured" toast straight
        // away instead of a network attempt.
        testConnection();
    }

    /**
     * Checks that the configured URL exists on the server, off the main thread, and reports the
     * result by toast. Only a success changes the test item's text, so a later failure leaves the
     * earlier success text in place.
     */
    private void testConnection() {
        if (!AccountUtil.isWebDavConfigured()) {
            ToastUtil.showToast("您尚未配置完成账号信息～");
            return;
        }
        // The empty string only starts the chain; the map step does the blocking network call.
        Observable.just("")
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        String targetUrl = AccountUtil.getWebDavUrl();
                        Sardine sardine = updateSardine();
                        // A false result and a thrown exception both end in the same failure toast
                        // below.
                        return sardine.exists(targetUrl);
                    }
                })
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> {
                    if (b) {
                        ToastUtil.showToast(getString(R.string.connect_ok));
                        mCiWebdavTest.setText(getString(R.string.connect_ok_text));
                    } else {
                        ToastUtil.showToast(getString(R.string.connect_fail_text));
                    }
                }, e -> {
                    ToastUtil.showToast(getString(R.string.connect_fail_text));
                });
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());

        mCiWebdavUrl.setOnClickListener(v -> {
            // The URL edit has no hintIfVip check, unlike the username, password and auto-backup
            // rows.
            showEditDialog("设置WebDAV服务器地址", AccountUtil.getWebDavUrl(), new TwoBtnEditDialog.OnTwoBtnEditClick() {
                @Override
                public void onLeftClick(String input) {

                }

                @Override
                public void onRightClick(String input) {
                    // The input is saved as typed, including an empty string; the connection is
                    // not retested here.
                    SpUtil.putString("sp_key_of_webdav_url", input);
                    mCiWebdavUrl.setText(input);
                }
            });
        });

        mCiWebdavUsername.setOnClickListener(v -> {
            // When hintIfVip returns true the dialog is not shown and nothing is changed.
            if (hintIfVip()) {
                return;
            }
            showEditDialog("设置WebDAV账号", AccountUtil.getWebDavUsername(), new TwoBtnEditDialog.OnTwoBtnEditClick() {
                @Override
                public void onLeftClick(String input) {

                }

                @Override
                public void onRightClick(String input) {
                    SpUtil.putString("sp_key_of_webdav_username", input);
                    mCiWebdavUsername.setText(input);
                }
            });
        });

        mCiWebdavPwd.setOnClickListener(v -> {
            if (hintIfVip()) {
                return;
            }
            // Same flow as the username dialog, with an extra hint line telling the user to enter
            // a third-party app password rather than the login password.
            showEditDialog("设置WebDAV密码", AccountUtil.getWebDavPwd(), "注意不是登录密码而是第三方应用密码", false, false, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                @Override
                public void onLeftClick(String input) {

                }

                @Override
                public void onRightClick(String input) {
                    SpUtil.putString("sp_key_of_webdav_pwd", input);
                    mCiWebdavPwd.setText(input);
                }
            });
        });

        mCiWebdavTest.setOnClickListener(v -> testConnection());

        mCiCloudBackup.setOnClickListener(v -> {
            // The configuration check runs before BackupUtil, so an incomplete account only shows
            // a toast.
            if (!AccountUtil.isWebDavConfigured()) {
                ToastUtil.showToast("您尚未配置完成账号信息～");
                return;
            }
            BackupUtil.localBackup(true);
        });
        mLlAutoBackup.setOnClickListener(v -> {
            if (hintIfVip()) {
                return;
            }
            // Setting the switch here fires the checked-change listener below, which is what saves
            // the new value.
            mSwAutoBackup.setChecked(!mSwAutoBackup.isChecked());
        });
        mSwAutoBackup.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Every change of the switch, from the row or from the switch itself, is persisted
            // under this key.
            SpUtil.putBoolean("sp_key_of_auto_backup_cloud", isChecked);
        });
        mCiCloudRestore.setOnClickListener(v -> {
            if (!AccountUtil.isWebDavConfigured()) {
                ToastUtil.showToast("您没有配置完整的 WebDAV 账号信息");
                return;
            }
            // Restoring is done from the backup list screen, not directly here.
            startAct(CloudManageActivity.class);
        });
    }

}
