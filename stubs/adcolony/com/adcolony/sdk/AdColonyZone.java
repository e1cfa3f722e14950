/* Stand-in for the AdColony Android SDK. */
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneID;
    private final boolean rewarded;

    public AdColonyZone(String zoneID, boolean rewarded) {
        this.zoneID = zoneID;
        this.rewarded = rewarded;
    }

    public String getZoneID() {
        return zoneID;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
