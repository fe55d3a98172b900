// Stand-in for the keqiang huaweiscan library: the scan options the app sets (no camera here, so none takes effect).
package com.keqiang.huaweiscan;

public class ScanConfig {

    public static ScanConfig copy() {
        return new ScanConfig();
    }

    public ScanConfig couldScanImg(boolean could) {
        return this;
    }
}
