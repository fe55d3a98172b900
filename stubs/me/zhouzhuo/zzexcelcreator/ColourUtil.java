// Stand-in for the maker's ColourUtil: a "#rrggbb" colour as a jxl palette colour, whose RGB ZzExcelCreator writes into the workbook.
package me.zhouzhuo.zzexcelcreator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jxl.format.Colour;
import jxl.format.RGB;

public class ColourUtil {

    /** Palette colours given a custom RGB; ZzExcelCreator sets them in each workbook it writes. */
    static final Map<Colour, Integer> CUSTOM = new ConcurrentHashMap<>();

    /** Takes the nearest colour of the default palette (indices 8-63) and gives it exactly this RGB. */
    public static Colour getCustomColor1(String hex) {
        int rgb = Integer.parseInt(hex.substring(hex.length() - 6), 16);
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        Colour best = Colour.WHITE;
        int bestDistance = Integer.MAX_VALUE;
        for (Colour colour : Colour.getAllColours()) {
            RGB c = colour.getDefaultRGB();
            int dr = c.getRed() - r, dg = c.getGreen() - g, db = c.getBlue() - b;
            int distance = dr * dr + dg * dg + db * db;
            if (colour.getValue() >= 8 && colour.getValue() < 0x40 && distance < bestDistance) {
                best = colour;
                bestDistance = distance;
            }
        }
        CUSTOM.put(best, rgb);
        return best;
    }
}
