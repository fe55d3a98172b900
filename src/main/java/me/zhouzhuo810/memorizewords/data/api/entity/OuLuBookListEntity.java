/*
 * Holds the user's word lists from the Eudic open API. Unlike the app's own server answers it has
 * no code or msg, only data, which is null when the answer omits it.
 */
package me.zhouzhuo810.memorizewords.data.api.entity;

import java.util.List;

/**
 * Eudic open API: the user's word lists.
 */
public class OuLuBookListEntity {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String id;
        private String language;
        private String name;

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getName() {
            return name;
        }
    }
}
