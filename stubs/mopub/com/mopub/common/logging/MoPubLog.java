/* Stand-in for the MoPub Android SDK: holds the log levels. */
package com.mopub.common.logging;

public class MoPubLog {

    public enum LogLevel {
        DEBUG,
        NONE
    }
}
