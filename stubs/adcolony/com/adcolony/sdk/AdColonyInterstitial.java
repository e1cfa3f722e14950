/* Stand-in for the AdColony Android SDK: show() posts opened, reward, closed. */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    public final AdColonyInterstitialListener listener;
    public boolean shown;
    public boolean destroyed;
    private final String zoneID;

    AdColonyInterstitial(String zoneID, AdColonyInterstitialListener listener) {
        this.zoneID = zoneID;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneID;
    }

    public boolean show() {
        if (shown || destroyed) {
            return false;
        }
        shown = true;
        // Unlike the SDK, no full-screen ad opens, and the callbacks come without any user action.
        AdColony.post(() -> {
            listener.onOpened(this);
            AdColonyZone zone = AdColony.getZone(zoneID);
            if (AdColony.rewardListener != null && (zone == null || zone.isRewarded())) {
                AdColony.rewardListener.onReward(new AdColonyReward(zoneID, true));
            }
            listener.onClosed(this);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
