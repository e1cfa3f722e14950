/* Stand-in for the Unity Ads Android SDK: banner error codes. */
package com.unity3d.services.banners;

public enum BannerErrorCode {
    NO_FILL,
    NATIVE_ERROR
}
