/* Stand-in for the Vungle Android SDK: MREC ad whose view is an empty 300x250 dp frame. */
package com.vungle.warren;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VungleNativeAd {
    public final String placementId;
    public final AdConfig config;
    public final PlayAdCallback callback;
    public boolean adVisible;
    public boolean finished;
    private final Context context;
    private View view;

    VungleNativeAd(Context context, String placementId, AdConfig config, PlayAdCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.config = config;
        this.callback = callback;
    }

    /**
     * This returns an empty frame, where the Vungle SDK returns a view that plays the ad.
     */
    public View renderNativeView() {
        if (view == null && context != null) {
            view = new FrameLayout(context);
            int w = VungleBanner.px(context, AdConfig.AdSize.VUNGLE_MREC.width);
            int h = VungleBanner.px(context, AdConfig.AdSize.VUNGLE_MREC.height);
            view.setMinimumWidth(w);
            view.setMinimumHeight(h);
            view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        }
        return view;
    }

    public void setAdVisibility(boolean visible) {
        adVisible = visible;
    }

    public void finishDisplayingAd() {
        finished = true;
    }
}
