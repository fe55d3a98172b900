/*
 * Writes the app's books, words, write records and a fixed set of preferences to one JSON file in
 * the local backup folder, keeps only the three newest files there, and can upload a backup file
 * to the WebDAV target read from AccountUtil. localBackup and cloudBackup hand their work to
 * AsyncExecutor. syncLocalBackup gathers the data, saves the file, then calls
 * autoDelHistoryBackup, which relies on getAllLocalBackupFiles returning the newest file first.
 * MyApplication.sIsBackUpIng is shared state that stops a second local backup from starting while
 * one is running. The last successful local and cloud times are stored under separate preference
 * keys.
 */
package me.zhouzhuo810.memorizewords.utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.thread.AsyncExecutor;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.api.entity.BackupEntity;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WriteRecordDao;
import me.zhouzhuo810.sardine.Sardine;
import me.zhouzhuo810.sardine.impl.OkHttpSardine;

/**
 * 备份工具类
 */
public abstract class BackupUtil {

    /**
     * 获取本地备份文件列表
     */
    public static List getAllLocalBackupFiles() {
        File file = new File(Cons.LOCAL_BACKUP_PATH);
        List files = new ArrayList();
        if (file.exists()) {
            File[] files1 = file.listFiles();
            // listFiles returns null when the path is not a readable directory, so this check
            // leaves the result empty instead of throwing.
            if (files1 != null) {
                files.addAll(Arrays.asList(files1));
            }
        }
        if (files.size() > 0) {
            // Ordering is by file name only, not by modification time. Backup names are timestamps
            // whose fixed-width fields start with the year, so ascending name order is oldest
            // first. Every entry in the folder is included, whatever its extension.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return file1.getName().compareTo(file2.getName());
                }
            });
            // Reversing puts the newest backup at index 0, which autoDelHistoryBackup depends on
            // when it keeps indexes 0 to 2.
            Collections.reverse(files);
        }
        return files;
    }

    /**
     * 本地备份并选择是否云端备份
     *
     * @param needCloud 是否需要云端备份
     */
    public static void localBackup(final boolean needCloud) {
        // Runs off the caller's thread. The local step always runs first, and the path it returns
        // is the file that gets uploaded. When the local backup fails or is refused, the path is
        // null and the cloud step is skipped.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = syncLocalBackup();
                if (needCloud && path != null) {
                    try {
                        // The account check sits inside the try, so an unconfigured account ends
                        // with a toast and no upload attempt. Any exception from the upload is
                        // reported by the catch below and leaves the last cloud time unchanged.
                        if (!AccountUtil.isWebDavConfigured()) {
                            ToastUtil.showToast("云端备份失败～, 错误信息：没有配置账号～");
                            return;
                        }
                        syncCloudBackup(path);
                        // The cloud timestamp is written only after syncCloudBackup returns
                        // without throwing.
                        SpUtil.putLong("sp_key_of_last_backup_time_cloud", System.currentTimeMillis());
                        ToastUtil.showToast("云端备份成功～");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("云端备份失败～，错误信息：" + e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 开始本地备份
     *
     * @return 备份文件路径
     */
    public static String syncLocalBackup() {
        // While the flag is set, a second call returns null at once, which localBackup treats as
        // no file to upload.
        if (MyApplication.sIsBackUpIng) {
            ToastUtil.showToast("正在备份，请勿重复操作～");
            return null;
        }
        ToastUtil.showToast("开始本地备份，请稍后...");
        // Once saving starts, both the success return and the fall-through at the end reset this
        // flag, so the next backup is not blocked.
        MyApplication.sIsBackUpIng = true;
        BackupEntity entity = new BackupEntity();
        // The whole database content and the current settings go into one BackupEntity, which Gson
        // serializes as a single JSON string.
        entity.books = BookDao.allBook();
        entity.words = WordDao.getAllWords();
        entity.writeRecords = WriteRecordDao.getAllRecords();
        entity.settings = getAllSetting();

        Gson gSon = new Gson();
        String bJson = gSon.toJson(entity);
        try {
            // The file is named after the current time down to the second, with a .json extension.
            // The return value of saveStringAsFile is used as the saved file's name, and null
            // counts as failure.
            String fileName = me.zhouzhuo810.magpiex.utils.FileUtil.saveStringAsFile(bJson,
                    Cons.LOCAL_BACKUP_PATH,
                    DateUtil.formatDate(new Date(), "yyyy_MM_dd_HH_mm_ss") + ".json");
            if (fileName != null) {
                // The local timestamp is recorded and old files are pruned only on success.
                // Pruning runs after this file is written, so the new backup counts as one of the
                // three kept.
                SpUtil.putLong("sp_key_of_last_backup_time_local", System.currentTimeMillis());
                ToastUtil.showToast("本地备份成功～，备份路径为：" + Cons.LOCAL_BACKUP_PATH + File.separator + fileName);
                autoDelHistoryBackup();
                MyApplication.sIsBackUpIng = false;
                return Cons.LOCAL_BACKUP_PATH + File.separator + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("本地备份失败～" + e.getLocalizedMessage());
        }
        // Reached when the file name came back null or saving threw. The flag is reset so later
        // backups can start.
        MyApplication.sIsBackUpIng = false;
        return null;
    }

    /**
     * 自动删除除最近3份的备份文件
     */
    private static void autoDelHistoryBackup() {
        // The list is newest first, so an index above 2 means the file is older than the three
        // newest. Example: five files at indexes 0 to 4 → indexes 3 and 4 are deleted, and 0, 1
        // and 2 stay. The result of delete is ignored, so a file that cannot be removed simply
        // remains.
        List allBackupFiles = getAllLocalBackupFiles();
        for (int i = 0; i < allBackupFiles.size(); i++) {
            if (i > 2) {
                File file = (File) allBackupFiles.get(i);
                file.delete();
            }
        }
    }

    /**
     * 云端备份
     *
     * @param backUpFilePath 本地备份的文件路径
     */
    public static void cloudBackup(final String backUpFilePath) {
        // Uploads an existing file without making a new local backup and without checking
        // MyApplication.sIsBackUpIng. The configuration check, error toasts and cloud timestamp
        // follow the same steps as the cloud part of localBackup.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AccountUtil.isWebDavConfigured()) {
                        ToastUtil.showToast("云端备份失败～, 错误信息：没有配置账号～");
                        return;
                    }
                    syncCloudBackup(backUpFilePath);
                    SpUtil.putLong("sp_key_of_last_backup_time_cloud", System.currentTimeMillis());
                    ToastUtil.showToast("云端备份成功～");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("云端备份失败～, 错误信息：" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 上传备份
     *
     * @param backUpFilePath 备份文件路径
     */
    private static void syncCloudBackup(String backUpFilePath) {
        // setCredentials receives the value of getWebDavUsername first and getWebDavPwd second,
        // held in mWebDavUrl and mWebDavUserName respectively.
        String mWebDavUrl = AccountUtil.getWebDavUsername();
        String mWebDavUserName = AccountUtil.getWebDavPwd();
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(mWebDavUrl, mWebDavUserName);
        // The target collection is created when it is absent, so the put below has a parent to
        // write into. Exceptions from these calls are not caught here and reach the caller's
        // catch, which reports the failure.
        String backUpUrl = AccountUtil.getWebDavTargetUrl();
        if (!sardine.exists(backUpUrl)) {
            sardine.createDirectory(backUpUrl);
        }

        // If the local file no longer exists, the method returns without uploading and without
        // throwing. Otherwise the file is stored under the target URL plus a separator plus its
        // own timestamped name, sent as text/plain.
        File file = new File(backUpFilePath);
        if (file.exists()) {
            sardine.put(backUpUrl + File.separator + file.getName(), file, "text/plain");
        }
    }

    /**
     * 获取所有配置信息
     *
     * @return 配置信息列表
     */
    private static List getAllSetting() {
        // Each entry holds the preference key, a type tag and the value turned into a string with
        // String.valueOf, so the tag is what tells a reader how to parse the value back. The
        // default passed to SpUtil applies only when the key has no stored value, so the backup
        // always holds a value for every listed key. A preference that is not added here is left
        // out of the backup; for example, the background picture paths read by CacheUtil are not
        // included.
        List sps = new ArrayList();
        sps.add(new BackupEntity.SettingEntity("SP_KEY_OF_OU_LU_AUTH_KEY", BackupEntity.SettingEntity.TYPE_STRING, SpUtil.getString("SP_KEY_OF_OU_LU_AUTH_KEY")));
        // The device id comes from DeviceUtils.getDeviceId, which creates and stores one if none
        // exists. The three WebDAV values come from AccountUtil rather than from direct SpUtil
        // reads.
        sps.add(new BackupEntity.SettingEntity("sp_key_of_device_id", BackupEntity.SettingEntity.TYPE_STRING, DeviceUtils.getDeviceId()));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_webdav_url", BackupEntity.SettingEntity.TYPE_STRING, AccountUtil.getWebDavUrl()));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_webdav_username", BackupEntity.SettingEntity.TYPE_STRING, AccountUtil.getWebDavUsername()));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_webdav_pwd", BackupEntity.SettingEntity.TYPE_STRING, AccountUtil.getWebDavPwd()));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_auto_start_dan_ma_ku", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_auto_start_dan_ma_ku", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_auto_start_toast", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_auto_start_toast", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_is_random_memory", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_is_random_memory", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_auto_speak_dan_ma_ku", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_auto_speak_dan_ma_ku", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_show_speech", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_show_speech", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_speed", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_speed", 0))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_size", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_size", 20))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_text_color", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_text_color", -1))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_bg_color", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_bg_color", 1291845632))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_border_color", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_border_color", -12350209))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_content", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_content", 0))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_speak_type", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_speak_type", 1))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_drag_y", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_drag_y", 0))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_drag_y_toast", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_drag_y_toast", 0))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_write_btn_drag", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_write_btn_drag", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_auto_backup_local", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_auto_backup_local", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_auto_backup_cloud", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_auto_backup_cloud", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_drag_enable", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_offline_speak_english", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_offline_speak_english", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_write_case_ignore", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_write_case_ignore", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_desktop_bg_color", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_desktop_bg_color", -1))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_lines", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_lines", 2))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_speak_api", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_speak_api", 0))));
        // These color defaults are resolved from color resources through SimpleUtil.getColor at
        // the moment of the backup.
        sps.add(new BackupEntity.SettingEntity("sp_key_of_word_color_new", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_word_color_new", SimpleUtil.getColor(R.color.colorWhite)))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_word_color_ing", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_word_color_ing", SimpleUtil.getColor(R.color.colorWhite)))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_voice_color_new", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_voice_color_new", SimpleUtil.getColor(R.color.colorWhite70)))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_voice_color_ing", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_voice_color_ing", SimpleUtil.getColor(R.color.colorWhite70)))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_trans_color_new", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_trans_color_new", SimpleUtil.getColor(R.color.colorWhite90)))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_trans_color_ing", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90)))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_bullet_text_size", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_bullet_text_size", 46))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_toast_gap_duration", BackupEntity.SettingEntity.TYPE_INT, String.valueOf(SpUtil.getInt("sp_key_of_toast_gap_duration", 10))));
        // This is the only entry read with getLong and tagged TYPE_LONG; the numeric settings
        // above are read with getInt.
        sps.add(new BackupEntity.SettingEntity("sp_key_of_max_review_times", BackupEntity.SettingEntity.TYPE_LONG, String.valueOf(SpUtil.getLong("sp_key_of_max_review_times", 5L))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_auto_speak_app_widget_new", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_new", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_auto_speak_app_widget_ing", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_ing", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_half_trans", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_half_trans", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_word_random_write", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_word_random_write", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_click_speak", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_click_speak", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_click_speak_toast", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_click_speak_toast", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_show_last_next_btn_toast", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_show_last_next_btn_toast", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_show_three_btn_toast", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_show_three_btn_toast", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_review_cross_book", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_review_cross_book", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_review_hint", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_review_hint", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_hide_write_btn", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_hide_write_btn", false))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_review_pop_dialog", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_review_pop_dialog", true))));
        sps.add(new BackupEntity.SettingEntity("sp_key_of_study_pop_dialog", BackupEntity.SettingEntity.TYPE_BOOL, String.valueOf(SpUtil.getBoolean("sp_key_of_study_pop_dialog", true))));
        return sps;
    }

}
