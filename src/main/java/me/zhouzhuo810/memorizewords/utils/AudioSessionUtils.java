/*
 * Asks the system AudioManager, reached through the app-wide context, for a new session id on each
 * call; nothing is cached here.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.Context;
import android.media.AudioManager;

import me.zhouzhuo810.magpiex.utils.ContextUtils;

/**
 * Audio session ids for the players.
 */
public abstract class AudioSessionUtils {

    public static int generateSessionId() {
        AudioManager am = (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        return am.generateAudioSessionId();
    }
}
