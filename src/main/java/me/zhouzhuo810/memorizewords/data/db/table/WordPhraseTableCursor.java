/*
 * Writes WordPhraseTable objects into an ObjectBox store. The Factory opens the cursor for a
 * transaction, and getId uses the getter from WordPhraseTable_. put sends the two phrase strings
 * and the word id through collect313311 and stores the returned id on the object.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class WordPhraseTableCursor extends Cursor<WordPhraseTable> {
    private static final WordPhraseTable_.WordPhraseTableIdGetter ID_GETTER = WordPhraseTable_.__ID_GETTER;
   /**
    * These resolve to the ids in WordPhraseTable_: 2 for wordId, 3 for pContent and 4 for pCn.
    */
   private final static int __ID_wordId = WordPhraseTable_.wordId.id;
   private final static int __ID_pContent = WordPhraseTable_.pContent.id;
   private final static int __ID_pCn = WordPhraseTable_.pCn.id;

    static final class Factory implements CursorFactory<WordPhraseTable> {
        @Override
        public Cursor<WordPhraseTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WordPhraseTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public final long getId(WordPhraseTable entity) {
        return ID_GETTER.getId(entity);
    }

    public WordPhraseTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WordPhraseTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(WordPhraseTable entity) {
        String pContent = entity.pContent;
        // A null string is sent with id 0, so that slot is skipped instead of being written.
        int __id4 = pContent != null ? __ID_pContent : 0;
        String pCn = entity.pCn;
        int __id5 = pCn != null ? __ID_pCn : 0;
        // wordId is the only numeric property, so the other long and int slots carry id 0 with
        // zero values and write nothing.
        long pk = collect313311(cursor, entity.id, 3,__id4, pContent, __id5, pCn, 0, null, 0, null,__ID_wordId, entity.wordId, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Storing the id back lets a second put of the same object update its row.
        entity.id = pk;

        return pk;
    }
}
