/* Stand-in for the IronSource Android SDK: holder of the log tag type. */
package com.ironsource.mediationsdk.logger;

public final class IronSourceLogger {
    private IronSourceLogger() {
    }

    public enum IronSourceTag {
        API
    }
}
