/* Stand-in for the MoPub Android SDK: rewarded ads by unit id.
 * A load fills unless the unit id is empty or in noFill (NO_FILL); show gives started, completed, closed. */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MoPubRewardedAds {

    public static MoPubRewardedAdListener listener;
    public static final Set<String> loadedUnits = new HashSet<>();
    public static final Set<String> noFill = new HashSet<>();
    public static final Map<String, MoPubRewardedAdManager.RequestParameters> requests = new HashMap<>();

    public static void setRewardedAdListener(MoPubRewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return loadedUnits.contains(adUnitId);
    }

    public static void loadRewardedAd(final String adUnitId,
            MoPubRewardedAdManager.RequestParameters parameters) {
        requests.put(adUnitId, parameters);
        // Fill is decided locally from the unit id and the noFill set, with no request to an ad
        // server as the SDK makes.
        final boolean filled = adUnitId != null && !adUnitId.isEmpty() && !noFill.contains(adUnitId);
        post(() -> {
            if (filled) {
                loadedUnits.add(adUnitId);
            }
            MoPubRewardedAdListener l = listener;
            if (l == null) {
                return;
            }
            if (filled) {
                l.onRewardedAdLoadSuccess(adUnitId);
            } else {
                l.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static void showRewardedAd(final String adUnitId) {
        if (!loadedUnits.remove(adUnitId)) {
            post(() -> {
                if (listener != null) {
                    listener.onRewardedAdShowError(adUnitId, MoPubErrorCode.AD_NOT_AVAILABLE);
                }
            });
            return;
        }
        // No video plays; started, completed and closed are posted in a row, so the reward comes
        // without any viewing, unlike the SDK.
        post(() -> {
            if (listener != null) {
                listener.onRewardedAdStarted(adUnitId);
            }
        });
        post(() -> {
            if (listener != null) {
                Set<String> ids = new HashSet<>(Collections.singleton(adUnitId));
                listener.onRewardedAdCompleted(ids, new MoPubReward());
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onRewardedAdClosed(adUnitId);
            }
        });
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
