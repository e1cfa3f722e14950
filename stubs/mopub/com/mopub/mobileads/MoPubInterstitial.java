/* Stand-in for the MoPub Android SDK: interstitial ads.
 * A load fills unless the unit id is empty (NO_FILL); show gives shown, then dismissed. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public final Activity activity;
    public final String adUnitId;
    public InterstitialAdListener listener;
    public boolean testing;
    public String keywords;
    public String userDataKeywords;
    public boolean loaded;
    public boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setUserDataKeywords(String userDataKeywords) {
        this.userDataKeywords = userDataKeywords;
    }

    public boolean isReady() {
        return loaded && !destroyed;
    }

    public void load() {
        // Fill depends only on a non-empty unit id, with no request, unlike the SDK, which fetches
        // an ad from its server.
        final boolean filled = adUnitId != null && !adUnitId.isEmpty();
        post(() -> {
            if (destroyed) {
                return;
            }
            loaded = filled;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /** Nothing happens when no ad is ready. */
    public void show() {
        if (!isReady()) {
            return;
        }
        loaded = false;
        // Nothing is displayed; shown and dismissed are posted back to back, whereas the SDK
        // reports dismissal when the user closes the ad.
        post(() -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
