/* Stand-in for the myTarget Android SDK: rewarded ads.
 * A load fills unless the slot id is 0 or less (onNoAd("No Fill")); show gives display, reward, dismiss. */
package com.my.target.ads;

import android.content.Context;

public class RewardedAd extends FullscreenAd<RewardedAd.RewardedAdListener> {

    public interface RewardedAdListener {

        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }

    public RewardedAd(int slotId, Context context) {
        super(slotId, context);
    }

    @Override
    void loaded(RewardedAdListener listener, boolean filled) {
        if (filled) {
            listener.onLoad(this);
        } else {
            listener.onNoAd("No Fill", this);
        }
    }

    @Override
    void played() {
        post(listener -> listener.onDisplay(this));
        post(listener -> listener.onReward(new Reward(), this));
        post(listener -> listener.onDismiss(this));
    }
}
