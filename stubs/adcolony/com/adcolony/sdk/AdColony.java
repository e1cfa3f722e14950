/* Stand-in for the AdColony Android SDK: requests answer on the main looper;
   an empty zone, or one in noFill, is not filled. */
package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdColony {
    public static Application application;
    public static AdColonyAppOptions appOptions;
    public static String appId;
    public static String[] zoneIds;
    public static AdColonyRewardListener rewardListener;
    public static final Map<String, AdColonyZone> zones = new HashMap<>();
    public static final Set<String> noFill = new HashSet<>();

    public static boolean configure(Application app, AdColonyAppOptions options, String appId,
                                    String... zoneIds) {
        if (app == null || appId == null || appId.isEmpty()) {
            return false;
        }
        application = app;
        appOptions = options;
        AdColony.appId = appId;
        AdColony.zoneIds = zoneIds;
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static AdColonyZone getZone(String zoneId) {
        return zones.get(zoneId);
    }

    public static boolean requestInterstitial(String zoneId,
                                              AdColonyInterstitialListener listener) {
        if (application == null || listener == null) {
            return false;
        }
        // No network request is made here; the answer comes from this fixed rule, unlike the SDK,
        // which fetches ads from its servers.
        post(() -> {
            if (zoneId == null || zoneId.isEmpty() || noFill.contains(zoneId)) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId, false));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener,
                                        AdColonyAdSize size) {
        if (application == null || listener == null) {
            return false;
        }
        post(() -> {
            if (zoneId == null || zoneId.isEmpty() || noFill.contains(zoneId)) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId, false));
            } else {
                listener.onRequestFilled(new AdColonyAdView(application, zoneId, size, listener));
            }
        });
        return true;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
