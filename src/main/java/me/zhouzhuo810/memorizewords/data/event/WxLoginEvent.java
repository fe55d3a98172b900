/*
 * Carries the open ID, nickname and avatar of a WeChat login as plain public fields.
 */
package me.zhouzhuo810.memorizewords.data.event;

/**
 * 微信登录成功事件
 */
public class WxLoginEvent {

    public String openId;
    public String nickname;
    public String avatar;

    public WxLoginEvent(String openId, String nickname, String avatar) {
        this.openId = openId;
        this.nickname = nickname;
        this.avatar = avatar;
    }
}
