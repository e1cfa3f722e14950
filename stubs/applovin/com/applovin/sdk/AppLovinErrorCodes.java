/* Stand-in for the AppLovin Android SDK. */
package com.applovin.sdk;

public class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
    public static final int FETCH_AD_TIMEOUT = -1001;
    public static final int INVALID_ZONE = -1002;
    public static final int SDK_DISABLED = -1003;
    public static final int NO_NETWORK = -1004;
    public static final int INVALID_URL = -1005;
    public static final int INVALID_RESPONSE = -1006;
}
