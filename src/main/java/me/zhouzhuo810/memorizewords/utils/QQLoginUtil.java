/*
 * Wraps the Tencent QQ SDK. One lazily created Tencent instance is shared by login and logout, and
 * the listener of the latest login is kept in a static field. The SDK delivers the login result
 * through the calling activity's onActivityResult, which must forward it to parseActivityResult;
 * that call hands the result to the stored listener. A new login replaces the stored listener, so
 * only the latest login's callbacks fire.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import me.zhouzhuo810.magpiex.utils.ToastUtil;

/**
 * QQ登录工具类
 */
public abstract class QQLoginUtil {

    /**
     * Created on first use from the application context, so it does not hold on to the activity
     * that first asked for it.
     */
    private static Tencent sTencent;
    /**
     * The listener of the login in progress, handed to the SDK again when its result comes back
     * through onActivityResult.
     */
    private static IUiListener sLoginListener;

    public interface OnOpenIdGotListener {
        void onOpenId(String openId);
    }

    public interface OnUserInfoListener {
        void onUserInfo(String nickName, String figureUrlQq2);

        void onFail();
    }

    private static Tencent getTencent(Activity activity) {
        if (sTencent == null) {
            sTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext(), "me.zhouzhuo810.memorizewords.provider");
        }
        return sTencent;
    }

    /**
     * The openId goes to the first listener. The login answer carries no profile, so the second
     * listener hears onFail, as it does on any failure.
     */
    public static void qqLogin(Activity activity, final OnOpenIdGotListener openIdListener, final OnUserInfoListener userInfoListener) {
        sLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A response that is not a JSONObject gives a null openId, which is still passed
                // to the listener.
                String openId = response instanceof JSONObject ? ((JSONObject) response).optString("openid") : null;
                openIdListener.onOpenId(openId);
                userInfoListener.onFail();
            }

            @Override
            public void onError(UiError e) {
                ToastUtil.showToast("QQ登录失败～，错误信息：" + e.errorDetail);
                userInfoListener.onFail();
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast("已取消QQ登录");
                userInfoListener.onFail();
            }

            @Override
            public void onWarning(int code) {
            }
        };
        // The listener is stored before login starts, so a result arriving later through
        // parseActivityResult can find it.
        getTencent(activity).login(activity, "get_simple_userinfo", sLoginListener);
    }

    public static void qqLogout(Activity activity) {
        getTencent(activity).logout(activity);
    }

    public static void parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (sLoginListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, sLoginListener);
        }
    }
}
