// Stand-in for the magpiex base library's AssetsUtil: reading an asset file.
package me.zhouzhuo810.magpiex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
    /** The asset's bytes; empty when it can't be read. */
    public static byte[] getFileToByteArrayFromAssets(String fileName) {
        try (InputStream in = BaseUtil.getApp().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
