package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Sign-in answer; code 1 carries the access key.
 */
public class QqAuthEntity extends DataResult<QqAuthEntity.DataEntity> {
    public static class DataEntity {
        private String accessKey;

        public String getAccessKey() {
            return accessKey;
        }
    }
}
