/* Stand-in for the SuperAwesome Android SDK: initialization (no callback; the state is kept). */
package tv.superawesome.sdk.publisher;

import android.app.Application;

public final class AwesomeAds {
    public static boolean initialized;
    public static boolean loggingEnabled;

    private AwesomeAds() {
    }

    public static void init(Application application, boolean loggingEnabled) {
        AwesomeAds.loggingEnabled = loggingEnabled;
        initialized = true;
    }
}
