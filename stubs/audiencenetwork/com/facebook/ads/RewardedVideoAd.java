/* Stand-in for the Audience Network Android SDK: rewarded video; fills on load, no network; no fill for an empty
   placement id or one in AudienceNetworkAds.noFill. */
package com.facebook.ads;

import android.content.Context;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class RewardedVideoAd extends FullscreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        load(config.listener);
    }

    /** Impression (the shown report), completed (reward), then closed, posted on the main looper. */
    @Override
    List<Consumer<RewardedVideoAdListener>> showEvents() {
        return Arrays.asList(target -> target.onLoggingImpression(this),
                RewardedVideoAdListener::onRewardedVideoCompleted,
                RewardedVideoAdListener::onRewardedVideoClosed);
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
