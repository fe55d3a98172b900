/*
 * Tests BookDao together with WordDao on an emptied store. Custom books and their words are read
 * back, the chosen book switches, and deleting a book removes only its own words. Folders count as
 * entries but are never chosen, and a book imported from JSON keeps its words. addCustomBook with
 * false, true as its last two arguments gives languageType 6, where true, false gives 0.
 */
package me.zhouzhuo810.memorizewords.data.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.FaceWordEntity;

public class BookDaoTest extends StoreCase {

    @Test
    public void bookAndItsWordsAreStoredAndReadBack() {
        long id = BookDao.addCustomBook("我的词库", 0, true, false);
        WordDao.putAll(Arrays.asList(word(id, "apple", 0), word(id, "banana", 0)));

        BookTable book = BookDao.getBookById(id);
        assertEquals("我的词库", book.name);
        assertTrue(book.custom);
        assertEquals(0, book.languageType);
        assertTrue(BookDao.exist(book.bookId));
        assertEquals(2, WordDao.getAllWords(id).size());
        // countAll with false counts both words; WordDaoTest shows true leaving blacklisted words
        // out.
        assertEquals(2, WordDao.countAll(id, false));
    }

    @Test
    public void choosingTheCurrentBook() {
        long first = BookDao.addCustomBook("一", 0, true, false);
        long second = BookDao.addCustomBook("二", 0, false, true);
        // After both adds the first book is current; changeTo then moves the choice so exactly one
        // book is chosen.
        assertEquals(first, BookDao.curBook().id);
        assertEquals(6, BookDao.getBookById(second).languageType);

        BookDao.changeTo(second);
        assertEquals(second, BookDao.curBook().id);
        assertEquals(1, BookDao.getChooseBookCount());
        assertTrue(BookDao.hasBook());

        // An id matching no book leaves none chosen, so curBook is null and hasBook false even
        // though books exist.
        BookDao.changeTo(-1);
        assertNull(BookDao.curBook());
        assertFalse(BookDao.hasBook());
    }

    @Test
    public void deletingABookDeletesItsWordsOnly() {
        long a = BookDao.addCustomBook("a", 0, true, false);
        long b = BookDao.addCustomBook("b", 0, true, false);
        WordDao.putAll(Arrays.asList(word(a, "one", 0), word(b, "two", 0)));

        BookDao.deleteBook(BookDao.getBookById(a));

        assertNull(BookDao.getBookById(a));
        assertTrue(WordDao.getAllWords(a).isEmpty());
        // Book b's word survives, so only words carrying the deleted book's id are removed.
        assertEquals(1, WordDao.getAllWords(b).size());
    }

    @Test
    public void foldersHoldBooksAndAreNeverChosen() {
        long dir = BookDao.addBookDirectory("文件夹", 0);
        long book = BookDao.addCustomBook("书", 0, true, false);
        // countBookOrDir takes the container id used as the second argument of the add calls.
        // Container 0 holds both entries until the move, after which it and the folder hold one
        // each.
        assertFalse(BookDao.getBookById(dir).choose);
        assertEquals(2, BookDao.countBookOrDir(0));

        BookDao.moveBookToDir(book, dir);

        assertEquals(1, BookDao.countBookOrDir(0));
        assertEquals(1, BookDao.countBookOrDir(dir));
    }

    @Test
    public void faceToFaceBookIsImportedFromItsJson() {
        String json = "{\"id\":1,\"name\":\"四级\",\"bookId\":\"cet4\",\"wordCount\":1,\"custom\":false,"
                + "\"markdown\":false,\"english\":true,\"languageType\":0,\"words\":[{\"id\":2,\"bookId\":1,"
                + "\"word\":\"abandon\",\"wordId\":\"w1\",\"wordHead\":\"abandon\",\"usphone\":\"əˈbændən\","
                + "\"ukphone\":\"əˈbændən\",\"ukspeech\":\"abandon&type=1\",\"usspeech\":\"abandon&type=2\","
                + "\"firstLetter\":\"a\",\"trans\":\"v. 放弃\",\"randomRank\":1234,\"custom\":false,"
                + "\"english\":true,\"markdown\":false,\"languageType\":0,\"example\":\"He abandoned it.\"}]}";
        FaceWordEntity face = new Gson().fromJson(json, FaceWordEntity.class);

        // Gson fills FaceWordEntity from the JSON first; the imported book is chosen and each word
        // keeps its speech keys, rank and example.
        long id = BookDao.addBookWithFace(face, 0);

        BookTable book = BookDao.getBookById(id);
        assertEquals("cet4", book.bookId);
        assertTrue(book.choose);
        List<WordTable> words = WordDao.getAllWords(id);
        assertEquals(1, words.size());
        WordTable w = words.get(0);
        assertEquals("abandon", w.word);
        assertEquals("v. 放弃", w.trans);
        assertEquals("abandon&type=2", w.usspeech);
        assertEquals(1234, w.randomRank);
        assertEquals("He abandoned it.", w.example);
    }
}
