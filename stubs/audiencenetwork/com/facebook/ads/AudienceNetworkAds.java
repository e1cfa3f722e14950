/* Stand-in for the Audience Network Android SDK: initialization; reports success on the main looper;
   placement ids in noFill end their loads in no fill, as an empty id does. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AudienceNetworkAds {
    public static boolean initialized;
    public static List<String> placementIds = new ArrayList<>();
    public static final Set<String> noFill = new HashSet<>();

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private List<String> ids = new ArrayList<>();
        private InitListener listener;

        public InitSettingsBuilder withPlacementIds(List<String> ids) {
            this.ids = new ArrayList<>(ids);
            return this;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            placementIds = ids;
            final InitListener target = listener;
            // Always reports success with no network work, unlike Audience Network, whose result
            // can report failure.
            new Handler(Looper.getMainLooper()).post(() -> {
                initialized = true;
                if (target != null) {
                    target.onInitialized(new InitResult(true, "Initialized"));
                }
            });
        }
    }
}
