/* Stand-in for the IronSource Android SDK: banner view sized to its ISBannerSize (dp to px). */
package com.ironsource.mediationsdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Only sized from dp to pixels; unlike the IronSource SDK's layout, it never holds rendered ad
 * content.
 */
public class IronSourceBannerLayout extends FrameLayout {
    public final ISBannerSize bannerSize;
    public String placementName;
    public boolean loaded;
    public boolean destroyed;
    private BannerListener bannerListener;

    public IronSourceBannerLayout(Context context, ISBannerSize size) {
        super(context);
        this.bannerSize = size;
        float density = context.getResources().getDisplayMetrics().density;
        int width = Math.round(size.width * density);
        int height = Math.round(size.height * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
