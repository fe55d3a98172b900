/*
 * Plays short sounds from a JobIntentService. Static helpers queue an intent carrying one of three
 * actions, and onHandleWork routes each action to playback. ACTION_PLAY streams a pronunciation
 * from a dictionary voice URL, while ACTION_DONE and ACTION_TODO play the bundled raw sounds b and
 * a. Each playback creates its own MediaPlayer, and listener classes release it when playback
 * completes or fails. Online playback also sets isRemotePlaying, which the online listeners clear.
 */
package me.zhouzhuo810.memorizewords.service;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import me.zhouzhuo810.magpiex.utils.ContextUtils;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.utils.AudioSessionUtils;

public class MusicService extends JobIntentService {

    /**
     * Stays 0 until the first online play fills it from AudioSessionUtils; it is not regenerated
     * afterwards, since the check only runs while it is 0.
     */
    public static int sessionId = 0;
    /**
     * True from the start of an online play until its completion or error listener runs.
     */
    static boolean isRemotePlaying = false;

    private static final String ACTION_PLAY = "action_play";
    private static final String ACTION_DONE = "action_done";
    private static final String ACTION_TODO = "action_todo";

    public static void playVoice(String voice){
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAY);
        // All three helpers share job id 999. JobIntentService expects a single id per service
        // class and handles queued intents one at a time.
        JobIntentService.enqueueWork(ContextUtils.getContext(), MusicService.class,
                999,
                intent
                        .putExtra("voice", voice));
    }

    public static void notifyDone(){
        Intent intent = new Intent();
        intent.setAction(ACTION_DONE);
        JobIntentService.enqueueWork(ContextUtils.getContext(), MusicService.class,
                999,
                intent);
    }

    public static void notifyTodo(){
        Intent intent = new Intent();
        intent.setAction(ACTION_TODO);
        JobIntentService.enqueueWork(ContextUtils.getContext(), MusicService.class,
                999,
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String act = intent.getAction();
        // Every helper in this class sets an action, which the switch needs because a null action
        // would throw.
        switch (act) {
            case ACTION_PLAY:
                String voice = intent.getStringExtra("voice");
                // A PLAY intent without the voice extra is ignored.
                if (voice != null) {
                    playOnline(voice);
                }
                break;
            case ACTION_DONE:

                playRawResource(R.raw.b);

                break;
            case ACTION_TODO:

                playRawResource(R.raw.a);

                break;
        }
    }

    private void playOnline(String voice) {
        isRemotePlaying = true;
        if(sessionId == 0){
            sessionId = AudioSessionUtils.generateSessionId();
        }
        // The base can be overridden through the memorizewords.dictvoice system property. The
        // voice text is appended as given, so voice apple gives the base followed by
        // /dictvoice?audio=apple.
        String url = System.getProperty("memorizewords.dictvoice", "https://dict.youdao.com") + "/dictvoice?audio=" + voice;
        // create prepares the player synchronously and returns null if it cannot; in that case
        // nothing plays.
        MediaPlayer mp = MediaPlayer.create(ContextUtils.getContext(), Uri.parse(url));
        if(mp == null){
            return;
        }
        mp.setVolume(1.0f, 1.0f);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listeners are attached before start, so the player is released whichever way
        // playback ends.
        mp.setOnCompletionListener(new OnlineCompletionListener(this));
        mp.setOnErrorListener(new OnlineErrorListener(this));
        mp.start();
    }

    private void playRawResource(int resId) {
        MediaPlayer mp = MediaPlayer.create(ContextUtils.getContext(), resId);
        mp.setVolume(1.0f, 1.0f);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Raw playback never touches isRemotePlaying.
        mp.setOnCompletionListener(new RawCompletionListener(this));
        mp.setOnErrorListener(new RawErrorListener(this));
        mp.start();
    }

    /**
     * An online pronunciation ended: clears the playing flag and frees the player.
     */
    static class OnlineCompletionListener implements MediaPlayer.OnCompletionListener {
        OnlineCompletionListener(MusicService service) {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            isRemotePlaying = false;
            mp.release();
        }
    }

    /**
     * A failed online play clears the flag and frees the player.
     */
    static class OnlineErrorListener implements MediaPlayer.OnErrorListener {
        OnlineErrorListener(MusicService service) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            isRemotePlaying = false;
            mp.release();
            // Returning true marks the error as handled, so MediaPlayer does not also invoke the
            // completion listener.
            return true;
        }
    }

    /**
     * A bundled sound ended: frees the player.
     */
    static class RawCompletionListener implements MediaPlayer.OnCompletionListener {
        RawCompletionListener(MusicService service) {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    }

    static class RawErrorListener implements MediaPlayer.OnErrorListener {
        RawErrorListener(MusicService service) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.release();
            // Returning true keeps MediaPlayer from calling RawCompletionListener after this
            // listener has already released the player.
            return true;
        }
    }
}
