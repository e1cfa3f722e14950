/* Stand-in for the IronSource Android SDK: static API; loads fill on the main looper, no network. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the IronSource SDK, nothing here touches the network: init and the setters only record
 * their arguments in static fields, and each load answers on the main looper from the instance id
 * or the noFill set alone.
 */
public final class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        BANNER
    }

    public static String appKey;
    public static final Set<AD_UNIT> initializedUnits = new HashSet<>();
    public static final Set<AD_UNIT> demandOnlyUnits = new HashSet<>();
    public static final Map<String, String> metaData = new HashMap<>();
    public static Boolean consent;
    public static IronSourceSegment segment;
    public static boolean adaptersDebug;
    public static LogListener logListener;
    public static Activity resumedActivity;
    public static ISDemandOnlyInterstitialListener interstitialListener;
    public static ISDemandOnlyRewardedVideoListener rewardedListener;
    public static final Set<String> readyInterstitials = new HashSet<>();
    public static final Set<String> readyRewarded = new HashSet<>();
    /** Banner placement names that answer no fill; only a test fills it. */
    public static final Set<String> noFill = new HashSet<>();

    private IronSource() {
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static boolean isEmpty(String id) {
        return id == null || id.isEmpty();
    }

    private static IronSourceError noFill(int code) {
        return new IronSourceError(code, "No ads to show");
    }

    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        IronSource.appKey = appKey;
        initializedUnits.addAll(Arrays.asList(units));
    }

    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... units) {
        IronSource.appKey = appKey;
        demandOnlyUnits.addAll(Arrays.asList(units));
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setSegment(IronSourceSegment value) {
        segment = value;
    }

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }

    // Demand-only interstitial

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    /** An empty instance id ends in error 509 (no ads to show). */
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        post(() -> {
            if (isEmpty(instanceId)) {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, noFill(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW));
            } else {
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    /** Opened then closed; show-failed with error 509 when the instance is not ready. */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener target = interstitialListener;
        if (!readyInterstitials.remove(instanceId)) {
            post(() -> target.onInterstitialAdShowFailed(instanceId, noFill(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW)));
            return;
        }
        // Opened and closed are posted back to back, so the close arrives with no ad displayed,
        // where the real SDK closes only when the user dismisses the ad.
        post(() -> target.onInterstitialAdOpened(instanceId));
        post(() -> target.onInterstitialAdClosed(instanceId));
    }

    // Demand-only rewarded video

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /** An empty instance id ends in error 509 (no ads to show). */
    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        post(() -> {
            if (isEmpty(instanceId)) {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, noFill(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW));
            } else {
                readyRewarded.add(instanceId);
                rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    /** Opened, rewarded, then closed; show-failed with error 509 when the instance is not ready. */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener target = rewardedListener;
        if (!readyRewarded.remove(instanceId)) {
            post(() -> target.onRewardedVideoAdShowFailed(instanceId, noFill(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW)));
            return;
        }
        // The reward is posted on every successful show, unlike the real SDK, which rewards only a
        // completed view.
        post(() -> target.onRewardedVideoAdOpened(instanceId));
        post(() -> target.onRewardedVideoAdRewarded(instanceId));
        post(() -> target.onRewardedVideoAdClosed(instanceId));
    }

    // Banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** A null or empty placement name loads the default placement; one in noFill ends in error 606 (banner no fill). */
    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        banner.placementName = placementName;
        post(() -> {
            if (banner.destroyed || banner.getBannerListener() == null) {
                return;
            }
            // Any placement outside noFill fills here with no request sent, unlike the real SDK.
            if (noFill.contains(placementName)) {
                banner.loaded = false;
                banner.getBannerListener().onBannerAdLoadFailed(noFill(IronSourceError.ERROR_BN_LOAD_NO_FILL));
            } else {
                banner.loaded = true;
                banner.getBannerListener().onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroyed = true;
            banner.loaded = false;
            banner.setBannerListener(null);
        }
    }
}
