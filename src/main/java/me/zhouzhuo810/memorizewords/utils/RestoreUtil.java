/*
 * Restores a backup from either a local file or a WebDAV server through one shared routine. The
 * two entry points differ only in how the input stream is opened, and that step is passed as a
 * Callable so it runs on the background thread. The JSON is parsed with Gson into a BackupEntity,
 * the three tables are wiped and refilled, and the stored settings are replayed into preferences.
 * A static flag in MyApplication rejects a second restore while one is running; it is cleared in
 * finally, whether the restore succeeds or fails.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.thread.AsyncExecutor;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.data.api.entity.BackupEntity;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WriteRecordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable;
import me.zhouzhuo810.memorizewords.data.event.ImportOkEvent;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.sardine.DavResource;
import me.zhouzhuo810.sardine.Sardine;
import me.zhouzhuo810.sardine.impl.OkHttpSardine;

/**
 * 还原工具类: reads back the file that BackupUtil writes.
 */
public abstract class RestoreUtil {

    /**
     * 还原本地备份
     *
     * @param path 备份文件路径
     */
    public static void localRestore(final String path) {
        restore(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                // A missing file throws here on the worker thread and ends in the failure toast.
                return new FileInputStream(path);
            }
        });
    }

    /**
     * 下载并还原云端备份
     */
    public static void cloudRestore(final Activity activity, final DavResource resource) {
        restore(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                Sardine sardine;
                // The activity's own configured client is reused when it has one; otherwise a
                // client is built with the stored WebDAV credentials.
                if (activity instanceof MyBaseActivity) {
                    sardine = ((MyBaseActivity) activity).getSardine();
                } else {
                    sardine = new OkHttpSardine();
                    sardine.setCredentials(AccountUtil.getWebDavUsername(), AccountUtil.getWebDavPwd());
                }
                // The resource path is absolute on the server, so only the server root is kept.
                URL url = new URL(AccountUtil.getWebDavUrl());
                String rootUrl = url.getProtocol() + "://" + url.getHost()
                        + (url.getPort() != -1 ? ":" + url.getPort() : "");
                return sardine.get(rootUrl + resource.getPath());
            }
        });
    }

    /**
     * Runs off the main thread with MyApplication.sIsRestoreIng set. The books, words and write
     * records are replaced in one transaction, then the settings are written back; the lists,
     * counts and widgets are refreshed after.
     */
    private static void restore(final Callable<InputStream> source) {
        if (MyApplication.sIsRestoreIng) {
            ToastUtil.showToast("正在还原，请勿重复操作～");
            return;
        }
        MyApplication.sIsRestoreIng = true;
        ToastUtil.showToast("开始还原，请稍后...");
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final BackupEntity entity;
                    try (Reader reader = new InputStreamReader(source.call(), StandardCharsets.UTF_8)) {
                        entity = new Gson().fromJson(reader, BackupEntity.class);
                    }
                    // Gson returns null for an empty input, and that is turned into a failure
                    // before any data is wiped.
                    if (entity == null) {
                        throw new IllegalStateException("备份文件为空");
                    }
                    // All removes and puts run in one transaction, so an exception inside it
                    // leaves the old books, words and records in place.
                    ObjectBox.get().runInTx(new Runnable() {
                        @Override
                        public void run() {
                            ObjectBox.get().boxFor(BookTable.class).removeAll();
                            ObjectBox.get().boxFor(WordTable.class).removeAll();
                            ObjectBox.get().boxFor(WriteRecordTable.class).removeAll();
                            BookDao.putAll(entity.books);
                            WordDao.putAll(entity.words);
                            WriteRecordDao.putAll(entity.writeRecords);
                        }
                    });
                    // Settings are written outside the transaction, so a value that fails to parse
                    // ends the restore after the tables have already been replaced.
                    if (entity.settings != null) {
                        for (BackupEntity.SettingEntity s : entity.settings) {
                            putSetting(s);
                        }
                    }
                    // Counts are recomputed from the restored words before listeners are told to
                    // reload.
                    WordDao.updateQty();
                    EventBusUtil.post(new ImportOkEvent());
                    AppWidgetUtil.justUpdateAll();
                    ToastUtil.showToast("还原成功～");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("还原失败～，错误信息：" + e.getLocalizedMessage());
                } finally {
                    MyApplication.sIsRestoreIng = false;
                }
            }
        });
    }

    /**
     * Replays one backed-up preference. A null key is skipped, a null value deletes the key, and
     * any other value is parsed by its type tag, e.g. TYPE_INT with "12" stores the int 12. A
     * value that does not parse, such as "abc" for TYPE_INT, throws NumberFormatException, which
     * fails the whole restore in its catch. An unknown type is ignored.
     */
    private static void putSetting(BackupEntity.SettingEntity s) {
        if (s.key == null) {
            return;
        }
        if (s.value == null) {
            SpUtil.removeKey(s.key);
            return;
        }
        switch (s.type) {
            case BackupEntity.SettingEntity.TYPE_STRING:
                SpUtil.putString(s.key, s.value);
                break;
            case BackupEntity.SettingEntity.TYPE_BOOL:
                // parseBoolean never throws: any text other than a case-insensitive "true" stores
                // false.
                SpUtil.putBoolean(s.key, Boolean.parseBoolean(s.value));
                break;
            case BackupEntity.SettingEntity.TYPE_INT:
                SpUtil.putInt(s.key, Integer.parseInt(s.value));
                break;
            case BackupEntity.SettingEntity.TYPE_LONG:
                SpUtil.putLong(s.key, Long.parseLong(s.value));
                break;
            default:
                break;
        }
    }
}
