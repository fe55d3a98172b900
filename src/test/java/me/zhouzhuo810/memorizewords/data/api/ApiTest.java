/*
 * Calls the app's Retrofit services synchronously through blockingFirst against the shared
 * AppServer, checking book search, the download counter, the update check, VIP days and the word
 * and book lists. The server's state can carry over between tests. The download count is therefore
 * compared with the value read just before the increment, not with a fixed number.
 */
package me.zhouzhuo810.memorizewords.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import appserver.AppServer;
import me.zhouzhuo810.memorizewords.data.api.entity.OnlineWordEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.OuLuWordListEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.VipLeftDayEntity;
import me.zhouzhuo810.memorizewords.data.entity.CheckUpdateEntity;

/**
 * The app's Retrofit services against the server's stand-in on 127.0.0.1.
 */
public class ApiTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.shared();
    }

    @Test
    public void searchesBooksAndCountsDownloads() throws Exception {
        // An empty keyword returns all three books on page 1; the 四级 keyword narrows it to one
        // book of four words.
        assertEquals(3, Api.getApi0().getAllOnlineWord("", 1).blockingFirst().getData().size());
        List<OnlineWordEntity.DataEntity> found = Api.getApi0().getAllOnlineWord("四级", 1).blockingFirst().getData();
        assertEquals(1, found.size());
        OnlineWordEntity.DataEntity book = found.get(0);
        assertEquals(4, book.getWordCount());
        // Download links point at the same server: they start with its base url and end in .zip.
        assertTrue(book.getDownloadUrl().startsWith(server.base()) && book.getDownloadUrl().endsWith(".zip"));
        int before = book.getDownloadQty();
        // Code 1 means success and 0 failure, here for an unknown book id.
        assertEquals(1, Api.getApi0().addDownloadQty(book.getId()).blockingFirst().getCode());
        assertEquals(0, Api.getApi0().addDownloadQty("no-such-book").blockingFirst().getCode());
        assertEquals(before + 1, (int) Api.getApi0().getAllOnlineWord("四级", 1).blockingFirst().getData().get(0).getDownloadQty());
    }

    @Test
    public void offersOnlyANewerVersion() {
        // Version code 125 is offered 3.0.5 while 126 gets code 0, so the server's current code is
        // 126.
        CheckUpdateEntity newer = Api.getApi0().checkUpdate("FloatingWord", true, 125, "x").blockingFirst();
        assertEquals(1, newer.getCode());
        assertEquals("3.0.5", newer.getData().getVersionName());
        assertEquals(0, Api.getApi0().checkUpdate("FloatingWord", true, 126, "x").blockingFirst().getCode());
    }

    @Test
    public void vipOnlyThroughTheTestsOwnGrant() {
        assertEquals(0, days("device-a"));
        // Neither the one-day grant nor code activation adds days; only server.grantVip does, and
        // only for that device.
        assertEquals(0, Api.getApi0().addOneDayVip("device-a", null, null).blockingFirst().getCode());
        assertEquals(0, Api.getPayApi().activeVpWithCode("device-a", "CODE", null, null, null).blockingFirst().getCode());
        assertEquals(0, days("device-a"));
        server.grantVip("device-a", 30);
        assertEquals(30, days("device-a"));
        assertEquals(0, days("device-b"));
    }

    @Test
    public void eudicListsThroughTheRewrittenHost() {
        List<OuLuWordListEntity.DataEntity> words = Api.getApi0().ouLuWordList("token", "0", "en", "0", "2").blockingFirst().getData();
        assertEquals(2, words.size());
        assertEquals("serendipity", words.get(0).getWord());
        assertEquals(2, Api.getApi0().ouLuBookList("token", "en").blockingFirst().getData().size());
    }

    private static int days(String deviceId) {
        VipLeftDayEntity e = Api.getApi0().getVipLeftDays(deviceId, null, "MemoryWord", 1, "1.0", "ApiTest", "m", "b", "d", "p").blockingFirst();
        // -1 marks a failed query so it cannot match a real day count.
        return e.getCode() == 1 ? e.getData().getLeftDays() : -1;
    }
}
