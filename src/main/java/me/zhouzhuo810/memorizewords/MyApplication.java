/*
 * Acts as the process-wide application object. At start it sets up the ObjectBox database, crash
 * reporting, a device id, two system text-to-speech engines, notification channels, screen-event
 * listening, the WeChat API handle, night mode and a backup run; the database, crash reporting and
 * WeChat steps wait for privacy consent. Most of its surface is static helpers for three EasyFloat
 * overlay windows, each found by its own tag: a scrolling Danmaku strip, a ToastView and a
 * StatusWord view. Each start method turns WordDao's bullet word list into Danmaku.DataEntity
 * items, restores a saved position, and registers callbacks that save drag positions and refresh
 * the matching quick-settings tile. The update methods push changed preferences into whichever
 * windows are showing, and speech goes either through ForeMusicService or through two static
 * TextToSpeech engines whose ready flags are set asynchronously.
 */
package me.zhouzhuo810.memorizewords;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhouzhuo810.magpiex.app.BaseApplication;
import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StatusBarUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.receiver.LocalBroadcastManager;
import me.zhouzhuo810.memorizewords.receiver.ScreenActionReceiver;
import me.zhouzhuo810.memorizewords.service.AutoBackupService;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.service.QuickSettingService;
import me.zhouzhuo810.memorizewords.service.StatusQuickSettingService;
import me.zhouzhuo810.memorizewords.service.ToastQuickSettingService;
import me.zhouzhuo810.memorizewords.service.TouchQuickSettingService;
import me.zhouzhuo810.memorizewords.ui.widget.Danmaku;
import me.zhouzhuo810.memorizewords.ui.widget.StatusWord;
import me.zhouzhuo810.memorizewords.ui.widget.ToastView;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

/**
 * State is mostly static, so the overlay and speech helpers can be called from anywhere without a
 * reference; INSTANCE is the one link back to the live object.
 */
public class MyApplication extends BaseApplication {

    static {
        // autoRefresh only refreshes a layout that has a header: the lists get a blank one.
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) ->
                new com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper(new View(context)));
    }

    /**
     * EasyFloat tags, one per overlay window; every isShow, getFloatView, dismiss and updateFloat
     * call here finds its window by one of them. Each tag is only ever bound to one view type
     * (ToastView, StatusWord, Danmaku), which is what keeps the casts in the update methods valid.
     */
    private static final String TAG = "tag_toast_001";
    private static final String TAG_STATUS = "tag_status_001";
    private static final String TAG_DAN_MA_KU = "dan_ma_ku_001";

    /**
     * WeChat API handle; regToWx creates and registers it once, and getWeChatApi creates it
     * without registering if it is still null.
     */
    private IWXAPI mApi;

    /**
     * Closes the danmaku window and starts it again with the current word list; passing true makes
     * startFloatingIfNeeded replace the data in place if the window still reports as showing.
     */
    public static void restartFloating(Context context) {
        closeFloating();
        startFloating(context, true);
    }

    /**
     * Works like restartFloating for the toast window, and also removes the stored last toast
     * index before restarting.
     */
    public static void restartToasting(Context context) {
        closeToasting();
        SpUtil.removeKey("sp_key_of_toast_last_index");
        startToasting(context, true);
    }

    /**
     * Null until onCreate assigns it; getINSTANCE and the quick-tile notifiers read it.
     */
    private static MyApplication INSTANCE;
    public static boolean sIsRestoreIng = false;
    public static boolean sIsBackUpIng = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup because the tile notifiers, reached later through window
        // callbacks, use getINSTANCE() as their context.
        INSTANCE = this;
        // The database is only opened after the user has accepted the privacy terms;
        // shouldConfigWebView, initBuglyUpgrade and regToWx check the same flag.
        if (AccountUtil.isPrivacyAgree()) {
            ObjectBox.init(this);
        }
        // Crash reporting, TTS and WeChat setup are each wrapped so that an exception in one is
        // logged and the remaining steps still run.
        try {
            initBuglyUpgrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initDeviceId();
        try {
            initSystemTts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initNotification();
        registerScreenEvent();
        try {
            regToWx();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies the stored night-mode choice; the backup then runs last, after the database was
        // opened above.
        useDarkMode();
        AutoBackupService.backup();
    }

    @Override
    protected boolean shouldConfigWebView() {
        return AccountUtil.isPrivacyAgree();
    }


    /**
     * On Android O and newer creates two channels: a quiet voice channel with no lights, badge or
     * vibration, and a high-importance review reminder channel that flashes red and vibrates.
     * Below O nothing happens. Creating a channel whose id already exists only updates its name
     * and description, so running this on every start keeps the user's own settings for the
     * channel.
     */
    private void initNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) BaseUtil.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("voice_channel", "悬浮记单词", NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription("悬浮记单词语音播放");
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            // A single zero-length entry; vibration is also switched off on the line above.
            channel.setVibrationPattern(new long[]{0});

            NotificationChannel reminderChannel = new NotificationChannel("review_channel", "悬浮记单词复习提醒", NotificationManager.IMPORTANCE_HIGH);
            reminderChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            reminderChannel.setDescription("悬浮记单词复习提醒");
            reminderChannel.enableLights(true);
            reminderChannel.setLightColor(Color.RED);
            reminderChannel.enableVibration(true);
            // A 20 ms delay followed by 20 ms of vibration.
            reminderChannel.setVibrationPattern(new long[]{20, 20});

            if (manager != null) {
                manager.createNotificationChannel(channel);
                manager.createNotificationChannel(reminderChannel);
                //删除旧的通知渠道
                NotificationChannel oldChannel = manager.getNotificationChannel("voice");
                if (oldChannel != null) {
                    manager.deleteNotificationChannel("voice");
                }
            }
        }
    }

    /**
     * Registers a new ScreenActionReceiver against the application context on each process start.
     */
    private void registerScreenEvent() {
        new ScreenActionReceiver().registerScreenActionReceiver(this);
    }

    /**
     * Creates a device id only once. When no id is stored (null), it takes the current time in
     * milliseconds as a decimal string, e.g. 1234567890123 becomes "1234567890123", and saves it
     * so later starts reuse that value.
     */
    private void initDeviceId() {
        String deviceId = SpUtil.getString("sp_key_of_device_id");
        if (deviceId == null) {
            deviceId = System.currentTimeMillis() + "";
            SpUtil.putString("sp_key_of_device_id", deviceId);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //方法数超过65535兼容
        MultiDex.install(this);
    }

    /**
     * Starts crash reporting only after privacy consent; the final false is the debug flag.
     */
    private void initBuglyUpgrade() {
        if (!AccountUtil.isPrivacyAgree()) {
            return;
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Overload with no completion listener.
     */
    public static void speakEnglish(String word) {
        speakEnglish(word, null);
    }

    /**
     * Reads the preferred speech type (default 1) and passes it to ForeMusicService as a query
     * fragment, e.g. type 2 becomes "&type=2". An IllegalStateException from the service is logged
     * and swallowed, so the caller never sees the failure.
     */
    public static void speakEnglish(String word, ForeMusicService.OnSpeakDoneListener listener) {
        int type = SpUtil.getInt("sp_key_of_speak_type", 1);
        try {
            ForeMusicService.playEnglish(word, "&type=" + type, listener);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void speakOther(String word, String langCode) {
        speakOther(word, langCode, null);
    }

    /**
     * Passes straight through to ForeMusicService; unlike speakEnglish, it catches no exception.
     */
    public static void speakOther(String word, String langCode, ForeMusicService.OnSpeakDoneListener listener) {
        ForeMusicService.playOther(word, langCode, listener);
    }

    public static void speakChinese(String trans) {
        ForeMusicService.playChinese(trans, null);
    }

    public static void speakChinese(String trans, ForeMusicService.OnSpeakDoneListener listener) {
        ForeMusicService.playChinese(trans, listener);
    }

    /**
     * The three is* methods only ask EasyFloat whether the window for their tag is currently
     * shown.
     */
    public static boolean isToasting() {
        return EasyFloat.isShow(TAG);
    }

    public static boolean isStatusOpen() {
        return EasyFloat.isShow(TAG_STATUS);
    }

    public static boolean isFloating() {
        return EasyFloat.isShow(TAG_DAN_MA_KU);
    }

    /**
     * Dismisses by tag; the dismiss callback registered in startFloatingIfNeeded then refreshes
     * the quick tile.
     */
    public static void closeFloating() {
        EasyFloat.dismiss(TAG_DAN_MA_KU, true);
    }

    public static void closeToasting() {
        EasyFloat.dismiss(TAG, true);
    }

    public static void closeStatusView() {
        EasyFloat.dismiss(TAG_STATUS, true);
    }

    /**
     * Every update* method follows one pattern. It acts only when the window for a tag is showing
     * and its view exists, casts the view to the type its start method installed under that tag,
     * and lets the view reload the changed preference.
     */
    public static void updateSpeed() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku v = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (v != null) {
                v.updateSpeed();
            }
        }
    }

    /**
     * A text-size change reaches two windows: the toast view reloads its text size, and the
     * danmaku reloads its full settings.
     */
    public static void updateTextSize() {
        if (EasyFloat.isShow(TAG)) {
            ToastView v = (ToastView) EasyFloat.getFloatView(TAG);
            if (v != null) {
                v.updateTextSize();
            }
        }
        if (isFloating()) {
            Danmaku danmaku = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (danmaku != null) {
                danmaku.updateSetting();
            }
        }
    }

    public static void updateLines() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku v = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (v != null) {
                v.updateMaxLines();
            }
        }
    }

    public static void updateAutoSpeak() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku v = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (v != null) {
                v.updateAutoSpeak();
            }
        }
    }

    /**
     * The toast view receives updateSpeechType here, the same call that updateSpeechType makes on
     * it.
     */
    public static void updateShowSpeech() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku v = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (v != null) {
                v.updateShowSpeech();
            }
        }
        if (EasyFloat.isShow(TAG)) {
            ToastView v = (ToastView) EasyFloat.getFloatView(TAG);
            if (v != null) {
                v.updateSpeechType();
            }
        }
    }

    public static void updateSpeechType() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku v = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (v != null) {
                v.updateSpeechType();
            }
        }
        if (EasyFloat.isShow(TAG)) {
            ToastView v = (ToastView) EasyFloat.getFloatView(TAG);
            if (v != null) {
                v.updateSpeechType();
            }
        }
    }

    /**
     * A colour change reaches all three windows; the toast and status views reload their whole
     * settings rather than only the colour.
     */
    public static void updateColor() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku v = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (v != null) {
                v.updateColor();
            }
        }
        if (EasyFloat.isShow(TAG)) {
            ToastView v = (ToastView) EasyFloat.getFloatView(TAG);
            if (v != null) {
                v.updateSetting();
            }
        }
        if (EasyFloat.isShow(TAG_STATUS)) {
            StatusWord v = (StatusWord) EasyFloat.getFloatView(TAG_STATUS);
            if (v != null) {
                v.updateSetting();
            }
        }
    }

    /**
     * One preference (default true) controls both horizontal and vertical dragging for the danmaku
     * and toast windows. The status window is not touched because it is always created
     * non-draggable. The touch quick tile is refreshed even when neither window is showing.
     */
    public static void updateDragEnable() {
        boolean enable = SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true);
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            EasyFloat.dragEnable(enable, enable, TAG_DAN_MA_KU);
        }
        if (EasyFloat.isShow(TAG)) {
            EasyFloat.dragEnable(enable, enable, TAG);
        }
        notifyQuickServiceDrag();
    }

    /**
     * Passes the half-transparency preference, which defaults to true, to a showing danmaku.
     */
    public static void updateHalfTransEnable() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku d = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (d != null) {
                d.halfTransEnable(SpUtil.getBoolean("sp_key_of_half_trans", true));
            }
        }
    }

    /**
     * The hide-translation preference defaults to false.
     */
    public static void updateHideTransEnable() {
        if (EasyFloat.isShow(TAG_DAN_MA_KU)) {
            Danmaku d = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (d != null) {
                d.hideTransEnable(SpUtil.getBoolean("sp_key_of_hide_trans", false));
            }
        }
    }

    public static void updateToastDuration() {
        if (EasyFloat.isShow(TAG)) {
            ToastView v = (ToastView) EasyFloat.getFloatView(TAG);
            if (v != null) {
                v.updateDuration();
            }
        }
    }

    public static void updateStatusDuration() {
        if (EasyFloat.isShow(TAG_STATUS)) {
            StatusWord v = (StatusWord) EasyFloat.getFloatView(TAG_STATUS);
            if (v != null) {
                v.updateDuration();
            }
        }
    }

    /**
     * Moves a showing status window to the stored x and y; unlike the toast and danmaku positions,
     * these are not clamped to zero.
     */
    public static void updateStatusLocation() {
        if (EasyFloat.isShow(TAG_STATUS)) {
            int dragYStatus = SpUtil.getInt("sp_key_of_drag_y_status", 0);
            int dragXStatus = SpUtil.getInt("sp_key_of_drag_x_status", 0);
            EasyFloat.updateFloat(TAG_STATUS, dragXStatus, dragYStatus);
        }
    }

    public static void updateStatusWidth() {
        if (EasyFloat.isShow(TAG_STATUS)) {
            StatusWord v = (StatusWord) EasyFloat.getFloatView(TAG_STATUS);
            if (v != null) {
                v.updateWidth();
            }
        }
    }

    /**
     * Skips the request when overlay permission is already granted. Otherwise the window starts
     * only if the result has nothing denied, and any denial shows a permission warning toast
     * instead. The update flag is captured by the callback.
     */
    public static void startFloating(Context context, boolean update) {
        if (XXPermissions.isGrantedPermission(context, PermissionLists.getSystemAlertWindowPermission())) {
            startFloatingIfNeeded(update);
        } else {
            XXPermissions.with(context).permission(PermissionLists.getSystemAlertWindowPermission())
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onResult(List granted, List denied) {
                            if (denied.isEmpty()) {
                                startFloatingIfNeeded(update);
                            } else {
                                ToastUtil.showToast("悬浮窗权限异常，请检查悬浮窗权限～");
                            }
                        }
                    });
        }
    }

    /**
     * Shows or refreshes the scrolling danmaku window, checking in this order. A current book in
     * formula (markdown) format is refused with a toast. An empty bullet word list closes any open
     * window. A window that is already showing gets its data replaced in place only when update is
     * true, and is otherwise left as it is. Only after these checks is a new window built.
     */
    public static void startFloatingIfNeeded(boolean update) {
        BookTable book = BookDao.curBook();
        if (book != null && book.markdown) {
            ToastUtil.showToast("公式类型的词库不支持动态弹幕，请使用静态弹幕哦～");
            return;
        }
        // Reloaded on every call, so each start or refresh uses what the database holds at that
        // moment.
        List<WordTable> words = WordDao.getBulletWords();
        if (CollectionUtil.isEmpty(words)) {
            closeFloating();
            ToastUtil.showToast("当前没有可悬浮的新词或模糊单词哦～");
            return;
        }
        // Returning here keeps a second window from being created under the same tag.
        if (isFloating()) {
            if (update) {
                List<Danmaku.DataEntity> data = new ArrayList<>();
                for (WordTable w : words) {
                    Danmaku.DataEntity d = new Danmaku.DataEntity();
                    d.mp3 = w.mp3;
                    d.word = w.word;
                    // Danmaku entries get the translation passed through LatexUtil.removeWaKong,
                    // while the toast and status windows keep the raw translation.
                    d.trans = LatexUtil.removeWaKong(w.trans);
                    d.wordId = w.id;
                    d.ukVoice = w.ukphone;
                    d.usVoice = w.usphone;
                    d.english = w.canSpeak();
                    d.markdown = w.markdown;
                    d.memoryState = w.memoryState;
                    data.add(d);
                }
                Danmaku danmaku = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
                if (danmaku != null) {
                    danmaku.setData(data);
                }
            }
            return;
        }
        // A view can still be registered under the tag while isShow is false; it is dismissed
        // first so the tag is free for the new window.
        if (EasyFloat.getFloatView(TAG_DAN_MA_KU) != null) {
            closeFloating();
        }
        List<Danmaku.DataEntity> data = new ArrayList<>();
        for (WordTable w : words) {
            Danmaku.DataEntity d = new Danmaku.DataEntity();
            d.word = w.word;
            d.mp3 = w.mp3;
            d.trans = LatexUtil.removeWaKong(w.trans);
            d.wordId = w.id;
            d.ukVoice = w.ukphone;
            d.usVoice = w.usphone;
            d.english = w.canSpeak();
            d.markdown = w.markdown;
            d.memoryState = w.memoryState;
            data.add(d);
        }
        // No context is passed into this method, so both the view and the window use the
        // application context.
        final Danmaku danmaku = new Danmaku(BaseUtil.getApp());
        danmaku.setData(data);
        // Restores the last saved top offset, and a negative value is clamped to 0, e.g. -15
        // becomes 0. The window is as wide as the screen, so x is always 0.
        int y = SpUtil.getInt("sp_key_of_drag_y", 0);
        if (y < 0) {
            y = 0;
        }
        // ShowPattern.ALL_TIME keeps the strip visible over other apps as well as this one, and
        // RESULT_HORIZONTAL snaps it to a horizontal edge after a drag.
        EasyFloat.with(BaseUtil.getApp())
                .setLayout(danmaku)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag(TAG_DAN_MA_KU)
                .setDragEnable(SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true), SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true))
                .hasEditText(false)
                .setLocation(0, y)
                .setMatchParent(true, false)
                .setAnimator(new DefaultAnimator())
                .setDisplayHeight(new OnDisplayHeight() {
                    @Override
                    public int getDisplayRealHeight(Context context) {
                        return DisplayUtils.INSTANCE.rejectedNavHeight(context);
                    }
                })
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, String msg, View view) {
                        if (isCreated) {
                            notifyQuickService();
                        }
                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void dismiss() {
                        notifyQuickService();
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        if (view instanceof Danmaku) {
                            view.onTouchEvent(motionEvent);
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            lastDragX = motionEvent.getX();
                        }
                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {
                        float dragY = motionEvent.getY();
                        float viewTop = motionEvent.getRawY() - dragY - StatusBarUtil.getStatusBarHeight(BaseUtil.getApp());
                        lastDragYDamaku = viewTop;
                        float dx = motionEvent.getX();
                        dx = dx - lastDragX;
                        Danmaku d = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
                        if (d != null) {
                            d.drag(dx);
                        }
                    }

                    @Override
                    public void dragEnd(View view) {
                        SpUtil.putInt("sp_key_of_drag_y", (int) lastDragYDamaku);
                        Danmaku d = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
                        if (d != null) {
                            d.setTouching(false);
                        }
                    }
                }).show();
    }

    /**
     * Drag scratch state shared by the danmaku window's callbacks: the touch-down x and the last
     * computed top. Being static, it tracks only one danmaku drag at a time.
     */
    private static float lastDragX = 0;
    private static float lastDragYDamaku = 0;

    /**
     * Always goes through the permission request. The toast window starts only when nothing is
     * denied, and unlike startFloating a denial shows no message.
     */
    public static void startToasting(Context context, boolean update) {
        XXPermissions.with(context).permission(PermissionLists.getSystemAlertWindowPermission())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List granted, List denied) {
                        if (denied.isEmpty()) {
                            startToastingIfNeeded(update);
                        }
                    }
                });
    }

    /**
     * Follows the same flow as startFloatingIfNeeded but without the formula-book check. When the
     * window is already showing, its data is replaced only if update is true, but its settings are
     * reloaded either way.
     */
    public static void startToastingIfNeeded(boolean update) {
        List<WordTable> words = WordDao.getBulletWords();
        if (CollectionUtil.isEmpty(words)) {
            closeToasting();
            ToastUtil.showToast("当前没有可悬浮的新词或模糊单词哦～");
            return;
        }
        if (isToasting()) {
            if (update) {
                List<Danmaku.DataEntity> data = new ArrayList<>();
                for (WordTable w : words) {
                    Danmaku.DataEntity d = new Danmaku.DataEntity();
                    d.mp3 = w.mp3;
                    d.word = w.word;
                    d.trans = w.trans;
                    d.wordId = w.id;
                    d.ukVoice = w.ukphone;
                    d.usVoice = w.usphone;
                    d.english = w.canSpeak();
                    d.markdown = w.markdown;
                    d.memoryState = w.memoryState;
                    data.add(d);
                }
                ToastView toastView = (ToastView) EasyFloat.getFloatView(TAG);
                if (toastView != null) {
                    toastView.setData(data);
                }
            }
            ToastView toastView = (ToastView) EasyFloat.getFloatView(TAG);
            if (toastView != null) {
                toastView.updateSetting();
            }
            return;
        }
        if (EasyFloat.getFloatView(TAG) != null) {
            closeToasting();
        }
        List<Danmaku.DataEntity> data = new ArrayList<>();
        for (WordTable w : words) {
            Danmaku.DataEntity d = new Danmaku.DataEntity();
            d.word = w.word;
            d.mp3 = w.mp3;
            d.trans = w.trans;
            d.wordId = w.id;
            d.ukVoice = w.ukphone;
            d.usVoice = w.usphone;
            d.english = w.canSpeak();
            d.markdown = w.markdown;
            d.memoryState = w.memoryState;
            data.add(d);
        }
        final ToastView toastView = new ToastView(BaseUtil.getApp());
        toastView.setData(data);
        // y is clamped the same way as the danmaku's. In full-width mode (default true) the saved
        // x is ignored and the window fills the width. Otherwise the saved x is used, clamped at
        // 0, e.g. full=false with a saved -8 gives x 0.
        int y = SpUtil.getInt("sp_key_of_drag_y_toast", 0);
        if (y < 0) {
            y = 0;
        }
        boolean full = SpUtil.getBoolean("sp_key_of_toast_full_width", true);
        int x = full ? 0 : SpUtil.getInt("sp_key_of_drag_x_toast", 0);
        if (x < 0) {
            x = 0;
        }
        // SidePattern.DEFAULT leaves the window where it is dropped, with no edge snapping.
        EasyFloat.with(BaseUtil.getApp())
                .setLayout(toastView)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.DEFAULT)
                .setTag(TAG)
                .setDragEnable(SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true), SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true))
                .hasEditText(false)
                .setLocation(x, y)
                .setMatchParent(full, false)
                .setAnimator(new DefaultAnimator())
                .setDisplayHeight(new OnDisplayHeight() {
                    @Override
                    public int getDisplayRealHeight(Context context) {
                        return DisplayUtils.INSTANCE.rejectedNavHeight(context);
                    }
                })
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, String msg, View view) {
                        if (isCreated) {
                            notifyQuickServiceToast();
                        }
                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void dismiss() {
                        notifyQuickServiceToast();
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        if (view instanceof ToastView) {
                            view.onTouchEvent(motionEvent);
                        }
                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {
                        float dragY = motionEvent.getY();
                        float dragX = motionEvent.getX();
                        float dragXRaw = motionEvent.getRawX();
                        lastDragXToast = dragXRaw - dragX;
                        lastDragYToast = motionEvent.getRawY() - dragY - StatusBarUtil.getStatusBarHeight(BaseUtil.getApp());
                    }

                    @Override
                    public void dragEnd(View view) {
                        SpUtil.putInt("sp_key_of_drag_y_toast", (int) lastDragYToast);
                        SpUtil.putInt("sp_key_of_drag_x_toast", (int) lastDragXToast);
                        ToastView t = (ToastView) EasyFloat.getFloatView(TAG);
                        if (t != null) {
                            t.setTouching(false);
                        }
                    }
                }).show();
    }

    /**
     * The toast window's last position from dragging, written to preferences only in dragEnd.
     */
    private static float lastDragYToast = 0;
    private static float lastDragXToast = 0;

    /**
     * Starts the status word window after the overlay permission request; nothing happens if any
     * permission is denied.
     */
    public static void startStatusWord(Context context, boolean update) {
        XXPermissions.with(context).permission(PermissionLists.getSystemAlertWindowPermission())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List granted, List denied) {
                        if (denied.isEmpty()) {
                            startStatusWordIfNeeded(update);
                        }
                    }
                });
    }

    /**
     * Follows the same flow as the toast window, with its own empty-list message. The window is
     * fixed in place: dragging is off, its position comes straight from the stored x and y without
     * clamping, and it is laid out with an immersive status bar.
     */
    public static void startStatusWordIfNeeded(boolean update) {
        List<WordTable> words = WordDao.getBulletWords();
        if (CollectionUtil.isEmpty(words)) {
            closeStatusView();
            ToastUtil.showToast("当前没有可悬浮的单词哦～");
            return;
        }
        if (isStatusOpen()) {
            if (update) {
                List<Danmaku.DataEntity> data = new ArrayList<>();
                for (WordTable w : words) {
                    Danmaku.DataEntity d = new Danmaku.DataEntity();
                    d.mp3 = w.mp3;
                    d.word = w.word;
                    d.trans = w.trans;
                    d.wordId = w.id;
                    d.ukVoice = w.ukphone;
                    d.usVoice = w.usphone;
                    d.english = w.canSpeak();
                    d.markdown = w.markdown;
                    d.memoryState = w.memoryState;
                    data.add(d);
                }
                StatusWord toastView = (StatusWord) EasyFloat.getFloatView(TAG_STATUS);
                if (toastView != null) {
                    toastView.setData(data);
                }
            }
            // Settings are reloaded whether or not the data was replaced.
            StatusWord toastView = (StatusWord) EasyFloat.getFloatView(TAG_STATUS);
            if (toastView != null) {
                toastView.updateSetting();
            }
            return;
        }
        if (EasyFloat.getFloatView(TAG_STATUS) != null) {
            closeStatusView();
        }
        List<Danmaku.DataEntity> data = new ArrayList<>();
        for (WordTable w : words) {
            Danmaku.DataEntity d = new Danmaku.DataEntity();
            d.word = w.word;
            d.mp3 = w.mp3;
            d.trans = w.trans;
            d.wordId = w.id;
            d.ukVoice = w.ukphone;
            d.usVoice = w.usphone;
            d.english = w.canSpeak();
            d.markdown = w.markdown;
            d.memoryState = w.memoryState;
            data.add(d);
        }
        final StatusWord statusWord = new StatusWord(BaseUtil.getApp());
        statusWord.setData(data);
        int y = SpUtil.getInt("sp_key_of_drag_y_status", 0);
        int x = SpUtil.getInt("sp_key_of_drag_x_status", 0);
        EasyFloat.with(BaseUtil.getApp())
                .setLayout(statusWord)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.DEFAULT)
                .setTag(TAG_STATUS)
                .setDragEnable(false, false)
                .hasEditText(false)
                .setLocation(x, y)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setDisplayHeight(new OnDisplayHeight() {
                    @Override
                    public int getDisplayRealHeight(Context context) {
                        return DisplayUtils.INSTANCE.rejectedNavHeight(context);
                    }
                }).setImmersionStatusBar(true)
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, String msg, View view) {
                        if (isCreated) {
                            notifyQuickServiceStatus();
                        }
                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void dismiss() {
                        notifyQuickServiceStatus();
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void dragEnd(View view) {

                    }
                }).show();
    }

    /**
     * Stops both system engines, doing nothing for an engine that has not been created yet.
     */
    public static void stopTts() {
        if (mSpeechChinese != null) {
            mSpeechChinese.stop();
        }
        if (mSpeechEnglish != null) {
            mSpeechEnglish.stop();
        }
    }

    /**
     * Speaks through the system Chinese engine once its init has succeeded; otherwise it starts
     * engine setup and this text is not spoken. Any current speech is stopped first, then the text
     * is queued. Text over 100 characters is split: for 250 characters, 250 / 100 = 2 chunks,
     * [0,100) and [100,200), share the base utterance id, and the rest, [200,250), gets the id
     * with "_end" so the listener can tell the last piece. Text of exactly 100 characters is
     * spoken in one piece.
     */
    public static void ttsChinese(String text, UtteranceProgressListener listener) {
        if (ttsInitOkSystemChinese && mSpeechChinese != null) {
            if (mSpeechChinese.isSpeaking()) {
                mSpeechChinese.stop();
            }
            mSpeechChinese.setOnUtteranceProgressListener(listener);
            String utteranceId = System.currentTimeMillis() + "";
            if (text.length() > 100) {
                HashMap<String, String> callbackMap = new HashMap<>();
                callbackMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                int index = 0;
                for (int i = 0; i < text.length() / 100; i++) {
                    mSpeechChinese.speak(text.substring(index, index + 100), TextToSpeech.QUEUE_ADD, callbackMap);
                    index += 100;
                }
                HashMap<String, String> callbackMap2 = new HashMap<>();
                callbackMap2.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId + "_end");
                mSpeechChinese.speak(text.substring(index), TextToSpeech.QUEUE_ADD, callbackMap2);
            } else {
                HashMap<String, String> callbackMap = new HashMap<>();
                callbackMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId + "_end");
                mSpeechChinese.speak(text, TextToSpeech.QUEUE_ADD, callbackMap);
            }
        } else {
            initSystemTts();
        }
    }

    /**
     * Uses the same chunking as ttsChinese, but does not stop current speech first, so new text
     * queues behind whatever is already playing. A single map is reused, and its id is swapped for
     * the "_end" id before the final piece.
     */
    public static void ttsEnglish(String word, UtteranceProgressListener listener) {
        if (ttsInitOkSystemEnglish && mSpeechEnglish != null) {
            mSpeechEnglish.setOnUtteranceProgressListener(listener);
            String utteranceId = System.currentTimeMillis() + "";
            if (word.length() > 100) {
                HashMap<String, String> callbackMap = new HashMap<>();
                callbackMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                int index = 0;
                for (int i = 0; i < word.length() / 100; i++) {
                    mSpeechEnglish.speak(word.substring(index, index + 100), TextToSpeech.QUEUE_ADD, callbackMap);
                    index += 100;
                }
                callbackMap.remove(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
                callbackMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId + "_end");
                mSpeechEnglish.speak(word.substring(index), TextToSpeech.QUEUE_ADD, callbackMap);
            } else {
                HashMap<String, String> callbackMap = new HashMap<>();
                callbackMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId + "_end");
                mSpeechEnglish.speak(word, TextToSpeech.QUEUE_ADD, callbackMap);
            }
        } else {
            initSystemTts();
        }

    }

    /**
     * Ready flags are set asynchronously in the onInit callbacks. They stay false until an engine
     * finishes initializing, and a failed language check sets them to false.
     */
    private static boolean ttsInitOkSystemChinese = false;
    private static boolean ttsInitOkSystemEnglish = false;
    private static TextToSpeech mSpeechChinese;
    private static TextToSpeech mSpeechEnglish;

    /**
     * Creates each engine at most once, so a repeat call only fills in an engine that is still
     * null. Initialization finishes later in the callback, so a speak call made right after this
     * still sees the flag as false.
     */
    private static void initSystemTts() {
        if (mSpeechChinese == null) {
            mSpeechChinese = new TextToSpeech(BaseUtil.getApp(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if (i == TextToSpeech.SUCCESS) {
                        //系统发音
                        int api = SpUtil.getInt("sp_key_of_speak_api", 0);
                        if (api == 3) {
                            int ret = mSpeechChinese.setLanguage(Locale.KOREA);
                            if (ret == TextToSpeech.LANG_AVAILABLE || ret == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                ttsInitOkSystemChinese = true;
                            } else {
                                ttsInitOkSystemChinese = false;
                            }
                        } else {
                            ttsInitOkSystemChinese = true;
                        }
                    }
                }
            });
        }

        if (mSpeechEnglish == null) {
            mSpeechEnglish = new TextToSpeech(BaseUtil.getApp(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if (i == TextToSpeech.SUCCESS) {
                        // The English engine is marked ready if English is available, with or
                        // without the US variant; rate and pitch are set to the normal 1.0.
                        int ret = mSpeechEnglish.setLanguage(Locale.US);
                        if (ret == TextToSpeech.LANG_AVAILABLE || ret == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            mSpeechEnglish.setSpeechRate(1f);
                            mSpeechEnglish.setPitch(1.0f);
                            ttsInitOkSystemEnglish = true;
                        } else {
                            ttsInitOkSystemEnglish = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Reflects the asynchronous init result, so it is false until English setup has finished
     * successfully.
     */
    public static boolean isEnglishTtsOk() {
        return ttsInitOkSystemEnglish;
    }


    @Override
    public boolean isDebugEnable() {
        return false;
    }

    @Override
    public boolean isScreenAdaptDisable() {
        return false;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public Map getSupportLanguages() {
        return null;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getINSTANCE() {
        return INSTANCE;
    }

    /**
     * Registers with WeChat once per process, skipping the step before privacy consent or when a
     * handle already exists. The local receiver registers the app id again whenever the refresh
     * action arrives.
     */
    public void regToWx() {
        if (!AccountUtil.isPrivacyAgree()) {
            return;
        }
        if (mApi != null) {
            return;
        }
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        mApi.registerApp("YOUR_WECHAT_APP_ID");
                    }
                }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Returns the handle, creating it without registration or a consent check if regToWx has not
     * done so; returns null if creation throws.
     */
    public IWXAPI getWeChatApi() {
        if (mApi == null) {
            try {
                mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mApi;
    }

    /**
     * Maps the stored choice to the AppCompat night mode: 0 (the default) follows the system, 1
     * forces light, and 2 forces dark. Any other value leaves the current mode unchanged.
     */
    public static void useDarkMode() {
        int darkModeType = SpUtil.getInt("sp_key_of_dark_mode_type", 0);
        if (darkModeType == 0) {
            try {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (darkModeType == 1) {
            try {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (darkModeType == 2) {
            try {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the danmaku, toast and drag tiles; the status tile is not included.
     */
    public static void updateAllQuickService() {
        notifyQuickService();
        notifyQuickServiceToast();
        notifyQuickServiceDrag();
    }

    /**
     * On Android N and newer, asks the system to bind the tile service so the tile can refresh its
     * shown state; quick-settings tiles do not exist on earlier versions. It uses INSTANCE as the
     * context, so onCreate must already have run, and any failure is only logged.
     */
    private static void notifyQuickService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ComponentName componentName = new ComponentName(MyApplication.getINSTANCE(),
                    QuickSettingService.class);
            try {
                TileService.requestListeningState(MyApplication.getINSTANCE(), componentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as notifyQuickService, for the toast tile.
     */
    private static void notifyQuickServiceToast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ComponentName componentName = new ComponentName(MyApplication.getINSTANCE(),
                    ToastQuickSettingService.class);
            try {
                TileService.requestListeningState(MyApplication.getINSTANCE(), componentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as notifyQuickService, for the status tile.
     */
    private static void notifyQuickServiceStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ComponentName componentName = new ComponentName(MyApplication.getINSTANCE(),
                    StatusQuickSettingService.class);
            try {
                TileService.requestListeningState(MyApplication.getINSTANCE(), componentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as notifyQuickService, for the drag tile.
     */
    private static void notifyQuickServiceDrag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ComponentName componentName = new ComponentName(MyApplication.getINSTANCE(),
                    TouchQuickSettingService.class);
            try {
                TileService.requestListeningState(MyApplication.getINSTANCE(), componentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (MyApplication.isFloating()) {
            Danmaku danmaku = (Danmaku) EasyFloat.getFloatView(TAG_DAN_MA_KU);
            if (danmaku != null) {
                danmaku.updateScreenOrientation(newConfig.orientation, false);
            }
        }

        if (MyApplication.isToasting()) {
            ToastView toastView = (ToastView) EasyFloat.getFloatView(TAG);
            if (toastView != null) {
                toastView.updateScreenOrientation(newConfig.orientation);
            }
        }
    }
}
