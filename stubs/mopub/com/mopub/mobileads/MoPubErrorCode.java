/* Stand-in for the MoPub Android SDK: error codes (the adapters report the name). */
package com.mopub.mobileads;

/**
 * Only two of MoPub's error codes.
 */
public enum MoPubErrorCode {
    NO_FILL,
    AD_NOT_AVAILABLE
}
