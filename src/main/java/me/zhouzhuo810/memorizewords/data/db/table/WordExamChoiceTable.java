package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 单词单元考试选择题选项
 */
@Entity
public class WordExamChoiceTable {

    /**
     * 自增id
     */
    @Id
    public long id;

    /**
     * 单词id
     */
    public long wordId;

    /**
     * 单元题目id
     */
    public long wordExamId;

    /**
     * 选项内容
     */
    public String choices;

    /**
     * 选项序号
     */
    public int choiceIndex;

}
