/* Stand-in for the SuperAwesome Android SDK: version constant, read by reflection. */
package tv.superawesome.sdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.2.19";
}
