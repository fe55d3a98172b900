/*
 * Holds one synonym group for ObjectBox: part of speech, meaning and synonym words, tied to a word
 * by the plain long wordId.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class WordSynosTable {

    @Id
    public long id;

    public long wordId;

    /**
     * 词性
     */
    public String pos;

    /**
     * 释义
     */
    public String tran;

    /**
     * 同义词
     */
    public String hwds;

}
