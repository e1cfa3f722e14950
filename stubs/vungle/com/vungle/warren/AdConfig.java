/* Stand-in for the Vungle Android SDK: ad config (muted flag and banner size in dp). */
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER_SHORT(300, 50), BANNER(320, 50), BANNER_LEADERBOARD(728, 90), VUNGLE_MREC(300, 250);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public boolean muted;
    public AdSize adSize;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
