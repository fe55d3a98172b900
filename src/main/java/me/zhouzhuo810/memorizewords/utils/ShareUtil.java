/*
 * Shares an image file to chat apps and builds file locations that another app can read. The first
 * method sends a plain ACTION_SEND intent straight to one activity of a hard-coded package. The
 * two WeChat methods build a WXImageObject message with a 100-pixel-wide thumbnail and send it
 * through the application's shared WeChat API; they differ only in the target scene. On API 29 and
 * up, the WeChat methods pass the result of getWeChartFileUri instead of a raw path, and that
 * helper may also grant the WeChat package read access before the request is sent.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.PackageUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;

public abstract class ShareUtil {

    /**
     * 分享图片到钉钉
     *
     * @param context      上下文
     * @param shareContent 文字描述
     * @param file         文件
     * @param fileType     文件类型
     */
    public static void shareFileToDingTalk(Context context, String shareContent, File file, String fileType) {
        // The check uses the application from BaseUtil, not the passed context. If the package is
        // missing, it shows a toast and returns before any intent is built.
        if (PackageUtil.isAppNotInstalled(BaseUtil.getApp(), "com.alibaba.android.rimet")) {
            ToastUtil.showToast("未安装钉钉无法分享到钉钉哟");
            return;
        }
        Intent intent = new Intent();
        // The explicit component skips the system chooser. The action and type are still set below
        // so the receiving activity can read the payload.
        ComponentName componentName = new ComponentName("com.alibaba.android.rimet", "com.alibaba.android.rimet.biz.BokuiActivity");
        intent.setComponent(componentName);
        Uri uri;

        //7.0分享图片请求授权
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(MyApplication.getINSTANCE(), "me.zhouzhuo810.memorizewords.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(fileType);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(intent);
    }

    /**
     * 分享图片到微信
     *
     * @param context      上下文
     * @param shareContent 文字描述
     * @param file         文件
     */
    public static void shareFileToWx(Context context,String shareContent, File file) {
        if (!MyApplication.getINSTANCE().getWeChatApi().isWXAppInstalled()) {
            ToastUtil.showToast("未安装微信无法分享到微信哟~");
            return;
        }
        String filePath = file.getAbsolutePath();
        WXImageObject imageObject = new WXImageObject();
        // On API 29 and up, the image path is whatever getWeChartFileUri returns: a content URI
        // string, an absolute path, or null for a missing file. Below API 29, the absolute path is
        // used directly.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            imageObject.setImagePath(getWeChartFileUri(context, file));
        } else {
            imageObject.setImagePath(filePath);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        // The thumbnail is 100 px wide, and its height keeps the aspect ratio. For example, a
        // 1080×1920 image gives 1920*100/1080 = 177.7, truncated to 177. A zero width or height
        // falls back to a height of 100 and avoids division by zero.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, bmp.getWidth() == 0 || bmp.getHeight() == 0 ? 100 : (int) (bmp.getHeight() * 100f / bmp.getWidth()), true);
        // The full-size decode is released once the thumbnail exists, so only the small bitmap is
        // handed on.
        bmp.recycle();
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "img" followed by the current epoch milliseconds.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneSession targets a chat. The timeline method below is identical except that it
        // uses WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.getINSTANCE().getWeChatApi().sendReq(req);
    }

    /**
     * 分享图片到微信朋友圈
     *
     * @param context      上下文
     * @param shareContent 文字描述
     * @param file         文件
     */
    public static void shareFileToWxTimeLine(Context context,String shareContent, File file) {
        if (!MyApplication.getINSTANCE().getWeChatApi().isWXAppInstalled()) {
            ToastUtil.showToast("未安装微信无法分享到朋友圈哟~");
            return;
        }
        String filePath = file.getAbsolutePath();
        WXImageObject imageObject = new WXImageObject();
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            imageObject.setImagePath(getWeChartFileUri(context, file));
        } else {
            imageObject.setImagePath(filePath);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, bmp.getWidth() == 0 || bmp.getHeight() == 0 ? 100 : (int) (bmp.getHeight() * 100f / bmp.getWidth()), true);
        bmp.recycle();
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // This scene is the only difference from shareFileToWx.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        MyApplication.getINSTANCE().getWeChatApi().sendReq(req);
    }

    private static String buildTransaction(String type) {
        // A null type gives the bare millisecond count. Two calls in the same millisecond produce
        // equal tags.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 判断微信版本是否支持分享
     *
     * @return 是否支持分享
     */
    private static boolean checkVersionValid() {
        // This compares the API level reported by the installed WeChat against a fixed threshold.
        // getWeChartFileUri takes the FileProvider route only when this check is true.
        return MyApplication.getINSTANCE().getWeChatApi().getWXAppSupportAPI() >= 0x27000D00;
    }

    /**
     * 判断手机版本是否高于或等于7.0
     *
     * @return 是否高于或等于7.0
     */
    private static boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 获取微信可以识别的FileUri
     *
     * @param file 目标文件
     * @return 可识别的FileUri。如果文件不存在或者为null，返回null
     */
    public static String getWeChartFileUri(Context context, File file) {
        // A null or missing file returns null, and the share methods pass that straight to
        // setImagePath.
        if (file == null || !file.exists()) {
            return null;
        }
        String uri;
        // A content URI is used only when both checks pass, meaning WeChat is new enough and the
        // device is API 24 or higher. Otherwise the absolute path string is returned.
        if (ShareUtil.checkVersionValid() && ShareUtil.checkAndroidNotBelowN()) {
            //7.0以上选择通过FileProvider进行解决
            Uri scanFileUri = FileProvider.getUriForFile(context, "me.zhouzhuo810.memorizewords.provider", file);
            // Read access is granted to the com.tencent.mm package itself, because the URI travels
            // inside the SDK message rather than in an intent that could carry a grant flag.
            context.grantUriPermission("com.tencent.mm", scanFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = scanFileUri.toString();
        } else {
            uri = file.getAbsolutePath();
        }
        return uri;
    }

}
