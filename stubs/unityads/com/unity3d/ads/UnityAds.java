/* Stand-in for the Unity Ads Android SDK: no network, no real ads. Loads fill on the main
 * looper unless the placement id is empty or in noFill (NO_FILL); the passed-in values stay in the fields. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { }

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { }

    public enum UnityAdsShowCompletionState { COMPLETED }

    public static boolean debugMode;
    public static boolean initialized;
    public static String gameId;
    public static boolean testMode;
    public static boolean enablePerPlacementLoad;
    public static final Set<String> loadedPlacements = new HashSet<>();
    public static final Set<String> noFill = new HashSet<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UnityAds() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isSupported() {
        // Always true here, whereas the SDK checks whether the device can run it.
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  boolean enablePerPlacementLoad,
                                  final IUnityAdsInitializationListener listener) {
        UnityAds.gameId = gameId;
        UnityAds.testMode = testMode;
        UnityAds.enablePerPlacementLoad = enablePerPlacementLoad;
        // Initialization always succeeds one main-looper turn later and onInitializationFailed is
        // never called, unlike the SDK, which can fail.
        MAIN.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        MAIN.post(() -> {
            if (placementId == null || placementId.isEmpty() || noFill.contains(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill");
            } else {
                loadedPlacements.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, final String placementId,
                            final IUnityAdsShowListener listener) {
        if (!loadedPlacements.remove(placementId)) {
            // The error is null since this stub's UnityAdsShowError has no values; the SDK passes
            // an error constant.
            MAIN.post(() -> listener.onUnityAdsShowFailure(placementId, null, "Placement not ready"));
            return;
        }
        MAIN.post(() -> listener.onUnityAdsShowStart(placementId));
        MAIN.post(() -> listener.onUnityAdsShowComplete(placementId,
                UnityAdsShowCompletionState.COMPLETED));
    }
}
