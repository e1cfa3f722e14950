/* Stand-in for the AdColony Android SDK: an empty banner view of the asked size. */
package com.adcolony.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    public final AdColonyAdSize adSize;
    public boolean destroyed;
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId, AdColonyAdSize adSize) {
        super(context);
        this.zoneId = zoneId;
        this.adSize = adSize;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density + 0.5f),
                (int) (adSize.height * density + 0.5f)));
    }

    public String getZoneId() {
        return zoneId;
    }

    public void destroy() {
        destroyed = true;
    }
}
