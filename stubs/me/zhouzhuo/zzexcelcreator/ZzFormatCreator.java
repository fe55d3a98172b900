// Stand-in for the maker's ZzFormatCreator: builds a jxl cell format (font, alignment, wrap, colours) step by step.
package me.zhouzhuo.zzexcelcreator;

import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

public class ZzFormatCreator {

    private static final ZzFormatCreator INSTANCE = new ZzFormatCreator();

    private WritableFont font;
    private WrapFormat format;

    /** Shared creator; each createCellFont starts a new format, so formats got earlier stay as they are. */
    public static ZzFormatCreator getInstance() {
        return INSTANCE;
    }

    public static ZzFormatCreator newInstance() {
        return new ZzFormatCreator();
    }

    public ZzFormatCreator createCellFont(WritableFont.FontName fontName) {
        font = new WritableFont(fontName);
        format = new WrapFormat(font);
        return this;
    }

    public ZzFormatCreator setAlignment(Alignment alignment, VerticalAlignment verticalAlignment) throws WriteException {
        format.setAlignment(alignment);
        format.setVerticalAlignment(verticalAlignment);
        return this;
    }

    public ZzFormatCreator setFontBold(boolean bold) throws WriteException {
        font.setBoldStyle(bold ? WritableFont.BOLD : WritableFont.NO_BOLD);
        return this;
    }

    /** widthPx: the width of a wrapping column in pixels (about 7 per character). */
    public ZzFormatCreator setWrapContent(boolean wrap, int widthPx) throws WriteException {
        format.setWrap(wrap);
        format.widthPx = wrap ? widthPx : 0;
        return this;
    }

    public ZzFormatCreator setFontColor(Colour colour) throws WriteException {
        font.setColour(colour);
        return this;
    }

    public ZzFormatCreator setBackgroundColor(Colour colour) throws WriteException {
        format.setBackground(colour);
        return this;
    }

    public ZzFormatCreator setFontSize(int size) throws WriteException {
        font.setPointSize(size);
        return this;
    }

    public WritableCellFormat getCellFormat() {
        return format;
    }

    static final class WrapFormat extends WritableCellFormat {
        int widthPx;

        WrapFormat(WritableFont font) {
            super(font);
        }
    }
}
