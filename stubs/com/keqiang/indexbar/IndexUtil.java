// Stand-in for the keqiang indexbar library: sorts items by letter ("#" last) and builds their sections.
package com.keqiang.indexbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexUtil {

    public static <T extends AbsIndexModel> SectionIndexer<T> sortData(List<T> list) {
        final Map<T, String[]> keys = new HashMap<>();
        List<T> data = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                String letters = t.getFullLetters();
                keys.put(t, new String[]{t.getSortLetter(), letters == null ? "" : letters});
                data.add(t);
            }
        }
        Collections.sort(data, (a, b) -> {
            String[] ka = keys.get(a), kb = keys.get(b);
            boolean oa = "#".equals(ka[0]), ob = "#".equals(kb[0]);
            if (oa != ob) {
                return oa ? 1 : -1;
            }
            int c = ka[0].compareTo(kb[0]);
            return c != 0 ? c : ka[1].compareToIgnoreCase(kb[1]);
        });
        List<String> sections = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        int[] sectionOfPosition = new int[data.size()];
        for (int i = 0; i < data.size(); i++) {
            String letter = keys.get(data.get(i))[0];
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                starts.add(i);
            }
            sectionOfPosition[i] = sections.size() - 1;
        }
        int[] sectionStarts = new int[starts.size()];
        for (int i = 0; i < sectionStarts.length; i++) {
            sectionStarts[i] = starts.get(i);
        }
        return new SectionIndexer<>(data, sections.toArray(new String[0]), sectionStarts, sectionOfPosition);
    }
}
