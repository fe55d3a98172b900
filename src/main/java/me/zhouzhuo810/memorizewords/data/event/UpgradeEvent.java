package me.zhouzhuo810.memorizewords.data.event;

//提示升级事件
public class UpgradeEvent {
}
