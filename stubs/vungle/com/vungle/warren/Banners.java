/* Stand-in for the Vungle Android SDK: banner loading through the Vungle stand-in's state. */
package com.vungle.warren;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, AdConfig.AdSize adSize,
                                  LoadAdCallback callback) {
        Vungle.loadAd(placementId, null, callback);
    }

    public static VungleBanner getBanner(String placementId, AdConfig.AdSize adSize,
                                         PlayAdCallback callback) {
        if (!Vungle.loaded.remove(placementId)) {
            return null;
        }
        return new VungleBanner(Vungle.context, placementId, adSize, callback);
    }
}
