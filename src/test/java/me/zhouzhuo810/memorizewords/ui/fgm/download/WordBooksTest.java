/*
 * Robolectric tests that run the word-book jobs end to end through their screens against the
 * AppServer from BooksCase. Covered: downloading an online book once; the local book list (switch,
 * rename, drag order, Excel export, empty category name, batch move into a category); face-to-face
 * sharing through a QR code on a loopback LAN server; import from the PC page; CSV rows of uneven
 * length; Youdao XML; and Eudic lists. Each test seeds the store through the DAOs, drives views,
 * dialogs and activity results, and then reads the store or toasts back. Tests that start a LAN
 * server free port 8888 in a finally block so the next test can bind it.
 */
package me.zhouzhuo810.memorizewords.ui.fgm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.DecodeHintType;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.api.entity.OnlineWordEntity;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.ChooseDirActivity;
import me.zhouzhuo810.memorizewords.ui.act.ChooseFileActivity;
import me.zhouzhuo810.memorizewords.ui.act.ImportActivity;
import me.zhouzhuo810.memorizewords.ui.act.ImportOuLuActivity;
import me.zhouzhuo810.memorizewords.ui.act.ShareLibActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.CustomWordManageActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.DownloadActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordBookLocalRvAdapter;
import me.zhouzhuo810.memorizewords.ui.adapter.WordBookOnlineRvAdapter;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The word-book jobs from their screens: online download, local books, face-to-face share, PC
 * import, Youdao XML and Eudic imports.
 */
public class WordBooksTest extends BooksCase {

    @Test
    public void downloadsAnOnlineBookOnce() {
        DownloadActivity act = open(DownloadActivity.class, new Intent(app, DownloadActivity.class)).get();
        OnlineWordFragment online = fragment(act, OnlineWordFragment.class);
        RecyclerView rv = list(online.getView());
        WordBookOnlineRvAdapter adapter = (WordBookOnlineRvAdapter) rv.getAdapter();
        // The test expects the server's online list to hold exactly three books.
        await(() -> adapter.getData().size() == 3);
        // The search box is found after re-laying out the list, because it lives inside the list's
        // own view tree.
        EditText search = list(online.getView()).findViewById(R.id.et_search);
        // The filter applies as the text changes: "六级" leaves one matching row, and clearing the
        // text brings the full list back.
        search.setText("六级");
        assertEquals("六级核心词汇", adapter.getData().get(0).getName());
        assertEquals(1, adapter.getData().size());
        search.setText("");
        int cet4 = indexOf(adapter.getData(), "四级核心词汇");
        // The download count is read before the download so the test can check that it rises by
        // exactly one.
        int qty = adapter.getData().get(cet4).getDownloadQty();

        tapRow(rv, adapter.getHeaderLayoutCount(), cet4, false);
        tapInDialog(act.getString(R.string.download_now));
        // Waits for both the stored book and the row's downloaded flag. Either alone could turn
        // true before the other.
        await(() -> BookDao.exist("cet4-core") && adapter.getData().get(indexOf(adapter.getData(), "四级核心词汇")).isHasDownload());
        OnlineWordEntity.DataEntity done = adapter.getData().get(indexOf(adapter.getData(), "四级核心词汇"));
        assertEquals(qty + 1, (int) done.getDownloadQty());
        // The download also makes the new book the current one.
        BookTable book = BookDao.curBook();
        assertEquals("cet4-core", book.bookId);
        assertEquals(Arrays.asList("abandon", "ability", "absorb", "cancel"), spellings(book.id));

        // A second tap on the same row shows the "already exists" toast and opens no dialog, so
        // the store still holds one book.
        tapRow(rv, adapter.getHeaderLayoutCount(), indexOf(adapter.getData(), "四级核心词汇"), false);
        assertEquals("词库已存在，请勿重复下载～", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ObjectBox.get().boxFor(BookTable.class).count());
    }

    @Test
    public void managesLocalBooks() throws Exception {
        grantVip();
        storageGranted();
        long a = BookDao.addCustomBook("甲", 0, true, false);
        long b = BookDao.addCustomBook("乙", 0, true, false);
        long dir = BookDao.addBookDirectory("分类", 0);
        words(a, "apple", "pear");
        List<WordTable> inB = words(b, "cat", "dog", "fox");
        // Only the first word of book 乙 is marked with memory state 2. It is stored again so the
        // row later shows 1 done out of 3.
        inB.get(0).memoryState = 2;
        WordDao.putAll(inB);

        DownloadActivity act = open(DownloadActivity.class, new Intent(app, DownloadActivity.class).putExtra("change", true)).get();
        LocalWordFragment local = fragment(act, LocalWordFragment.class);
        RecyclerView rv = list(local.getView());
        WordBookLocalRvAdapter adapter = (WordBookLocalRvAdapter) rv.getAdapter();
        int headers = adapter.getHeaderLayoutCount();
        // The wait covers VIP as well, because the long-press actions tested below depend on the
        // screen having loaded VIP status.
        await(() -> isVip(act) && !adapter.getData().isEmpty());
        List<String> names = new ArrayList<>();
        for (Object o : adapter.getData()) {
            names.add(((BookTable) o).name);
        }
        // Names are sorted before comparing because the test does not fix the adapter's row order.
        java.util.Collections.sort(names);
        assertEquals(Arrays.asList("乙", "分类", "甲"), names);
        BookTable rowB = row(adapter, "乙");
        assertEquals(3, rowB.allWordCount);
        assertEquals(1, rowB.doneWordCount);
        // The new category holds no books yet.
        assertEquals(0, row(adapter, "分类").bookCount);

        tapRow(rv, headers, adapter.getData().indexOf(rowB), false);
        // Switching asks for confirmation before the current book changes.
        tapInDialog("切换词库");
        tapInDialog("确定");
        assertEquals(b, BookDao.curBook().id);

        tapRow(rv, headers, adapter.getData().indexOf(row(adapter, "乙")), true);
        tapInDialog("重命名");
        typeInDialog("丙");
        tapInDialog("确定");
        assertEquals("丙", BookDao.getBookById(b).name);

        // Both indexes are looked up again after the rename, because the rows may have been
        // rebuilt.
        int ia = adapter.getData().indexOf(row(adapter, "甲"));
        int ib = adapter.getData().indexOf(row(adapter, "丙"));
        RecyclerView.ViewHolder dragged = list(local.getView()).findViewHolderForAdapterPosition(headers + ia);
        // The drag callbacks are called directly, in order start, moving, end, to move 甲 onto 丙's
        // position. The store then holds sortIndex = ib + 1: with ib = 2, sortIndex is 3.
        adapter.onItemDragStart(dragged);
        adapter.onItemDragMoving(dragged, rv.findViewHolderForAdapterPosition(headers + ib));
        adapter.onItemDragEnd(dragged);
        assertEquals(ib + 1, BookDao.getBookById(a).sortIndex);

        tapRow(rv, headers, adapter.getData().indexOf(row(adapter, "甲")), true);
        tapInDialog("导出Excel");
        tapInDialog("按字母顺序导出");
        // The "open file" dialog is the signal that the export has finished writing.
        await(() -> showing("打开文件"));
        assertEquals(1, xls().size());
        // Only column 0 of the first sheet is read. containsAll is used because the test checks
        // only that both spellings appear, not the row layout.
        Sheet sheet = Workbook.getWorkbook(xls().get(0)).getSheet(0);
        List<String> cells = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            cells.add(sheet.getCell(0, r).getContents());
        }
        assertTrue(cells.toString(), cells.containsAll(Arrays.asList("apple", "pear")));

        local.getView().findViewById(R.id.fab_add).performClick();
        idle();
        tapInDialog("新建分类");
        // A name of only spaces counts as empty and is rejected with a toast.
        typeInDialog("  ");
        tapInDialog("确定");
        assertEquals("分类名称不能为空～", ShadowToast.getTextOfLatestToast());

        // The tap goes to the parent of the title bar's right text, which switches the list into
        // batch mode.
        TitleBar titleBar = act.findViewById(R.id.title_bar);
        ((android.view.View) titleBar.getTvRight().getParent()).performClick();
        idle();
        assertTrue(adapter.isBatchMode());
        tapRow(rv, headers, adapter.getData().indexOf(row(adapter, "甲")), false);
        tapRow(rv, headers, adapter.getData().indexOf(row(adapter, "丙")), false);
        local.getView().findViewById(R.id.tv_move_dir).performClick();
        ShadowActivity shadow = Shadows.shadowOf(act);
        // Moving opens ChooseDirActivity for a result, and the test answers it with the category
        // id under "dirId".
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ChooseDirActivity.class.getName(), chooser.getComponent().getClassName());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("dirId", dir));
        idle();
        assertEquals(dir, BookDao.getBookById(a).pid);
        assertEquals(dir, BookDao.getBookById(b).pid);
        // Once both books are moved into the category, the test expects the category as the only
        // remaining row.
        await(() -> adapter.getData().size() == 1);
    }

    @Test
    public void sharesABookFaceToFace() throws Exception {
        wifiOnLoopback();
        grantVip();
        long a = BookDao.addCustomBook("甲", 0, true, false);
        words(a, "apple", "pear", "plum");
        ActivityController<ShareLibActivity> share = open(ShareLibActivity.class, new Intent(app, ShareLibActivity.class).putExtra("book_id", a));
        try {
            ImageView qr = share.get().findViewById(R.id.iv_qrcode);
            await(() -> qr.getDrawable() != null);
            Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
            int[] px = new int[bm.getWidth() * bm.getHeight()];
            bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
            // PURE_BARCODE tells ZXing the image holds only the code with no other content, so the
            // reader skips searching for it in the image.
            String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            assertEquals("http://127.0.0.1:8888/import/faceToFace?bookId=" + a, url);

            // A second DownloadActivity in the same process plays the receiving phone.
            DownloadActivity other = open(DownloadActivity.class, new Intent(app, DownloadActivity.class).putExtra("change", true)).get();
            LocalWordFragment local = fragment(other, LocalWordFragment.class);
            // With a single stored book, id a + 1 is not a stored book. Importing from it must add
            // nothing, which the later count of 2 confirms.
            local.importFaceToFaceLib(url.replace("bookId=" + a, "bookId=" + (a + 1)));
            local.importFaceToFaceLib(url);
            await(() -> ObjectBox.get().boxFor(BookTable.class).count() == 2);
            idle();
            BookTable copy = null;
            // Of the two stored books, the one whose id is not a is the imported copy.
            for (BookTable t : ObjectBox.get().boxFor(BookTable.class).getAll()) {
                if (t.id != a) {
                    copy = t;
                }
            }
            assertEquals("甲", copy.name);
            assertEquals(Arrays.asList("apple", "pear", "plum"), spellings(copy.id));
            assertEquals(2, ObjectBox.get().boxFor(BookTable.class).count());
        } finally {
            // Runs even when an assertion fails, so port 8888 is free for later tests.
            closeServing(share);
        }
    }

    @Test
    public void aFaceToFaceLinkAnsweringAPageImportsNothing() {
        DownloadActivity act = open(DownloadActivity.class, new Intent(app, DownloadActivity.class).putExtra("change", true)).get();
        // The link points at a server path that answers with a page rather than book data. The
        // import must close its dialog and store no book.
        fragment(act, LocalWordFragment.class).importFaceToFaceLib(server.base() + "/word?w=apple&faceToFace");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ObjectBox.get().boxFor(BookTable.class).count());
    }

    @Test
    public void importsExcelAndCsvFromThePcPage() throws Exception {
        wifiOnLoopback();
        long a = BookDao.addCustomBook("甲", 0, true, false);
        ActivityController<ImportActivity> page = open(ImportActivity.class, new Intent(app, ImportActivity.class).putExtra("book_id", a));
        try {
            TextView address = page.get().findViewById(R.id.tv_address);
            // The address shown on the page confirms that the LAN server has started on the
            // loopback Wi-Fi address.
            await(() -> address.getText().toString().equals("http://127.0.0.1:8888"));
            File xls = new File(app.getCacheDir(), "words.xls");
            // jxl writes a real .xls: column 0 holds the word and column 1 its meaning, one word
            // per row.
            WritableWorkbook wb = Workbook.createWorkbook(xls);
            WritableSheet sheet = wb.createSheet("words", 0);
            sheet.addCell(new Label(0, 0, "apple"));
            sheet.addCell(new Label(1, 0, "n. 苹果"));
            sheet.addCell(new Label(0, 1, "pear"));
            sheet.addCell(new Label(1, 1, "n. 梨"));
            wb.write();
            wb.close();
            assertEquals("导入成功!", post("/import/excel", "file1", "words.xls", Files.readAllBytes(xls.toPath())));
            // A header row, which the import skips.
            byte[] csv = "单词,释义\nplum,n. 李子\nfig,n. 无花果\n".getBytes(StandardCharsets.UTF_8);
            // The CSV's header row is not imported, so the book ends with the two Excel words plus
            // the two CSV words.
            assertEquals("导入成功!", post("/import/csv", "file2", "words.csv", csv));
            assertEquals(Arrays.asList("apple", "fig", "pear", "plum"), spellings(a));
        } finally {
            closeServing(page);
        }
    }

    @Test
    public void importsCsvRowsShorterThanTheFirst() throws Exception {
        long a = BookDao.addCustomBook("甲", 0, true, false);
        File csv = new File(app.getCacheDir(), "short.csv");
        // Rows: three columns; two columns; and an empty word with only a meaning. The first two
        // are imported, the last is not, and pear's second column is stored as its ukphone.
        Files.write(csv.toPath(), "apple,ˈæpl,n. 苹果\npear,peə\n,,n. 空\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("导入成功!", me.zhouzhuo810.memorizewords.utils.FileUtil.importCsv(a, csv, false));
        assertEquals(Arrays.asList("apple", "pear"), spellings(a));
        assertEquals("peə", WordDao.getWordByWord(a, "pear").ukphone);
    }

    @Test
    public void importsAYoudaoXmlWordBook() throws Exception {
        grantVip();
        storageGranted();
        long a = BookDao.addCustomBook("甲", 0, true, false);
        words(a, "apple");
        CustomWordManageActivity act = open(CustomWordManageActivity.class, new Intent(app, CustomWordManageActivity.class).putExtra("book_id", a)).get();
        await(() -> isVip(act));
        File bad = new File(app.getCacheDir(), "bad.xml");
        // The bad file's progress is not a number, and the test expects the parse-error toast for
        // it.
        Files.write(bad.toPath(), "<wordbook><item><word>x</word><progress>很熟</progress></item></wordbook>".getBytes(StandardCharsets.UTF_8));
        chooseXml(act, bad);
        await(() -> "解析出错了，请选择正确的有道单词本XML文件".equals(ShadowToast.getTextOfLatestToast()));

        File xml = new File(app.getCacheDir(), "youdao.xml");
        // Apple already exists in the book, so after import the book holds two words, not three.
        // The trans text comes out of the CDATA section unchanged.
        Files.write(xml.toPath(), ("<wordbook><item><word>apple</word><trans><![CDATA[n. 苹果]]></trans><phonetic>[ˈæpl]</phonetic>"
                + "<progress>1</progress></item><item><word>comet</word><trans>n. 彗星</trans><progress>2</progress></item></wordbook>")
                .getBytes(StandardCharsets.UTF_8));
        chooseXml(act, xml);
        tapInDialog("确定");
        await(() -> spellings(a).size() == 2);
        assertEquals(Arrays.asList("apple", "comet"), spellings(a));
        assertEquals("n. 苹果", WordDao.getWordByWord(a, "apple").trans);
    }

    @Test
    public void aYoudaoXmlFileGoneBeforeReadingIsReported() throws Exception {
        grantVip();
        storageGranted();
        long a = BookDao.addCustomBook("甲", 0, true, false);
        CustomWordManageActivity act = open(CustomWordManageActivity.class, new Intent(app, CustomWordManageActivity.class).putExtra("book_id", a)).get();
        await(() -> isVip(act));
        // The chosen path does not exist. The test expects the read-failure toast and no dialog
        // left showing.
        chooseXml(act, new File(app.getCacheDir(), "gone.xml"));
        assertEquals("文件读取失败，请重新选择文件", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void importsAnEudicList() {
        long a = BookDao.addCustomBook("甲", 0, true, false);
        ImportOuLuActivity act = open(ImportOuLuActivity.class, new Intent(app, ImportOuLuActivity.class).putExtra("book_id", a)).get();
        // An empty authorisation key is refused with a toast and sends no request.
        act.findViewById(R.id.tv_choose_book).performClick();
        assertEquals("请输入授权码", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.et_auth_key)).setText("wrong");
        act.findViewById(R.id.tv_choose_book).performClick();
        // A wrong key must import nothing and show the no-word-book toast.
        await(() -> "未获取到生词本，请检查授权码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(spellings(a).isEmpty());
        ((EditText) act.findViewById(R.id.et_auth_key)).setText("token");
        act.findViewById(R.id.tv_choose_book).performClick();
        tapInDialog("我的生词本");
        // After a list is picked, the screen finishes itself, and the test expects three words and
        // a count in the toast.
        await(act::isFinishing);
        assertEquals(Arrays.asList("ephemeral", "serendipity", "ubiquitous"), spellings(a));
        assertEquals("已导入3个单词", ShadowToast.getTextOfLatestToast());
    }

    /** The Youdao import as the manage screen runs it, with the file the chooser returns. */
    private void chooseXml(CustomWordManageActivity act, File file) throws Exception {
        // importYouDaoDic is private, so reflection starts the same import the screen's menu
        // would.
        Method m = CustomWordManageActivity.class.getDeclaredMethod("importYouDaoDic");
        m.setAccessible(true);
        m.invoke(act);
        // A confirmation dialog comes before the file chooser is started.
        tapInDialog("确定");
        ShadowActivity shadow = Shadows.shadowOf(act);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ChooseFileActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(".xml", chooser.getStringExtra("filter_suffix"));
        // The chooser's answer is a path under the "result" extra. The path does not have to
        // exist, which the missing-file test relies on.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("result", file.getPath()));
        idle();
    }

    /**
     * Sends one file as a multipart form field to the LAN server and returns the response body. If
     * the request fails, it returns the exception text, so assertEquals reports it.
     */
    private static String post(String path, String field, String name, byte[] body) throws Exception {
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(field, name, RequestBody.create(body, MediaType.parse("application/octet-stream"))).build();
        Request request = new Request.Builder().url("http://127.0.0.1:8888" + path).post(form).build();
        String[] result = new String[1];
        // The blocking call runs on its own thread so await can keep advancing the main looper
        // while the request is in flight.
        Thread t = new Thread(() -> {
            try (okhttp3.Response r = new OkHttpClient().newCall(request).execute()) {
                result[0] = r.body().string();
            } catch (Exception e) {
                result[0] = String.valueOf(e);
            }
        });
        t.start();
        await(() -> !t.isAlive());
        return result[0];
    }

    private static List<File> xls() {
        File[] files = new File(Cons.LOCAL_EXCEL_PATH).listFiles((d, n) -> n.endsWith(".xls"));
        // listFiles returns null when the export folder does not exist, which becomes an empty
        // list here.
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    private static boolean isVip(Activity act) {
        try {
            // mIsVip is a private field of MyBaseActivity, read by reflection. A missing field
            // fails the test with an AssertionError.
            Field f = me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity.class.getDeclaredField("mIsVip");
            f.setAccessible(true);
            return f.getBoolean(act);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static BookTable row(WordBookLocalRvAdapter adapter, String name) {
        for (Object o : adapter.getData()) {
            if (name.equals(((BookTable) o).name)) {
                return (BookTable) o;
            }
        }
        // A missing row fails the test at once, not later with a null.
        throw new AssertionError("no row " + name);
    }

    private static int indexOf(List<OnlineWordEntity.DataEntity> data, String name) {
        for (int i = 0; i < data.size(); i++) {
            if (name.equals(data.get(i).getName())) {
                return i;
            }
        }
        // Returns -1 when no book has that name, so a later get(-1) throws.
        return -1;
    }
}
