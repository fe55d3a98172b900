package me.zhouzhuo810.memorizewords.data.event;

/**
 * 导入成功
 */
public class ImportOkEvent {
}
