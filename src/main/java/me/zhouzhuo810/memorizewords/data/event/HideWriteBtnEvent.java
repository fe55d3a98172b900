package me.zhouzhuo810.memorizewords.data.event;

/**
 * 隐藏书写按钮事件
 */
public class HideWriteBtnEvent {

}
