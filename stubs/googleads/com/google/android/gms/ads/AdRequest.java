/* Stand-in for the Google Mobile Ads SDK: keeps its extras bundles and location. */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    public Location location;

    public static class Builder {
        final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
