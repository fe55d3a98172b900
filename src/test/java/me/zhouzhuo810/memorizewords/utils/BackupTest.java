/*
 * Checks local, WebDAV and daily automatic backups by seeding data, backing it up, wiping it and
 * restoring it. The WebDAV host starts once for the whole class, and its served folder is cleared
 * before each test. Most tests use seed(), wipe() and assertSeeded(), which work together:
 * whatever assertSeeded() finds after a restore must have come back from the backup file. Backups
 * and restores run off the main thread, so the tests pump the main looper with idle() and poll
 * with waitFor(). Dialogs are read and clicked by walking their view trees, and private methods
 * are reached through call().
 */
package me.zhouzhuo810.memorizewords.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import me.zhouzhuo810.sardine.impl.DavHost;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WriteRecordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable;
import me.zhouzhuo810.memorizewords.service.AutoBackupService;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.CloudBackupActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.CloudManageActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.LocalBackupActivity;
import me.zhouzhuo810.sardine.DavResource;

/** Local, WebDAV (rclone on 127.0.0.1) and daily backups, with their restores. */
public class BackupTest extends StoreCase {

    /**
     * Static fields, so one host serves every test; root is its served folder on disk and davUrl
     * is the address that account() stores.
     */
    private static DavHost host;
    private static File root;
    private static String davUrl;
    /**
     * Uploads land in the FloatingWord folder under the host root; the tests check for files
     * there.
     */
    private File davDir;

    /**
     * Runs once per class; stopServer stops only the DAV host.
     */
    @BeforeClass
    public static void startHosts() throws Exception {
        AppServer.shared();
        host = new DavHost();
        root = host.root;
        davUrl = host.url;
    }

    @AfterClass
    public static void stopServer() {
        host.stop();
    }

    @Before
    public void clean() {
        davDir = new File(root, "FloatingWord");
        // Empties both backup folders, so file counts only see this test's files; listFiles
        // returns null when a folder does not exist yet, hence the empty-array fallback.
        for (File dir : new File[]{davDir, new File(Cons.LOCAL_BACKUP_PATH)}) {
            File[] files = dir.listFiles();
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
        }
        // The tests wait for these flags to turn false, so each test starts with both flags
        // cleared.
        MyApplication.sIsBackUpIng = false;
        MyApplication.sIsRestoreIng = false;
    }

    @Test
    public void localBackupAndFirstRunRestore() throws Exception {
        seed();
        ShadowEnvironment.addExternalDir("sdcard"); // the primary volume that isExternalStorageManager reads
        new File(Cons.LOCAL_BACKUP_PATH).mkdirs();
        // Three older files plus the new backup make four, and the test expects three to remain,
        // newest first: the new file, then 01_03, then 01_02, with 01_01 removed.
        for (String old : new String[]{"2020_01_01_00_00_00.json", "2020_01_02_00_00_00.json", "2020_01_03_00_00_00.json"}) {
            Files.write(new File(Cons.LOCAL_BACKUP_PATH, old).toPath(), "{}".getBytes());
        }
        LocalBackupActivity act = start(LocalBackupActivity.class);
        act.findViewById(R.id.ci_local_backup).performClick();
        // Both conditions are needed: the time is stored before the busy flag clears.
        waitFor(() -> SpUtil.getLong("sp_key_of_last_backup_time_local") > 0 && !MyApplication.sIsBackUpIng);
        List<File> files = BackupUtil.getAllLocalBackupFiles();
        assertEquals(3, files.size());
        assertEquals("2020_01_02_00_00_00.json", files.get(2).getName());

        wipe();
        // MainActivity's first run (no book, storage granted) restores files.get(0), as the screen's restore does.
        assertEquals(0, BookDao.count());
        // Restore needs the manage-storage permission; with the sdcard volume added above, it
        // reads as granted.
        assertTrue(XXPermissions.isGrantedPermission(act, PermissionLists.getManageExternalStoragePermission()));
        act.findViewById(R.id.ci_local_restore).performClick();
        idle();
        // The confirm dialog names the path of files.get(0), the newest backup.
        assertTrue(dialogText().contains(files.get(0).getAbsolutePath()));
        clickDialog("确定");
        waitFor(() -> !MyApplication.sIsRestoreIng);
        assertSeeded();
    }

    @Test
    public void webDavRoundTrip() throws Exception {
        account("p");
        seed();
        davDir.mkdirs();
        // A file with an early modification time, so the manage list sorts it after the new
        // upload.
        File old = new File(davDir, "2020_01_01_00_00_00.json");
        Files.write(old.toPath(), "{}".getBytes());
        old.setLastModified(1577836800000L);

        CloudBackupActivity backup = start(CloudBackupActivity.class);
        // Opening the screen tests the connection and shows a toast with the result.
        assertEquals(backup.getString(R.string.connect_ok), ShadowToast.getTextOfLatestToast());
        backup.findViewById(R.id.ci_cloud_backup).performClick();
        waitFor(() -> SpUtil.getLong("sp_key_of_last_backup_time_cloud") > 0);
        // A cloud backup also leaves a local file, whose name must match the upload.
        String uploaded = ((File) BackupUtil.getAllLocalBackupFiles().get(0)).getName();
        assertTrue(new File(davDir, uploaded).exists());

        wipe();
        CloudManageActivity manage = start(CloudManageActivity.class);
        RecyclerView rv = manage.findViewById(R.id.rv);
        // The list loads off the main thread; index 0 is the upload and index 1 is the old file.
        waitFor(() -> adapterData(rv).size() == 2);
        assertEquals(uploaded, adapterData(rv).get(0).getDisplayName());

        // While this write transaction is open, the restore's own writes must wait, so the restore
        // is still running when back is pressed. The screen must refuse to close during a restore.
        ObjectBox.get().runInTx(() -> {
            item(rv, 0).performClick();
            clickDialog("确定");
            assertTrue(MyApplication.sIsRestoreIng);
            manage.onBackPressed();
            assertFalse(manage.isFinishing());
        });
        waitFor(() -> !MyApplication.sIsRestoreIng);
        assertSeeded();

        // A long press on the old file, then confirming, deletes it from the server.
        item(rv, 1).performLongClick();
        clickDialog("确定");
        waitFor(() -> adapterData(rv).size() == 1);
        assertFalse(old.exists());
        assertEquals(uploaded, adapterData(rv).get(0).getDisplayName());
    }

    @Test
    public void wrongPasswordIsReported() {
        // With the wrong password the connection check fails, the backup toast carries the 401
        // status, no backup time is stored and nothing is uploaded.
        account("wrong");
        seed();
        CloudBackupActivity act = start(CloudBackupActivity.class);
        assertEquals(act.getString(R.string.connect_fail_text), ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.ci_cloud_backup).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("云端备份失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
        assertEquals(0, SpUtil.getLong("sp_key_of_last_backup_time_cloud"));
        // The folder may not exist at all when nothing was uploaded; either case passes.
        assertFalse(davDir.exists() && davDir.list().length > 0);
    }

    @Test
    public void autoBackupRunsOnceADay() throws Exception {
        account("p");
        seed();
        // Cloud only, from MainActivity past its check: the second start of the day uploads nothing.
        SpUtil.putBoolean("sp_key_of_auto_backup_cloud", true);
        // get() without setup() skips the activity lifecycle, so only autoBackupIfNeeded runs
        // here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        call(main, "autoBackupIfNeeded");
        waitFor(() -> SpUtil.getLong("sp_key_of_last_backup_time_cloud") > 0);
        long local = SpUtil.getLong("sp_key_of_last_backup_time_local");
        // Backup file names go down to the second; waiting past one second means a second upload
        // would get a new name, so the single file in davDir proves none ran.
        Thread.sleep(1100);
        call(main, "autoBackupIfNeeded");
        idle();
        assertEquals(local, SpUtil.getLong("sp_key_of_last_backup_time_local"));
        assertEquals(1, davDir.list().length);

        // Local only, from the service: a backup yesterday lets one run today, and only one.
        SpUtil.putBoolean("sp_key_of_auto_backup_cloud", false);
        SpUtil.putBoolean("sp_key_of_auto_backup_local", true);
        // A last backup one day (86400000 ms) earlier makes today's run due.
        SpUtil.putLong("sp_key_of_last_backup_time_local", System.currentTimeMillis() - 86400000L);
        AutoBackupService service = new AutoBackupService();
        // onHandleWork is not public, so it is reached through call(), with the action the service
        // expects.
        call(service, "onHandleWork", new Intent("action_backup"));
        local = SpUtil.getLong("sp_key_of_last_backup_time_local");
        assertEquals(DateUtil.get_yMd(), DateUtil.formatDate(local, "yyyy-MM-dd"));
        // A second run on the same day leaves the stored time unchanged.
        call(service, "onHandleWork", new Intent("action_backup"));
        assertEquals(local, SpUtil.getLong("sp_key_of_last_backup_time_local"));
    }

    /**
     * The host accepts the password "p"; "wrong" is refused with 401.
     */
    private void account(String pwd) {
        SpUtil.putString("sp_key_of_webdav_url", davUrl);
        SpUtil.putString("sp_key_of_webdav_username", "u");
        SpUtil.putString("sp_key_of_webdav_pwd", pwd);
    }

    /**
     * Two books, three words with states 0, 2 and 1, one write record, and three preferences.
     * wipe() sets those preferences to other values, so a restore shows up in them.
     */
    private void seed() {
        long a = BookDao.addCustomBook("书一", 0, true, false);
        long b = BookDao.addCustomBook("书二", 0, false, false);
        WordDao.putAll(Arrays.asList(word(a, "apple", 0), word(a, "pear", 2), word(b, "plum", 1)));
        WriteRecordTable r = new WriteRecordTable();
        r.bookId = a;
        r.wordId = 7;
        r.writeTime = 123456L;
        r.writeOk = true;
        WriteRecordDao.putAll(Arrays.asList(r));
        SpUtil.putInt("sp_key_of_bullet_speed", 7);
        SpUtil.putBoolean("sp_key_of_is_random_memory", true);
        SpUtil.putLong("sp_key_of_max_review_times", 9L);
    }

    /**
     * Removes every object in the store and changes the three seeded preferences.
     */
    private void wipe() {
        ObjectBox.get().removeAllObjects();
        SpUtil.putInt("sp_key_of_bullet_speed", 1);
        SpUtil.putBoolean("sp_key_of_is_random_memory", false);
        SpUtil.putLong("sp_key_of_max_review_times", 5L);
    }

    @SuppressWarnings("unchecked")
    private void assertSeeded() {
        List<BookTable> books = BookDao.allBook();
        assertEquals(2, books.size());
        // Books are matched by name, since the order from allBook is not relied on.
        BookTable a = books.get(0).name.equals("书一") ? books.get(0) : books.get(1);
        BookTable b = a == books.get(0) ? books.get(1) : books.get(0);
        assertEquals("书二", b.name);
        assertEquals(Arrays.asList("apple", "pear"), Arrays.asList(WordDao.getAllWords(a.id).get(0).word, WordDao.getAllWords(a.id).get(1).word));
        // Pear was seeded with state 2 and must come back as MEMORY_STATE_DONE.
        assertEquals(WordTable.MEMORY_STATE_DONE, WordDao.getAllWords(a.id).get(1).memoryState);
        assertEquals("plum", WordDao.getAllWords(b.id).get(0).word);
        List<WriteRecordTable> records = WriteRecordDao.getAllRecords();
        assertEquals(1, records.size());
        assertEquals(a.id, records.get(0).bookId);
        assertEquals(123456L, records.get(0).writeTime);
        assertEquals(7, SpUtil.getInt("sp_key_of_bullet_speed", 0));
        assertTrue(SpUtil.getBoolean("sp_key_of_is_random_memory", false));
        assertEquals(9L, SpUtil.getLong("sp_key_of_max_review_times", 0L));
    }

    private <A extends Activity> A start(Class<A> cls) {
        // setup() drives create, start and resume before the looper is pumped.
        A act = Robolectric.buildActivity(cls).setup().get();
        idle();
        return act;
    }

    /**
     * Each call runs ten rounds. Each round advances the looper clock by 100 ms and sleeps 30 ms
     * so worker threads can post, which makes about 1 s of looper time per call.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 60 idle() calls: about 60 s of looper time and at least 1.8 s of real time. The
        // last toast is put in the failure message to show why.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            idle();
        }
        if (!done.getAsBoolean()) {
            fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    private static List<DavResource> adapterData(RecyclerView rv) {
        return (List<DavResource>) ((com.chad.library.adapter.base.BaseQuickAdapter<DavResource, ?>) rv.getAdapter()).getData();
    }

    private static View item(RecyclerView rv, int pos) {
        // Lays out a 1080x1920 view so that view holders exist; before layout,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb, null);
        return sb.toString();
    }

    private static void clickDialog(String text) {
        TextView[] found = new TextView[1];
        // If several texts match, the last one found wins; with no match, found[0] stays null and
        // the click throws.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder(), v -> {
            if (text.contentEquals(v.getText())) found[0] = v;
        });
        found[0].performClick();
    }

    /**
     * Depth-first: each TextView's text is added on its own line before its children are visited.
     */
    private static void collect(View v, StringBuilder sb, java.util.function.Consumer<TextView> each) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
            if (each != null) each.accept((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb, each);
            }
        }
    }

    /**
     * Searches the class and then its superclasses, matching by name and argument count only, and
     * the first match wins. An exception thrown by the method comes back wrapped in
     * InvocationTargetException.
     */
    private static void call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(target, args);
                    return;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
