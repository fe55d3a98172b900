// Stand-in for the keqiang huaweiscan library: QR codes made with zxing; scanning needs a camera, so it returns no result.
package com.keqiang.huaweiscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class CodeUtils {

    public interface ScanCallback {
        void onResult(ScanResult result);
    }

    public static class ScanResult {
        public boolean isCancel() {
            return true;
        }

        public Object getData() {
            return null;
        }

        public String getContents() {
            return null;
        }
    }

    /**
     * The context and config are ignored, and the callback runs at once, before scan returns, with
     * a cancelled result. The library instead opens a camera scanner and reports the decoded
     * contents afterwards.
     */
    public static void scan(Context context, ScanConfig config, ScanCallback callback) {
        callback.onResult(new ScanResult());
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
