/*
 * Holds two unrelated helpers: one reads the current media volume, the other turns English
 * part-of-speech abbreviations in a translation into Chinese labels.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.Context;
import android.media.AudioManager;

import me.zhouzhuo810.magpiex.utils.BaseUtil;

/**
 * 声音工具
 */
public abstract class AudioUtil {

    /**
     * Returns the STREAM_MUSIC volume index, from 0 to the device maximum, not a percentage.
     */
    public static int getMusicVolume() {
        AudioManager mAudioManager = (AudioManager) BaseUtil.getApp().getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * null gives "". Longer abbreviations come first: "adv. fast" becomes "，副词： fast", not an "ad"
     * followed by the v. label.
     */
    public static String handleTrans(String trans) {
        if (trans == null) {
            return "";
        }
        // "pron." must be handled before "n.", which it contains
        return trans.replace("pron.", "，代词:")
                .replace("n.", "，名词:")
                .replace("vt.", "，及物动词：")
                .replace("vi.", "，不及物动词：")
                .replace("adv.", "，副词：")
                .replace("conv.", "，")
                .replace("v.", "，动词：")
                .replace("na.", "")
                .replace("adj.", "，形容词：")
                .replace("a.", "，形容词：")
                .replace("int.", "，感叹词：")
                .replace("aux.", "，助动词：")
                .replace("ad.", "，副词：")
                .replace("prep.", "，介词：")
                .replace("...", "什么");
    }
}
