package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.a.b_2;
import io.objectbox.a.c_2;
import io.objectbox.d_2;
import io.objectbox.i_2;

public final class WordExamChoiceTable_ implements d_2<WordExamChoiceTable> {
    public static final String __ENTITY_NAME = "WordExamChoiceTable";
    public static final Class<WordExamChoiceTable> __ENTITY_CLASS = WordExamChoiceTable.class;
    public static final int __ENTITY_ID = 1;
    public static final String __DB_NAME = "WordExamChoiceTable";
    public static final b_2<WordExamChoiceTable> __CURSOR_FACTORY = new WordExamChoiceTableCursor.Factory();
    static final WordExamChoiceTableIdGetter __ID_GETTER = new WordExamChoiceTableIdGetter();

    /**
     * Keep this above the property fields. Static fields initialize in textual order, and each
     * property takes __INSTANCE, which would still be null if it were declared below them.
     */
    public static final WordExamChoiceTable_ __INSTANCE = new WordExamChoiceTable_();

    /**
     * Only id gets the extra true and name arguments, and it is the one reused as __ID_PROPERTY.
     */
    public final static i_2<WordExamChoiceTable> id = new i_2<WordExamChoiceTable>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static i_2<WordExamChoiceTable> wordId = new i_2<WordExamChoiceTable>(__INSTANCE, 1, 2, long.class, "wordId");
    public final static i_2<WordExamChoiceTable> wordExamId = new i_2<WordExamChoiceTable>(__INSTANCE, 2, 3, long.class, "wordExamId");
    public final static i_2<WordExamChoiceTable> choices = new i_2<WordExamChoiceTable>(__INSTANCE, 3, 4, String.class, "choices");
    public final static i_2<WordExamChoiceTable> choiceIndex = new i_2<WordExamChoiceTable>(__INSTANCE, 4, 5, int.class, "choiceIndex");

    /**
     * This must follow the five property fields, or it would hold nulls. Its order matches the
     * fields of WordExamChoiceTable.
     */
    @SuppressWarnings("unchecked")
    public final static i_2<WordExamChoiceTable>[] __ALL_PROPERTIES = new i_2[]{
            id,
            wordId,
            wordExamId,
            choices,
            choiceIndex
    };
    public final static i_2<WordExamChoiceTable> __ID_PROPERTY = id;

    @Override
    public i_2<WordExamChoiceTable>[] getAllProperties() {
        // Each call returns the same shared array, not a copy, so changing an element affects
        // every caller.
        return __ALL_PROPERTIES;
    }

    public i_2<WordExamChoiceTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public b_2<WordExamChoiceTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public c_2<WordExamChoiceTable> getIdGetter() {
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
    public Class<WordExamChoiceTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    static final class WordExamChoiceTableIdGetter implements c_2<WordExamChoiceTable> {
        @Override
        public long getId(WordExamChoiceTable object) {
            // This reads the field directly, so an entity that was never put and never given an id
            // returns 0.
            return object.id;
        }
    }

}
