/*
 * ObjectBox entity holding a word together with a key and a file name; CacheTable_ describes it
 * and CacheTableCursor stores it.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class CacheTable {

    @Id
    public long id;

    /**
     * 单词
     */
    public String word;

    public  String key;

    public String fileName;

}
