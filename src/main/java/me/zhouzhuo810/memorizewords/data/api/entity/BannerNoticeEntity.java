package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * The home page notice; code 0 means there is none. content is HTML.
 */
public class BannerNoticeEntity {
    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
