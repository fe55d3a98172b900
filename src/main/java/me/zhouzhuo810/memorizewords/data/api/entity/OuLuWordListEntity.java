package me.zhouzhuo810.memorizewords.data.api.entity;

import java.util.List;

/**
 * Eudic open API: one page of the words in a list.
 */
public class OuLuWordListEntity {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String word;
        private String exp;

        public String getWord() {
            return word;
        }

        public String getExp() {
            return exp;
        }
    }
}
