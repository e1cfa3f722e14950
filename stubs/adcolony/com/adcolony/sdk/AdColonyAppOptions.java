/* Stand-in for the AdColony Android SDK: options kept in public fields. */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String CCPA = "CCPA";
    public static final String COPPA = "COPPA";

    public boolean testModeEnabled;
    public boolean keepScreenOn;
    public Boolean multiWindowEnabled;
    public String originStore;
    public final Map<String, Boolean> privacyFrameworkRequired = new HashMap<>();
    public final Map<String, String> privacyConsentStrings = new HashMap<>();

    public void setTestModeEnabled(boolean enabled) {
        testModeEnabled = enabled;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public void setMultiWindowEnabled(boolean enabled) {
        multiWindowEnabled = enabled;
    }

    public void setOriginStore(String store) {
        originStore = store;
    }

    public void setPrivacyFrameworkRequired(String framework, boolean required) {
        privacyFrameworkRequired.put(framework, required);
    }

    public void setPrivacyConsentString(String framework, String consent) {
        privacyConsentStrings.put(framework, consent);
    }
}
