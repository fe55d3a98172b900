/*
 * Carries the IP address and port of a server that was opened.
 */
package me.zhouzhuo810.memorizewords.data.event;

/**
 * 开启服务器事件
 */
public class ServerOpenEvent {

    public String ip;
    public int port;

    public ServerOpenEvent(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
