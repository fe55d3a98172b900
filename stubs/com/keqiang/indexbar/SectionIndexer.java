// Stand-in for the keqiang indexbar library: sorted items with their letter sections.
package com.keqiang.indexbar;

import java.util.List;

public class SectionIndexer<T> {
    private final List<T> data;
    private final String[] sections;
    private final int[] sectionStarts;
    private final int[] sectionOfPosition;

    SectionIndexer(List<T> data, String[] sections, int[] sectionStarts, int[] sectionOfPosition) {
        this.data = data;
        this.sections = sections;
        this.sectionStarts = sectionStarts;
        this.sectionOfPosition = sectionOfPosition;
    }

    public List<T> getData() {
        return data;
    }

    public String[] getSections() {
        return sections;
    }

    public int getPositionForSection(int section) {
        return section >= 0 && section < sectionStarts.length ? sectionStarts[section] : -1;
    }

    public int getSectionForPosition(int position) {
        return position >= 0 && position < sectionOfPosition.length ? sectionOfPosition[position] : -1;
    }
}
