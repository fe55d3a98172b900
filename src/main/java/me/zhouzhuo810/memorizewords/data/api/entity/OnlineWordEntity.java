/*
 * Carries the list of online word books from the server, one DataEntity per book with its id,
 * name, word count, download link and picture link. The fields are read only through getters. The
 * one exception is hasDownload, which the client sets; it is transient and so left out of
 * serialized forms.
 */
package me.zhouzhuo810.memorizewords.data.api.entity;

import java.util.List;

/**
 * The online word books; code 1 means OK. downloadUrl points at a zip of word JSON lines.
 */
public class OnlineWordEntity extends DataResult<List<OnlineWordEntity.DataEntity>> {
    public static class DataEntity {
        private String id;
        private String name;
        private int wordCount;
        /**
         * Boxed, unlike the other counts, so it is null when the answer lacks the field, and
         * unboxing it without a check throws.
         */
        private Integer downloadQty;
        private String downloadUrl;
        private String picUrl;
        private int languageType;
        private int otherType;
        private boolean forVp;
        // Set on the client, not sent by the server.
        private transient boolean hasDownload;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getWordCount() {
            return wordCount;
        }

        public Integer getDownloadQty() {
            return downloadQty;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getLanguageType() {
            return languageType;
        }

        public int getOtherType() {
            return otherType;
        }

        public boolean isForVp() {
            return forVp;
        }

        public boolean isHasDownload() {
            return hasDownload;
        }

        public void setHasDownload(boolean hasDownload) {
            this.hasDownload = hasDownload;
        }
    }
}
