/* Stand-in for the Google Mobile Ads SDK: global settings in public static fields. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /* Ad unit ids whose interstitial and rewarded loads end in no fill. */
    public static final java.util.Set<String> noFill = new java.util.HashSet<>();
    public static RequestConfiguration requestConfiguration = new RequestConfiguration();
    public static boolean mediationAdapterInitializationDisabled;
    public static boolean appMuted;

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitializationDisabled = true;
    }

    /**
     * Completes with an empty status on the next main-looper turn and contacts no server.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
