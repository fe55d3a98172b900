/*
 * Store tests for WriteRecordDao with CountDao's daily statistics, and for CacheDao's mapping of
 * voice keys to files in WORD_VOICE_CACHE_PATH.
 */
package me.zhouzhuo810.memorizewords.data.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.util.List;

import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.api.entity.CountEntity;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable;
import me.zhouzhuo810.memorizewords.utils.TimeUtils;

public class RecordDaoTest extends StoreCase {

    @Test
    public void writeRecordsAreSavedAndCountedPerDay() {
        long book = BookDao.addCustomBook("书", 0, true, false);
        WriteRecordDao.saveWriteRecord(book, 1, true);
        WriteRecordDao.saveWriteRecord(book, 2, true);
        WriteRecordDao.saveWriteRecord(book, 3, false);

        List<WriteRecordTable> all = WriteRecordDao.getAllRecords();
        assertEquals(3, all.size());

        // The last entry of each chart list is today: three writes with two correct give a rate of
        // 2/3, rounded to 67, and one failure.
        CountEntity count = CountDao.getWriteCount(TimeUtils.getToday(), System.currentTimeMillis());
        CountEntity.ChartEntity today = count.writeQtyList.get(count.writeQtyList.size() - 1);
        assertEquals(3f, today.value, 0f);
        assertEquals(67f, count.writeOkLvList.get(count.writeOkLvList.size() - 1).value, 0f);
        assertEquals(1f, count.writeFailQtyList.get(count.writeFailQtyList.size() - 1).value, 0f);
    }

    @Test
    public void cacheKeepsOneFilePerKeyAndForgetsDeletedFiles() throws Exception {
        File dir = new File(Cons.WORD_VOICE_CACHE_PATH);
        dir.mkdirs();
        File file = new File(dir, "hello_2.mp3");
        file.createNewFile();

        CacheDao.addCache("hello&type=2", "old.mp3");
        // A key whose file is not in the cache folder reads as null, even right after addCache.
        assertNull(CacheDao.getCacheFile("hello&type=2"));
        // Adding the same key again replaces the old file name instead of keeping both entries.
        CacheDao.addCache("hello&type=2", "hello_2.mp3");

        assertEquals(file, CacheDao.getCacheFile("hello&type=2"));
        // Keys are case-sensitive, and deleting the file makes the entry read as null again.
        assertNull(CacheDao.getCacheFile("Hello&type=2"));
        file.delete();
        assertNull(CacheDao.getCacheFile("hello&type=2"));
    }
}
