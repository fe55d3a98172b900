package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Signature check answer; code 0 means refused, close asks the app to exit.
 */
public class SignResultEntity extends DataResult<SignResultEntity.DataEntity> {
    public static class DataEntity {
        private boolean close;

        public boolean isClose() {
            return close;
        }
    }
}
