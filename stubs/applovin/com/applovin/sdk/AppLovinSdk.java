/* Stand-in for the AppLovin Android SDK: key, settings and context kept in public fields. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

public class AppLovinSdk {
    public static final String VERSION = "10.1.2";
    public static AppLovinSdk lastInstance;
    public static final Set<String> noFill = new HashSet<>();

    public final String sdkKey;
    public final AppLovinSdkSettings settings;
    public final Context context;
    public final AppLovinAdService adService = new AppLovinAdService();
    private String mediationProvider;

    AppLovinSdk(String sdkKey, AppLovinSdkSettings settings, Context context) {
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.context = context;
    }

    /**
     * Makes a new instance on every call and records it in lastInstance, unlike the SDK, which
     * reuses one instance per SDK key.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings,
                                          Context context) {
        lastInstance = new AppLovinSdk(sdkKey, settings, context);
        return lastInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /**
     * Reports success with an empty configuration on the next main-looper turn and contacts no
     * server.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }
}
