/* Stand-in for the Audience Network Android SDK: the load, show and state code InterstitialAd and
   RewardedVideoAd share (not SDK API). */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.function.Consumer;

abstract class FullscreenAd<L extends AdListener> implements Ad {
    public final String placementId;
    public L listener;
    public boolean loaded;
    public boolean destroyed;

    FullscreenAd(String placementId) {
        this.placementId = placementId;
    }

    /** The events a show posts, in order, each in its own task on the main looper. */
    abstract List<Consumer<L>> showEvents();

    void load(final L target) {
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

    public boolean show() {
        final L target = listener;
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        // All events are queued at once, so dismissal follows display with no user action, unlike
        // Audience Network.
        for (Consumer<L> event : showEvents()) {
            main.post(() -> event.accept(target));
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
