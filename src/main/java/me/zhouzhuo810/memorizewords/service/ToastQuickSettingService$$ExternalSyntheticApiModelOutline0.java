/*
 * Declares an empty abstract class with no members.
 */
package me.zhouzhuo810.memorizewords.service;

public abstract class ToastQuickSettingService$$ExternalSyntheticApiModelOutline0 {
}
