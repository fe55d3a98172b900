package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 单词短语表
 */
@Entity
public class WordPhraseTable {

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
     * 短语内容
     */
    public String pContent;

    /**
     * 短语的中文解释
     */
    public String pCn;

}
