/* Stand-in for the Vungle Android SDK: init settings; the builder's values stay in the fields. */
package com.vungle.warren;

public class VungleSettings {
    public static class Builder {
        private final VungleSettings settings = new VungleSettings();

        public Builder setAndroidIdOptOut(boolean optOut) {
            settings.androidIdOptOut = optOut;
            return this;
        }

        public Builder setMinimumSpaceForAd(long bytes) {
            settings.minimumSpaceForAd = bytes;
            return this;
        }

        public Builder setMinimumSpaceForInit(long bytes) {
            settings.minimumSpaceForInit = bytes;
            return this;
        }

        public Builder disableBannerRefresh() {
            settings.bannerRefreshDisabled = true;
            return this;
        }

        public VungleSettings build() {
            return settings;
        }
    }

    public boolean androidIdOptOut;
    public long minimumSpaceForAd;
    public long minimumSpaceForInit;
    public boolean bannerRefreshDisabled;
}
