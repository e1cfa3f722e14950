/* Stand-in for the IronSource Android SDK: holder of the current activity. */
package com.ironsource.mediationsdk.utils;

import android.app.Activity;

public final class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();

    public Activity activity;

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public void updateActivity(Activity activity) {
        this.activity = activity;
    }
}
