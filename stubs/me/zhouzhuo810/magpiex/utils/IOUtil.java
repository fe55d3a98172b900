// Stand-in for the magpiex base library's IOUtil: closing streams.
package me.zhouzhuo810.magpiex.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    public static void closeIOQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
