/* Stand-in for the IronSource Android SDK: version string. */
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        // Fixed here; the SDK returns its own version.
        return "7.1.5";
    }
}
