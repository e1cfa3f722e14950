/* Stand-in for the Kidoz Android SDK: initialization, logging and the banner factory.
 * No network: initialization succeeds when both the app id and the token are non-empty. */
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

/**
 * Unlike the Kidoz SDK, initialize contacts no server: it succeeds when app id and token are both
 * non-empty, and a failed attempt leaves it uninitialised so a later call retries.
 */
public class KidozSDK {

    public static String appId;
    public static String token;
    public static Activity activity;
    public static boolean loggingEnabled;
    public static boolean initialised;
    public static SDKEventListener sdkListener;

    public static String getSDKVersion() {
        return "8.9.0";
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static void setSDKListener(SDKEventListener listener) {
        sdkListener = listener;
    }

    /** A second call once initialised does nothing. */
    public static void initialize(Activity hostActivity, String appID, String securityToken) {
        if (initialised) {
            return;
        }
        activity = hostActivity;
        appId = appID;
        token = securityToken;
        final SDKEventListener listener = sdkListener;
        final boolean ok = appID != null && !appID.isEmpty()
                && securityToken != null && !securityToken.isEmpty();
        initialised = ok;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                listener.onInitSuccess();
            } else {
                listener.onInitError("Invalid app id or token");
            }
        });
    }

    public static KidozBannerView getKidozBanner(Activity hostActivity) {
        return new KidozBannerView(hostActivity);
    }
}
