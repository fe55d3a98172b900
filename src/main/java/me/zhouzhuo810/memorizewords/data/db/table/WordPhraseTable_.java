/*
 * Describes the WordPhraseTable entity to ObjectBox: four Property objects, a cursor factory and
 * an id getter. WordPhraseTableCursor reads property ids from these fields, and each EntityInfo
 * method returns one of the static objects created here.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class WordPhraseTable_ implements EntityInfo<WordPhraseTable> {
    public static final String __ENTITY_NAME = "WordPhraseTable";
    public static final Class<WordPhraseTable> __ENTITY_CLASS = WordPhraseTable.class;
    public static final int __ENTITY_ID = 3;
    public static final String __DB_NAME = "WordPhraseTable";
    /**
     * The store opens a WordPhraseTableCursor through this factory for each transaction.
     */
    public static final CursorFactory<WordPhraseTable> __CURSOR_FACTORY = new WordPhraseTableCursor.Factory();
    static final WordPhraseTableIdGetter __ID_GETTER = new WordPhraseTableIdGetter();

    /**
     * This is declared before the Property fields, because they pass __INSTANCE to their
     * constructors; Java initializes static fields in text order, so placing it lower would hand
     * them null.
     */
    public static final WordPhraseTable_ __INSTANCE = new WordPhraseTable_();

    /**
     * The arguments are ordinal, property id, type and name, and true flags the key. For example,
     * pContent has ordinal 2 and id 3.
     */
    public final static Property<WordPhraseTable> id = new Property<WordPhraseTable>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<WordPhraseTable> wordId = new Property<WordPhraseTable>(__INSTANCE, 1, 2, long.class, "wordId");
    public final static Property<WordPhraseTable> pContent = new Property<WordPhraseTable>(__INSTANCE, 2, 3, String.class, "pContent");
    public final static Property<WordPhraseTable> pCn = new Property<WordPhraseTable>(__INSTANCE, 3, 4, String.class, "pCn");

    /**
     * The entries follow ordinals 0 to 3.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WordPhraseTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            wordId,
            pContent,
            pCn
    };
    public final static Property<WordPhraseTable> __ID_PROPERTY = id;

    @Override
    public Property<WordPhraseTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<WordPhraseTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<WordPhraseTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WordPhraseTable> getIdGetter() {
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
    public Class<WordPhraseTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Reads the id field as-is; it is 0 for an object never put.
     */
    static final class WordPhraseTableIdGetter implements IdGetter<WordPhraseTable> {
        @Override
        public long getId(WordPhraseTable object) {
            return object.id;
        }
    }

}
