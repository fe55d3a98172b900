/*
 * Describes WordTable to ObjectBox: its names, entity id, the id getter, the cursor factory and
 * one Property per stored field. WordTableCursor reads each Property's id to label the values it
 * writes, and the same Property objects are what queries on this entity refer to. Each Property
 * carries an ordinal (its place in __ALL_PROPERTIES) and a separate model id. The transient fields
 * of WordTable have no Property here.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class WordTable_ implements EntityInfo<WordTable> {

    /**
     * getDbName returns this; getEntityName returns the equal __ENTITY_NAME.
     */
    public static final String __DB_NAME = "WordTable";

    /**
     * Reported by getEntityId.
     */
    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "WordTable";

    public static final Class<WordTable> __ENTITY_CLASS = WordTable.class;

    /**
     * Built during this class's static initialization; WordTableCursor's own static fields in turn
     * read this class's properties.
     */
    public static final CursorFactory<WordTable> __CURSOR_FACTORY = new WordTableCursor.Factory();

    @Internal
    static final WordTableIdGetter __ID_GETTER = new WordTableIdGetter();

    /**
     * Must stay above the Property fields: static initializers run in textual order, so a Property
     * declared earlier would receive null instead of this instance.
     */
    public static final WordTable_ __INSTANCE = new WordTable_();

    /**
     * Arguments: ordinal 0, model id 1, Java type, field name, true to mark the id, and the
     * database name.
     */
    public static final Property<WordTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<WordTable> bookId = new Property<>(__INSTANCE, 1, 2, long.class, "bookId");

    public static final Property<WordTable> word = new Property<>(__INSTANCE, 2, 3, String.class, "word");

    public static final Property<WordTable> wordId = new Property<>(__INSTANCE, 3, 4, String.class, "wordId");

    public static final Property<WordTable> wordHead = new Property<>(__INSTANCE, 4, 5, String.class, "wordHead");

    public static final Property<WordTable> usphone = new Property<>(__INSTANCE, 5, 6, String.class, "usphone");

    public static final Property<WordTable> ukphone = new Property<>(__INSTANCE, 6, 7, String.class, "ukphone");

    public static final Property<WordTable> ukspeech = new Property<>(__INSTANCE, 7, 8, String.class, "ukspeech");

    public static final Property<WordTable> usspeech = new Property<>(__INSTANCE, 8, 9, String.class, "usspeech");

    public static final Property<WordTable> memoryState = new Property<>(__INSTANCE, 9, 10, int.class, "memoryState");

    public static final Property<WordTable> marked = new Property<>(__INSTANCE, 10, 11, boolean.class, "marked");

    public static final Property<WordTable> firstLetter = new Property<>(__INSTANCE, 11, 12, String.class, "firstLetter");

    public static final Property<WordTable> trans = new Property<>(__INSTANCE, 12, 13, String.class, "trans");

    /**
     * From here ordinal and model id diverge: ordinals run 0 to 39 in declaration order, while
     * model ids skip, as 13 jumps to 18.
     */
    public static final Property<WordTable> randomRank = new Property<>(__INSTANCE, 13, 18, int.class, "randomRank");

    public static final Property<WordTable> doneTime = new Property<>(__INSTANCE, 14, 19, long.class, "doneTime");

    public static final Property<WordTable> ingTime = new Property<>(__INSTANCE, 15, 20, long.class, "ingTime");

    public static final Property<WordTable> popTimes = new Property<>(__INSTANCE, 16, 17, long.class, "popTimes");

    public static final Property<WordTable> writeTrueTimes = new Property<>(__INSTANCE, 17, 22, long.class, "writeTrueTimes");

    public static final Property<WordTable> writeErrorTimes = new Property<>(__INSTANCE, 18, 23, long.class, "writeErrorTimes");

    public static final Property<WordTable> writeTime = new Property<>(__INSTANCE, 19, 29, long.class, "writeTime");

    public static final Property<WordTable> reviewTime = new Property<>(__INSTANCE, 20, 27, long.class, "reviewTime");

    public static final Property<WordTable> reviewTimes = new Property<>(__INSTANCE, 21, 28, long.class, "reviewTimes");

    public static final Property<WordTable> studyTime = new Property<>(__INSTANCE, 22, 30, long.class, "studyTime");

    public static final Property<WordTable> studyTimes = new Property<>(__INSTANCE, 23, 31, long.class, "studyTimes");

    public static final Property<WordTable> trainTime = new Property<>(__INSTANCE, 24, 42, long.class, "trainTime");

    public static final Property<WordTable> trainTimes = new Property<>(__INSTANCE, 25, 43, long.class, "trainTimes");

    public static final Property<WordTable> readTime = new Property<>(__INSTANCE, 26, 41, long.class, "readTime");

    public static final Property<WordTable> readTimes = new Property<>(__INSTANCE, 27, 40, long.class, "readTimes");

    /**
     * custom has ordinal 28 but model id 21; the cursor uses 21.
     */
    public static final Property<WordTable> custom = new Property<>(__INSTANCE, 28, 21, boolean.class, "custom");

    public static final Property<WordTable> english = new Property<>(__INSTANCE, 29, 24, boolean.class, "english");

    public static final Property<WordTable> markdown = new Property<>(__INSTANCE, 30, 34, boolean.class, "markdown");

    public static final Property<WordTable> languageType = new Property<>(__INSTANCE, 31, 25, int.class, "languageType");

    public static final Property<WordTable> mp3 = new Property<>(__INSTANCE, 32, 26, String.class, "mp3");

    public static final Property<WordTable> jumpTimes = new Property<>(__INSTANCE, 33, 32, long.class, "jumpTimes");

    public static final Property<WordTable> chosenTrueTimes = new Property<>(__INSTANCE, 34, 36, long.class, "chosenTrueTimes");

    public static final Property<WordTable> chosenErrorTimes = new Property<>(__INSTANCE, 35, 33, long.class, "chosenErrorTimes");

    public static final Property<WordTable> example = new Property<>(__INSTANCE, 36, 35, String.class, "example");

    public static final Property<WordTable> knownTimes = new Property<>(__INSTANCE, 37, 37, long.class, "knownTimes");

    public static final Property<WordTable> noConfirmTimes = new Property<>(__INSTANCE, 38, 38, long.class, "noConfirmTimes");

    public static final Property<WordTable> notKnownTimes = new Property<>(__INSTANCE, 39, 39, long.class, "notKnownTimes");

    /**
     * The 40 entries are in ordinal order, so index i holds the Property whose ordinal is i.
     */
    @SuppressWarnings("unchecked")
    public static final Property<WordTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            bookId,
            word,
            wordId,
            wordHead,
            usphone,
            ukphone,
            ukspeech,
            usspeech,
            memoryState,
            marked,
            firstLetter,
            trans,
            randomRank,
            doneTime,
            ingTime,
            popTimes,
            writeTrueTimes,
            writeErrorTimes,
            writeTime,
            reviewTime,
            reviewTimes,
            studyTime,
            studyTimes,
            trainTime,
            trainTimes,
            readTime,
            readTimes,
            custom,
            english,
            markdown,
            languageType,
            mp3,
            jumpTimes,
            chosenTrueTimes,
            chosenErrorTimes,
            example,
            knownTimes,
            noConfirmTimes,
            notKnownTimes
    };

    /**
     * The id Property doubles as the id property that getIdProperty returns.
     */
    public static final Property<WordTable> __ID_PROPERTY = id;

    /**
     * The getters below only return the static fields above, so all callers share the same
     * instances.
     */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<WordTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<WordTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WordTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WordTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WordTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the public id field, which is 0 for an object not yet put.
     */
    @Internal
    static final class WordTableIdGetter implements IdGetter<WordTable> {
        @Override
        public long getId(WordTable object) {
            return object.id;
        }
    }

}
