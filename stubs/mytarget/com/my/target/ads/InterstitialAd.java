/* Stand-in for the myTarget Android SDK: interstitial ads.
 * A load fills unless the slot id is 0 or less (onNoAd("No Fill")); show gives display, video completed, dismiss. */
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd<InterstitialAd.InterstitialAdListener> {

    public interface InterstitialAdListener {

        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    public InterstitialAd(int slotId, Context context) {
        super(slotId, context);
    }

    @Override
    void loaded(InterstitialAdListener listener, boolean filled) {
        if (filled) {
            listener.onLoad(this);
        } else {
            listener.onNoAd("No Fill", this);
        }
    }

    /** Display and video completed in one task, then dismiss. */
    @Override
    void played() {
        post(listener -> {
            listener.onDisplay(this);
            // Always sent here, unlike myTarget, which sends it only for video.
            listener.onVideoCompleted(this);
        });
        post(listener -> listener.onDismiss(this));
    }
}
