/*
 * Store tests for WordDao's word lifecycle: memory state 0 for new, 1 in progress and 2 done. They
 * also cover which words study and review offer, the blacklist across books, and quiz choices. The
 * test subscribes itself on the default EventBus only around the state changes, so events collects
 * just the QtyUpdateEvent posts those changes make.
 */
package me.zhouzhuo810.memorizewords.data.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.ReviewDataEntity;
import me.zhouzhuo810.memorizewords.data.entity.StudyDataEntity;
import me.zhouzhuo810.memorizewords.data.event.QtyUpdateEvent;

public class WordDaoTest extends StoreCase {

    /**
     * Filled by onQtyUpdate while registered; the test checks the count and the last event only.
     */
    private final List<QtyUpdateEvent> events = new ArrayList<>();

    @Subscribe
    public void onQtyUpdate(QtyUpdateEvent event) {
        events.add(event);
    }

    @Test
    public void memoryStateMovesFromNewToIngToDone() {
        long book = BookDao.addCustomBook("书", 0, true, false);
        WordTable apple = word(book, "apple", WordTable.MEMORY_STATE_TODO);
        WordDao.putAll(Arrays.asList(apple, word(book, "pear", 0), word(book, "plum", 0)));
        assertEquals(3, WordDao.getNewWords().size());

        // Registration covers just ingWord and doneWord, so exactly their two posts are recorded.
        EventBus.getDefault().register(this);
        try {
            WordDao.ingWord(apple.id);
            assertEquals(1, WordDao.getIngWords().size());
            assertEquals(2, WordDao.getNewWords().size());

            WordDao.doneWord(apple.id);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(0, WordDao.getIngWords().size());
        assertEquals(1, WordDao.getDoneWords().size());
        assertEquals(1, WordDao.countDone(book));
        assertTrue(WordDao.getWordById(apple.id).doneTime > 0);

        // Totals after the done step: three words, one done, none in progress, two new, sent as
        // TYPE_INIT.
        QtyUpdateEvent last = events.get(events.size() - 1);
        assertEquals(2, events.size());
        assertEquals(QtyUpdateEvent.TYPE_INIT, last.type);
        assertEquals(1, last.doneQty);
        assertEquals(0, last.ingQty);
        assertEquals(2, last.todoQty);
        assertEquals(3, last.allQty);
    }

    @Test
    public void studyOffersUnstudiedNewWordsUpToTheSetQuantity() {
        long book = BookDao.addCustomBook("书", 0, true, false);
        WordTable studied = word(book, "studied", 0);
        studied.studyTime = System.currentTimeMillis();
        studied.studyTimes = 1;
        WordDao.putAll(Arrays.asList(studied, word(book, "a", 0), word(book, "b", 0), word(book, "c", 0),
                word(book, "done", 2)));
        // The study quantity is read from SpUtil under this key; 2 caps the three unstudied new
        // words at two.
        SpUtil.putInt("sp_key_of_study_new_word_qty", 2);

        List<WordTable> offered = WordDao.getStudyWord();

        assertEquals(2, offered.size());
        for (WordTable w : offered) {
            assertEquals(WordTable.MEMORY_STATE_TODO, w.memoryState);
            assertTrue(w.studyTimes == 0);
        }
        // Three new words have never been studied and one has studyTimes 1; the done word, state
        // 2, is not counted as unstudied.
        assertEquals(3, WordDao.getNoStudyWordQty());
        assertEquals(1, WordDao.getStudyWordQty(book));
    }

    @Test
    public void reviewOffersDoneWordsNotSeenForFiveDaysAndUnderTheLimit() {
        long book = BookDao.addCustomBook("书", 0, true, false);
        long now = System.currentTimeMillis();
        WordTable due = word(book, "due", 2);
        due.reviewTime = now - 6 * 86400000L;
        WordTable recent = word(book, "recent", 2);
        recent.reviewTime = now - 86400000L;
        WordTable exhausted = word(book, "exhausted", 2);
        exhausted.reviewTime = now - 6 * 86400000L;
        exhausted.reviewTimes = 5;
        WordTable learning = word(book, "learning", 1);
        learning.reviewTime = now - 3 * 86400000L;
        WordTable studiedNew = word(book, "studiedNew", 0);
        studiedNew.studyTimes = 1;
        WordDao.putAll(Arrays.asList(due, recent, exhausted, learning, studiedNew, word(book, "fresh", 0)));

        List<String> offered = new ArrayList<>();
        for (WordTable w : WordDao.getReviewWord()) {
            offered.add(w.word);
        }

        // due is offered (done, 6 days unseen, no reviews), while recent (1 day) and exhausted (5
        // reviews) are not. learning (state 1, 3 days) and studiedNew (state 0, studied once) are
        // offered without the five-day rule, and fresh, never studied, is not. The order matches
        // insertion.
        assertEquals(Arrays.asList("due", "learning", "studiedNew"), offered);
        assertEquals(3, WordDao.getReviewWordCount());
    }

    @Test
    public void blacklistCoversEveryBookAndLeavesTheCounts() {
        long a = BookDao.addCustomBook("a", 0, true, false);
        long b = BookDao.addCustomBook("b", 0, true, false);
        WordTable inA = word(a, "tough", 1);
        WordDao.putAll(Arrays.asList(inA, word(b, "tough", 2), word(b, "Tough", 0)));

        // Blacklisting one word reaches same-spelled words in every book, case-sensitively: b's
        // tough changes while Tough stays.
        WordDao.addBlackList(inA);

        assertEquals(0, WordDao.countAll(a, true));
        assertEquals(1, WordDao.countAll(b, true));
        assertEquals(2, WordDao.countAll(b, false));
        assertEquals(WordTable.MEMORY_STATE_BLACK_LIST, WordDao.getWordByWord(b, "tough").memoryState);

        WordDao.removeBlackList(inA);

        // Removal sets the word back to state 0 and clears ingTime.
        WordTable back = WordDao.getWordByWord(a, "tough");
        assertEquals(WordTable.MEMORY_STATE_TODO, back.memoryState);
        assertEquals(0, back.ingTime);
    }

    @Test
    public void choicesNeverRepeatTheAnswersMeaning() {
        long book = BookDao.addCustomBook("书", 0, true, false);
        WordTable big = word(book, "big", 0);
        WordTable large = word(book, "large", 0);
        big.trans = large.trans = "adj. 大的";
        WordDao.putAll(Arrays.asList(big, large));
        ReviewDataEntity review = new ReviewDataEntity();
        review.wordId = big.id;
        review.wordTable = big;
        StudyDataEntity study = new StudyDataEntity();
        study.wordId = big.id;
        study.wordTable = big;

        // Asking for 4 yields one entry, because large has the same meaning as big and cannot
        // serve as a distractor; the same holds for review and study data.
        assertEquals(1, WordDao.randomTrans(4, review).size());
        assertEquals(1, WordDao.randomTrans(4, study).size());
    }
}
