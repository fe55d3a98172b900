package me.zhouzhuo810.sardine.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import me.zhouzhuo810.sardine.DavResource;

/** Runs the client against a real WebDAV host: rclone serve webdav on 127.0.0.1. */
public class OkHttpSardineTest {

    private static DavHost host;
    private static File root;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        host = new DavHost();
        root = host.root;
        base = host.url;
    }

    @AfterClass
    public static void stopServer() {
        host.stop();
    }

    private OkHttpSardine client() {
        OkHttpSardine sardine = new OkHttpSardine();
        sardine.setCredentials("u", "p");
        return sardine;
    }

    @Test
    public void backupRoundTrip() throws Exception {
        OkHttpSardine sardine = client();
        String dir = base + "FloatingWord";
        assertFalse(sardine.exists(dir));
        sardine.createDirectory(dir);
        assertTrue(sardine.exists(dir));

        byte[] content = "{\"words\":[\"apple\"]}".getBytes(StandardCharsets.UTF_8);
        File local = File.createTempFile("backup", ".json");
        local.deleteOnExit();
        Files.write(local.toPath(), content);
        sardine.put(dir + "/" + local.getName(), local, "text/plain");
        assertArrayEquals(content, Files.readAllBytes(new File(root, "FloatingWord/" + local.getName()).toPath()));

        List<DavResource> list = sardine.list(dir);
        DavResource file = null;
        for (DavResource r : list) {
            if (!r.isDirectory()) file = r;
        }
        assertEquals(2, list.size());
        assertNotNull(file);
        assertEquals(local.getName(), file.getDisplayName());
        assertEquals("/dav/FloatingWord/" + local.getName(), file.getPath());
        assertEquals(content.length, file.getContentLength());
        assertNotNull(file.getModified());

        String fileUrl = base.substring(0, base.indexOf("/dav/")) + file.getPath();
        try (InputStream in = sardine.get(fileUrl)) {
            assertArrayEquals(content, in.readAllBytes());
        }
        sardine.delete(fileUrl);
        assertFalse(sardine.exists(fileUrl));
        assertEquals(1, sardine.list(dir).size());
    }

    @Test
    public void failuresThrow() {
        try {
            client().get(base + "missing.json");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("404"));
        }
        try {
            new OkHttpSardine().exists(base);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("401"));
        }
    }
}
