/*
 * Reads device and app facts: stored openId and access key strings, the model name, the version
 * name and code from PackageManager, a colon-separated SHA1 of the app's signing certificate and a
 * persistent device id. The signature path runs through getAppSignature, hashTemplate and then
 * bytes2HexString, and a failure at any step yields an empty string.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;

/**
 * 设备信息工具类
 */

public abstract class DeviceUtils {


    /**
     * 获取打开qq的openId
     *
     * @return openId
     */
    public static String getOpenId() {
        return SpUtil.getString("sp_key_of_qq_open_id");
    }

    /**
     * 获取打开qq的accessKey
     *
     * @return accessKey
     */
    public static String getAccessKey() {
        return SpUtil.getString("sp_key_of_qq_access_key");
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // All whitespace is removed, not just the ends: "Model X 2" becomes "ModelX2".
            return model.trim().replaceAll("\\s*", "");
        } else {
            return "";
        }
    }

    /**
     * 获取app版本名称
     *
     * @return versionName
     */
    public static String getVerName() {
        // This literal is returned only when the PackageManager lookup throws.
        String versionName = "3.0.4";
        try {
            versionName = BaseUtil.getApp().getPackageManager().getPackageInfo(
                    BaseUtil.getApp().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取app版本号
     *
     * @return versionCode
     */
    public static long getVerCode() {
        long versionCode = 125;
        try {
            // From API 28 the long version code is read. Earlier versions read the int field,
            // which is widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = BaseUtil.getApp().getPackageManager().getPackageInfo(
                        BaseUtil.getApp().getPackageName(), 0).getLongVersionCode();
            } else {
                versionCode = BaseUtil.getApp().getPackageManager().getPackageInfo(
                        BaseUtil.getApp().getPackageName(), 0).versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取签名的SHA1
     *
     * @return SHA1签名
     */
    public static String getAppSignatureSHA1() {
        return getAppSignatureSHA1(BaseUtil.getApp().getPackageName());
    }

    /**
     * 获取签名的SHA1
     *
     * @param packageName App包名
     * @return SHA1签名
     */
    public static String getAppSignatureSHA1(String packageName) {
        return getAppSignatureHash(packageName, "SHA1");
    }

    private static String getAppSignatureHash(String packageName, String algorithm) {
        if (StrUtil.isSpace(packageName)) return "";
        Signature[] signature = getAppSignature(packageName);
        // A blank package name, no signatures, or a failed digest all give "". Only the first
        // signature is hashed.
        if (signature == null || signature.length <= 0) return "";
        // The regex inserts a colon before every hex pair that follows another pair: "AB12CD"
        // becomes "AB:12:CD". A 20-byte SHA1 digest therefore turns into 40 hex digits and 59
        // characters.
        return bytes2HexString(hashTemplate(signature[0].toByteArray(), algorithm))
                .replaceAll("(?<=[0-9A-F]{2})[0-9A-F]{2}", ":$0");
    }

    /**
     * 获取App签名
     *
     * @param packageName App包名
     * @return 签名列表
     */
    public static Signature[] getAppSignature(String packageName) {
        if (StrUtil.isSpace(packageName)) return null;
        try {
            PackageInfo pi = BaseUtil.getApp().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return pi == null ? null : pi.signatures;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] hashTemplate(byte[] data, String algorithm) {
        // Null or empty input, or an unknown algorithm name, gives null, which bytes2HexString
        // turns into "".
        if (data == null || data.length <= 0) return null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data);
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String bytes2HexString(byte[] bytes) {
        if (bytes == null) return "";
        int len = bytes.length;
        if (len <= 0) return "";
        // Each byte becomes two characters, high nibble first. The mask after the shift undoes
        // sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is 10, so the output is
        // 'A' then 'B'.
        char[] ret = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            ret[j++] = HEX_DIGITS[bytes[i] >> 4 & 0x0f];
            ret[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(ret);
    }

    public static String getDeviceId() {
        // The first call stores the current time in milliseconds as the id, and every later call
        // returns that stored value, so the id stays fixed until the preference is cleared.
        // BackupUtil.getAllSetting also writes it into backups.
        String deviceId = SpUtil.getString("sp_key_of_device_id");
        if (StrUtil.isEmpty(deviceId)) {
            deviceId = System.currentTimeMillis() + "";
            SpUtil.putString("sp_key_of_device_id", deviceId);
        }
        return deviceId;
    }

}
