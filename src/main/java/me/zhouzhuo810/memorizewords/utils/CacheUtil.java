/*
 * Deletes every entry in the background image folder whose absolute path matches none of the four
 * stored paths for the study, review, card and listen backgrounds.
 */
package me.zhouzhuo810.memorizewords.utils;

import java.io.File;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.cons.Cons;

/**
 * 缓存工具类
 */
public abstract class CacheUtil {

    /**
     * 清除没用的背景图片
     */
    public static void deleteUnusedBgPic() {
        String studyBgPath = SpUtil.getString("sp_key_of_study_bg_pic");
        String reviewBgPath = SpUtil.getString("sp_key_of_review_bg_pic");
        String cardBgPath = SpUtil.getString("sp_key_of_card_bg_pic");
        String listenBgPath = SpUtil.getString("sp_key_of_listen_bg_pic");

        File file = new File(Cons.LOCAL_BG_PATH);
        File[] files = file.listFiles();
        // A missing folder gives a null array and nothing is deleted. The match is exact string
        // equality, so a stored path written in another form, such as a relative path, does not
        // protect its file. Delete results are ignored.
        if (files != null) {
            for (File file1 : files) {
                if (!file1.getAbsolutePath().equals(studyBgPath)
                        && !file1.getAbsolutePath().equals(reviewBgPath)
                        && !file1.getAbsolutePath().equals(cardBgPath)
                        && !file1.getAbsolutePath().equals(listenBgPath)) {
                    file1.delete();
                }
            }
        }
    }
}
