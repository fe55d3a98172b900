/*
 * Carries a WeChat pay order from the server, with each DataEntity field read through its own
 * getter to fill the SDK's pay request.
 */
package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * A WeChat pay order; data maps onto the SDK's PayReq.
 */
public class WxPayResult extends DataResult<WxPayResult.DataEntity> {
    public static class DataEntity {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * Named packageValue because package is a Java keyword and cannot be a field name.
         */
        private String packageValue;
        private String sign;
        private String extData;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }

        public String getExtData() {
            return extData;
        }
    }
}
