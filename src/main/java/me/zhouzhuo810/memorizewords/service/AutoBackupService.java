/*
 * Runs an automatic backup at most once a day in the background: backup() queues a job, and
 * onHandleWork makes a local backup if none was made today. It then uploads that backup when cloud
 * backup is on and has not run today. The enabled flags and last-backup times are read through
 * SpUtil.
 */
package me.zhouzhuo810.memorizewords.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.Date;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.utils.BackupUtil;

/**
 * 自动备份
 */
public class AutoBackupService extends JobIntentService {

    /**
     * Queues the work under job id 888 on the application context, so callers need no Context of
     * their own.
     */
    public static void backup() {
        Intent intent = new Intent();
        intent.setAction("action_backup");
        enqueueWork(BaseUtil.getApp(), AutoBackupService.class, 888, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (action.equals("action_backup")) {
            boolean isLocal = SpUtil.getBoolean("sp_key_of_auto_backup_local", false);
            boolean isCloud = SpUtil.getBoolean("sp_key_of_auto_backup_cloud", false);
            if (isLocal || isCloud) {
                final String current = DateUtil.get_yMd();
                long localLastTime = SpUtil.getLong("sp_key_of_last_backup_time_local");
                final String localDate = DateUtil.get_yMd(new Date(localLastTime));
                // Dates are compared as year-month-day strings, so a second run on the same day
                // does nothing; the local backup is made even when only cloud backup is on,
                // because the upload uses its path.
                if (!current.equals(localDate)) {
                    String path = BackupUtil.syncLocalBackup();
                    if (path != null) {
                        long cloudLastTime = SpUtil.getLong("sp_key_of_last_backup_time_cloud");
                        final String cloudDate = DateUtil.get_yMd(new Date(cloudLastTime));
                        // Upload is tried only on a run that also made a new local backup.
                        if (isCloud && !current.equals(cloudDate)) {
                            BackupUtil.cloudBackup(path);
                        }
                    }

                }
            }
        }
    }
}
