package me.zhouzhuo810.sardine.impl;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** A real WebDAV host for tests: rclone serve webdav on 127.0.0.1, user "u", password "p". */
public class DavHost {

    public final File root;
    public final String url;
    private final Process server;

    public DavHost() throws Exception {
        root = Files.createTempDirectory("dav").toFile();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new ProcessBuilder("rclone", "serve", "webdav", root.getPath(), "--addr", "127.0.0.1:" + port,
                "--baseurl", "/dav", "--user", "u", "--pass", "p", "--config", new File(root, "none.conf").getPath())
                .inheritIO().start();
        url = "http://127.0.0.1:" + port + "/dav/";
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 100 || !server.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
    }

    public void stop() {
        server.destroy();
    }
}
