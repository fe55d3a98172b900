// Stand-in for the magpiex base library's PhotoUtil: picking an image and copying it to a file.
package me.zhouzhuo810.magpiex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtil {
    private static final int REQUEST_CHOOSE_IMAGE = 1009;

    public static void chooseImage(FileChooser chooser, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        chooser.getActivity().startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
    }

    /** The picked image copied into the cache folder, or null when this result is not a pick. */
    public static File onActivityResultPhoto(FileChooser chooser, int requestCode, int resultCode, Intent data) {
        if (chooser == null || requestCode != REQUEST_CHOOSE_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            uri = data.getClipData().getItemAt(0).getUri();
        }
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = chooser.getActivity().getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File out = new File(chooser.getActivity().getCacheDir(), "choose_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
