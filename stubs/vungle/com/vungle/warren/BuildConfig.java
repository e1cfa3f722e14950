/* Stand-in for the Vungle Android SDK: version read by reflection. */
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.9.1";

    private BuildConfig() {
    }
}
