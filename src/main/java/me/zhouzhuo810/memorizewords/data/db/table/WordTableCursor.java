/*
 * Serializes a WordTable into ObjectBox's native cursor as a chain of collect calls, each with a
 * fixed mix of string, long and int slots. Every property id comes from WordTable_, so the two
 * classes must list the same stored fields. The first call carries flag 1 and only the last
 * carries flag 2, which completes the record and returns its id. Each persisted field other than
 * id appears in exactly one call, and the transient fields appear in none.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class WordTableCursor extends Cursor<WordTable> {
    /**
     * WordTable_.__CURSOR_FACTORY holds one of these; it wraps each native cursor handle and
     * transaction in a new WordTableCursor.
     */
    @Internal
    static final class Factory implements CursorFactory<WordTable> {
        @Override
        public Cursor<WordTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WordTableCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Reads entity.id directly through WordTable_'s getter.
     */
    private static final WordTable_.WordTableIdGetter ID_GETTER = WordTable_.__ID_GETTER;

    /**
     * These are model property ids (the second number given to each Property), not ordinals;
     * randomRank, for example, is id 18 though its ordinal is 13.
     */
    private static final int __ID_bookId = WordTable_.bookId.id;
    private static final int __ID_word = WordTable_.word.id;
    private static final int __ID_wordId = WordTable_.wordId.id;
    private static final int __ID_wordHead = WordTable_.wordHead.id;
    private static final int __ID_usphone = WordTable_.usphone.id;
    private static final int __ID_ukphone = WordTable_.ukphone.id;
    private static final int __ID_ukspeech = WordTable_.ukspeech.id;
    private static final int __ID_usspeech = WordTable_.usspeech.id;
    private static final int __ID_memoryState = WordTable_.memoryState.id;
    private static final int __ID_marked = WordTable_.marked.id;
    private static final int __ID_firstLetter = WordTable_.firstLetter.id;
    private static final int __ID_trans = WordTable_.trans.id;
    private static final int __ID_randomRank = WordTable_.randomRank.id;
    private static final int __ID_doneTime = WordTable_.doneTime.id;
    private static final int __ID_ingTime = WordTable_.ingTime.id;
    private static final int __ID_popTimes = WordTable_.popTimes.id;
    private static final int __ID_writeTrueTimes = WordTable_.writeTrueTimes.id;
    private static final int __ID_writeErrorTimes = WordTable_.writeErrorTimes.id;
    private static final int __ID_writeTime = WordTable_.writeTime.id;
    private static final int __ID_reviewTime = WordTable_.reviewTime.id;
    private static final int __ID_reviewTimes = WordTable_.reviewTimes.id;
    private static final int __ID_studyTime = WordTable_.studyTime.id;
    private static final int __ID_studyTimes = WordTable_.studyTimes.id;
    private static final int __ID_trainTime = WordTable_.trainTime.id;
    private static final int __ID_trainTimes = WordTable_.trainTimes.id;
    private static final int __ID_readTime = WordTable_.readTime.id;
    private static final int __ID_readTimes = WordTable_.readTimes.id;
    private static final int __ID_custom = WordTable_.custom.id;
    private static final int __ID_english = WordTable_.english.id;
    private static final int __ID_markdown = WordTable_.markdown.id;
    private static final int __ID_languageType = WordTable_.languageType.id;
    private static final int __ID_mp3 = WordTable_.mp3.id;
    private static final int __ID_jumpTimes = WordTable_.jumpTimes.id;
    private static final int __ID_chosenTrueTimes = WordTable_.chosenTrueTimes.id;
    private static final int __ID_chosenErrorTimes = WordTable_.chosenErrorTimes.id;
    private static final int __ID_example = WordTable_.example.id;
    private static final int __ID_knownTimes = WordTable_.knownTimes.id;
    private static final int __ID_noConfirmTimes = WordTable_.noConfirmTimes.id;
    private static final int __ID_notKnownTimes = WordTable_.notKnownTimes.id;

    public WordTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WordTable_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WordTable entity) {
        // Delegates to the shared getter, which returns the public id field.
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(WordTable entity) {
        String word = entity.word;
        // A null string passes slot id 0, which makes the cursor skip that slot, so the property
        // is left out rather than written.
        int __id1 = word != null ? __ID_word : 0;
        String wordId = entity.wordId;
        int __id5 = wordId != null ? __ID_wordId : 0;
        String wordHead = entity.wordHead;
        int __id11 = wordHead != null ? __ID_wordHead : 0;
        String usphone = entity.usphone;
        int __id2 = usphone != null ? __ID_usphone : 0;
        // Flag 1 opens the record; key 0 here because the key is only given on the completing
        // call.
        collect400000(cursor, 0, 1,
                __id1, word, __id5, wordId, __id11, wordHead, __id2, usphone);

        String ukphone = entity.ukphone;
        int __id3 = ukphone != null ? __ID_ukphone : 0;
        String ukspeech = entity.ukspeech;
        int __id6 = ukspeech != null ? __ID_ukspeech : 0;
        String usspeech = entity.usspeech;
        int __id7 = usspeech != null ? __ID_usspeech : 0;
        String firstLetter = entity.firstLetter;
        int __id12 = firstLetter != null ? __ID_firstLetter : 0;
        // Middle calls pass flag 0: they add slots to the record already opened.
        collect400000(cursor, 0, 0,
                __id3, ukphone, __id6, ukspeech, __id7, usspeech, __id12, firstLetter);

        String trans = entity.trans;
        int __id13 = trans != null ? __ID_trans : 0;
        String mp3 = entity.mp3;
        int __id27 = mp3 != null ? __ID_mp3 : 0;
        String example = entity.example;
        int __id38 = example != null ? __ID_example : 0;
        // collect313311 slots are three strings, one byte array, three longs, three ints, one
        // float and one double. The byte array, float and double go unused as id 0.
        collect313311(cursor, 0, 0,
                __id13, trans, __id27, mp3, __id38, example, 0, null,
                __ID_bookId, entity.bookId, __ID_doneTime, entity.doneTime, __ID_ingTime, entity.ingTime, __ID_memoryState, entity.memoryState, __ID_randomRank, entity.randomRank,
                __ID_languageType, entity.languageType, 0, 0, 0, 0);

        // Booleans go into int slots as 1 or 0.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_popTimes, entity.popTimes, __ID_writeTrueTimes, entity.writeTrueTimes, __ID_writeErrorTimes, entity.writeErrorTimes, __ID_marked, entity.marked ? 1 : 0, __ID_custom, entity.custom ? 1 : 0, __ID_english, entity.english ? 1 : 0, 0, 0, 0, 0);
        // Slots with no field to carry are padded with id 0 and value 0.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_writeTime, entity.writeTime, __ID_reviewTime, entity.reviewTime, __ID_reviewTimes, entity.reviewTimes, __ID_markdown, entity.markdown ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_studyTime, entity.studyTime, __ID_studyTimes, entity.studyTimes, __ID_trainTime, entity.trainTime, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_trainTimes, entity.trainTimes, __ID_readTime, entity.readTime, __ID_readTimes, entity.readTimes, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_jumpTimes, entity.jumpTimes, __ID_chosenTrueTimes, entity.chosenTrueTimes, __ID_chosenErrorTimes, entity.chosenErrorTimes, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Flag 2 completes the record with entity.id as the key; 0 makes ObjectBox assign a new
        // id, and a nonzero id overwrites that object.
        long __insertedId = collect004000(cursor, entity.id, 2,
                __ID_knownTimes, entity.knownTimes, __ID_noConfirmTimes, entity.noConfirmTimes, __ID_notKnownTimes, entity.notKnownTimes, 0, 0);
        // Writing the id back means a later put of the same object updates it instead of inserting
        // a copy.
        entity.id = __insertedId;
        return __insertedId;
    }
}
