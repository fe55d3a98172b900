package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 单词例句表
 */
@Entity
public class WordSentenceTable {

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
     * 例句内容
     */
    public String sContent;

    /**
     * 例句的中文解释
     */
    public String sCn;

}
