/* Stand-in for the Yandex Mobile Ads Android SDK: an empty banner view sized to its AdSize;
 * loadAd fills on the main looper unless the block id is empty (error code 4, no fill). */
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends FrameLayout {
    private String blockId;
    private AdSize adSize;
    public BannerAdEventListener listener;
    public AdRequest adRequest;
    public boolean loaded;
    public boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        int w = px(adSize.width);
        int h = px(adSize.height);
        setMinimumWidth(w);
        setMinimumHeight(h);
        setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    private int px(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        adRequest = request;
        AdRequest.lastLoaded = request;
        // Unlike the Yandex SDK, which requests an ad over the network, this stub fills at once on
        // the main looper for any non-empty block id.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (blockId == null || blockId.isEmpty()) {
                loaded = false;
                listener.onAdFailedToLoad(new AdRequestError(4, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
