/*
 * Holds the app's file-system locations as string constants: cache subfolders under the app's
 * external cache directory, and folders under shared external storage.
 */
package me.zhouzhuo810.memorizewords.cons;

import android.os.Environment;

import java.io.File;

import me.zhouzhuo810.magpiex.utils.BaseUtil;

public abstract class Cons {
    /**
     * Computed once at class initialisation, so the application object from BaseUtil must exist
     * before Cons is first read; getExternalCacheDir() may return null when external storage is
     * unavailable, and concatenation then yields a path starting with "null".
     */
    public static final String APK_DOWNLOAD_PATH = BaseUtil.getApp().getExternalCacheDir() + File.separator + "apk";
    public static final String WORD_DOWNLOAD_PATH = BaseUtil.getApp().getExternalCacheDir() + File.separator + "word";
    public static final String WORD_VOICE_CACHE_PATH = BaseUtil.getApp().getExternalCacheDir() + File.separator + "voice";
    public static final String WORD_UNZIP_PATH = BaseUtil.getApp().getExternalCacheDir() + File.separator + "unzip";
    /**
     * Only path strings are built here; nothing in this class creates the folders, so callers must
     * create them before writing.
     */
    public static final String LOCAL_BACKUP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Backups" + File.separator + "FloatingWords";
    public static final String LOCAL_EXCEL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "悬浮记单词" + File.separator + "Excel";
    public static final String LOCAL_IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "悬浮记单词" + File.separator + "Picture";
    public static final String LOCAL_LATEX_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "悬浮记单词" + File.separator + "Latex";
    public static final String LOCAL_BG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "悬浮记单词" + File.separator + "Background";
}
