/* Stand-in for the AppLovin Android SDK: NO_FILL for a zone id in AppLovinSdk.noFill;
   show posts displayed, reward, hidden. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    public final String zoneId;
    public AppLovinAd ad;

    AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId != null && AppLovinSdk.noFill.contains(zoneId)) {
                ad = null;
                listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
            } else {
                ad = new AppLovinAd(zoneId, AppLovinAdSize.INTERSTITIAL);
                listener.adReceived(ad);
            }
        });
    }

    // rewardListener: the adapter passes null there
    public void show(Context context, Object rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        AppLovinAd shownAd = ad;
        if (shownAd == null) {
            return;
        }
        ad = null;
        // No full-screen activity starts and the reward listener is never called. The events
        // arrive in one posted task, and the video always reports 100 percent, fully watched.
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shownAd);
            playbackListener.videoPlaybackBegan(shownAd);
            playbackListener.videoPlaybackEnded(shownAd, 100.0, true);
            displayListener.adHidden(shownAd);
        });
    }
}
