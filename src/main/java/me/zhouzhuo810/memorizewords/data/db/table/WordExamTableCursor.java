/*
 * Writes WordExamTable objects into an ObjectBox store. Factory creates the cursor inside a
 * transaction, and getId goes through the getter held by WordExamTable_. put passes both strings
 * plus the word id, exam type and right index to collect313311, then copies the returned id onto
 * the object.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class WordExamTableCursor extends Cursor<WordExamTable> {
    private static final WordExamTable_.WordExamTableIdGetter ID_GETTER = WordExamTable_.__ID_GETTER;
    /**
     * Each constant is the property id taken from WordExamTable_; rightIndex, for instance,
     * resolves to 6.
     */
    private final static int __ID_wordId = WordExamTable_.wordId.id;
    private final static int __ID_question = WordExamTable_.question.id;
    private final static int __ID_examType = WordExamTable_.examType.id;
    private final static int __ID_answerExplain = WordExamTable_.answerExplain.id;
    private final static int __ID_rightIndex = WordExamTable_.rightIndex.id;

    static final class Factory implements CursorFactory<WordExamTable> {
        @Override
        public Cursor<WordExamTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WordExamTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public final long getId(WordExamTable entity) {
        return ID_GETTER.getId(entity);
    }

    public WordExamTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WordExamTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(WordExamTable entity) {
        String question = entity.question;
        // Each string slot gets a real id only when its value is non-null. With question null and
        // answerExplain set, the first slot carries id 0 and nothing is written, while the second
        // carries 5.
        int __id4 = question != null ? __ID_question : 0;
        String answerExplain = entity.answerExplain;
        int __id5 = answerExplain != null ? __ID_answerExplain : 0;
        long pk = collect313311(cursor, entity.id, 3,__id4, question, __id5, answerExplain, 0, null, 0, null,__ID_wordId, entity.wordId,__ID_examType, entity.examType,__ID_rightIndex, entity.rightIndex, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // From here on entity.id is nonzero, so calling put again on the same object overwrites
        // the stored row.
        entity.id = pk;

        return pk;
    }
}
