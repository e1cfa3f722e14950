/* Stand-in for the myTarget Android SDK: debug mode and initialization (no network, no callback). */
package com.my.target.common;

import android.content.Context;

public class MyTargetManager {

    public static boolean debugMode;
    public static boolean initialized;
    public static Context context;

    public MyTargetManager() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void initSdk(Context ctx) {
        context = ctx;
        initialized = true;
    }
}
