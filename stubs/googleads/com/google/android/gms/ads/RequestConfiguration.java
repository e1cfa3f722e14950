/* Stand-in for the Google Mobile Ads SDK: settings kept in public fields. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    public int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
    public int tagForUnderAgeOfConsent = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
    public List<String> testDeviceIds = new ArrayList<>();

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.config.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        builder.config.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        builder.config.testDeviceIds = new ArrayList<>(testDeviceIds);
        return builder;
    }

    public static class Builder {
        final RequestConfiguration config = new RequestConfiguration();

        public Builder setTagForChildDirectedTreatment(int tag) {
            config.tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            config.tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            config.testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        /**
         * Returns the builder's own object, so later setter calls on this builder still change it.
         * The SDK builds a separate configuration.
         */
        public RequestConfiguration build() {
            return config;
        }
    }
}
