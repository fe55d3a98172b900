// Stand-in for the index-bar library: a list item sorted and grouped by its first letter.
package com.keqiang.indexbar;


public abstract class AbsIndexModel {
    public abstract String getFullName();

    public String getFullLetters() {
        return getFullName();
    }

    public String getSortLetter() {
        String letters = getFullLetters();
        if (letters == null || letters.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(letters.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
