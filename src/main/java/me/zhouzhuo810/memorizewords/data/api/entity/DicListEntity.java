package me.zhouzhuo810.memorizewords.data.api.entity;

import java.util.List;

/**
 * Dictionary rows of one type (prices, the QQ group key); code 1 means OK.
 */
public class DicListEntity extends DataResult<List<DicListEntity.DataEntity>> {
    public static class DataEntity {
        private String id;
        private String dicNote;
        private String dicNote2;
        private String dicNote3;
        // Set on the client, not sent by the server.
        private transient boolean choose;

        public String getId() {
            return id;
        }

        public String getDicNote() {
            return dicNote;
        }

        public String getDicNote2() {
            return dicNote2;
        }

        public String getDicNote3() {
            return dicNote3;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        @Override
        public String toString() {
            return dicNote2;
        }
    }
}
