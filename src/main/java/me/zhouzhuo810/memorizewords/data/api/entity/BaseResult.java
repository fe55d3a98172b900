package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Server answer {code, msg, data:{orderInfo}}; orderInfo is the Alipay order string.
 */
public class BaseResult extends DataResult<BaseResult.DataEntity> {
    public static class DataEntity {
        private String orderInfo;

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}
