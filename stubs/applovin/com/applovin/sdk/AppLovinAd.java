/* Stand-in for the AppLovin Android SDK. */
package com.applovin.sdk;

public class AppLovinAd {
    public final String zoneId;
    public final AppLovinAdSize size;

    public AppLovinAd(String zoneId, AppLovinAdSize size) {
        this.zoneId = zoneId;
        this.size = size;
    }
}
