/*
 * Declares an empty abstract class with no members; it cannot be instantiated.
 */
package me.zhouzhuo810.memorizewords.utils;

public abstract class ThemeUtil$$ExternalSyntheticApiModelOutline1 {
}
