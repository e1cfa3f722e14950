/* Stand-in for the Vungle Android SDK: an empty banner view sized to its AdSize (dp to px). */
package com.vungle.warren;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    public final String placementId;
    public final AdConfig.AdSize adSize;
    public final PlayAdCallback callback;
    public boolean lifeCycleManagementDisabled;
    public boolean rendered;
    public boolean adVisible;
    public boolean destroyed;

    VungleBanner(Context context, String placementId, AdConfig.AdSize adSize,
                 PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        this.callback = callback;
        int w = px(context, adSize.width);
        int h = px(context, adSize.height);
        setMinimumWidth(w);
        setMinimumHeight(h);
        setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    static int px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public void disableLifeCycleManagement(boolean disable) {
        lifeCycleManagementDisabled = disable;
    }

    /**
     * This only records the call, where the Vungle SDK would display the ad content inside this
     * view.
     */
    public void renderAd() {
        rendered = true;
    }

    public void setAdVisibility(boolean visible) {
        adVisible = visible;
    }

    public void destroyAd() {
        destroyed = true;
    }
}
