/*
 * Carries word-count updates in one of two shapes: a single count tagged with a type code, or a
 * breakdown for a named book of to-do, done, in-progress, all and black-list counts.
 */
package me.zhouzhuo810.memorizewords.data.event;

/**
 * 单词数量更新
 */
public class QtyUpdateEvent {

    /**
     * Type codes run from 0 to 5, are declared out of numeric order and are all distinct.
     */
    public final static int TYPE_DONE = 2;
    public final static int TYPE_ALL = 4;
    public final static int TYPE_BLACK_LIST = 3;
    public final static int TYPE_BULLET = 0;
    public final static int TYPE_ING = 1;
    public final static int TYPE_INIT = 5;


    public int type;
    public long qty;
    public String bookName;
    public long todoQty;
    public long doneQty;
    public long ingQty;
    public long allQty;
    public long blackQty;

    /**
     * Fills only type and qty; bookName stays null and every breakdown count stays 0.
     */
    public QtyUpdateEvent(int type, long qty) {
        this.type = type;
        this.qty = qty;
    }

    /**
     * Fills bookName and the breakdown counts but leaves qty at 0.
     */
    public QtyUpdateEvent(String bookName, int type, long todoQty, long doneQty, long blackQty, long allQty, long ingQty) {
        this.bookName = bookName;
        this.type = type;
        this.todoQty = todoQty;
        this.doneQty = doneQty;
        this.allQty = allQty;
        this.blackQty = blackQty;
        this.ingQty = ingQty;
    }
}
