/*
 * Settings screen for backing up and restoring data locally. The backup and restore actions each
 * ask for file-management permission first and run only when nothing was denied. Restore offers
 * just one backup file and acts only after the user confirms a dialog. The auto-backup switch is
 * stored under a preference key, and the VIP check during data loading can force it off for
 * non-VIP users.
 */
package me.zhouzhuo810.memorizewords.ui.act.setting;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.keqiang.views.ChooseItemView;

import java.io.File;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.utils.BackupUtil;
import me.zhouzhuo810.memorizewords.utils.RestoreUtil;

/**
 * @des 本地备份还原
 */
public class LocalBackupActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private ChooseItemView mCiLocalBackup;
    private ChooseItemView mCiLocalRestore;
    private SwitchCompat mSwAutoBackup;
    private LinearLayout mLlAutoBackup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_backup;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mSwAutoBackup = findViewById(R.id.sw_auto_backup);
        mLlAutoBackup = findViewById(R.id.ll_auto_backup);
        mCiLocalBackup = findViewById(R.id.ci_local_backup);
        mCiLocalRestore = findViewById(R.id.ci_local_restore);
    }

    @Override
    public void initData() {
        // The switch first shows the stored flag, which defaults to off. The VIP callback below
        // may then override it.
        boolean autoBackup = SpUtil.getBoolean("sp_key_of_auto_backup_local", false);
        mSwAutoBackup.setChecked(autoBackup);

        checkVip((isVip, wordQty, staticDays, showReviewPlan, isNeedReview, vipOnlyFeatures, showOrderWordPlan, scoreCompareEnable) -> {
            this.mIsVip = isVip;

            // auto backup is turned off for non-VIP users when VIP-only features are enforced
            if (!isVip && vipOnlyFeatures) {
                SpUtil.putBoolean("sp_key_of_auto_backup_local", false);
                mSwAutoBackup.setChecked(false);
            }
        });
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
        mCiLocalBackup.setOnClickListener(v -> {
            requestManageFilePermission(new OnPermissionCallback() {
                @Override
                public void onResult(List<String> granted, List<String> denied) {
                    // Any denied permission silently cancels the backup. A partial grant does
                    // nothing and shows no message.
                    if (denied.isEmpty()) {
                        BackupUtil.localBackup(false);
                    }
                }
            });
        });
        mCiLocalRestore.setOnClickListener(v -> {
            requestManageFilePermission(new OnPermissionCallback() {
                @Override
                public void onResult(List<String> granted, List<String> denied) {
                    if (denied.isEmpty()) {
                        restoreLocal();
                    }
                }
            });
        });
        mLlAutoBackup.setOnClickListener(v -> {
            // When hintIfVip returns true, the row tap is consumed and the switch keeps its state.
            // Otherwise flipping the switch fires the change listener below, which stores the new
            // value.
            if (hintIfVip()) {
                return;
            }
            mSwAutoBackup.setChecked(!mSwAutoBackup.isChecked());
        });
        mSwAutoBackup.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Every change to the switch is written back under the same key that initData reads.
            // The stored flag and the switch therefore stay in step.
            SpUtil.putBoolean("sp_key_of_auto_backup_local", isChecked);
        });
    }

    final void restoreLocal() {
        // Only the first entry of the returned list is offered for restore. With three backups,
        // just files.get(0) appears in the dialog, so the order of BackupUtil's list decides which
        // file is used.
        List<File> files = BackupUtil.getAllLocalBackupFiles();
        if (files.size() > 0) {
            File f = files.get(0);
            showConfirmDialog("还原本地备份", "确定立即还原备份文件：\n" + f.getAbsolutePath() + "\n吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {

                @Override
                public void onRightClick(TextView tv) {
                    // The restore runs only after the confirm button is tapped. The cancel handler
                    // below is left empty, so that choice just closes the dialog.
                    RestoreUtil.localRestore(f.getAbsolutePath());
                }

                @Override
                public void onLeftClick(TextView tv) {

                }
            });
        } else {
            ToastUtil.showToast("暂无可还原的备份文件～");
        }
    }

}
