/* Stand-in for the Audience Network Android SDK: rewarded video; fills on load, no network; no fill for an empty
   placement id or one in AudienceNetworkAds.noFill. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    public final String placementId;
    public RewardedVideoAdListener listener;
    public boolean loaded;
    public boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        final RewardedVideoAdListener target = config.listener;
        listener = target;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId == null || placementId.isEmpty()
                    || AudienceNetworkAds.noFill.contains(placementId)) {
                target.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            } else {
                loaded = true;
                target.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Impression (the shown report), completed (reward), then closed, posted on the main looper. */
    public boolean show() {
        final RewardedVideoAdListener target = listener;
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> target.onLoggingImpression(this));
        main.post(target::onRewardedVideoCompleted);
        main.post(target::onRewardedVideoClosed);
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class LoadConfig {
        RewardedVideoAdListener listener;

        public LoadConfig withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
