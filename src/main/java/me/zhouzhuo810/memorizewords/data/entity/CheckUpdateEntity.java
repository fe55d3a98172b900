package me.zhouzhuo810.memorizewords.data.entity;

/**
 * Update check answer; code 1 means a newer version exists.
 */
public class CheckUpdateEntity {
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
        private String downloadUrl;
        private String upgradeNote;
        private String versionName;
        private boolean needAuto;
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
