/* Stand-in for the AppLovin Android SDK: an empty banner view of the asked size. */
package com.applovin.adview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    public final AppLovinAdSize adSize;
    public AppLovinAdClickListener clickListener;
    public AppLovinAd renderedAd;
    public boolean paused;
    public boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, Context context) {
        super(context);
        this.adSize = adSize;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density + 0.5f),
                (int) (adSize.height * density + 0.5f)));
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * Only stores the ad and draws nothing, unlike the SDK, which renders the ad in this view.
     */
    public void renderAd(AppLovinAd ad) {
        renderedAd = ad;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
