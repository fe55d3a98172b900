/*
 * Carries the update check answer: the download link, notes and version name of the newer version,
 * whether to update automatically, and five per-store booleans. All are read only through getters,
 * so the caller decides what each store flag changes.
 */
package me.zhouzhuo810.memorizewords.data.entity;

import me.zhouzhuo810.memorizewords.data.api.entity.DataResult;

/**
 * Update check answer; code 1 means a newer version exists.
 */
public class CheckUpdateEntity extends DataResult<CheckUpdateEntity.DataEntity> {
    public static class DataEntity {
        private String downloadUrl;
        private String upgradeNote;
        private String versionName;
        private boolean needAuto;
        /**
         * One flag per app store; each reads false when the answer leaves it out, since boolean
         * fields default to false.
         */
        private boolean hwAppstore;
        private boolean xmAppstore;
        private boolean opAppstore;
        private boolean ryAppstore;
        private boolean vvAppstore;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getUpgradeNote() {
            return upgradeNote;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isNeedAuto() {
            return needAuto;
        }

        public boolean isHwAppstore() {
            return hwAppstore;
        }

        public boolean isXmAppstore() {
            return xmAppstore;
        }

        public boolean isOpAppstore() {
            return opAppstore;
        }

        public boolean isRyAppstore() {
            return ryAppstore;
        }

        public boolean isVvAppstore() {
            return vvAppstore;
        }
    }
}
