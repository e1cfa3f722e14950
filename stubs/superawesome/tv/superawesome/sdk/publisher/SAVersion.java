/* Stand-in for the SuperAwesome Android SDK: version string. */
package tv.superawesome.sdk.publisher;

import tv.superawesome.sdk.BuildConfig;

public final class SAVersion {
    private SAVersion() {
    }

    public static String getSDKVersion(String pluginName) {
        return BuildConfig.VERSION_NAME;
    }
}
