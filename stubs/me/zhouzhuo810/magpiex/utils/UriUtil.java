// Stand-in for the magpiex base library's UriUtil: a shareable Uri for a file.
package me.zhouzhuo810.magpiex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtil {
    /** A content Uri from the FileProvider with this authority (Android 7+), else a file Uri. */
    public static Uri filePath2Uri(Context context, String filePath, String authority) {
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }
}
