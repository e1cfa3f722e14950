/* Stand-in for the IronSource Android SDK: error with code and message. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** No ads to show (demand-only interstitial and rewarded). */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    /** Banner no fill. */
    public static final int ERROR_BN_LOAD_NO_FILL = 606;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
