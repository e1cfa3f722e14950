/* Stand-in for the Audience Network Android SDK: interstitial; fills on load, no network; no fill for an empty
   placement id or one in AudienceNetworkAds.noFill. */
package com.facebook.ads;

import android.content.Context;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class InterstitialAd extends FullscreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        load(config.listener);
    }

    /** Shown, impression, then dismissed, each posted on the main looper. */
    @Override
    List<Consumer<InterstitialAdListener>> showEvents() {
        return Arrays.asList(target -> target.onInterstitialDisplayed(this),
                target -> target.onLoggingImpression(this),
                target -> target.onInterstitialDismissed(this));
    }

    public static class LoadConfig {
        InterstitialAdListener listener;

        public LoadConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
