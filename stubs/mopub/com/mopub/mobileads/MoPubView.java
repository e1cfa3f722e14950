/* Stand-in for the MoPub Android SDK: the banner view (an empty FrameLayout, no real ad).
 * A load fills unless the unit id is empty (NO_FILL). */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {

        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public String adUnitId = "";
    public boolean autorefreshEnabled = true;
    public boolean testing;
    public String keywords;
    public String userDataKeywords;
    public boolean loaded;
    public boolean destroyed;
    /** Size in dp of the served creative, reported by getAdWidth/getAdHeight; 0 means it fits any slot. */
    public int creativeWidth;
    public int creativeHeight;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only stored; this stub never reloads on its own, whereas the SDK refreshes a banner on a
     * timer while auto-refresh is on.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setUserDataKeywords(String userDataKeywords) {
        this.userDataKeywords = userDataKeywords;
    }

    public int getAdWidth() {
        return creativeWidth;
    }

    public int getAdHeight() {
        return creativeHeight;
    }

    public void loadAd() {
        // Fill depends only on a non-empty unit id and the view gets no creative, unlike the SDK,
        // which fetches and renders one.
        final boolean filled = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            loaded = filled;
            BannerAdListener listener = bannerAdListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        bannerAdListener = null;
    }
}
