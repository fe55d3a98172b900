/*
 * Holds one option of a multiple-choice question: the id of the word it comes from, the text shown
 * on the option and the text used as the answer.
 */
package me.zhouzhuo810.memorizewords.data.entity;

/**
 * 选择题里边的选项
 */
public class ChoseEntity {
    /**
     * 单词的id
     */
    public long wordId;

    /**
     * 显示的内容
     */
    public String showContent;

    /**
     * 答案的内容
     */
    public String answerContent;

    public ChoseEntity(long wordId, String showContent, String answerContent) {
        this.wordId = wordId;
        this.showContent = showContent;
        this.answerContent = answerContent;
    }
}
