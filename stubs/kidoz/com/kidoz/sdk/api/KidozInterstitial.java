/* Stand-in for the Kidoz Android SDK: interstitial and rewarded video.
 * A load fills when the SDK is initialised with an app id; there are no offers when the app id is empty. */
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * Unlike the Kidoz SDK, loads send no request: they fill whenever the SDK is initialised with a
 * non-empty app id, and show displays nothing, posting opened, any reward and closed immediately.
 */
public class KidozInterstitial {

    public enum AD_TYPE {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    public final Activity activity;
    public final AD_TYPE adType;
    public boolean loaded;
    public BaseInterstitial.IOnInterstitialEventListener eventListener;
    public BaseInterstitial.IOnInterstitialRewardedEventListener rewardedListener;

    public KidozInterstitial(Activity activity, AD_TYPE adType) {
        this.activity = activity;
        this.adType = adType;
    }

    public void setOnInterstitialEventListener(BaseInterstitial.IOnInterstitialEventListener listener) {
        eventListener = listener;
    }

    public void setOnInterstitialRewardedEventListener(
            BaseInterstitial.IOnInterstitialRewardedEventListener listener) {
        rewardedListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        final boolean filled = KidozSDK.isInitialised()
                && KidozSDK.appId != null && !KidozSDK.appId.isEmpty();
        final boolean noOffers = KidozSDK.isInitialised() && !filled;
        post(() -> {
            loaded = filled;
            if (eventListener == null) {
                return;
            }
            if (filled) {
                eventListener.onReady();
            } else if (noOffers) {
                eventListener.onNoOffers();
            } else {
                eventListener.onLoadFailed();
            }
        });
    }

    /** Opened, then (rewarded video) the reward, then closed; nothing happens when not loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            if (eventListener != null) {
                eventListener.onOpened();
            }
        });
        if (adType == AD_TYPE.REWARDED_VIDEO) {
            post(() -> {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedStarted();
                    rewardedListener.onRewardReceived();
                }
            });
        }
        post(() -> {
            if (eventListener != null) {
                eventListener.onClosed();
            }
        });
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
