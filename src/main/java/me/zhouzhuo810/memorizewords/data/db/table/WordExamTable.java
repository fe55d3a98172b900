package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 单词单元考试题
 */
@Entity
public class WordExamTable {

    /**
     * 自增id
     */
    @Id
    public long id;

    /**
     * 关联单词id
     */
    public long wordId;

    /**
     * 题目
     */
    public String question;

    /**
     * 考试类型
     */
    public int examType;

    /**
     * 正确答案说明
     */
    public String answerExplain;

    /**
     * 单选题，选项的正确序号
     */
    public int rightIndex;


}
