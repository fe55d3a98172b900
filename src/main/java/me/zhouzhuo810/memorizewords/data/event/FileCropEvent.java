/*
 * Carries the path of a file picked through cropping, in one public field.
 */
package me.zhouzhuo810.memorizewords.data.event;

/**
 * 文件裁剪选定
 */
public class FileCropEvent {

    public String filePath;

    public FileCropEvent(String filePath) {
        this.filePath = filePath;
    }
}
