/* Stand-in for the Audience Network Android SDK: global settings, kept in fields for tests. */
package com.facebook.ads;

import android.content.Context;

public final class AdSettings {
    public static boolean testMode;
    public static boolean debugBuild;
    public static boolean sdkDebugger;
    public static boolean mixedAudience;
    public static String[] dataProcessingOptions;
    public static int dataProcessingCountry;
    public static int dataProcessingState;

    private AdSettings() {
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setDebugBuild(boolean enabled) {
        debugBuild = enabled;
    }

    public static void turnOnSDKDebugger(Context context) {
        sdkDebugger = true;
    }

    public static void setMixedAudience(boolean enabled) {
        mixedAudience = enabled;
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        dataProcessingCountry = country;
        dataProcessingState = state;
    }
}
