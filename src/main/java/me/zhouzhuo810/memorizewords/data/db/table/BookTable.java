/*
 * Describes a book entry (name, bookId, word counts, image URL, sort order, language type and
 * several flags) as an ObjectBox entity; BookTable_ lists its stored properties, BookTableCursor
 * writes them, and MyObjectBox declares the same property IDs in the store model. Only fields that
 * have a Property in BookTable_ are written: studyWordCount, batchChosen, doneWordCount,
 * allWordCount and bookCount have no property there and no slot in BookTableCursor.put, so they
 * are not stored.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class BookTable {

    /**
     * Key assigned by the store; it is 0 on a new object until BookTableCursor.put writes back the
     * ID the store gave it.
     */
    @Id
    public long id;

    public long pid;

    public String name;
    public String bookId;
    public int wordCount;
    public String imgUrl;
    public int sortIndex;
    public boolean choose;
    public long downloadTime;

    /**
     * 已学习单词数
     */
    public long studyWordCount;

    public boolean batchChosen;

    /**
     * 已完成的单词数
     */
    public long doneWordCount;

    /**
     * 总的单词数
     */
    public long allWordCount;

    public long bookCount;

    public boolean custom;
    public boolean isDirectory;

    public boolean english ;

    public boolean markdown;

    /**
     * 语言栏：
     * 英语
     * 日语
     * 韩语
     * 中文
     * 德语
     * 法语
     * 图案
     * 其他
     * 皆可写
     */
    public int languageType;

    /**
     * Numbered 0 to 8 in the same order as the list in the comment on languageType.
     */
    public static final int LANGUAGE_TYPE_ENGLISH = 0;
    public static final int LANGUAGE_TYPE_JAPANESE = 1;
    public static final int LANGUAGE_TYPE_HAN = 2;
    public static final int LANGUAGE_TYPE_CHINESE = 3;
    public static final int LANGUAGE_TYPE_DE = 4;
    public static final int LANGUAGE_TYPE_FA = 5;
    public static final int LANGUAGE_TYPE_PATTERN = 6;
    public static final int LANGUAGE_TYPE_OTHER = 7;
    public static final int LANGUAGE_TYPE_WRITE = 8;

    public static final int OTHER_TYPE_NEW_STYLE = 1;
    public static final int OTHER_TYPE_XIAO_XUE = 2;
    public static final int OTHER_TYPE_CHU_ZHONG = 3;
    public static final int OTHER_TYPE_GAO_ZHONG = 4;
    public static final int OTHER_TYPE_DA_XUE = 5;
    public static final int OTHER_TYPE_KAO_YAN = 6;
    public static final int OTHER_TYPE_CHU_GUO = 7;
    public static final int OTHER_TYPE_ZHUAN_YE = 8;
    public static final int OTHER_TYPE_OTHER = 9;


    public boolean forVp;

}
