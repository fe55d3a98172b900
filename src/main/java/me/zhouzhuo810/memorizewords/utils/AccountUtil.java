/*
 * Reads and writes account and settings values kept through SpUtil, and asks the server for the
 * device's VIP status. The WebDAV getters build on one stored base URL, whose default
 * isWebDavConfigured also writes back, while the login and privacy checks each read a single key.
 * Both checkVip overloads send the same device, version and build fields to getVipLeftDays and
 * turn each reply or error into at most one CheckVipListener.onResult call; only the first
 * overload ties the subscription to a lifecycle. resetSomeSettings deletes a fixed set of display
 * and behaviour keys.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.functions.Consumer;

import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.VipLeftDayEntity;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;

/**
 * Has only static members and is abstract, so it cannot be instantiated itself.
 */
public abstract class AccountUtil {

    /**
     * Has a side effect: when the URL read back is null or empty, the default base URL is stored
     * under the key. The result depends only on the credentials, true when both username and
     * password are non-empty.
     */
    public static boolean isWebDavConfigured() {
        if (TextUtils.isEmpty(getWebDavUrl())) {
            SpUtil.putString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
        }
        String username = getWebDavUsername();
        String pwd = getWebDavPwd();
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd);
    }

    public static String getWebDavUrl() {
        return SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
    }

    /**
     * The folder name is appended with exactly one slash before it: a base ending in /dav/ gives
     * /dav/FloatingWord, and a base ending in /dav gets the slash added, giving the same path.
     */
    public static String getWebDavTargetUrl() {
        String url = getWebDavUrl();
        if (url.endsWith("/")) {
            url += "FloatingWord";
        } else {
            url += "/FloatingWord";
        }
        return url;
    }

    public static String getWebDavUsername() {
        return SpUtil.getString("sp_key_of_webdav_username");
    }

    /**
     * isLogin treats the user as logged in whenever this value is non-empty.
     */
    public static String getOpenId() {
        return SpUtil.getString("sp_key_of_qq_open_id");
    }

    public static boolean isLoginQq() {
        return SpUtil.getBoolean("sp_key_of_qq_logined");
    }

    public static boolean isLoginWx() {
        return SpUtil.getBoolean("sp_key_of_wx_logined");
    }

    /**
     * checkVip sends DeviceUtils.getAccessKey, not this stored value.
     */
    public static String getAccessKey() {
        return SpUtil.getString("sp_key_of_qq_access_key");
    }

    public static String getWebDavPwd() {
        return SpUtil.getString("sp_key_of_webdav_pwd");
    }

    /**
     * Maps the reply to onResult. Code 1 with leftDays above 0, or with the forever flag, reports
     * VIP; code 1 otherwise reports no VIP but passes on the server's fields. Any other code
     * reports no VIP and zero days, keeping only the custom-button and OAID flags. The sixth
     * argument is true for every server reply and false only in the error callback.
     */
    public static void checkVip(LifecycleOwner lifecycleOwner, String channel, MyBaseActivity.CheckVipListener listener) {
        // AutoDispose disposes the subscription when the owner reaches ON_DESTROY, after which
        // neither callback runs.
        Api.getApi0()
                .getVipLeftDays(DeviceUtils.getDeviceId(), DeviceUtils.getAccessKey(), "MemoryWord", DeviceUtils.getVerCode(), DeviceUtils.getVerName(), channel, Build.MODEL, Build.BRAND, Build.DEVICE, Build.PRODUCT)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<VipLeftDayEntity>() {
                    @Override
                    public void accept(VipLeftDayEntity entity) {
                        // data may be null; each branch checks it and keeps the defaults declared
                        // below when it is.
                        VipLeftDayEntity.DataEntity data = entity.getData();
                        if (entity.getCode() == 1) {
                            boolean isVip = false;
                            boolean isForever = false;
                            // Unlike the other flags, hasTry starts as true, so a code-1 reply
                            // without data still reports it as true.
                            boolean hasTry = true;
                            boolean isCustomBtn = false;
                            boolean disableOAID = false;
                            int leftDays = 0;
                            String useDays = null;
                            if (data != null) {
                                isCustomBtn = data.isCustomBtn();
                                leftDays = data.getLeftDays();
                                isForever = data.isForever();
                                disableOAID = data.isDisableOAID();
                                hasTry = data.isHasTry();
                                useDays = data.getUseDays();
                            }
                            // Example: leftDays 0 and isForever false gives no VIP; leftDays 0 and
                            // isForever true gives VIP with 0 days; leftDays 30 gives VIP with 30.
                            // Negative counts behave like 0.
                            if (leftDays <= 0 && !isForever) {
                                if (listener != null) {
                                    listener.onResult(isVip, isForever, leftDays, isCustomBtn, disableOAID, true, hasTry, useDays);
                                }
                            } else {
                                isVip = true;
                                if (listener != null) {
                                    listener.onResult(isVip, isForever, leftDays, isCustomBtn, disableOAID, true, hasTry, useDays);
                                }
                            }
                        } else {
                            // A non-1 code still reads these two flags from data, but sends hasTry
                            // true and a null last argument.
                            boolean isCustomBtn = false;
                            boolean disableOAID = false;
                            if (data != null) {
                                isCustomBtn = data.isCustomBtn();
                                disableOAID = data.isDisableOAID();
                            }
                            if (listener != null) {
                                listener.onResult(false, false, 0, isCustomBtn, disableOAID, true, true, null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failures land here, and every flag is false except
                        // hasTry.
                        if (listener != null) {
                            listener.onResult(false, false, 0, false, false, false, true, null);
                        }
                    }
                });
    }

    /**
     * Same request and result mapping as the overload above, with two differences. The
     * subscription is bound to no lifecycle, and the last argument is always null because useDays
     * is never read from data.
     */
    public static void checkVip(String channel, MyBaseActivity.CheckVipListener listener) {
        Api.getApi0()
                .getVipLeftDays(DeviceUtils.getDeviceId(), DeviceUtils.getAccessKey(), "MemoryWord", DeviceUtils.getVerCode(), DeviceUtils.getVerName(), channel, Build.MODEL, Build.BRAND, Build.DEVICE, Build.PRODUCT)
                .compose(RxHelper.io_main())
                .subscribe(new Consumer<VipLeftDayEntity>() {
                    @Override
                    public void accept(VipLeftDayEntity entity) {
                        VipLeftDayEntity.DataEntity data = entity.getData();
                        if (entity.getCode() == 1) {
                            boolean isVip = false;
                            boolean isForever = false;
                            boolean isCustomBtn = false;
                            boolean disableOAID = false;
                            boolean hasTry = true;
                            int leftDays = 0;
                            if (data != null) {
                                isCustomBtn = data.isCustomBtn();
                                leftDays = data.getLeftDays();
                                isForever = data.isForever();
                                disableOAID = data.isDisableOAID();
                                hasTry = data.isHasTry();
                            }
                            if (leftDays <= 0 && !isForever) {
                                if (listener != null) {
                                    listener.onResult(isVip, isForever, leftDays, isCustomBtn, disableOAID, true, hasTry, null);
                                }
                            } else {
                                isVip = true;
                                if (listener != null) {
                                    listener.onResult(isVip, isForever, leftDays, isCustomBtn, disableOAID, true, hasTry, null);
                                }
                            }
                        } else {
                            boolean isCustomBtn = false;
                            boolean disableOAID = false;
                            if (data != null) {
                                isCustomBtn = data.isCustomBtn();
                                disableOAID = data.isDisableOAID();
                            }
                            if (listener != null) {
                                listener.onResult(false, false, 0, isCustomBtn, disableOAID, true, true, null);
                            }
                        }
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onResult(false, false, 0, false, false, false, true, null);
                    }
                });
    }

    public static void agreePrivacy() {
        SpUtil.putBoolean("sp_key_of_privacy_agree", true);
    }

    /**
     * Stays false until agreePrivacy stores true; resetSomeSettings does not remove this key.
     */
    public static boolean isPrivacyAgree() {
        return SpUtil.getBoolean("sp_key_of_privacy_agree", false);
    }

    /**
     * Only removes keys and writes nothing. Login, WebDAV and privacy keys are not in the list, so
     * they survive, while the stored forever-VIP flag is removed.
     */
    public static void resetSomeSettings() {
        SpUtil.removeKey("sp_key_of_is_random_memory");

        SpUtil.removeKey("sp_key_of_write_btn_drag");
        SpUtil.removeKey("sp_key_of_is_forever_vip");

        SpUtil.removeKey("sp_key_of_bullet_speed");

        //自动朗读弹幕库
        SpUtil.removeKey("sp_key_of_auto_speak_dan_ma_ku");
        //自动开启弹幕库
        SpUtil.removeKey("sp_key_of_auto_start_dan_ma_ku");
        SpUtil.removeKey("sp_key_of_auto_start_toast");


        //自动云备份
        SpUtil.removeKey("sp_key_of_auto_backup_cloud");
        //自动本地备份
        SpUtil.removeKey("sp_key_of_auto_backup_local");

        SpUtil.removeKey("sp_key_of_memory_posiiton_enable");
        SpUtil.removeKey("sp_key_of_bullet_drag_enable");

        //开启点单词悬浮窗朗读功能
        SpUtil.removeKey("sp_key_of_click_toast_word_speak");

        SpUtil.removeKey("sp_key_of_dark_theme_app_widget_ing");
        SpUtil.removeKey("sp_key_of_dark_theme_app_widget_new");

        SpUtil.removeKey("sp_key_of_bullet_content");
        SpUtil.removeKey("sp_key_of_bullet_text_size");

        SpUtil.removeKey("sp_key_of_show_speech");

        SpUtil.removeKey("sp_key_of_bullet_size");
        SpUtil.removeKey("sp_key_of_bullet_lines");

        SpUtil.removeKey("sp_key_of_content_bg_color_new");
        SpUtil.removeKey("sp_key_of_content_bg_color_ing");
        SpUtil.removeKey("sp_key_of_bnt_bg_color_ing");
        SpUtil.removeKey("sp_key_of_bnt_bg_color_new");
        SpUtil.removeKey("sp_key_of_theme_color");
        SpUtil.removeKey("sp_key_of_theme_light_color");

        SpUtil.removeKey("sp_key_of_show_example_ing");
        SpUtil.removeKey("sp_key_of_show_example_new");
        SpUtil.removeKey("sp_key_of_write_case_ignore");
        SpUtil.removeKey("sp_key_of_write_check_enable");

        SpUtil.removeKey("sp_key_of_home_trans_show_lines");
        SpUtil.removeKey("sp_key_of_toast_max_lines");
        // These keys are removed one by one, the same as separate removeKey calls.
        for (String key : new String[]{"sp_key_of_auto_start_status", "sp_key_of_toast_delay_show_ch", "sp_key_of_bullet_bg_color",
                "sp_key_of_status_bg_color", "sp_key_of_bullet_area_bg_color", "sp_key_of_trans_wa_kong_text_color",
                "sp_key_of_bullet_text_color", "sp_key_of_status_text_color", "sp_key_of_bullet_border_color",
                "sp_key_of_trans_wa_kong_style", "sp_key_of_hide_write_btn", "sp_key_of_toast_full_width",
                "sp_key_of_auto_speak_app_widget_new", "sp_key_of_auto_speak_app_widget_ing"}) {
            SpUtil.removeKey(key);
        }
        // Builds eight keys: a _color_new and a _color_ing variant for each of word, voice, trans
        // and example, such as sp_key_of_trans_color_ing.
        for (String part : new String[]{"word", "voice", "trans", "example"}) {
            SpUtil.removeKey("sp_key_of_" + part + "_color_new");
            SpUtil.removeKey("sp_key_of_" + part + "_color_ing");
        }
    }

    /**
     * Only the stored open id counts here; the boolean login flags are not consulted.
     */
    public static boolean isLogin() {
        String openId = getOpenId();
        return !StrUtil.isEmpty(openId);
    }
}
