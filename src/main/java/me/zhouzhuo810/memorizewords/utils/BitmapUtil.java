/*
 * Helpers that save a Bitmap as a timestamped PNG under a given folder, announce the saved file to
 * the media scanner, encode a Bitmap to JPEG bytes and read a path's file extension.
 * saveBitmapExternalStorage builds its file name with generateFileName and then calls
 * sendPictureStoredBroadcast with the absolute path it returns.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.UriUtil;

/**
 * 位图工具类
 */
public abstract class BitmapUtil {

    /**
     * The extension of the file that the path names, with its dot (".jpg"), or "" when the file
     * name has none.
     */
    public static String getSuffix(String path) {
        // Only the last path segment is examined, so a dot in a folder name is ignored:
        // "/a.dir/file" gives "" and "/x/b.tar.gz" gives ".gz".
        String name = new File(path).getName();
        int dot = name.lastIndexOf(".");
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The name has one-second resolution: two calls within the same second return the same name,
     * and saveBitmapExternalStorage then writes over the earlier file.
     */
    public static String generateFileName() {
        return DateUtil.formatDate(new Date(), "yyyy_MM_dd_HH_mm_ss");
    }

    /**
     * 保存bitmap到文件
     *
     * @param bmp      bitmap
     * @param fileName folder direct
     * @return 保存的文件路径
     */
    public static String saveBitmapExternalStorage(Bitmap bmp, String fileName) {
        File file;
        try {
            // The fileName parameter is used as a folder. The image goes to folder/timestamp.png,
            // and missing parent folders are created.
            String finalFileName = fileName + File.separator + generateFileName() + ".png";
            file = new File(finalFileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // With a null bitmap, the empty file created above is still kept, broadcast and
            // returned. A non-null bitmap is recycled after writing, so the caller must not use it
            // afterwards.
            if (bmp != null) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                bmp.recycle();
            }
        } catch (Exception e) {
            // Any I/O failure returns null and skips the broadcast.
            e.printStackTrace();
            return null;
        }
        sendPictureStoredBroadcast(file.getAbsolutePath());
        return file.getAbsolutePath();

    }

    /**
     * 发送广播，更新相册
     *
     * @param fileName 文件名
     */
    public static void sendPictureStoredBroadcast(String fileName) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri;
        try {
            // If building a file Uri throws, a Uri built by UriUtil with the app's provider
            // authority is used instead. A failure to send the broadcast is only logged.
            uri = Uri.fromFile(new File(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            uri = UriUtil.filePath2Uri(BaseUtil.getApp(), fileName, "me.zhouzhuo810.memorizewords.provider");
        }
        intent.setData(uri);
        try {
            BaseUtil.getApp().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression happens before the optional recycle because a recycled bitmap cannot be
        // compressed. Passing needRecycle true means the caller gives up the bitmap.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] r = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

}
