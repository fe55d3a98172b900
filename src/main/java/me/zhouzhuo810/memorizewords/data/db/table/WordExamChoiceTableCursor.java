/*
 * Writes WordExamChoiceTable objects into an ObjectBox store. The Factory builds a cursor for a
 * transaction, and getId reads the id through the shared getter in WordExamChoiceTable_. put sends
 * the choice text, word id, exam id and choice index to the native collect313311 call, then stores
 * the returned id back on the object.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class WordExamChoiceTableCursor extends Cursor<WordExamChoiceTable> {
    private static final WordExamChoiceTable_.WordExamChoiceTableIdGetter ID_GETTER = WordExamChoiceTable_.__ID_GETTER;
   /**
    * Property ids are copied from WordExamChoiceTable_ once, when this class loads; wordId
    * resolves to 2, the id given to its Property there.
    */
   private final static int __ID_wordId = WordExamChoiceTable_.wordId.id;
   private final static int __ID_wordExamId = WordExamChoiceTable_.wordExamId.id;
   private final static int __ID_choices = WordExamChoiceTable_.choices.id;
   private final static int __ID_choiceIndex = WordExamChoiceTable_.choiceIndex.id;

    static final class Factory implements CursorFactory<WordExamChoiceTable> {
        @Override
        public Cursor<WordExamChoiceTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WordExamChoiceTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public final long getId(WordExamChoiceTable entity) {
        return ID_GETTER.getId(entity);
    }

    public WordExamChoiceTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WordExamChoiceTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(WordExamChoiceTable entity) {
        String choices = entity.choices;
        // A non-null string is sent with its property id; a null choices string is sent with id 0
        // in that slot, so no value is written for it.
        int __id4 = choices != null ? __ID_choices : 0;
        long pk = collect313311(cursor, entity.id, 3,__id4, choices, 0, null, 0, null, 0, null,__ID_wordId, entity.wordId,__ID_wordExamId, entity.wordExamId,__ID_choiceIndex, entity.choiceIndex, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the returned id back means a later put of the same object updates that row
        // instead of inserting another.
        entity.id = pk;

        return pk;
    }
}
