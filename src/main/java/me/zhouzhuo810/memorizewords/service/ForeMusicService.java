package me.zhouzhuo810.memorizewords.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import me.zhouzhuo810.magpiex.utils.ContextUtils;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.utils.MyAudioCacheUtil;

/**
 * Speaks words and plays the two state sounds. Speaking starts this service in the foreground,
 * on the "voice_channel" notification that shows the text last spoken, so speech goes on while
 * the app is in the background; stopping the service stops the voice being played.
 */
public class ForeMusicService extends Service {

    public interface OnSpeakDoneListener {
        /**
         * Called on the main thread with the text that was given to speak.
         */
        void onSpeakDone(String text);
    }

    private static final int NOTIFICATION_ID = 2;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ForeMusicService sService;
    private static MediaPlayer sPlayer;
    private static String sText = "";

    /**
     * The sound of a word going back to learning (or of a wrong answer).
     */
    public static void todo() {
        playSound(R.raw.a);
    }

    /**
     * The sound of a word memorized (or of a right answer).
     */
    public static void done() {
        playSound(R.raw.b);
    }

    /**
     * English goes to the system engine when offline speech is chosen and that engine is ready,
     * else to the online voice, type being "&type=1" (UK) or "&type=2" (US).
     */
    public static void playEnglish(String word, String type, OnSpeakDoneListener l) {
        start(word);
        if (SpUtil.getBoolean("sp_key_of_offline_speak_english", false) && MyApplication.isEnglishTtsOk()) {
            MyApplication.ttsEnglish(word, utterance(word, l));
            return;
        }
        playUrl(word, System.getProperty("memorizewords.dictvoice", "https://dict.youdao.com")
                + "/dictvoice?audio=" + Uri.encode(word) + type, l);
    }

    /**
     * Words of other languages play their own audio (a URL or a file path); without one the
     * system engine speaks them.
     */
    public static void playOther(String word, String langCode, OnSpeakDoneListener l) {
        start(word);
        if (TextUtils.isEmpty(langCode)) {
            MyApplication.ttsChinese(word, utterance(word, l));
        } else if (langCode.startsWith("http")) {
            playUrl(word, langCode, l);
        } else {
            playFile(word, langCode, l);
        }
    }

    public static void playChinese(String text, OnSpeakDoneListener l) {
        start(text);
        MyApplication.ttsChinese(text, utterance(text, l));
    }

    private static void playSound(int resId) {
        MediaPlayer mp = MediaPlayer.create(ContextUtils.getContext(), resId);
        if (mp != null) {
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * Audio is downloaded once through the cache, then played from the file.
     */
    private static void playUrl(final String text, String url, final OnSpeakDoneListener l) {
        MyAudioCacheUtil.cacheFile(url, new MyAudioCacheUtil.CacheListener() {
            @Override
            public void onCached(String url, String path) {
                playFile(text, path, l);
            }
        });
    }

    /**
     * A new voice cuts off the one playing, whose listener is then not called.
     */
    private static void playFile(final String text, String path, final OnSpeakDoneListener l) {
        stopPlayer();
        MediaPlayer mp = MediaPlayer.create(ContextUtils.getContext(), Uri.fromFile(new File(path)));
        if (mp == null) {
            spoken(text, l);
            return;
        }
        sPlayer = mp;
        mp.setOnCompletionListener(p -> {
            stopPlayer();
            spoken(text, l);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            stopPlayer();
            spoken(text, l);
            return true;
        });
        mp.start();
    }

    private static synchronized void stopPlayer() {
        if (sPlayer != null) {
            try {
                sPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            sPlayer.release();
            sPlayer = null;
        }
    }

    private static void spoken(final String text, final OnSpeakDoneListener l) {
        if (l != null) {
            MAIN.post(() -> l.onSpeakDone(text));
        }
    }

    /**
     * MyApplication's engines mark the last piece of a text with an id ending in "_end".
     */
    private static UtteranceProgressListener utterance(final String text, final OnSpeakDoneListener l) {
        return new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (utteranceId != null && utteranceId.endsWith("_end")) {
                    spoken(text, l);
                }
            }

            @Override
            public void onError(String utteranceId) {
                onDone(utteranceId);
            }
        };
    }

    /**
     * Starting a foreground service from the background is refused on newer systems; the text is
     * spoken all the same.
     */
    private static void start(String text) {
        sText = text;
        if (sService != null) {
            NotificationManagerCompat.from(sService).notify(NOTIFICATION_ID, sService.notification());
            return;
        }
        Context context = ContextUtils.getContext();
        try {
            ContextCompat.startForegroundService(context, new Intent(context, ForeMusicService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private Notification notification() {
        return new NotificationCompat.Builder(this, "voice_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(sText)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        sService = null;
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
