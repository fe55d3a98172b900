/*
 * Writes WordSentenceTable objects into an ObjectBox store. The Factory opens the cursor for a
 * transaction, and getId reads through the getter in WordSentenceTable_. put hands the example
 * sentence, its translation and the word id to collect313311 and keeps the returned id on the
 * object.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class WordSentenceTableCursor extends Cursor<WordSentenceTable> {
    private static final WordSentenceTable_.WordSentenceTableIdGetter ID_GETTER = WordSentenceTable_.__ID_GETTER;
   /**
    * These are read from WordSentenceTable_ when the class loads, so they take the ids assigned
    * there to wordId, sContent and sCn.
    */
   private final static int __ID_wordId = WordSentenceTable_.wordId.id;
   private final static int __ID_sContent = WordSentenceTable_.sContent.id;
   private final static int __ID_sCn = WordSentenceTable_.sCn.id;

    static final class Factory implements CursorFactory<WordSentenceTable> {
        @Override
        public Cursor<WordSentenceTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WordSentenceTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public final long getId(WordSentenceTable entity) {
        return ID_GETTER.getId(entity);
    }

    public WordSentenceTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WordSentenceTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(WordSentenceTable entity) {
        String sContent = entity.sContent;
        // A null sContent or sCn is sent with id 0, so that slot is not written.
        int __id4 = sContent != null ? __ID_sContent : 0;
        String sCn = entity.sCn;
        int __id5 = sCn != null ? __ID_sCn : 0;
        // Only wordId fills a numeric slot; the rest carry id 0 and zero values.
        long pk = collect313311(cursor, entity.id, 3,__id4, sContent, __id5, sCn, 0, null, 0, null,__ID_wordId, entity.wordId, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Once this is set, putting the same object again replaces its stored row instead of
        // adding a new one.
        entity.id = pk;

        return pk;
    }
}
