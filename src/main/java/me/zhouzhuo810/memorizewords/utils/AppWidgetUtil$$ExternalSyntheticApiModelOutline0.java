/*
 * Declares an empty abstract class with no members.
 */
package me.zhouzhuo810.memorizewords.utils;

public abstract class /* synthetic */ AppWidgetUtil$$ExternalSyntheticApiModelOutline0 {
}
