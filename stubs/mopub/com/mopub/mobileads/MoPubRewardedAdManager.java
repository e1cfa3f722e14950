/* Stand-in for the MoPub Android SDK: the rewarded activity holder and request parameters. */
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;

public class MoPubRewardedAdManager {

    public static Activity activity;

    public static void updateActivity(Activity current) {
        activity = current;
    }

    public static class RequestParameters {

        public final String keywords;
        public final String userDataKeywords;
        public final Location location;

        public RequestParameters(String keywords, String userDataKeywords, Location location) {
            this.keywords = keywords;
            this.userDataKeywords = userDataKeywords;
            this.location = location;
        }
    }
}
