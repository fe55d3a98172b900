package me.zhouzhuo810.memorizewords.utils;

import android.graphics.Bitmap;

import com.keqiang.huaweiscan.CodeUtils;

/**
 * 二维码工具类
 */
public abstract class QrCodeUtil {

    /**
     * Returns null when the content cannot be encoded.
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        return CodeUtils.createQrCode(content, width, height);
    }
}
