/*
 * Carries the VIP state of a device from the server, read only through getters: days left, whether
 * VIP is forever, whether a trial was used, and flags for a custom button and for OAID.
 */
package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * VIP state of a device; code 1 means the answer holds data.
 */
public class VipLeftDayEntity extends DataResult<VipLeftDayEntity.DataEntity> {
    public static class DataEntity {
        private boolean customBtn;
        private int leftDays;
        private boolean forever;
        private boolean disableOAID;
        private boolean hasTry;
        /**
         * A String, unlike the int leftDays, so it can be null when absent and is not a number
         * ready for arithmetic.
         */
        private String useDays;

        public boolean isCustomBtn() {
            return customBtn;
        }

        public int getLeftDays() {
            return leftDays;
        }

        public boolean isForever() {
            return forever;
        }

        public boolean isDisableOAID() {
            return disableOAID;
        }

        public boolean isHasTry() {
            return hasTry;
        }

        public String getUseDays() {
            return useDays;
        }
    }
}
