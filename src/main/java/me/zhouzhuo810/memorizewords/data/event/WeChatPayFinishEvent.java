/*
 * Carries no data, so receivers can tell it apart only by type.
 */
package me.zhouzhuo810.memorizewords.data.event;

public class WeChatPayFinishEvent {
}
