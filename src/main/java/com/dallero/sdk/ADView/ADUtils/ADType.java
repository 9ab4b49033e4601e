package com.dallero.sdk.ADView.ADUtils;

/**
 * Ad types supported by the sdk.
 */
public class ADType {
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;

    /**
     * Only 0 and 1 pass; any other ad type is rejected.
     */
    public static boolean isInputValid(int adType) {
        return adType == IMAGE || adType == VIDEO;
    }
}
