/* Stand-in for the Unity Ads Android SDK: banner error. */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    private final String errorMessage;
    private final BannerErrorCode errorCode;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public BannerErrorCode getErrorCode() {
        return errorCode;
    }
}
