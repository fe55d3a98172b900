// Stand-in for the maker's ZzExcelCreator: reads and writes .xls sheets through jxl.
package me.zhouzhuo.zzexcelcreator;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ZzExcelCreator {

    private Workbook readBook;
    private Sheet readSheet;
    private WritableWorkbook writeBook;
    private WritableSheet writeSheet;

    /** Each call gives a fresh creator for one file. */
    public static ZzExcelCreator getInstance() {
        return new ZzExcelCreator();
    }

    public ZzExcelCreator openExcel(File file) throws IOException, BiffException {
        readBook = Workbook.getWorkbook(file);
        return this;
    }

    public ZzExcelCreator openSheet(int index) {
        readSheet = readBook.getSheet(index);
        return this;
    }

    /** The cell's text, or "" for a blank cell or one outside the sheet. */
    public String getCellContent(int col, int row) {
        if (col >= readSheet.getColumns() || row >= readSheet.getRows()) {
            return "";
        }
        return readSheet.getCell(col, row).getContents();
    }

    /** Creates dirPath/fileName.xls, written on close(). */
    public ZzExcelCreator createExcel(String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        writeBook = Workbook.createWorkbook(new File(dir, fileName + ".xls"));
        return this;
    }

    public ZzExcelCreator createSheet(String name) {
        writeSheet = writeBook.createSheet(name, writeBook.getNumberOfSheets());
        return this;
    }

    /** A wrapping format from ZzFormatCreator also widens the column to its wrap width. */
    public void fillContent(int col, int row, String content, WritableCellFormat format) throws WriteException {
        writeSheet.addCell(new Label(col, row, content, format));
        if (format instanceof ZzFormatCreator.WrapFormat) {
            int chars = ((ZzFormatCreator.WrapFormat) format).widthPx / 7;
            if (writeSheet.getColumnView(col).getSize() < chars * 256) {
                writeSheet.setColumnView(col, chars);
            }
        }
    }

    /** Rows from..to (both included) get the height in points, as WPS shows it. */
    public void setRowHeightLikeWPSFromTo(int from, int to, int height) throws WriteException {
        for (int row = from; row <= to; row++) {
            writeSheet.setRowView(row, height * 20);
        }
    }

    public void close() throws IOException, WriteException {
        if (writeBook != null) {
            for (Map.Entry<Colour, Integer> e : ColourUtil.CUSTOM.entrySet()) {
                int rgb = e.getValue();
                writeBook.setColourRGB(e.getKey(), rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
            }
            writeBook.write();
            writeBook.close();
            writeBook = null;
        }
        if (readBook != null) {
            readBook.close();
            readBook = null;
        }
    }
}
