package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * The home page notice; code 0 means there is none. content is HTML.
 */
public class BannerNoticeEntity extends DataResult<BannerNoticeEntity.DataEntity> {
    public static class DataEntity {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
