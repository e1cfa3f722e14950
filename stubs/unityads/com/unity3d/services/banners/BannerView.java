/* Stand-in for the Unity Ads Android SDK: an empty banner view sized to the asked dp size;
 * load() fills on the main looper unless the placement id is empty (NO_FILL). */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }

    public final String placementId;
    public final UnityBannerSize size;
    public IListener listener;
    public boolean loaded;
    public boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        int w = px(size.width);
        int h = px(size.height);
        setMinimumWidth(w);
        setMinimumHeight(h);
        setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    private int px(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Unlike the Unity Ads SDK, which requests an ad from its servers, this stub fills at once
        // on the main looper for any non-empty placement id.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                loaded = false;
                listener.onBannerFailedToLoad(this,
                        new BannerErrorInfo("No fill", BannerErrorCode.NO_FILL));
            } else {
                loaded = true;
                listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
