/* Stand-in for the Audience Network Android SDK: version constant, read by reflection. */
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.4.0";
}
