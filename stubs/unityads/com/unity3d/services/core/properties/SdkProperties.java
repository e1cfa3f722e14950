/* Stand-in for the Unity Ads Android SDK: version properties. */
package com.unity3d.services.core.properties;

public final class SdkProperties {
    private SdkProperties() {
    }

    public static String getVersionName() {
        return "3.7.1";
    }
}
