/*
 * Describes the WordExamChoiceTable entity to ObjectBox: its name, class, entity id, its five
 * Property objects, and the cursor factory and id getter it uses. The cursor class reads its
 * property ids from the static fields here. The EntityInfo methods return these same static
 * objects on every call, so all callers share one set of metadata.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class WordExamChoiceTable_ implements EntityInfo<WordExamChoiceTable> {
    public static final String __ENTITY_NAME = "WordExamChoiceTable";
    public static final Class<WordExamChoiceTable> __ENTITY_CLASS = WordExamChoiceTable.class;
    public static final int __ENTITY_ID = 1;
    public static final String __DB_NAME = "WordExamChoiceTable";
    /**
     * The store uses this factory to open a WordExamChoiceTableCursor inside a transaction.
     */
    public static final CursorFactory<WordExamChoiceTable> __CURSOR_FACTORY = new WordExamChoiceTableCursor.Factory();
    static final WordExamChoiceTableIdGetter __ID_GETTER = new WordExamChoiceTableIdGetter();

    /**
     * The instance must be created before the Property fields below, because each of them passes
     * __INSTANCE to its constructor and Java runs static initializers in text order; moved lower,
     * they would receive null.
     */
    public static final WordExamChoiceTable_ __INSTANCE = new WordExamChoiceTable_();

    /**
     * The arguments are ordinal, property id, type and name; the trailing true marks id as the
     * primary key. For example, choices below has ordinal 3 and property id 4, and the cursor
     * passes that 4 when it writes the string.
     */
    public final static Property<WordExamChoiceTable> id = new Property<WordExamChoiceTable>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<WordExamChoiceTable> wordId = new Property<WordExamChoiceTable>(__INSTANCE, 1, 2, long.class, "wordId");
    public final static Property<WordExamChoiceTable> wordExamId = new Property<WordExamChoiceTable>(__INSTANCE, 2, 3, long.class, "wordExamId");
    public final static Property<WordExamChoiceTable> choices = new Property<WordExamChoiceTable>(__INSTANCE, 3, 4, String.class, "choices");
    public final static Property<WordExamChoiceTable> choiceIndex = new Property<WordExamChoiceTable>(__INSTANCE, 4, 5, int.class, "choiceIndex");

    /**
     * The array order follows the ordinals 0 to 4 given to each Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WordExamChoiceTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            wordId,
            wordExamId,
            choices,
            choiceIndex
    };
    public final static Property<WordExamChoiceTable> __ID_PROPERTY = id;

    @Override
    public Property<WordExamChoiceTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<WordExamChoiceTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<WordExamChoiceTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WordExamChoiceTable> getIdGetter() {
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

    /**
     * Reads the public id field directly. An object that has not been put yet still has the long
     * default of 0.
     */
    static final class WordExamChoiceTableIdGetter implements IdGetter<WordExamChoiceTable> {
        @Override
        public long getId(WordExamChoiceTable object) {
            return object.id;
        }
    }

}
