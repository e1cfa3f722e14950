/* Stand-in for the AdColony Android SDK. */
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneID;
    private final boolean success;

    public AdColonyReward(String zoneID, boolean success) {
        this.zoneID = zoneID;
        this.success = success;
    }

    public String getZoneID() {
        return zoneID;
    }

    public boolean success() {
        return success;
    }
}
