/* Stand-in for the Yandex Mobile Ads Android SDK: loadAd fills on the main looper unless the
 * block id is empty (error code 4, no fill); show reports shown, rewarded, then dismissed. */
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String blockId;
    private boolean loaded;
    public RewardedAdEventListener listener;
    public AdRequest adRequest;
    public boolean destroyed;

    public RewardedAd(Context context) {
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        adRequest = request;
        AdRequest.lastLoaded = request;
        // No network request is made here, unlike the Yandex SDK.
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (blockId == null || blockId.isEmpty()) {
                listener.onAdFailedToLoad(new AdRequestError(4, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        final RewardedAdEventListener l = listener;
        // No screen is shown, unlike the Yandex SDK; shown, rewarded and dismissed are posted back
        // to back.
        main.post(l::onAdShown);
        main.post(() -> l.onRewarded(new Reward()));
        main.post(l::onAdDismissed);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
