/*
 * Persistent word record for ObjectBox, with study, write and choice counters plus derived scores.
 * Its methods turn the counters into percentages and a mastery score clamped to 0 to 100. It also
 * supplies the name and sort letter that the AbsIndexModel index bar groups by. WordTableCursor
 * writes the stored fields, and WordTable_ describes them. The @Transient fields appear in
 * neither, so they live only in memory.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import android.util.Log;

import java.io.Serializable;

import com.keqiang.indexbar.AbsIndexModel;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import me.zhouzhuo810.magpiex.utils.NumberUtil;

@Entity
public class WordTable extends AbsIndexModel implements Serializable {
    public static final int MEMORY_STATE_TODO = 0;  // 新词
    public static final int MEMORY_STATE_ING = 1;   // 模糊
    public static final int MEMORY_STATE_DONE = 2;  // 牢记
    public static final int MEMORY_STATE_BLACK_LIST = 3;  // 黑名单

    /**
     * Stays 0 until the first put; WordTableCursor.put then writes the id it got back into this
     * field.
     */
    @Id
    public long id;
    public long bookId;
    public String word;
    public String wordId;
    public String wordHead;
    public String usphone;
    public String ukphone;
    public String ukspeech;
    public String usspeech;
    public int memoryState;   // 状态  0：未完成  1：进行中    2：已完成
    public boolean marked;  // 是否标记
    public long writeTrueTimes;  // 正确次数
    public long writeErrorTimes;  // 错误次数
    public long popTimes;
    public boolean custom;     // 是否自定义
    public boolean english;    // 负责中文还是英文
    public long writeTime;
    public long reviewTime;
    public long reviewTimes;
    public long studyTime;
    public long studyTimes;
    public long trainTime;
    public long trainTimes;
    public long readTime;
    public long readTimes;
    /**
     * Transient flags are absent from WordTable_ and are not written by WordTableCursor.put, so
     * they hold per-object UI state only.
     */
    @Transient
    public boolean isCalendarStudy;
    @Transient
    public boolean isCalendarReview;
    @Transient
    public boolean isCalendarIng;
    @Transient
    public boolean isCalendarNew;
    @Transient
    public boolean isCalendarDone;
    public boolean markdown;
    public long chosenTrueTimes;  // 选择正确次数
    public long chosenErrorTimes;  // 选择错误次数
    public String firstLetter;
    public long doneTime;
    public long ingTime;
    public int randomRank;
    public long jumpTimes;
    @Transient
    public boolean isCalendarWrite;
    public long knownTimes;
    public long notKnownTimes;
    public long noConfirmTimes;
    public int languageType;

    /**
     * Same test as getFullLetters and getSortLetter: any non-custom word passes, and a custom word
     * passes only when english is set.
     */
    public boolean canSpeak() {
        return !custom || english;
    }



    public String trans;
    public String mp3;
    public String example;

    @Transient
    public boolean selected;
    @Transient
    public boolean waKong = true;

    /**
     * Guarding the zero total avoids 0/0, which would give NaN; for example 3 right and 1 wrong
     * gives a = 300/4 = 75.0.
     */
    public String getWriteRightPercent(){
        if (writeErrorTimes + writeTrueTimes == 0) {
            return "0.0%";
        }
        // Multiplying by 100.0f first makes the division float, so 2 of 3 gives 66.67 rather than
        // a truncated integer.
        float a = writeTrueTimes*100.0f/(writeErrorTimes + writeTrueTimes);
        return NumberUtil.formatFloatWithDecimal(a, 1) + "%";
    }

    public float getWriteRightPercentFloat(){
        if (writeErrorTimes + writeTrueTimes == 0) {
            return 0f;
        }
        return writeTrueTimes*100.0f/(writeErrorTimes + writeTrueTimes);
    }

    public float getChooseRightPercentFloat(){
        if (chosenErrorTimes + chosenTrueTimes == 0) {
            return 0f;
        }
        return chosenTrueTimes*100.0f/(chosenErrorTimes + chosenTrueTimes);
    }

    /**
     * Uses all three self-check answers as the total, so known 2, not known 1 and unsure 1 gives
     * 200/4 = 50.
     */
    public float getKnownPercentFloat(){
        if (knownTimes + notKnownTimes + noConfirmTimes == 0) {
            return 0f;
        }
        return knownTimes*100.0f/(knownTimes + notKnownTimes + noConfirmTimes);
    }

    public int getRightPercentInt(){
        if (writeErrorTimes + writeTrueTimes == 0) {
            return 0;
        }
        float a = writeTrueTimes*100.0f/(writeErrorTimes + writeTrueTimes);
        // Adding 0.5 before the cast rounds half up, so 2 of 3 (66.67) becomes 67 and 1 of 3
        // (33.33) becomes 33.
        return (int) (a + 0.5f);
    }

    public int getErrorPercentInt(){
        if (writeErrorTimes + writeTrueTimes == 0) {
            return 0;
        }
        float a = writeErrorTimes*100.0f/(writeErrorTimes + writeTrueTimes);
        return (int) (a + 0.5f);
    }

    public String stateDesc(){
        // Logs every call at error level, including the word and its raw state.
        Log.e("xxx", "" + word + ", memoryState=" + memoryState);
        switch (memoryState){
            case MEMORY_STATE_DONE:
                return "牢记";
            case MEMORY_STATE_ING:
                return "模糊";
            default:
                return "新词";
        }
    }

    @Override
    public String getFullName(){
        return word;
    }

    @Override
    public String getFullLetters() {
        // For non-custom or English words the word itself serves as the letters; other custom
        // words defer to AbsIndexModel.
        if (!custom || english) {
            return word;
        } else {
            return super.getFullLetters();
        }
    }

    @Override
    public String getSortLetter(){
        if (!custom || english) {
            // A null firstLetter groups the word under "#"; otherwise the letter is upper-cased,
            // so "a" becomes "A".
            return firstLetter == null ? "#" : firstLetter.toUpperCase();
        } else {
            return super.getSortLetter();
        }
    }

    /**
     * Example: 2 reads (10), 3 correct spellings (60), 1 correct choice (15) and 1 not known (−15)
     * give 70.
     */
    public float getPercent() {
        float level = 0f;
        // 单词认读，每次计算5分
        level += readTimes * 5;
        // 拼写正确，每次计算20分
        level += writeTrueTimes * 20;
        // 选择正确，每次计算15分
        level += chosenTrueTimes * 15;
        // 认识，每次计算10分
        level += knownTimes * 10;
        // 不确定，每次计算减去5分
        level -= noConfirmTimes * 5;
        // 不认识，每次计算减去15分
        level -= notKnownTimes * 15;
        // 拼写错误，每次计算减去15分
        level -= writeErrorTimes * 15;
        // 选择错误，每次计算减去10分
        level -= chosenErrorTimes * 10;
        // Clamps the weighted sum, since large counts exceed 100 and errors can push it below 0.
        if (level > 100) {
            level = 100;
        }
        if (level < 0) {
            level = 0;
        }
        return level;
    }
}
