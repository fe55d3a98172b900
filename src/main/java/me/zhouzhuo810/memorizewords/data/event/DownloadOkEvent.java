package me.zhouzhuo810.memorizewords.data.event;

/**
 * 下载成功
 */
public class DownloadOkEvent {
}
