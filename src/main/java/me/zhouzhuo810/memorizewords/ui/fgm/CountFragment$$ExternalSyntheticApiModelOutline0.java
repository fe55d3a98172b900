/*
 * Declares an empty abstract class with no members in this package.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

public abstract class CountFragment$$ExternalSyntheticApiModelOutline0 {
}
