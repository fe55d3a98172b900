/*
 * Builds the statistics for the current book between startTime and endTime. It walks the range one
 * calendar day at a time, counting dictation records from WriteRecordTable and words whose done,
 * ing, study or review timestamp falls in that day. Each per-day count becomes a chart point.
 * After the loop it runs range-wide queries for the totals and for the distinct words dictated
 * correctly or wrongly.
 */
package me.zhouzhuo810.memorizewords.data.db.dao;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.memorizewords.data.api.entity.CountEntity;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable_;
import me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable;
import me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable_;
import me.zhouzhuo810.memorizewords.utils.TimeUtils;

public abstract class CountDao {


    /**
     * With no current book, the entity comes back with every field null.
     */
    public static CountEntity getWriteCount(long startTime, long endTime) {
        CountEntity entity = new CountEntity();
        BookTable book = BookDao.curBook();
        if (book != null) {
            long bookId = book.id;
            Box<WriteRecordTable> boxW = ObjectBox.get().boxFor(WriteRecordTable.class);
            Box<WordTable> boxT = ObjectBox.get().boxFor(WordTable.class);
            List<CountEntity.ChartEntity> writeQtyList = new ArrayList<>();
            List<CountEntity.ChartEntity> writeOkLvList = new ArrayList<>();
            List<CountEntity.ChartEntity> writeOkQtyList = new ArrayList<>();
            List<CountEntity.ChartEntity> writeFailQtyList = new ArrayList<>();
            List<CountEntity.ChartEntity> wordStatusIngList = new ArrayList<>();
            List<CountEntity.ChartEntity> wordStatusStudyList = new ArrayList<>();
            List<CountEntity.ChartEntity> wordStatusDoneList = new ArrayList<>();
            List<CountEntity.ChartEntity> wordReviewList = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            long tomorrow = TimeUtils.getTomorrow();
            // Whole days in the range plus two, with the remainder truncated. For example, a span
            // of 2.5 days gives 2 + 2 = 4 iterations, and any day ending after tomorrow is
            // skipped.
            long days = (endTime - startTime) / 1000 / 3600 / 24 + 2;
            calendar.setTimeInMillis(startTime);
            for (int i = 0; i < days; i++) {
                long dayStart = calendar.getTimeInMillis();
                // Stepping by calendar day rather than adding a fixed 86,400,000 ms keeps each
                // step on the local calendar day.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                long dayEnd = calendar.getTimeInMillis();
                if (dayEnd <= tomorrow) {
                    long sum = boxW.query()
                            .equal(WriteRecordTable_.bookId, bookId)
                            .between(WriteRecordTable_.writeTime, dayStart, dayEnd)
                            .build()
                            .count();
                    long okSum = boxW.query()
                            .equal(WriteRecordTable_.bookId, bookId)
                            .equal(WriteRecordTable_.writeOk, true)
                            .between(WriteRecordTable_.writeTime, dayStart, dayEnd)
                            .build()
                            .count();
                    long failSum = boxW.query()
                            .equal(WriteRecordTable_.bookId, bookId)
                            .equal(WriteRecordTable_.writeOk, false)
                            .between(WriteRecordTable_.writeTime, dayStart, dayEnd)
                            .build()
                            .count();
                    // The label uses one minute before dayEnd so it names the day being counted.
                    // If dayEnd is the midnight that starts 3/4, the time is 3/3 23:59 and the
                    // label reads "3/3".
                    String text = DateUtil.formatDate(dayEnd - 60 * 1000, "M/d");
                    // Rounded percentage, with zero records giving 0 rather than dividing by zero.
                    // For example, 2 correct of 3 gives 66.67 + 0.5, which truncates to 67.
                    float lv = sum == 0 ? 0 : (int) ((okSum * 100f / sum) + 0.5f);
                    CountEntity.ChartEntity writeCount = new CountEntity.ChartEntity(text, sum);
                    CountEntity.ChartEntity writeOkCount = new CountEntity.ChartEntity(text, okSum);
                    CountEntity.ChartEntity writeFailCount = new CountEntity.ChartEntity(text, failSum);
                    CountEntity.ChartEntity writeOkLv = new CountEntity.ChartEntity(text, lv);
                    writeOkLvList.add(writeOkLv);
                    writeQtyList.add(writeCount);
                    writeOkQtyList.add(writeOkCount);
                    writeFailQtyList.add(writeFailCount);

                    //获取这段时间每天的单词数量
                    // 学习中单词（正在以记忆但不是复习状态）
                    // 学习单词（刚学习的）
                    // 完成（未复习, 以记住）
                    // 复习
                    long doneSum = boxT.query()
                            .equal(WordTable_.bookId, bookId)
                            .between(WordTable_.doneTime, dayStart, dayEnd)
                            .build()
                            .count();
                    long ingSum = boxT.query()
                            .equal(WordTable_.bookId, bookId)
                            .between(WordTable_.ingTime, dayStart, dayEnd)
                            .build()
                            .count();
                    long studySum = boxT.query()
                            .equal(WordTable_.bookId, bookId)
                            .between(WordTable_.studyTime, dayStart, dayEnd)
                            .build()
                            .count();
                    long reviewSum = boxT.query()
                            .equal(WordTable_.bookId, bookId)
                            .between(WordTable_.reviewTime, dayStart, dayEnd)
                            .build()
                            .count();
                    CountEntity.ChartEntity doneCount = new CountEntity.ChartEntity(text, doneSum);
                    CountEntity.ChartEntity ingCount = new CountEntity.ChartEntity(text, ingSum);
                    CountEntity.ChartEntity studyCount = new CountEntity.ChartEntity(text, studySum);
                    CountEntity.ChartEntity reviewCount = new CountEntity.ChartEntity(text, reviewSum);

                    wordStatusDoneList.add(doneCount);
                    wordStatusIngList.add(ingCount);
                    wordStatusStudyList.add(studyCount);
                    wordReviewList.add(reviewCount);
                }
            }

            // The totals are counted again over the whole startTime to endTime span rather than
            // summed from the daily points, so they do not depend on which days the loop skipped.
            long writeCount = boxW.query()
                    .equal(WriteRecordTable_.bookId, bookId)
                    .between(WriteRecordTable_.writeTime, startTime, endTime)
                    .build()
                    .count();
            List<WriteRecordTable> okTables = boxW.query()
                    .equal(WriteRecordTable_.bookId, bookId)
                    .equal(WriteRecordTable_.writeOk, true)
                    .between(WriteRecordTable_.writeTime, startTime, endTime)
                    .build()
                    .find();
            List<WriteRecordTable> failTables = boxW.query()
                    .equal(WriteRecordTable_.bookId, bookId)
                    .equal(WriteRecordTable_.writeOk, false)
                    .between(WriteRecordTable_.writeTime, startTime, endTime)
                    .build()
                    .find();

            ArrayList<WordTable> failWords = new ArrayList<>();
            ArrayList<WordTable> okWords = new ArrayList<>();
            //错误的单词
            for (WriteRecordTable record : failTables) {
                if (!exists(failWords, record.wordId)) {
                    WordTable w = WordDao.getWordById(record.wordId);
                    if (w != null) {
                        failWords.add(w);
                    }
                }
            }
            for (WriteRecordTable record : okTables) {
                if (!exists(okWords, record.wordId)) {
                    WordTable w = WordDao.getWordById(record.wordId);
                    if (w != null) {
                        okWords.add(w);
                    }
                }
            }

            entity.failWords = failWords;
            entity.okWords = okWords;
            entity.writeSumQty = String.valueOf(writeCount);
            entity.writeOkSumQty = String.valueOf(okTables.size());
            entity.writeFailSumQty = String.valueOf(failTables.size());
            entity.writeOkLvList = writeOkLvList;
            entity.writeQtyList = writeQtyList;
            entity.writeOkQtyList = writeOkQtyList;
            entity.writeFailQtyList = writeFailQtyList;

            entity.wordStatusIngList = wordStatusIngList;
            entity.wordStatusStudyList = wordStatusStudyList;
            entity.wordStatusDoneList = wordStatusDoneList;
            entity.wordReviewList = wordReviewList;

            //查询累计学习单词
            long doneSum = boxT.query()
                    .equal(WordTable_.bookId, bookId)
                    .between(WordTable_.doneTime, startTime, endTime)
                    .build()
                    .count();
            long ingSum = boxT.query()
                    .equal(WordTable_.bookId, bookId)
                    .between(WordTable_.ingTime, startTime, endTime)
                    .build()
                    .count();
            long reviewSum = boxT.query()
                    .equal(WordTable_.bookId, bookId)
                    .between(WordTable_.reviewTime, startTime, endTime)
                    .build()
                    .count();
            // A word is counted once for each of its done, ing and review timestamps that fall in
            // the range, so one word can add up to 3 here; studyTime is not part of this sum.
            long leanQty = doneSum + ingSum + reviewSum;
            entity.leanQty = String.valueOf(leanQty);
            entity.reviewQty = String.valueOf(reviewSum);
        }
        return entity;
    }

    /**
     * Linear scan comparing row ids; a null list yields false.
     */
    private static boolean exists(List words, long wordId) {
        if (words != null) {
            for (Object o : words) {
                if (((WordTable) o).id == wordId) {
                    return true;
                }
            }
        }
        return false;
    }
}
