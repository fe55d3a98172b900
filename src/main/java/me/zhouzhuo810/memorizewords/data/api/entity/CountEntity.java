/*
 * Carries the statistics for one date range: the distinct words dictated wrongly or correctly,
 * running totals as display-ready strings, and per-day chart series that CountDao fills in
 * matching day order.
 */
package me.zhouzhuo810.memorizewords.data.api.entity;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

public class CountEntity {

    /**
     * Each word appears at most once here, even if it was dictated wrong several times in the
     * range, because CountDao checks by id before adding.
     */
    public ArrayList<WordTable> failWords;

    public ArrayList<WordTable> okWords;


    public String leanQty;//用户累计学习单词数量
    public String reviewQty;//用户累计复习次数
    public String writeSumQty;//听写总次数
    public String writeOkSumQty;//听写正确总次数
    public String writeFailSumQty;//听写错误总次数


    //听写正确率
    public List<ChartEntity> writeOkLvList;
    //听写次数
    public List<ChartEntity> writeQtyList;
    //听写正确次数
    public List<ChartEntity> writeOkQtyList;
    //听写错误次数
    public List<ChartEntity> writeFailQtyList;

    // 学习中单词（正在以记忆但不是复习状态）
    public List<ChartEntity> wordStatusIngList;
    // 学习单词（刚学习的）
    public List<ChartEntity> wordStatusStudyList;
    // 完成（未复习, 以记住）
    public List<ChartEntity> wordStatusDoneList;
    // 复习
    public List<ChartEntity> wordReviewList;

    /**
     * One chart point: day is the label (CountDao writes it as "M/d") and value is that day's
     * count or rounded percentage.
     */
    public static class ChartEntity {
        public String day;
        public float value;

        public ChartEntity(String day, float value) {
            this.day = day;
            this.value = value;
        }

    }

}
