package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Server answer {code, msg, data:{orderInfo}}; orderInfo is the Alipay order string.
 */
public class BaseResult {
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
        private String orderInfo;

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}
