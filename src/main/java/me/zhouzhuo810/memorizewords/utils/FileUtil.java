/*
 * Moves word lists between files and the word database, plus two small file helpers. importExcel
 * and importCsv read rows from a sheet or CSV file, build WordTable entries for one book
 * (optionally passing translations through autoSplit to break them per part of speech) and store
 * them with a single WordDao.putAll call; exportExcel does the reverse, writing a book's words
 * into a new .xls file whose name exist makes unique and flattening line breaks with
 * autoRemoveLine for some books. These three report their outcome as a returned message string
 * rather than by throwing. readLines loads a text file line by line, and actionView opens a file
 * in another app through a chooser.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

import me.zhouzhuo.zzexcelcreator.ColourUtil;
import me.zhouzhuo.zzexcelcreator.ZzExcelCreator;
import me.zhouzhuo.zzexcelcreator.ZzFormatCreator;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.RandomUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.UriUtil;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * 文件读取
 */
public abstract class FileUtil {


    /**
     * 按行读取文件内容
     *
     * @param dirPath 文件路径
     * @return 所有行
     */
    public static List<String> readLines(String dirPath) {
        // Read as UTF-8; any failure, including a missing file, is only printed, so the caller
        // gets an empty or partial list instead of an exception.
        File file = new File(dirPath);
        List<String> list = new ArrayList<>();
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            try {
                String mimeTypeLine;
                while ((mimeTypeLine = br.readLine()) != null) {
                    list.add(mimeTypeLine);
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 查看文件
     *
     * @param context  上下文
     * @param mimeType mimeType
     * @param filePath 文件路径
     */
    public static void actionView(Context context, String mimeType, String filePath) {
        // A null path is ignored silently.
        if (filePath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path becomes a URI through the app's provider authority, so the receiving app needs
        // the read and write grants added below to open it.
        Uri uri = UriUtil.filePath2Uri(context, filePath, "me.zhouzhuo810.memorizewords.provider");
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, mimeType);
        Intent destIntent = Intent.createChooser(intent, "请选择应用");
        if (destIntent != null) {
            // The flags are repeated on the chooser because that is the intent actually started;
            // NEW_TASK lets this run from a non-Activity context.
            destIntent.addFlags(flags);
            destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(destIntent);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * @param bookId    词库id
     * @param file      文件
     * @param isSortRandom 导入顺序是否随机
     * @return 导入结果
     */
    public static String importExcel(long bookId, File file, boolean isSortRandom) {
        // The book is looked up first because its markdown flag, english flag and language type
        // decide how every row is stored.
        BookTable book = BookDao.getBookById(bookId);
        boolean markdown = book.markdown;
        boolean flag = false;
        String errMsg = null;

        ZzExcelCreator creator = null;
        List<WordTable> list = new ArrayList<>();
        // Books of the write language type keep their translations as written, skipping autoSplit.
        boolean nonResolve = book.languageType == BookTable.LANGUAGE_TYPE_WRITE;
        try {
            if (!file.exists()) {
                return "文件不存在!";
            }
            creator = ZzExcelCreator.getInstance().openExcel(file).openSheet(0);
            String firstCell = creator.getCellContent(0, 0);
            int i = 0;
            // A first cell of 单词 or 标题 marks a header row, skipped by starting at row 1;
            // sequential ranks then start at 1 rather than 0.
            if ("单词".equals(firstCell) || "标题".equals(firstCell)) {
                i = 1;
            }

            // When cell (2, 0), the translation column of the first row, is empty, the sheet is
            // read as word then translation; otherwise as word, phonetic, translation, example,
            // with the one phonetic stored as both UK and US. A file carrying the exported header
            // has its third label here, so it is read in the four-column layout.
            boolean simple = StrUtil.isEmpty(creator.getCellContent(2, 0));

            // Rows are read until the first empty word cell, up to 200000 rows; anything after a
            // blank word is not imported.
            for (; i < 200000; i++) {
                String word, usphone, ukphone, example;
                word = creator.getCellContent(0, i);
                if (!simple) {
                    ukphone = usphone = creator.getCellContent(1, i);
                    WordTable bean = new WordTable();
                    String trans = creator.getCellContent(2, i);
                    example = creator.getCellContent(3, i);
                    if (StrUtil.isEmpty(word)) {
                        break;
                    }
                    bean.id = System.nanoTime();
                    bean.word = word;
                    bean.bookId = bookId;
                    // Random mode takes each rank from RandomUtil.getRandomFourInt; otherwise the
                    // row index is the rank, keeping sheet order.
                    bean.randomRank = isSortRandom ? RandomUtil.getRandomFourInt() : i;
                    bean.english = book.english;
                    bean.custom = true;
                    bean.usphone = usphone;
                    bean.ukphone = ukphone;
                    bean.markdown = markdown;
                    if (!markdown && !nonResolve) {
                        trans = autoSplit(trans);
                    }
                    bean.trans = trans;
                    // word is non-empty here, so substring(0, 1) has a character to take; "apple"
                    // gives "A".
                    bean.firstLetter = word.substring(0, 1).toUpperCase();
                    bean.example = example;
                    list.add(bean);
                } else {
                    WordTable bean = new WordTable();
                    String trans = creator.getCellContent(1, i);
                    if (StrUtil.isEmpty(word)) {
                        break;
                    }
                    bean.id = System.nanoTime();
                    bean.word = word;
                    bean.bookId = bookId;
                    bean.randomRank = isSortRandom ? RandomUtil.getRandomFourInt() : i;
                    bean.english = book.english;
                    bean.custom = true;
                    bean.usphone = "";
                    bean.ukphone = "";
                    bean.markdown = markdown;
                    if (!markdown && !nonResolve) {
                        trans = autoSplit(trans);
                    }
                    bean.trans = trans;
                    bean.firstLetter = word.substring(0, 1).toUpperCase();
                    bean.example = "";
                    list.add(bean);
                }
            }

            // Rows are stored in one call only after the loop ends, so a failure before this line
            // stores none of them.
            WordDao.putAll(list);
            flag = true;
        } catch (IOException | BiffException e) {
            e.printStackTrace();
            errMsg = e.getLocalizedMessage();
        } finally {
            // The workbook is closed on both paths; close errors are only printed and do not
            // change the returned message.
            if (creator != null) {
                try {
                    creator.close();
                } catch (IOException | WriteException e) {
                    e.printStackTrace();
                }
            }
        }

        // On failure errMsg carries the exception's localized message.
        if (flag) {
            return "导入成功!";
        } else {
            return "导入失败!，错误信息：" + errMsg;
        }
    }


    /**
     * 自动每隔一条意思换行
     *
     * @param raw 原字符串
     * @return 换行后的结果
     */
    public static String autoSplit(String raw) {
        return autoSplit(raw, true);
    }

    /**
     * 自动每隔一条意思换行
     *
     * @param raw 原字符串
     * @param enter <br>是否转义为\n
     * @return 换行后的结果
     */
    public static String autoSplit(String raw, boolean enter) {
        // null passes through as null.
        if (raw == null) {
            return null;
        }
        // "& " becomes "&" and double quotes are removed; with enter, the input's own newlines are
        // dropped and each <br> becomes a newline instead.
        String result = raw.replace("& ", "&").replace("\"", "").trim();
        if (enter) {
            result = result.replace("\n", "").replace("<br>", "\n").trim();
        }
        // 词性
        String regex = "na\\.|n\\.|a\\.|prep\\.|adj\\.|vt\\.|vi\\.|aux\\.|v\\.|adv\\.|ad\\.|conv\\.|conj\\.|pron\\.|int\\.|\\[";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(result);

        StringBuilder builder = new StringBuilder(result);
        List<Integer> indexList = new ArrayList<>();
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (start > end) {
                start = end;
            }
            indexList.add(start);
        }
        // Inserting from the last match backwards keeps the earlier collected indices valid, since
        // each insertion shifts only text after it.
        for (int i = indexList.size() - 1; i >= 0; i--) {
            int index = indexList.get(i);
            // No break goes at position 0 or after a newline, '&', '/' or '.', so "n./v." stays on
            // one line. Example: "n. apple v. eat" matches at 0 and 9; 0 is skipped and 9 follows
            // a space, giving "n. apple \nv. eat".
            if (index > 0 && builder.charAt(index - 1) != '\n' && builder.charAt(index - 1) != '&' && builder.charAt(index - 1) != '/' && builder.charAt(index - 1) != '.') {
                builder.insert(index, "\n");
            }
        }
        return builder.toString();
    }

    /**
     * Flattens a translation for export: null becomes an empty string and each newline a space, so
     * the text sits on one line.
     */
    private static String autoRemoveLine(String raw) {
        if (raw == null) {
            return "";
        }
        return raw.replace("\n", " ");
    }


    /**
     * 导出Excel
     *
     * @param bookId   词库id
     * @param fileName 导出到文件名
     * @param includeQuickMemory 快速背会
     * @return 导出成功后产生的文件名
     */
    public static String exportExcel(long bookId, String fileName, boolean includeQuickMemory) {
        String dirPath = Cons.LOCAL_EXCEL_PATH;
        String errMsg = null;
        boolean flag = false;
        // The unique name is chosen before any data is read and carries no extension.
        String newFileName = exist(dirPath, fileName, ".xls", 0);
        ZzExcelCreator creator = null;
        List<WordTable> list = WordDao.getAllWordsOfBook(bookId, includeQuickMemory);
        // An empty book returns a message and creates no file.
        if (CollectionUtil.isEmpty(list)) {
            return "该词库无可导出单词";
        }

        BookTable book = BookDao.getBookById(bookId);
        boolean markdown = book.markdown;
        boolean english = book.english;
        try {
            creator = ZzExcelCreator.getInstance().createExcel(dirPath, newFileName).createSheet(fileName);
            WritableCellFormat titleFormat = ZzFormatCreator.getInstance()
                    .createCellFont(WritableFont.ARIAL)
                    .setAlignment(Alignment.LEFT, VerticalAlignment.CENTRE)
                    .setFontBold(true)
                    .setWrapContent(true, 200)
                    .setFontColor(Colour.BLACK)
                    .setBackgroundColor(ColourUtil.getCustomColor1("#dddddd"))
                    .setFontSize(14)
                    .getCellFormat();
            WritableCellFormat contentFormat1 = ZzFormatCreator.newInstance()
                    .createCellFont(WritableFont.ARIAL)
                    .setAlignment(Alignment.LEFT, VerticalAlignment.CENTRE)
                    .setFontBold(false)
                    .setWrapContent(true, 200)
                    .setFontColor(Colour.BLACK)
                    .setFontSize(14)
                    .getCellFormat();
            WritableCellFormat contentFormat2 = ZzFormatCreator.newInstance()
                    .createCellFont(WritableFont.ARIAL)
                    .setAlignment(Alignment.LEFT, VerticalAlignment.CENTRE)
                    .setFontBold(false)
                    .setWrapContent(true, 200)
                    .setFontColor(Colour.BLACK)
                    .setFontSize(14)
                    .getCellFormat();

            // 表头
            creator.fillContent(0, 0, "单词", titleFormat);
            creator.fillContent(1, 0, "发音", titleFormat);
            creator.fillContent(2, 0, "注释", titleFormat);
            creator.fillContent(3, 0, "例句", titleFormat);
            // Speak type 1, also the default when unset, exports the UK phonetic; any other value
            // exports the US one.
            boolean isUk = SpUtil.getInt("sp_key_of_speak_type", 1) == 1;
            for (int i = 0; i < list.size(); i++) {
                WordTable wordTable = list.get(i);
                // Words fill rows 1 to list.size(), below header row 0.
                creator.fillContent(0, i + 1, wordTable.word, contentFormat1);
                creator.fillContent(1, i + 1, isUk ? wordTable.ukphone : wordTable.usphone, contentFormat1);
                // Markdown or non-English books keep translation line breaks; the rest are
                // flattened with autoRemoveLine.
                creator.fillContent(2, i + 1, markdown || !english ? wordTable.trans : autoRemoveLine(wordTable.trans), contentFormat2);
                String example = wordTable.example;
                creator.fillContent(3, i + 1, example == null ? "" : example, contentFormat2);
            }
            // Called with the header row 0 and the last word row list.size().
            creator.setRowHeightLikeWPSFromTo(0, list.size(), 20);
            flag = true;
        } catch (IOException | WriteException e) {
            errMsg = e.getLocalizedMessage();
            e.printStackTrace();
        } finally {
            if (creator != null) {
                try {
                    creator.close();
                } catch (IOException | WriteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Success and failure both come back as plain strings: the file name with ".xls", or an
        // error message.
        if (flag) {
            return newFileName + ".xls";
        } else {
            return "导出失败:" + errMsg;
        }
    }

    /**
     * 判断文件是否存在,递归生成新文件路径
     *
     * @param dirPath   文件夹路径
     * @param fileName  文件简单名，不带后缀
     * @param extension 文件名后缀
     * @param tempCount 递归次数，初始为0
     * @return 新生成的文件简单名，不带后缀
     */
    private static String exist(String dirPath, String fileName, String extension, int tempCount) {
        // The directory is created first so the returned name can be used for a new file there.
        me.zhouzhuo810.magpiex.utils.FileUtil.mkDirs(dirPath);
        String tempCountStr = tempCount == 0 ? "" : "(" + tempCount + ")";
        String newFileName = fileName + tempCountStr;
        String newFileName2 = newFileName + extension;
        String newFilePath2 = dirPath + File.separator + newFileName2;
        // Each taken name retries with the next counter: with book.xls and book(1).xls present,
        // "book" yields "book(2)".
        if (new File(newFilePath2).exists()) {
            return exist(dirPath, fileName, extension, tempCount + 1);
        } else {
            return newFileName;
        }
    }

    public static String importCsv(long bookId, File file, boolean isSortRandom) {
        BookTable book = BookDao.getBookById(bookId);
        boolean markdown = book.markdown;
        List<WordTable> list = new ArrayList<>();
        boolean flag = false;
        String errMsg = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            // CSVFormat.DEFAULT reads comma-separated fields with double-quote quoting.
            CSVFormat format = CSVFormat.DEFAULT;
            CSVParser parser = new CSVParser(br, format);
            List<CSVRecord> records;
            try {
                // All records are parsed into memory; closing the parser in finally releases the
                // reader even when parsing fails.
                records = parser.getRecords();
            } finally {
                parser.close();
            }

            boolean isFirstLine = true, threeColumn = true;
            // 已导入的单词数，作为顺序排序值
            int rank = 0;

            for (int i = 0; i < records.size(); i++) {

                CSVRecord csvRecord = records.get(i);
                long size = csvRecord.size();
                if (isFirstLine) {
                    // The first record fixes the layout for the whole file: more than two fields
                    // means word, phonetic, translation, example, otherwise word and translation;
                    // only this record is checked for a header label.
                    threeColumn = size > 2;
                    isFirstLine = false;
                    String firstCell = csvRecord.get(0);
                    if ("单词".equals(firstCell) || "标题".equals(firstCell)) {
                        continue;
                    }
                }
                String word = csvRecord.get(0);
                // Unlike the Excel import, a blank word skips only that record and reading
                // continues.
                if (StrUtil.isEmpty(word)) {
                    continue;
                }
                String usphone = "", ukphone = "", trans = "", example = "";
                if (threeColumn) {
                    // Size checks leave columns missing from a short record as empty strings.
                    if (size > 1) {
                        ukphone = usphone = csvRecord.get(1);
                    }
                    if (size > 2) {
                        trans = csvRecord.get(2);
                    }
                    if (size > 3) {
                        example = csvRecord.get(3);
                    }
                } else {
                    if (size > 1) {
                        trans = csvRecord.get(1);
                    }
                }

                WordTable bean = new WordTable();
                bean.id = System.nanoTime();
                bean.word = csvRecord.get(0);
                bean.bookId = bookId;
                // rank counts only stored words, so sequential order starts at 0 whether or not a
                // header was skipped.
                bean.randomRank = isSortRandom ? RandomUtil.getRandomFourInt() : rank;
                bean.english = book.english;
                bean.custom = true;
                bean.usphone = usphone;
                bean.ukphone = ukphone;
                bean.markdown = markdown;
                // Only the markdown flag gates autoSplit here; the book's language type is not
                // consulted.
                if (!markdown) {
                    trans = autoSplit(trans);
                }
                bean.trans = trans;
                bean.firstLetter = word.substring(0, 1).toUpperCase();
                bean.example = example;
                list.add(bean);
                rank++;
            }
            WordDao.putAll(list);
            flag = true;
        } catch (IOException | ParseException e) {
            e.printStackTrace();
            errMsg = e.getLocalizedMessage();
        }

        if (flag) {
            return "导入成功!";
        } else {
            return "导入失败!，错误信息：" + errMsg;
        }
    }
}
