package me.zhouzhuo810.memorizewords.data.db.dao;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.RandomUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable_;
import me.zhouzhuo810.memorizewords.data.entity.ChoseEntity;
import me.zhouzhuo810.memorizewords.data.entity.FaceWordEntity;
import me.zhouzhuo810.memorizewords.data.entity.ReviewDataEntity;
import me.zhouzhuo810.memorizewords.data.entity.StudyDataEntity;
import me.zhouzhuo810.memorizewords.data.entity.TrainDataEntity;
import me.zhouzhuo810.memorizewords.data.event.QtyUpdateEvent;
import me.zhouzhuo810.memorizewords.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static methods and no fields, so it serves as a namespace and never needs an
 * instance; being abstract, it cannot be created with new.
 */
public abstract class WordDao {

    /**
     * Removes the row whose id matches the given entity.
     */
    public static void deleteWord(WordTable wordTable) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        box.remove(wordTable);
    }

    /**
     * Removes the row for each entity in the list in one call. The list goes straight to the box,
     * so a null list is not screened here, unlike putAll.
     */
    public static void deleteWords(List<WordTable> wordTableList) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        box.remove(wordTableList);
    }

    /**
     * Counts the words of the given book that reached the DONE state. Unlike most methods here, it
     * takes the book id as a parameter instead of reading BookDao.curBook().
     */
    public static long countDone(long bookId) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        return box.query()
                .equal(WordTable_.bookId, bookId)
                .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                .build().count();
    }

    /**
     * With needHandleBlack set, black-listed words are left out of the total, so a book of 100
     * words with 5 black-listed gives 95; otherwise all 100 are counted.
     */
    public static long countAll(long bookId, boolean needHandleBlack) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        if (needHandleBlack) {
            return box.query()
                    .equal(WordTable_.bookId, bookId)
                    .notEqual(WordTable_.memoryState, WordTable.MEMORY_STATE_BLACK_LIST)
                    .build().count();
        } else {
            return box.query()
                    .equal(WordTable_.bookId, bookId)
                    .build().count();
        }
    }

    /**
     * Looks the row up by primary key. ObjectBox returns null when no row has that id, and callers
     * get that null unchanged.
     */
    public static WordTable getWordById(long wordId) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        return box.get(wordId);
    }

    /**
     * Deletes all words of one book by calling remove on the query itself, rather than fetching a
     * list first and removing that.
     */
    public static void deleteAllWords(long bookId) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        box.query().equal(WordTable_.bookId, bookId).build().remove();
    }

    /**
     * Same as getNewWords(null): there is no text filter, and only the book, state, order and size
     * rules apply.
     */
    public static List<WordTable> getNewWords() {
        return getNewWords(null);
    }

    public static List<WordTable> getNewWords(String query) {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            // Both preferences are read on every call, so a change to the bullet size or the
            // random mode applies to the next query with no cache to clear.
            int bulletSize = SpUtil.getInt("sp_key_of_bullet_size", 20);
            boolean isRandom = SpUtil.getBoolean("sp_key_of_is_random_memory", false);
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            if (isRandom) {
                if (StrUtil.isEmpty(query)) {
                    return box.query()
                            .equal(WordTable_.bookId, bookId)
                            .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                            .orderDesc(WordTable_.marked)
                            .orderDesc(WordTable_.writeErrorTimes)
                            .order(WordTable_.randomRank)
                            .build().find(0, bulletSize);
                } else {
                    // Same book, state, order and cap as the branch above, plus the word-or-trans
                    // text match; find(0, bulletSize) still limits the result.
                    return box.query()
                            .equal(WordTable_.bookId, bookId)
                            .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                            .contains(WordTable_.word, query == null ? "" : query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                            .or()
                            .contains(WordTable_.trans, query == null ? "" : query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                            .orderDesc(WordTable_.marked)
                            .orderDesc(WordTable_.writeErrorTimes)
                            .order(WordTable_.randomRank)
                            .build().find(0, bulletSize);
                }
            } else {//按字母排序
                // Alphabetical mode is identical to the random branch except for the final sort
                // key. Ties on marked and writeErrorTimes therefore fall back to the order of the
                // word text.
                if (StrUtil.isEmpty(query)) {
                    return box.query()
                            .equal(WordTable_.bookId, bookId)
                            .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                            .orderDesc(WordTable_.marked)
                            .orderDesc(WordTable_.writeErrorTimes)
                            .order(WordTable_.word)
                            .build().find(0, bulletSize);
                } else {
                    return box.query()
                            .equal(WordTable_.bookId, bookId)
                            .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                            .contains(WordTable_.word, query == null ? "" : query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                            .or()
                            .contains(WordTable_.trans, query == null ? "" : query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                            .orderDesc(WordTable_.marked)
                            .orderDesc(WordTable_.writeErrorTimes)
                            .order(WordTable_.word)
                            .build().find(0, bulletSize);
                }
            }
        }
        // Reached only when BookDao.curBook() gives null, so callers must treat a null list as
        // distinct from an empty one.
        return null;
    }

    /**
     * Chooses what the bullet screen shows. With the content preference at its default of 0, it
     * uses new words. Any other value tries the ING words first and falls back to new words when
     * CollectionUtil.isEmpty reports that list as empty.
     */
    public static List<WordTable> getBulletWords() {
        int bulletContent = SpUtil.getInt("sp_key_of_bullet_content", 0);
        if (bulletContent == 0) {
            return getNewWords();
        }
        // getIngWords has no size cap, so in this mode the returned list can be longer than the
        // bullet size that limits getNewWords.
        List<WordTable> words = getIngWords();
        if (CollectionUtil.isEmpty(words)) {
            return getNewWords();
        }
        return words;
    }

    /**
     * Fetches the words of every book with no filter or order, loading the whole table into
     * memory.
     */
    public static List<WordTable> getAllWords() {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        return box.query().build().find();
    }

    /**
     * Returns all words of one book sorted by word text, regardless of memoryState, so
     * black-listed words are included.
     */
    public static List<WordTable> getAllWords(long bookId) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        return box.query().equal(WordTable_.bookId, bookId).order(WordTable_.word).build().find();
    }

    /**
     * Variant of getIngWords(String) with no text filter.
     */
    public static List<WordTable> getIngWords() {
        return getIngWords(null);
    }

    /**
     * Returns every ING word of the current book with no size cap, or null when no book is
     * current. Words with the most write errors come first, then those with fewer correct writes,
     * then word text. For example, a word with 3 errors comes before one with 1 error, whatever
     * their writeTrueTimes. A non-empty query adds a case-insensitive match on word or trans.
     */
    public static List<WordTable> getIngWords(String query) {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            if (StrUtil.isEmpty(query)) {
                return box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.word)
                        .build().find();
            } else {
                return box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                        .contains(WordTable_.word, query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                        .or()
                        .contains(WordTable_.trans, query, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.word)
                        .build().find();
            }
        }
        return null;
    }

    /**
     * Returns the DONE words of the current book in word-text order, with no cap, or null when no
     * book is current.
     */
    public static List<WordTable> getDoneWords() {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            return box.query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                    .order(WordTable_.word)
                    .build().find();
        }
        return null;
    }

    /**
     * Recounts the current book by state and posts the totals; nothing is posted when no book is
     * current. Listeners receive the numbers only through the QtyUpdateEvent, never as a return
     * value.
     */
    public static void updateQty() {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            long qtyBlack = box.query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_BLACK_LIST)
                    .build().count();


            long qtyDone = box.query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                    .build().count();


            // The total counts every state, black-listed words included, which differs from
            // countAll(bookId, true).
            long qtyTotal = box.query()
                    .equal(WordTable_.bookId, bookId)
                    .build().count();


            long qtyIng = box.query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                    .build().count();


            long qtyNew = box.query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                    .build().count();

            // The bullet size is read as an int and widened to long so it can be compared with the
            // long counts.
            long remainReciteQty = SpUtil.getInt("sp_key_of_bullet_size", 20);

            remainReciteQty = remainReciteQty < qtyNew ? remainReciteQty : qtyNew;
            // The argument order is book name, type, remaining, done, black, total, ing. qtyNew is
            // used only for the cap above and is not posted itself.
            EventBus.getDefault().post(new QtyUpdateEvent(bookTable.name, QtyUpdateEvent.TYPE_INIT, remainReciteQty, qtyDone, qtyBlack, qtyTotal, qtyIng));
        }
    }

    /**
     * Writes the entity as given. updateWord, updateWords, putWord and putAll all call box.put,
     * and none of them posts a QtyUpdateEvent. A caller that changes memoryState this way must
     * call updateQty itself for the shown counts to refresh.
     */
    public static void updateWord(WordTable wordTable) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        box.put(wordTable);
    }

    /**
     * Batch form of updateWord. A null list is not screened here, unlike putAll.
     */
    public static void updateWords(List<WordTable> wordTableList) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        box.put(wordTableList);
    }

    /**
     * Returns early on a null list, so callers can pass an absent result straight in; an empty
     * list still reaches box.put.
     */
    public static void putAll(List<WordTable> wordTableList) {
        if (wordTableList == null) {
            return;
        }
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        box.put(wordTableList);
    }

    public static void putWord(WordTable wordTable) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        box.put(wordTable);
    }

    /**
     * Fetches only rows whose custom flag differs from the requested value, so words already at
     * that value keep their current english flag. For example, calling with custom=true and
     * isEnglish=false on a book where every word is already custom changes nothing.
     */
    public static void updateCustom(long bookId, boolean custom, boolean isEnglish) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        List<WordTable> tableList = box.query()
                .equal(WordTable_.bookId, bookId)
                .equal(WordTable_.custom, !custom)
                .build()
                .find();
        for (WordTable wordTable : tableList) {
            wordTable.custom = custom;
            wordTable.english = isEnglish;
        }
        // All changed rows are written back in one put.
        box.put(tableList);
    }

    /**
     * Moves the word to ING and stamps ingTime with the current wall-clock time. An id with no row
     * does nothing and posts no event.
     */
    public static void ingWord(long id) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        WordTable wordTable = box.get(id);
        if (wordTable != null) {
            wordTable.ingTime = System.currentTimeMillis();
            wordTable.memoryState = WordTable.MEMORY_STATE_ING;
            box.put(wordTable);
            // Runs after the put so the recount sees the new state. It recounts BookDao.curBook(),
            // which matches the word's book only when that book is current.
            updateQty();
        }
    }

    /**
     * Same pattern as ingWord but for DONE. It stamps doneTime, which getLearnedWords reads and
     * the DONE review batch sorts on.
     */
    public static void doneWord(long id) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        WordTable wordTable = box.get(id);
        if (wordTable != null) {

            wordTable.doneTime = System.currentTimeMillis();
            wordTable.memoryState = WordTable.MEMORY_STATE_DONE;
            box.put(wordTable);
            updateQty();
        }
    }

    public static long getStudyWordQty(long bookId) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        QueryBuilder<WordTable> builder = box.query()
                .equal(WordTable_.bookId, bookId)
                .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                .notEqual(WordTable_.studyTime, 0)
                .or()
                .notEqual(WordTable_.studyTimes, 0);
        return builder.build().count();
    }

    public static long getNoStudyWordQty() {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);

            QueryBuilder<WordTable> builder = box.query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                    .isNull(WordTable_.studyTime)
                    .or()
                    .isNull(WordTable_.studyTimes)
                    .or()
                    .equal(WordTable_.studyTime, 0)
                    .or()
                    .equal(WordTable_.studyTimes, 0);
            return builder.build().count();
        }
        return 0;
    }

    public static List<WordTable> getStudyWord() {
        BookTable bookTable = BookDao.curBook();
        List<WordTable> wordTables = new ArrayList<>();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            // With the first-letter preference on, the last sort key is the word text, which gives
            // an alphabetical batch. Otherwise fewer correct writes and then randomRank decide
            // ties.
            if (SpUtil.getBoolean("sp_key_of_study_with_first_letter", false)) {
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                        .isNull(WordTable_.studyTime)
                        .or()
                        .isNull(WordTable_.studyTimes)
                        .or()
                        .equal(WordTable_.studyTime, 0)
                        .or()
                        .equal(WordTable_.studyTimes, 0)
                        .order(WordTable_.studyTimes)
                        .order(WordTable_.studyTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.word);
                // find(0, n) returns at most n rows, so with the default of 20 and 8 matching
                // words the batch holds 8.
                List<WordTable> recitingList = builder.build().find(0, SpUtil.getInt("sp_key_of_study_new_word_qty", 20));
                wordTables.addAll(recitingList);

            } else {
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                        .isNull(WordTable_.studyTime)
                        .or()
                        .isNull(WordTable_.studyTimes)
                        .or()
                        .equal(WordTable_.studyTime, 0)
                        .or()
                        .equal(WordTable_.studyTimes, 0)
                        .order(WordTable_.studyTimes)
                        .order(WordTable_.studyTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.randomRank);
                List<WordTable> recitingList = builder.build().find(0, SpUtil.getInt("sp_key_of_study_new_word_qty", 20));
                wordTables.addAll(recitingList);
            }
        }
        return wordTables;
    }

    public static List<WordTable> getTrainWord(int fromWhere) {
        BookTable bookTable = BookDao.curBook();
        List<WordTable> wordTables = new ArrayList<>();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            if (fromWhere == 0) {
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                        .order(WordTable_.trainTimes)
                        .order(WordTable_.trainTime)
                        .order(WordTable_.randomRank);
                List<WordTable> recitingList = builder.build().find(0, SpUtil.getInt("sp_key_of_train_word_qty", 20));
                wordTables.addAll(recitingList);
            } else if (fromWhere == 1) {
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                        .order(WordTable_.trainTimes)
                        .order(WordTable_.trainTime)
                        .order(WordTable_.randomRank);
                List<WordTable> recitingList = builder.build().find(0, SpUtil.getInt("sp_key_of_train_word_qty", 20));
                wordTables.addAll(recitingList);
            } else if (fromWhere == 2) {
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                        .order(WordTable_.trainTimes)
                        .order(WordTable_.trainTime)
                        .order(WordTable_.randomRank);
                List<WordTable> recitingList = builder.build().find(0, SpUtil.getInt("sp_key_of_train_word_qty", 20));
                wordTables.addAll(recitingList);
            } else if (fromWhere == 3) {
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                        .order(WordTable_.trainTimes)
                        .order(WordTable_.trainTime)
                        .order(WordTable_.randomRank);
                List<WordTable> recitingList = builder.build().find(0, SpUtil.getInt("sp_key_of_train_word_qty", 20));
                wordTables.addAll(recitingList);
            }
        }
        return wordTables;
    }

    public static List<WordTable> getReviewWord() {
        boolean isCrossBack = SpUtil.getBoolean("sp_key_of_review_cross_book", false);
        List<WordTable> wordTables = new ArrayList<>();
        if (!isCrossBack) {
            BookTable bookTable = BookDao.curBook();
            if (bookTable != null) {
                long bookId = bookTable.id;
                Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
                // Review-count limit from preferences, default 5. It is compared with less(), so a
                // word whose reviewTimes equals the limit does not pass that condition.
                long maxTimes = SpUtil.getLong("sp_key_of_max_review_times", 5);
                // The cutoff is a fixed millisecond offset before now, and the less() condition
                // passes only when reviewTime is older than it. The isNull condition covers rows
                // that have no reviewTime.
                long lastReviewTime = System.currentTimeMillis() - 432000000L;
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                        .less(WordTable_.reviewTime, lastReviewTime)
                        .or()
                        .isNull(WordTable_.reviewTime)
                        .less(WordTable_.reviewTimes, maxTimes)
                        .or()
                        .isNull(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTime)
                        .order(WordTable_.doneTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.randomRank);
                // First batch: at most 10 DONE words, ordered by fewest reviews, then oldest
                // review, then oldest doneTime.
                List<WordTable> recitingList = builder.build().find(0, 10);
                wordTables.addAll(recitingList);

                TimeUtils.getDayBefore(2);//2天
                // The second batch computes a shorter cutoff inline. ING words are ordered by
                // review counts and times, then study counts and times, then ingTime.
                builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                        .less(WordTable_.reviewTime, System.currentTimeMillis() - 172800000L)
                        .or()
                        .isNull(WordTable_.reviewTime)
                        .order(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTime)
                        .order(WordTable_.studyTimes)
                        .order(WordTable_.studyTime)
                        .order(WordTable_.ingTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.randomRank);
                recitingList = builder.build().find(0, 10);
                wordTables.addAll(recitingList);

                //坚持之前学习过的新词
                lastReviewTime = System.currentTimeMillis() - 86400000L;
                builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                        .less(WordTable_.reviewTime, lastReviewTime)
                        .or()
                        .isNull(WordTable_.reviewTime)
                        .greater(WordTable_.studyTimes, 0)
                        .order(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTime)
                        .order(WordTable_.studyTimes)
                        .order(WordTable_.studyTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.randomRank);
                recitingList = builder.build().find(0, 10);
                wordTables.addAll(recitingList);
            }
        } else {
            // The cross-book branch repeats the three batches without the bookId condition, so
            // BookDao.curBook() is not consulted and having no current book does not matter.
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            long maxTimes = SpUtil.getLong("sp_key_of_max_review_times", 5);
            long lastReviewTime = System.currentTimeMillis() - 432000000L;
            QueryBuilder<WordTable> builder = box.query()
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                    .less(WordTable_.reviewTime, lastReviewTime)
                    .or()
                    .isNull(WordTable_.reviewTime)
                    .less(WordTable_.reviewTimes, maxTimes)
                    .or()
                    .isNull(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTime)
                    .order(WordTable_.doneTime)
                    .orderDesc(WordTable_.writeErrorTimes)
                    .order(WordTable_.writeTrueTimes)
                    .order(WordTable_.randomRank);
            List<WordTable> recitingList = builder.build().find(0, 10);
            wordTables.addAll(recitingList);

            // This ING batch also requires studyTimes above zero, a condition that the
            // current-book ING batch does not have.
            QueryBuilder<WordTable> builder2 = box.query()
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                    .less(WordTable_.reviewTime, System.currentTimeMillis() - 172800000L)
                    .or()
                    .isNull(WordTable_.reviewTime)
                    .greater(WordTable_.studyTimes, 0)
                    .order(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTime)
                    .order(WordTable_.studyTimes)
                    .order(WordTable_.studyTime)
                    .order(WordTable_.ingTime)
                    .orderDesc(WordTable_.writeErrorTimes)
                    .order(WordTable_.writeTrueTimes)
                    .order(WordTable_.randomRank);
            recitingList = builder2.build().find(0, 10);
            wordTables.addAll(recitingList);

            //坚持之前学习过的新词
            lastReviewTime = System.currentTimeMillis() - 86400000L;
            builder2 = box.query()
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                    .less(WordTable_.reviewTime, lastReviewTime)
                    .or()
                    .isNull(WordTable_.reviewTime)
                    .greater(WordTable_.studyTimes, 0)
                    .order(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTime)
                    .order(WordTable_.studyTimes)
                    .order(WordTable_.studyTime)
                    .orderDesc(WordTable_.writeErrorTimes)
                    .order(WordTable_.writeTrueTimes)
                    .order(WordTable_.randomRank);
            recitingList = builder2.build().find(0, 10);
            wordTables.addAll(recitingList);
        }
        return wordTables;
    }

    /**
     * Returns the number of words getReviewWord would return by running the same queries and
     * summing the page sizes, so the result is at most 30. A change to a query in one method must
     * be made in the other, or the count and the list will disagree. Returns 0 when the cross-book
     * preference is off and no book is current.
     */
    public static long getReviewWordCount() {
        boolean isCrossBack = SpUtil.getBoolean("sp_key_of_review_cross_book", false);
        if (!isCrossBack) {
            BookTable bookTable = BookDao.curBook();
            if (bookTable != null) {
                long bookId = bookTable.id;
                Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
                long maxTimes = SpUtil.getLong("sp_key_of_max_review_times", 5);
                long lastReviewTime = System.currentTimeMillis() - 432000000L;
                QueryBuilder<WordTable> builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                        .less(WordTable_.reviewTime, lastReviewTime)
                        .or()
                        .isNull(WordTable_.reviewTime)
                        .less(WordTable_.reviewTimes, maxTimes)
                        .or()
                        .isNull(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTime)
                        .order(WordTable_.doneTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.randomRank);
                List<WordTable> recitingList = builder.build().find(0, 10);
                // This is the size of the fetched page, not a database count, so it never exceeds
                // 10 even when more DONE words qualify.
                long total = recitingList.size();

                TimeUtils.getDayBefore(2);//2天
                builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                        .less(WordTable_.reviewTime, System.currentTimeMillis() - 172800000L)
                        .or()
                        .isNull(WordTable_.reviewTime)
                        .order(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTime)
                        .order(WordTable_.studyTimes)
                        .order(WordTable_.studyTime)
                        .order(WordTable_.ingTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.randomRank);
                recitingList = builder.build().find(0, 10);
                // Running total after the ING batch, which is at most 20 at this point.
                total += recitingList.size();

                //坚持之前学习过的新词
                lastReviewTime = System.currentTimeMillis() - 86400000L;
                builder = box.query()
                        .equal(WordTable_.bookId, bookId)
                        .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                        .less(WordTable_.reviewTime, lastReviewTime)
                        .or()
                        .isNull(WordTable_.reviewTime)
                        .greater(WordTable_.studyTimes, 0)
                        .order(WordTable_.reviewTimes)
                        .order(WordTable_.reviewTime)
                        .order(WordTable_.studyTimes)
                        .order(WordTable_.studyTime)
                        .orderDesc(WordTable_.writeErrorTimes)
                        .order(WordTable_.writeTrueTimes)
                        .order(WordTable_.randomRank);
                recitingList = builder.build().find(0, 10);
                total += recitingList.size();
                return total;
            }
        } else {
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            long maxTimes = SpUtil.getLong("sp_key_of_max_review_times", 5);
            long lastReviewTime = System.currentTimeMillis() - 432000000L;
            QueryBuilder<WordTable> builder = box.query()
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_DONE)
                    .less(WordTable_.reviewTime, lastReviewTime)
                    .or()
                    .isNull(WordTable_.reviewTime)
                    .less(WordTable_.reviewTimes, maxTimes)
                    .or()
                    .isNull(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTime)
                    .order(WordTable_.doneTime)
                    .orderDesc(WordTable_.writeErrorTimes)
                    .order(WordTable_.writeTrueTimes)
                    .order(WordTable_.randomRank);
            List<WordTable> recitingList = builder.build().find(0, 10);
            long total = recitingList.size();

            // Matches the cross-book ING query of getReviewWord, including its studyTimes
            // condition.
            QueryBuilder<WordTable> builder2 = box.query()
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_ING)
                    .less(WordTable_.reviewTime, System.currentTimeMillis() - 172800000L)
                    .or()
                    .isNull(WordTable_.reviewTime)
                    .greater(WordTable_.studyTimes, 0)
                    .order(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTime)
                    .order(WordTable_.studyTimes)
                    .order(WordTable_.studyTime)
                    .order(WordTable_.ingTime)
                    .orderDesc(WordTable_.writeErrorTimes)
                    .order(WordTable_.writeTrueTimes)
                    .order(WordTable_.randomRank);
            recitingList = builder2.build().find(0, 10);
            total += recitingList.size();

            //坚持之前学习过的新词
            lastReviewTime = System.currentTimeMillis() - 86400000L;
            builder2 = box.query()
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                    .less(WordTable_.reviewTime, lastReviewTime)
                    .or()
                    .isNull(WordTable_.reviewTime)
                    .greater(WordTable_.studyTimes, 0)
                    .order(WordTable_.reviewTimes)
                    .order(WordTable_.reviewTime)
                    .order(WordTable_.studyTimes)
                    .order(WordTable_.studyTime)
                    .orderDesc(WordTable_.writeErrorTimes)
                    .order(WordTable_.writeTrueTimes)
                    .order(WordTable_.randomRank);
            recitingList = builder2.build().find(0, 10);
            total += recitingList.size();
            return total;
        }
        return 0;
    }

    /**
     * Builds a multiple-choice list of translations for a review question: up to answerSize-1
     * wrong options from the current book plus the correct one. It returns an empty list when no
     * book is current, when answerSize is not positive, or when the book has no words. In that
     * last case the correct option is not added either.
     */
    public static List<ChoseEntity> randomTrans(int answerSize, ReviewDataEntity entity) {
        List<ChoseEntity> choiceList = new ArrayList<>();
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null && answerSize > 0) {
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            List<WordTable> allWords = box.query().equal(WordTable_.bookId, bookTable.id).build().find();
            if (!allWords.isEmpty()) {
                // The LinkedHashMap keeps the first word seen for each translation, so two words
                // sharing a trans give only one option. Words equal to the target word, or
                // carrying the target's trans, are skipped so that no wrong option reads like the
                // right one. A null trans is allowed here and can become one option.
                Map<String, WordTable> noDup = new LinkedHashMap<>();
                for (WordTable w : allWords) {
                    if (!w.word.equals(entity.wordTable.word)) {
                        if (!noDup.containsKey(w.trans) && (w.trans == null || !w.trans.equals(entity.wordTable.trans))) {
                            noDup.put(w.trans, w);
                        }
                    }
                }
                allWords = new ArrayList<>(noDup.values());
                // Shuffling before taking the first wrongSize entries gives a random pick of
                // distractors on each call.
                Collections.shuffle(allWords);
                // With answerSize 4 and 10 candidates this is 3. With only 1 candidate it is 1, so
                // the list can end up shorter than answerSize.
                int wrongSize = Math.min(answerSize - 1, allWords.size());
                for (int i = 0; i < wrongSize; i++) {
                    WordTable wordTable = allWords.get(i);
                    choiceList.add(new ChoseEntity(wordTable.id, wordTable.trans, wordTable.word));
                }
                // The correct option is reloaded by entity.wordId rather than taken from
                // entity.wordTable, so it reflects the stored row. The filters above, however,
                // compare against entity.wordTable.
                WordTable wordTable = box.get(entity.wordId);
                int index = 0;
                // rightIndex may equal the list size, which appends the correct option at the end.
                // An out-of-range value is rewritten to 0 on the caller's entity, keeping the
                // caller's record of the right answer in step with the list; for example,
                // rightIndex 3 with only 1 distractor becomes 0 and the answer goes first.
                if (entity.rightIndex >= 0 && entity.rightIndex <= choiceList.size()) {
                    index = entity.rightIndex;
                } else {
                    entity.rightIndex = 0;
                }
                // Inserting shifts any distractors at or after index one place right, which leaves
                // the correct option exactly at rightIndex.
                choiceList.add(index, new ChoseEntity(wordTable.id, wordTable.trans, wordTable.word));
            }
        }
        return choiceList;
    }

    /**
     * Training version of the review randomTrans. It also skips null rows and words with a null
     * trans, so every option carries a translation.
     */
    public static List<ChoseEntity> randomTrans(int answerSize, TrainDataEntity entity) {
        List<ChoseEntity> choiceList = new ArrayList<>();
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null && answerSize > 0) {
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            List<WordTable> allWords = box.query().equal(WordTable_.bookId, bookTable.id).build().find();
            if (allWords != null && !allWords.isEmpty()) {
                Map<String, WordTable> noDup = new LinkedHashMap<>();
                for (WordTable w : allWords) {
                    if (w != null && w.trans != null) {
                        if (!w.word.equals(entity.wordTable.word)) {
                            if (!noDup.containsKey(w.trans) && !w.trans.equals(entity.wordTable.trans)) {
                                noDup.put(w.trans, w);
                            }
                        }
                    }
                }
                allWords = new ArrayList<>(noDup.values());
                Collections.shuffle(allWords);
                int wrongSize = Math.min(answerSize - 1, allWords.size());
                for (int i = 0; i < wrongSize; i++) {
                    WordTable wordTable = allWords.get(i);
                    choiceList.add(new ChoseEntity(wordTable.id, wordTable.trans, wordTable.word));
                }
                // As in the review version, the answer comes from the stored row, and rightIndex
                // is reset to 0 when it falls outside 0 to the list size.
                WordTable wordTable = box.get(entity.wordId);
                int index = 0;
                if (entity.rightIndex >= 0 && entity.rightIndex <= choiceList.size()) {
                    index = entity.rightIndex;
                } else {
                    entity.rightIndex = 0;
                }
                choiceList.add(index, new ChoseEntity(wordTable.id, wordTable.trans, wordTable.word));
            }
        }
        return choiceList;
    }

    /**
     * Reverse question: the options are words rather than translations, so deduplication is keyed
     * on word text and the ChoseEntity arguments put word before trans. Distractors that share the
     * target's translation are not excluded here; only the same word text is.
     */
    public static List<ChoseEntity> randomWord(int answerSize, ReviewDataEntity entity) {
        List<ChoseEntity> choiceList = new ArrayList<>();
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null && answerSize > 0) {
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            List<WordTable> allWords = box.query().equal(WordTable_.bookId, bookTable.id).build().find();
            if (allWords != null && !allWords.isEmpty()) {
                // Skips null rows and null word text, keeps the first row for each word text, and
                // leaves out the target word.
                Map<String, WordTable> noDupWordMap = new LinkedHashMap<>();
                for (WordTable w : allWords) {
                    if (w != null && w.word != null) {
                        if (!w.word.equals(entity.wordTable.word)) {
                            if (!noDupWordMap.containsKey(w.word)) {
                                noDupWordMap.put(w.word, w);
                            }
                        }
                    }
                }
                allWords = new ArrayList<>(noDupWordMap.values());
                Collections.shuffle(allWords);
                int wrongSize = Math.min(answerSize - 1, allWords.size());
                for (int i = 0; i < wrongSize; i++) {
                    WordTable wordTable = allWords.get(i);
                    choiceList.add(new ChoseEntity(wordTable.id, wordTable.word, wordTable.trans));
                }
                // Same placement rule as randomTrans: a rightIndex from 0 to the list size is
                // kept, and otherwise it is reset to 0 on the entity.
                WordTable wordTable = box.get(entity.wordId);
                int index = 0;
                if (entity.rightIndex >= 0 && entity.rightIndex <= choiceList.size()) {
                    index = entity.rightIndex;
                } else {
                    entity.rightIndex = 0;
                }
                choiceList.add(index, new ChoseEntity(wordTable.id, wordTable.word, wordTable.trans));
            }
        }
        return choiceList;
    }

    /**
     * Training variant of randomWord, with the same filters, count and placement; only the entity
     * type differs.
     */
    public static List<ChoseEntity> randomWord(int answerSize, TrainDataEntity entity) {
        List<ChoseEntity> choiceList = new ArrayList<>();
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null && answerSize > 0) {
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            List<WordTable> allWords = box.query().equal(WordTable_.bookId, bookTable.id).build().find();
            if (allWords != null && !allWords.isEmpty()) {
                Map<String, WordTable> noDupWordMap = new LinkedHashMap<>();
                for (WordTable w : allWords) {
                    if (w != null && w.word != null) {
                        if (!w.word.equals(entity.wordTable.word)) {
                            if (!noDupWordMap.containsKey(w.word)) {
                                noDupWordMap.put(w.word, w);
                            }
                        }
                    }
                }
                allWords = new ArrayList<>(noDupWordMap.values());
                Collections.shuffle(allWords);
                int wrongSize = Math.min(answerSize - 1, allWords.size());
                for (int i = 0; i < wrongSize; i++) {
                    WordTable wordTable = allWords.get(i);
                    choiceList.add(new ChoseEntity(wordTable.id, wordTable.word, wordTable.trans));
                }
                WordTable wordTable = box.get(entity.wordId);
                int index = 0;
                if (entity.rightIndex >= 0 && entity.rightIndex <= choiceList.size()) {
                    index = entity.rightIndex;
                } else {
                    entity.rightIndex = 0;
                }
                choiceList.add(index, new ChoseEntity(wordTable.id, wordTable.word, wordTable.trans));
            }
        }
        return choiceList;
    }

    /**
     * Study variant of randomTrans, which filters like the training version by skipping null rows
     * and null translations.
     */
    public static List<ChoseEntity> randomTrans(int answerSize, StudyDataEntity entity) {
        List<ChoseEntity> choiceList = new ArrayList<>();
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null && answerSize > 0) {
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            List<WordTable> allWords = box.query().equal(WordTable_.bookId, bookTable.id).build().find();
            if (allWords != null && !allWords.isEmpty()) {
                Map<String, WordTable> noDup = new LinkedHashMap<>();
                for (WordTable w : allWords) {
                    if (w != null && w.trans != null) {
                        if (!w.word.equals(entity.wordTable.word)) {
                            if (!noDup.containsKey(w.trans) && !w.trans.equals(entity.wordTable.trans)) {
                                noDup.put(w.trans, w);
                            }
                        }
                    }
                }
                allWords = new ArrayList<>(noDup.values());
                Collections.shuffle(allWords);
                int wrongSize = Math.min(answerSize - 1, allWords.size());
                for (int i = 0; i < wrongSize; i++) {
                    WordTable wordTable = allWords.get(i);
                    choiceList.add(new ChoseEntity(wordTable.id, wordTable.trans, wordTable.word));
                }
                WordTable wordTable = box.get(entity.wordId);
                int index = 0;
                if (entity.rightIndex >= 0 && entity.rightIndex <= choiceList.size()) {
                    index = entity.rightIndex;
                } else {
                    entity.rightIndex = 0;
                }
                choiceList.add(index, new ChoseEntity(wordTable.id, wordTable.trans, wordTable.word));
            }
        }
        return choiceList;
    }

    /**
     * Study variant of randomWord, with the same word-keyed deduplication and rightIndex handling.
     */
    public static List<ChoseEntity> randomWord(int answerSize, StudyDataEntity entity) {
        List<ChoseEntity> choiceList = new ArrayList<>();
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null && answerSize > 0) {
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            List<WordTable> allWords = box.query().equal(WordTable_.bookId, bookTable.id).build().find();
            if (allWords != null && !allWords.isEmpty()) {
                Map<String, WordTable> noDupWordMap = new LinkedHashMap<>();
                for (WordTable w : allWords) {
                    if (w != null && w.word != null) {
                        if (!w.word.equals(entity.wordTable.word)) {
                            if (!noDupWordMap.containsKey(w.word)) {
                                noDupWordMap.put(w.word, w);
                            }
                        }
                    }
                }
                allWords = new ArrayList<>(noDupWordMap.values());
                Collections.shuffle(allWords);
                // An answerSize of 1 gives wrongSize 0, so the list then holds just the correct
                // word.
                int wrongSize = Math.min(answerSize - 1, allWords.size());
                for (int i = 0; i < wrongSize; i++) {
                    WordTable wordTable = allWords.get(i);
                    choiceList.add(new ChoseEntity(wordTable.id, wordTable.word, wordTable.trans));
                }
                WordTable wordTable = box.get(entity.wordId);
                int index = 0;
                if (entity.rightIndex >= 0 && entity.rightIndex <= choiceList.size()) {
                    index = entity.rightIndex;
                } else {
                    entity.rightIndex = 0;
                }
                choiceList.add(index, new ChoseEntity(wordTable.id, wordTable.word, wordTable.trans));
            }
        }
        return choiceList;
    }

    /**
     * Returns words of every book that have any activity timestamp inside the calendar day of the
     * given time, each tagged with which activities fell in that day. The day is taken in the
     * default time zone of Calendar.getInstance(), so one instant can fall on different days on
     * devices set to different zones.
     */
    public static List<WordTable> getLearnedWords(long currentTimeMillis) {
        // Builds the window from midnight of the given day (hours, minutes, seconds and
        // milliseconds cleared) to the same time one day later. Adding to DAY_OF_YEAR lets
        // Calendar roll over into the next month or year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, +1);
        long tomorrow = calendar.getTimeInMillis();

        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        // The query is not limited to a book, so the calendar covers all books. Results are
        // newest-first by ingTime, then doneTime, then writeTime.
        List<WordTable> tableList = box.query()
                .between(WordTable_.ingTime, today, tomorrow)
                .or()
                .between(WordTable_.doneTime, today, tomorrow)
                .or()
                .between(WordTable_.writeTime, today, tomorrow)
                .or()
                .between(WordTable_.reviewTime, today, tomorrow)
                .or()
                .between(WordTable_.studyTime, today, tomorrow)
                .orderDesc(WordTable_.ingTime)
                .orderDesc(WordTable_.doneTime)
                .orderDesc(WordTable_.writeTime)
                .build()
                .find();

        // The flags are worked out again here from the same bounds, inclusive at both ends,
        // because the query only shows that some timestamp matched, not which one. One word can
        // get several flags, for example both study and review on the same day.
        for (WordTable wordTable : tableList) {
            if (wordTable.ingTime >= today && wordTable.ingTime <= tomorrow) {
                wordTable.isCalendarIng = true;
            }
            if (wordTable.doneTime >= today && wordTable.doneTime <= tomorrow) {
                wordTable.isCalendarDone = true;
            }
            if (wordTable.memoryState == WordTable.MEMORY_STATE_TODO) {
                wordTable.isCalendarNew = true;
            }
            if (wordTable.reviewTime >= today && wordTable.reviewTime <= tomorrow) {
                wordTable.isCalendarReview = true;
            }
            if (wordTable.writeTime >= today && wordTable.writeTime <= tomorrow) {
                wordTable.isCalendarWrite = true;
            }
            if (wordTable.studyTime >= today && wordTable.studyTime <= tomorrow) {
                wordTable.isCalendarStudy = true;
            }

        }
        return tableList;
    }

    /**
     * Counts the same set of words that getLearnedWords returns, using the same day window and
     * conditions; the sort keys do not affect a count.
     */
    public static long countLearnedWord(long currentTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, +1);
        long tomorrow = calendar.getTimeInMillis();

        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        return box.query()
                .between(WordTable_.ingTime, today, tomorrow)
                .or()
                .between(WordTable_.doneTime, today, tomorrow)
                .or()
                .between(WordTable_.writeTime, today, tomorrow)
                .or()
                .between(WordTable_.reviewTime, today, tomorrow)
                .or()
                .between(WordTable_.studyTime, today, tomorrow)
                .order(WordTable_.ingTime)
                .order(WordTable_.doneTime)
                .order(WordTable_.writeTime)
                .order(WordTable_.studyTime)
                .order(WordTable_.reviewTime)
                .build().count();
    }


    public static void randomNewWords() {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            List<WordTable> list = box.query()
                    .equal(WordTable_.bookId, bookId)
                    .equal(WordTable_.memoryState, WordTable.MEMORY_STATE_TODO)
                    .build().find();
            for (WordTable wordTable : list) {
                wordTable.randomRank = RandomUtil.getRandomFourInt();
            }
            // All new ranks are saved in one put; nothing happens when no book is current.
            box.put(list);
        }
    }

    /**
     * Returns the whole book regardless of state, in randomRank order when random is set and by
     * word text otherwise.
     */
    public static List<WordTable> getAllWordsOfBook(long bookId, boolean random) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        if (random) {
            return box.query()
                    .equal(WordTable_.bookId, bookId)
                    .order(WordTable_.randomRank)
                    .build().find();
        } else {
            return box.query()
                    .equal(WordTable_.bookId, bookId)
                    .order(WordTable_.word)
                    .build().find();
        }
    }

    /**
     * Creates one new row per imported bean for the given book, copying the listed fields. Fields
     * not set here, such as memoryState and the timestamps, keep WordTable's defaults. The rows
     * are collected first and saved with a single put.
     */
    public static void addWordsWithFace(long bookId, List<FaceWordEntity.WordsBean> words) {
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        List<WordTable> wordTables = new ArrayList<>();
        for (FaceWordEntity.WordsBean w : words) {
            WordTable t = new WordTable();
            // Each row takes its id from System.nanoTime() at creation instead of leaving the id
            // for the store to assign.
            t.id = System.nanoTime();
            t.word = w.getWord();
            t.bookId = bookId;
            t.wordId = w.getWordId();
            t.wordHead = w.getWordHead();
            t.randomRank = w.getRandomRank();
            t.english = w.isEnglish();
            t.custom = w.isCustom();
            t.usphone = w.getUsphone();
            t.ukphone = w.getUkphone();
            t.usspeech = w.getUsspeech();
            t.ukspeech = w.getUkspeech();
            t.markdown = w.isMarkdown();
            t.languageType = w.getLanguageType();
            t.trans = w.getTrans();
            t.firstLetter = w.getFirstLetter();
            t.example = w.getExample();
            wordTables.add(t);
        }
        box.put(wordTables);
    }

    /**
     * Black-lists by word text, case-sensitively and across all books, so every row with that word
     * is marked, not only the row passed in. Nothing is written when no row matches.
     */
    public static void addBlackList(WordTable word) {
        String w = word.word;
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        List<WordTable> wds = box.query()
                .equal(WordTable_.word, w, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().find();
        if (wds.size() > 0) {
            for (WordTable wd : wds) {
                wd.memoryState = WordTable.MEMORY_STATE_BLACK_LIST;
            }
            box.put(wds);
        }
    }

    public static void removeBlackList(WordTable word) {
        String w = word.word;
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        List<WordTable> wds = box.query()
                .equal(WordTable_.word, w, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().find();
        if (wds.size() > 0) {
            for (WordTable wd : wds) {
                wd.memoryState = WordTable.MEMORY_STATE_TODO;
                wd.ingTime = 0;
                wd.doneTime = 0;
            }
            box.put(wds);
        }
    }

    /**
     * Counts words of the current book whose studyTime lies between TimeUtils.getToday() and now;
     * returns 0 when no book is current.
     */
    public static long getTodayStudyCount() {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            long today = TimeUtils.getToday();
            return box.query()
                    .equal(WordTable_.bookId, bookId)
                    .between(WordTable_.studyTime, today, System.currentTimeMillis())
                    .build()
                    .count();
        }
        return 0;
    }

    /**
     * Same as getTodayStudyCount but measured on reviewTime.
     */
    public static long getTodayReviewCount() {
        BookTable bookTable = BookDao.curBook();
        if (bookTable != null) {
            long bookId = bookTable.id;
            Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
            long today = TimeUtils.getToday();
            return box.query()
                    .equal(WordTable_.bookId, bookId)
                    .between(WordTable_.reviewTime, today, System.currentTimeMillis())
                    .build()
                    .count();
        }
        return 0;
    }

    //判断本书中查询到此单词
    public static boolean exist(long bookId, String word) {
        // Case-sensitive exact match within one book, so a word that differs only in letter case
        // counts as absent.
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        return box.query()
                .equal(WordTable_.bookId, bookId)
                .equal(WordTable_.word, word, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().count() > 0;
    }

    //获取本书中的此单词
    public static WordTable getWordByWord(long bookId, String word) {
        // Returns the first matching row, or null when the book has no row with that exact text.
        Box<WordTable> box = ObjectBox.get().boxFor(WordTable.class);
        return box.query()
                .equal(WordTable_.bookId, bookId)
                .equal(WordTable_.word, word, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().findFirst();
    }

}
