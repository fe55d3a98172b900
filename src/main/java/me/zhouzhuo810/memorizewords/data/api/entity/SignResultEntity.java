package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Signature check answer; code 0 means refused, close asks the app to exit.
 */
public class SignResultEntity {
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
        private boolean close;

        public boolean isClose() {
            return close;
        }
    }
}
