/* Stand-in for the myTarget Android SDK: interstitial ads.
 * A load fills unless the slot id is 0 or less (onNoAd("No Fill")); show gives display, video completed, dismiss. */
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.CustomParams;

public class InterstitialAd {

    public interface InterstitialAdListener {

        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    public final int slotId;
    public final Context context;
    public boolean mediationEnabled = true;
    public boolean destroyed;
    public Activity shownIn;
    private InterstitialAdListener listener;
    private String adSource;
    private final CustomParams customParams = new CustomParams();

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setMediationEnabled(boolean enabled) {
        mediationEnabled = enabled;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /** Non-null only while a loaded ad waits to be shown. */
    public String getAdSource() {
        return adSource;
    }

    public void load() {
        final boolean filled = slotId > 0;
        post(() -> {
            if (destroyed) {
                return;
            }
            adSource = filled ? "slot " + slotId : null;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onLoad(this);
            } else {
                listener.onNoAd("No Fill", this);
            }
        });
    }

    /** Nothing happens when no ad is loaded. */
    public void show(Activity activity) {
        if (adSource == null || destroyed) {
            return;
        }
        adSource = null;
        shownIn = activity;
        post(() -> {
            if (listener != null) {
                listener.onDisplay(this);
                listener.onVideoCompleted(this);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onDismiss(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adSource = null;
        listener = null;
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
