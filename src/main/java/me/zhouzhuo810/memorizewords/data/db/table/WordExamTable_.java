/*
 * Describes the WordExamTable entity to ObjectBox with six Property objects, a cursor factory and
 * an id getter. WordExamTableCursor reads its property ids from these fields, and every EntityInfo
 * method returns one of the static objects built here.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class WordExamTable_ implements EntityInfo<WordExamTable> {
    public static final String __ENTITY_NAME = "WordExamTable";
    public static final Class<WordExamTable> __ENTITY_CLASS = WordExamTable.class;
    public static final int __ENTITY_ID = 8;
    public static final String __DB_NAME = "WordExamTable";
    /**
     * The store calls this factory to get a WordExamTableCursor for each transaction.
     */
    public static final CursorFactory<WordExamTable> __CURSOR_FACTORY = new WordExamTableCursor.Factory();
    static final WordExamTableIdGetter __ID_GETTER = new WordExamTableIdGetter();

    /**
     * This must come before the Property fields, since each of them passes __INSTANCE to its
     * constructor and static initializers run top to bottom.
     */
    public static final WordExamTable_ __INSTANCE = new WordExamTable_();

    /**
     * The arguments are ordinal, property id, type and name, with true marking the key. For
     * example, examType has ordinal 3 and id 4, and answerExplain has ordinal 4 and id 5.
     */
    public final static Property<WordExamTable> id = new Property<WordExamTable>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<WordExamTable> wordId = new Property<WordExamTable>(__INSTANCE, 1, 2, long.class, "wordId");
    public final static Property<WordExamTable> question = new Property<WordExamTable>(__INSTANCE, 2, 3, String.class, "question");
    public final static Property<WordExamTable> examType = new Property<WordExamTable>(__INSTANCE, 3, 4, int.class, "examType");
    public final static Property<WordExamTable> answerExplain = new Property<WordExamTable>(__INSTANCE, 4, 5, String.class, "answerExplain");
    public final static Property<WordExamTable> rightIndex = new Property<WordExamTable>(__INSTANCE, 5, 6, int.class, "rightIndex");

    /**
     * The entries are listed in ordinal order, 0 to 5.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WordExamTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            wordId,
            question,
            examType,
            answerExplain,
            rightIndex
    };
    public final static Property<WordExamTable> __ID_PROPERTY = id;

    @Override
    public Property<WordExamTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<WordExamTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<WordExamTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WordExamTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<WordExamTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the public id field, which stays 0 until a put assigns it.
     */
    static final class WordExamTableIdGetter implements IdGetter<WordExamTable> {
        @Override
        public long getId(WordExamTable object) {
            return object.id;
        }
    }

}
