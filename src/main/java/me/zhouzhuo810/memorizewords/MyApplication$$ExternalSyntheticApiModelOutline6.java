/*
 * Declares an empty abstract class that has no fields or methods.
 */
package me.zhouzhuo810.memorizewords;

public abstract /* synthetic */ class MyApplication$$ExternalSyntheticApiModelOutline6 {
}
