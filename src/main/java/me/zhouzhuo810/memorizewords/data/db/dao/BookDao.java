/*
 * Static ObjectBox access to one BookTable box that holds both books and folders; a folder is a
 * row with isDirectory set, and pid points each row at its parent folder, with 0 or null meaning
 * the top level. The choose flag marks the current book: curBook and hasBook read it, changeTo
 * moves it, and new books take it only when no book holds it yet. Deleting a book also removes its
 * words through WordDao. Adding a book from a FaceWordEntity stores its words under the new row
 * id. The list queries share one sort order: folders first, then the chosen book, custom books,
 * sortIndex and name.
 */
package me.zhouzhuo810.memorizewords.data.db.dao;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable_;
import me.zhouzhuo810.memorizewords.data.entity.FaceWordEntity;

public abstract class BookDao {

    public static long count() {
        return ObjectBox.get().boxFor(BookTable.class).count();
    }

    /**
     * Matches the string bookId, not the numeric row id, and compares it case-sensitively.
     */
    public static boolean exist(String bookId) {
        Query<BookTable> query = ObjectBox.get().boxFor(BookTable.class)
                .query()
                .equal(BookTable_.bookId, bookId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build();

        long count = query.count();
        return count > 0;
    }

    /**
     * Returns the first row with choose set, or null when none is chosen.
     */
    public static BookTable curBook() {
        Query<BookTable> query = ObjectBox.get().boxFor(BookTable.class)
                .query()
                .equal(BookTable_.choose, true)
                .build();
        return query.findFirst();
    }

    public static void deleteBook(BookTable book) {
        // The id is read before remove so the word cleanup that follows still has the key of the
        // deleted row.
        long id = book.id;
        ObjectBox.get().boxFor(BookTable.class).remove(book);
        WordDao.deleteAllWords(id);
    }

    public static void update(BookTable book) {
        ObjectBox.get().boxFor(BookTable.class).put(book);
    }

    public static List allBook() {
        Query<BookTable> query = ObjectBox.get().boxFor(BookTable.class)
                .query()
                .build();
        return query.find();
    }

    /**
     * Takes the numeric row id. Every book is loaded and its flag rewritten, so exactly the
     * matching row ends up chosen and all others are cleared, then the whole list is saved in one
     * put.
     */
    public static void changeTo(long bookId) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        List<BookTable> books = box.query().build().find();
        for (BookTable book : books) {
            book.choose = book.id == bookId;
        }
        box.put(books);
    }

    /**
     * A null list is ignored; rows keep their own ids, so existing rows are overwritten.
     */
    public static void putAll(List books) {
        if (books != null) {
            ObjectBox.get().boxFor(BookTable.class).put(books);
        }
    }

    /**
     * Returns the id that put assigns or keeps, which is the nanoTime value set here.
     */
    public static long addCustomBook(String name, long pid, boolean english, boolean markdown) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        long count = box.query().equal(BookTable_.choose, true).build().count();
        BookTable book = new BookTable();
        book.id = System.nanoTime();
        book.downloadTime = System.currentTimeMillis();
        book.sortIndex = 0;
        // The new book becomes current only when no book is chosen yet; otherwise the existing
        // choice stays.
        book.choose = count == 0;
        book.wordCount = 0;
        book.custom = true;
        book.pid = pid;
        book.name = name;
        book.english = english;
        // English books get LANGUAGE_TYPE_ENGLISH. Non-English books get PATTERN when markdown is
        // set and OTHER otherwise; for example, english=false with markdown=true gives
        // LANGUAGE_TYPE_PATTERN.
        book.languageType = !english ? (markdown ? BookTable.LANGUAGE_TYPE_PATTERN : BookTable.LANGUAGE_TYPE_OTHER) : BookTable.LANGUAGE_TYPE_ENGLISH;
        book.markdown = markdown;
        // The text key is "custom_" followed by the current milliseconds, so two books added in
        // the same millisecond get the same key.
        book.bookId = "custom_"+System.currentTimeMillis();
        book.imgUrl = null;
        return box.put(book);
    }

    public static BookTable getBookById(long id) {
        return ObjectBox.get().boxFor(BookTable.class).get(id);
    }

    public static boolean hasBook() {
        BookTable book = curBook();
        if (book == null) {
            return false;
        }
        return true;
    }

    /**
     * The words are written first under book.id, which is already fixed from nanoTime, so they
     * point at the row that the final put creates.
     */
    public static long addBookWithFace(FaceWordEntity face, long pid) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        long count = box.query().equal(BookTable_.choose, true).build().count();
        BookTable book = new BookTable();
        book.id = System.nanoTime();
        book.downloadTime = System.currentTimeMillis();
        book.sortIndex = 0;
        book.choose = count == 0;
        book.pid = pid;
        book.wordCount = face.getWordCount();
        book.custom = face.isCustom();
        book.name = face.getName();
        book.english = face.isEnglish();
        book.languageType = face.getLanguageType();
        book.markdown = face.isMarkdown();
        book.bookId = face.getBookId();
        book.imgUrl = null;

        List<FaceWordEntity.WordsBean> words = face.getWords();
        if (!CollectionUtil.isEmpty(words)) {
            WordDao.addWordsWithFace(book.id, words);
        }

        return box.put(book);
    }

    /**
     * In ObjectBox, or() joins only the condition just before it with the one just after it, and
     * the rest are ANDed. The count is therefore chosen rows whose isDirectory is false or null.
     */
    public static long getChooseBookCount() {
        Query<BookTable> query = ObjectBox.get().boxFor(BookTable.class)
                .query()
                .equal(BookTable_.choose, true)
                .equal(BookTable_.isDirectory, false)
                .or()
                .isNull(BookTable_.isDirectory)
                .build();
        return query.count();
    }

    /**
     * Lists the children of folder pid. With dirFirst set, folders are included and sort ahead of
     * books; without it, only rows whose isDirectory is false or null are returned. At the top
     * level, pid 0 also matches rows whose pid was never set.
     */
    public static List getBookOfPid(long pid, boolean dirFirst) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        if (dirFirst) {
            if (pid == 0) {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.pid, pid)
                        .or()
                        .isNull(BookTable_.pid)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            } else {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.pid, pid)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            }
        } else {
            if (pid == 0) {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.pid, pid)
                        .or()
                        .isNull(BookTable_.pid)
                        .equal(BookTable_.isDirectory, false)
                        .or()
                        .isNull(BookTable_.isDirectory)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            } else {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.pid, pid)
                        .equal(BookTable_.isDirectory, false)
                        .or()
                        .isNull(BookTable_.isDirectory)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            }
        }
    }

    /**
     * Like getBookOfPid but limited to custom books. With dirFirst set, the custom test is ORed
     * with isDirectory, so folders under pid are listed too.
     */
    public static List getBookOfPidCustom(long pid, boolean dirFirst) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        if (dirFirst) {
            if (pid == 0) {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.custom, true)
                        .or()
                        .equal(BookTable_.isDirectory, true)
                        .equal(BookTable_.pid, pid)
                        .or()
                        .isNull(BookTable_.pid)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            } else {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.pid, pid)
                        .equal(BookTable_.custom, true)
                        .or()
                        .equal(BookTable_.isDirectory, true)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            }
        } else {
            if (pid == 0) {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.pid, pid)
                        .or()
                        .isNull(BookTable_.pid)
                        .equal(BookTable_.custom, true)
                        .equal(BookTable_.isDirectory, false)
                        .or()
                        .isNull(BookTable_.isDirectory)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            } else {
                Query<BookTable> query = box.query()
                        .equal(BookTable_.pid, pid)
                        .equal(BookTable_.custom, true)
                        .equal(BookTable_.isDirectory, false)
                        .or()
                        .isNull(BookTable_.isDirectory)
                        .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                        .orderDesc(BookTable_.choose)
                        .orderDesc(BookTable_.custom)
                        .order(BookTable_.sortIndex)
                        .order(BookTable_.name)
                        .build();
                return query.find();
            }
        }
    }

    /**
     * Lists the folders directly under pid and leaves out the row whose id is given.
     */
    public static List getDirOfPid(long pid, long id) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        if (pid == 0) {
            Query<BookTable> query = box.query()
                    .equal(BookTable_.pid, pid)
                    .or()
                    .isNull(BookTable_.pid)
                    .notEqual(BookTable_.id, id)
                    .equal(BookTable_.isDirectory, true)
                    .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                    .orderDesc(BookTable_.choose)
                    .orderDesc(BookTable_.custom)
                    .order(BookTable_.sortIndex)
                    .order(BookTable_.name)
                    .build();
            return query.find();
        } else {
            Query<BookTable> query = box.query()
                    .equal(BookTable_.pid, pid)
                    .equal(BookTable_.isDirectory, true)
                    .notEqual(BookTable_.id, id)
                    .order(BookTable_.isDirectory, QueryBuilder.DESCENDING)
                    .orderDesc(BookTable_.choose)
                    .orderDesc(BookTable_.custom)
                    .order(BookTable_.sortIndex)
                    .order(BookTable_.name)
                    .build();
            return query.find();
        }
    }

    /**
     * choose, wordCount and the language fields are left at their defaults, so a folder never
     * takes the current-book flag here.
     */
    public static long addBookDirectory(String name, long pid) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        BookTable book = new BookTable();
        book.id = System.nanoTime();
        book.downloadTime = System.currentTimeMillis();
        book.sortIndex = 0;
        book.custom = true;
        book.isDirectory = true;
        book.pid = pid;
        book.name = name;
        book.imgUrl = null;
        return box.put(book);
    }

    /**
     * Counts every direct child, book or folder, of pid; at the top level, rows with a null pid
     * count as well.
     */
    public static long countBookOrDir(long pid) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        if (pid == 0) {
            return box.query()
                    .equal(BookTable_.pid, pid)
                    .or()
                    .isNull(BookTable_.pid)
                    .build()
                    .count();
        }
        return box.query()
                .equal(BookTable_.pid, pid)
                .build()
                .count();
    }

    /**
     * The list must hold BookTable rows or the cast fails. Each row's pid is changed in memory and
     * the list is then saved in one put.
     */
    public static void moveBookToDir(List books, long pid) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        Iterator iterator = books.iterator();
        while (iterator.hasNext()) {
            ((BookTable) iterator.next()).pid = pid;
        }
        box.put(books);
    }

    public static void moveBookToDir(long id, long pid) {
        Box<BookTable> box = ObjectBox.get().boxFor(BookTable.class);
        // Box.get returns null for an unknown id, so the next line throws a NullPointerException.
        BookTable book = box.get(id);
        book.pid = pid;
        box.put(book);
    }
}
