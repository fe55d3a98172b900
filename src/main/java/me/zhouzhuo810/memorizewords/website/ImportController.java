/*
 * Receives uploaded Excel or CSV word lists, saves each one under the app's external cache, and
 * hands it to the file importer for the book whose id was saved in preferences. It also exports a
 * book and its words as one JSON string. upload and csv follow the same steps and differ only in
 * subfolder and importer. Both return a message string instead of throwing, and isInside checks
 * each upload path before anything is written.
 */
package me.zhouzhuo810.memorizewords.website;

import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONStringer;

public class ImportController {

    /**
     * The result is either a fixed error message or whatever FileUtil.importExcel returns. Checks
     * run in order: book id, then path, then save, so a missing book id is rejected before the
     * upload is stored.
     */
    String upload(String randomOrder, MultipartFile file1) {
        if (file1 != null) {
            long bookId = SpUtil.getLong("sp_key_of_import_book_id");
            // A stored id of 0 is treated as no target book having been chosen.
            if (bookId == 0) {
                return "词库id不存在";
            }
            File dir = new File(BaseUtil.getApp().getExternalCacheDir() + File.separator + "excel");
            // The client-supplied file name is joined to the folder unchanged, so a name such as
            // "../x.xls" would point outside it until isInside rejects it.
            File file = new File(dir.getPath() + File.separator + file1.getFilename());
            if (!isInside(dir, file)) {
                return "文件名无效";
            }
            // The folder is created only after the name passes the check, so rejected names leave
            // nothing on disk.
            dir.mkdirs();
            try {
                file1.transferTo(file);
            } catch (IOException e) {
                e.printStackTrace();
                return "文件保存失败";
            }
            try {
                // Waits 100 ms before importing; an interrupt is only logged and the import still
                // runs.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only the exact string "on" enables random order, so "true", "ON" or the empty string
            // from the handler all give false.
            return FileUtil.importExcel(bookId, file, "on".equals(randomOrder));
        } else {
            return "文件不能为空!";
        }

    }

    /**
     * Same flow as upload, but the file goes to the "csv" cache folder and is parsed by
     * FileUtil.importCsv.
     */
    String csv(String randomOrder, MultipartFile file2) {
        if (file2 != null) {
            long bookId = SpUtil.getLong("sp_key_of_import_book_id");
            if (bookId == 0) {
                return "词库id不存在";
            }
            File dir = new File(BaseUtil.getApp().getExternalCacheDir() + File.separator + "csv");
            File file = new File(dir.getPath() + File.separator + file2.getFilename());
            if (!isInside(dir, file)) {
                return "文件名无效";
            }
            dir.mkdirs();
            try {
                file2.transferTo(file);
            } catch (IOException e) {
                e.printStackTrace();
                return "文件保存失败";
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return FileUtil.importCsv(bookId, file, "on".equals(randomOrder));
        } else {
            return "文件不能为空!";
        }

    }

    /**
     * Compares canonical paths, so ".." segments are resolved first; any IOException counts as
     * outside.
     */
    private static boolean isInside(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "excel2/a.xls" from passing merely
            // because its path begins with "excel".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns "" for an unknown id; otherwise one JSON object with the book's fields plus a
     * "words" array built from WordDao.getAllWords.
     */
    public String faceToFace(long bookId) {
        BookTable bookTable = BookDao.getBookById(bookId);
        if (bookTable == null) {
            return "";
        }
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object()
                    .key("id").value(bookTable.id)
                    .key("name").value(bookTable.name)
                    .key("bookId").value(bookTable.bookId)
                    .key("wordCount").value(bookTable.wordCount)
                    .key("custom").value(bookTable.custom)
                    .key("markdown").value(bookTable.markdown)
                    .key("english").value(bookTable.english)
                    .key("languageType").value(bookTable.languageType)
                    .key("words").array();
            // The array is opened by the chained call above and filled here with one object per
            // word, before endArray closes it.
            List<WordTable> allWords = WordDao.getAllWords(bookId);
            int size = allWords.size();
            for (int i = 0; i < size; i++) {
                WordTable word = allWords.get(i);
                jsonStringer.object()
                        .key("id").value(word.id)
                        .key("bookId").value(word.bookId)
                        .key("word").value(word.word)
                        .key("wordId").value(word.wordId)
                        .key("wordHead").value(word.wordHead)
                        .key("usphone").value(word.usphone)
                        .key("ukphone").value(word.ukphone)
                        .key("ukspeech").value(word.ukspeech)
                        .key("usspeech").value(word.usspeech)
                        .key("firstLetter").value(word.firstLetter)
                        .key("trans").value(word.trans)
                        .key("randomRank").value(word.randomRank)
                        .key("custom").value(word.custom)
                        .key("english").value(word.english)
                        .key("markdown").value(word.markdown)
                        .key("languageType").value(word.languageType)
                        .key("example").value(word.example)
                        .endObject();
            }
            jsonStringer.endArray().endObject();
        } catch (JSONException e) {
            // The exception is logged and not rethrown, so the method still returns the stringer's
            // text.
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

}
