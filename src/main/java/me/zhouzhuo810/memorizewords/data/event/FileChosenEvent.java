/*
 * Carries the path of a chosen file in one public field.
 */
package me.zhouzhuo810.memorizewords.data.event;

/**
 * 文件选定
 */
public class FileChosenEvent {

    public String filePath;

    public FileChosenEvent(String filePath) {
        this.filePath = filePath;
    }
}
