/*
 * Describes the WordSentenceTable entity to ObjectBox: its database and entity names, its numeric
 * entity id, its four properties, the factory that opens cursors for it, and how an instance's id
 * is read. Every member is a static constant built once at class load. The instance methods only
 * hand those constants back, and each Property names the singleton __INSTANCE as its owner.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "WordSentenceTable".
 */
public final class WordSentenceTable_ implements EntityInfo<WordSentenceTable> {

    public static final String __DB_NAME = "WordSentenceTable";

    /**
     * Numeric entity id in the store model, kept apart from the 9 given to WordSynosTable.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "WordSentenceTable";

    public static final Class<WordSentenceTable> __ENTITY_CLASS = WordSentenceTable.class;

    public static final CursorFactory<WordSentenceTable> __CURSOR_FACTORY = new WordSentenceTableCursor.Factory();

    static final WordSentenceTableIdGetter __ID_GETTER = new WordSentenceTableIdGetter();

    /**
     * Must come before the Property fields because each one takes it as owner; static fields
     * initialise in textual order, so moving it below them would pass null.
     */
    public final static WordSentenceTable_ __INSTANCE = new WordSentenceTable_();

    /**
     * Arguments are owner, ordinal in __ALL_PROPERTIES, property id, Java type and name; for id
     * they add the primary-key flag and the database name.
     */
    public final static Property<WordSentenceTable> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<WordSentenceTable> wordId =
        new Property<>(__INSTANCE, 1, 2, long.class, "wordId");

    public final static Property<WordSentenceTable> sContent =
        new Property<>(__INSTANCE, 2, 3, String.class, "sContent");

    public final static Property<WordSentenceTable> sCn =
        new Property<>(__INSTANCE, 3, 4, String.class, "sCn");

    /**
     * The order matches the ordinals 0 to 3 given to the properties above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WordSentenceTable>[] __ALL_PROPERTIES = new Property[]{
        id,
        wordId,
        sContent,
        sCn
    };

    public final static Property<WordSentenceTable> __ID_PROPERTY = id;

    @Override
    public Property<WordSentenceTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<WordSentenceTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<WordSentenceTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WordSentenceTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<WordSentenceTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the public id field directly; the cursor uses it to learn an entity's id.
     */
    static final class WordSentenceTableIdGetter implements IdGetter<WordSentenceTable> {
        @Override
        public long getId(WordSentenceTable object) {
            return object.id;
        }
    }

}
