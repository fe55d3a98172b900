package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 单词词形关系表
 */
@Entity
public class WordRelTable {

    /**
     * 自增id
     */
    @Id
    public long id;

    /**
     * 关联词的id
     */
    public long wordId;

    /**
     * 词形关系词性
     */
    public String pos;

    /**
     * 当前项对应的词
     */
    public String hwd;

    /**
     * 对应词的中文解释
     */
    public String tran;

}
