package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Sign-in answer; code 1 carries the access key.
 */
public class QqAuthEntity {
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
        private String accessKey;

        public String getAccessKey() {
            return accessKey;
        }
    }
}
