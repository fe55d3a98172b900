/*
 * Describes the BookTable entity to ObjectBox: its name, entity ID 7, the Property objects used in
 * queries and by BookTableCursor, the ID getter and the cursor factory. The EntityInfo methods
 * return these static fields unchanged, so the store reaches the cursor and ID getter through the
 * one shared __INSTANCE. Each Property pairs a position in __ALL_PROPERTIES with a property ID
 * that has to equal the ID MyObjectBox gives the property of the same name.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "BookTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BookTable_ implements EntityInfo<BookTable> {

    public static final String __ENTITY_NAME = "BookTable";

    public static final int __ENTITY_ID = 7;

    public static final String __DB_NAME = "BookTable";

    public static final Class<BookTable> __ENTITY_CLASS = BookTable.class;

    public static final CursorFactory<BookTable> __CURSOR_FACTORY = new BookTableCursor.Factory();

    @Internal
    static final BookTableIdGetter __ID_GETTER = new BookTableIdGetter();

    /**
     * Declared before the Property fields, which pass it to their constructors; if it were moved
     * below them, they would receive null during static initialization.
     */
    public final static BookTable_ __INSTANCE = new BookTable_();

    /**
     * The arguments are the entity info, the position in __ALL_PROPERTIES, the property ID, the
     * Java type and the name; id is also flagged as the ID property, with database name "id".
     */
    public final static Property<BookTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<BookTable> pid = new Property<>(__INSTANCE, 1, 15, long.class, "pid");
    public final static Property<BookTable> name = new Property<>(__INSTANCE, 2, 2, String.class, "name");
    public final static Property<BookTable> bookId = new Property<>(__INSTANCE, 3, 8, String.class, "bookId");
    public final static Property<BookTable> wordCount = new Property<>(__INSTANCE, 4, 3, int.class, "wordCount");
    public final static Property<BookTable> imgUrl = new Property<>(__INSTANCE, 5, 4, String.class, "imgUrl");
    public final static Property<BookTable> sortIndex = new Property<>(__INSTANCE, 6, 5, int.class, "sortIndex");
    public final static Property<BookTable> choose = new Property<>(__INSTANCE, 7, 6, boolean.class, "choose");
    public final static Property<BookTable> downloadTime = new Property<>(__INSTANCE, 8, 7, long.class, "downloadTime");
    public final static Property<BookTable> custom = new Property<>(__INSTANCE, 9, 9, boolean.class, "custom");
    public final static Property<BookTable> english = new Property<>(__INSTANCE, 10, 10, boolean.class, "english");

    public final static Property<BookTable> markdown = new Property<>(__INSTANCE, 11, 11, boolean.class, "markdown");

    /**
     * Position and ID differ for some properties: forVp is at position 12 with ID 14, and
     * languageType is at 14 with ID 12. The cursor writes by ID, so swapping these IDs would put
     * values into the wrong property.
     */
    public final static Property<BookTable> forVp = new Property<>(__INSTANCE, 12, 14, boolean.class, "forVp");

    public final static Property<BookTable> isDirectory = new Property<>(__INSTANCE, 13, 13, boolean.class, "isDirectory");
    public final static Property<BookTable> languageType = new Property<>(__INSTANCE, 14, 12, int.class, "languageType");

    /**
     * The order here follows each Property's position argument, from 0 for id through 14 for
     * languageType.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BookTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            pid,
            name,
            bookId,
            wordCount,
            imgUrl,
            sortIndex,
            choose,
            downloadTime,
            custom,
            english,
            markdown,
            forVp,
            isDirectory,
            languageType,
    };

    public final static Property<BookTable> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<BookTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BookTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BookTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BookTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the literal 7, which matches __ENTITY_ID and the entity ID MyObjectBox gives
     * BookTable.
     */
    @Override
    public int getEntityId() {
        return 7;
    }

    @Internal
    static final class BookTableIdGetter implements IdGetter<BookTable> {
        @Override
        public long getId(BookTable object) {
            return object.id;
        }
    }

}
