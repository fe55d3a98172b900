// Stand-in for the magpiex base library's FileUtil: folders, deletion, sizes, saving text.
package me.zhouzhuo810.magpiex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FileUtil {
    public static void mkDirs(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** E.g. 1536 gives "1.50KB". */
    public static String getNetFileSizeDescription(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return i == 0 ? size + units[0] : String.format(Locale.ROOT, "%.2f%s", value, units[i]);
    }

    /** Writes content as UTF-8 to dirPath/fileName; returns fileName, or null when it fails. */
    public static String saveStringAsFile(String content, String dirPath, String fileName) {
        mkDirs(dirPath);
        try (OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
