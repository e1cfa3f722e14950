/* Stand-in for the Vungle Android SDK: no network, callbacks on the main looper. Error codes:
 * 1 no fill (empty placement id or one in noFill), 9 load before init, 10 play of an ad that is not loaded. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    public static String appId;
    public static Context context;
    public static VungleSettings settings;
    public static boolean initialized;
    public static Consent ccpaStatus;
    public static Consent consentStatus;
    public static String consentMessageVersion;
    public static AdConfig lastPlayConfig;
    /* Placements filled by a load and not yet played or taken. */
    public static final Set<String> loaded = new HashSet<>();
    public static final Set<String> noFill = new HashSet<>();

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Vungle() {
    }

    public static void init(String appId, Context context, final InitCallback callback,
                            VungleSettings settings) {
        Vungle.appId = appId;
        Vungle.context = context;
        Vungle.settings = settings;
        // Unlike the Vungle SDK, which contacts its servers and can report onError, this stub has
        // no network and always reports success on the main looper.
        MAIN.post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAd(placementId, null, callback);
    }

    public static void loadAd(final String placementId, AdConfig config,
                              final LoadAdCallback callback) {
        MAIN.post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException(9, "Vungle is not initialized"));
            } else if (placementId == null || placementId.isEmpty() || noFill.contains(placementId)) {
                callback.onError(placementId, new VungleException(1, "No fill"));
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    /* Placements whose id contains "reward" (any case) are played as rewarded. */
    public static void playAd(final String placementId, AdConfig config,
                              final PlayAdCallback callback) {
        lastPlayConfig = config;
        if (!loaded.remove(placementId)) {
            MAIN.post(() -> callback.onError(placementId,
                    new VungleException(10, "Ad is not loaded")));
            return;
        }
        // No ad screen is shown, unlike the Vungle SDK; start, the optional reward and end are
        // only posted in that order.
        MAIN.post(() -> callback.onAdStart(placementId));
        if (placementId.toLowerCase(Locale.ROOT).contains("reward")) {
            MAIN.post(() -> callback.onAdRewarded(placementId));
        }
        MAIN.post(() -> callback.onAdEnd(placementId));
    }

    public static VungleNativeAd getNativeAd(String placementId, AdConfig config,
                                             PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            return null;
        }
        return new VungleNativeAd(context, placementId, config, callback);
    }
}
