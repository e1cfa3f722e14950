/* Stand-in for the MoPub Android SDK: version and initialization (no network). */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {

    public static final String SDK_VERSION = "5.16.4";

    public static boolean sdkInitialized;
    public static Context context;
    public static SdkConfiguration configuration;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /** Always succeeds; the listener hears of it on the main looper. */
    public static void initializeSdk(Context ctx, SdkConfiguration sdkConfiguration,
            final SdkInitializationListener listener) {
        context = ctx;
        configuration = sdkConfiguration;
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkInitialized = true;
            if (listener != null) {
                listener.onInitializationFinished();
            }
        });
    }
}
