/* Stand-in for the Audience Network Android SDK: banner view sized to its AdSize; no network; no fill for an empty
   placement id or one in AudienceNetworkAds.noFill. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public final String placementId;
    public final AdSize adSize;
    public AdListener listener;
    public boolean loaded;
    public boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        float density = context.getResources().getDisplayMetrics().density;
        int width = adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.width * density);
        int height = Math.round(adSize.height * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setMinimumHeight(height);
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        final AdListener target = config.listener;
        listener = target;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId == null || placementId.isEmpty()
                    || AudienceNetworkAds.noFill.contains(placementId)) {
                target.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            } else {
                loaded = true;
                target.onAdLoaded(this);
            }
        });
    }

    /**
     * True only after destroy, since ads here never expire; the SDK also reports expired ads as
     * invalidated.
     */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class LoadConfig {
        AdListener listener;

        public LoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
