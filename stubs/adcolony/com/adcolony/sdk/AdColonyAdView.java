/* Stand-in for the AdColony Android SDK: an empty banner view of the asked size; keeps its listener. */
package com.adcolony.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    public final AdColonyAdSize adSize;
    public boolean destroyed;
    public final AdColonyAdViewListener listener;
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId, AdColonyAdSize adSize, AdColonyAdViewListener listener) {
        super(context);
        this.listener = listener;
        this.zoneId = zoneId;
        this.adSize = adSize;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density + 0.5f),
                (int) (adSize.height * density + 0.5f)));
    }

    public String getZoneId() {
        return zoneId;
    }

    /**
     * Only sets a flag, where the SDK's destroy() releases the ad.
     */
    public void destroy() {
        destroyed = true;
    }
}
