package me.zhouzhuo810.memorizewords.data.event;

//批量操作
public class BatchOptEvent {
}
