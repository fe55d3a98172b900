package me.zhouzhuo810.memorizewords.data.event;

//通知换肤
public class ThemeChangeEvent {
}
