/* Stand-in for the AppLovin Android SDK: loads by size or zone fill, NO_FILL for a zone id in AppLovinSdk.noFill. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(null, size, listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, null, listener);
    }

    private void load(String zoneId, AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // Every load fills unless listed, while AppLovin fetches over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId != null && AppLovinSdk.noFill.contains(zoneId)) {
                listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
            } else {
                listener.adReceived(new AppLovinAd(zoneId, size));
            }
        });
    }
}
