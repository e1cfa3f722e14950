/* Stand-in for the Yandex Mobile Ads Android SDK: no network; initialization completes on the
 * main looper and the passed-in flags stay in the fields. */
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    public static boolean loggingEnabled;
    public static Boolean userConsent;
    public static boolean initialized;

    private MobileAds() {
    }

    public static String getLibraryVersion() {
        return "4.0.0";
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationCompleted();
            }
        });
    }
}
