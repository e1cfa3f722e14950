/* Stand-in for the Kidoz Android SDK: the banner view (an empty FrameLayout, no real ad).
 * A load fills when the SDK is initialised with an app id; there are no offers when the app id is empty. */
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;

/**
 * Unlike the Kidoz SDK banner, it stays an empty view: load sends no request and fills whenever
 * the SDK is initialised with a non-empty app id, reporting added then ready.
 */
public class KidozBannerView extends FrameLayout {

    public KidozBannerListener bannerListener;
    public boolean layoutWithoutShowing;
    public boolean loaded;
    public boolean destroyed;

    public KidozBannerView(Activity activity) {
        super(activity);
    }

    public void setKidozBannerListener(KidozBannerListener listener) {
        bannerListener = listener;
    }

    public void setLayoutWithoutShowing() {
        layoutWithoutShowing = true;
        setVisibility(View.GONE);
    }

    public void load() {
        final boolean initialised = KidozSDK.isInitialised();
        final boolean filled = initialised
                && KidozSDK.appId != null && !KidozSDK.appId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            loaded = filled;
            KidozBannerListener listener = bannerListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onBannerViewAdded();
                listener.onBannerReady();
            } else if (initialised) {
                listener.onBannerNoOffers();
            } else {
                listener.onBannerError("SDK not initialised");
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        bannerListener = null;
    }
}
