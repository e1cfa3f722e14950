/* Stand-in for the Yandex Mobile Ads Android SDK: banner size in dp. */
package com.yandex.mobile.ads.banner;

public class AdSize {
    public final int width;
    public final int height;
    public final boolean flexible;

    public AdSize(int width, int height) {
        this(width, height, false);
    }

    private AdSize(int width, int height, boolean flexible) {
        this.width = width;
        this.height = height;
        this.flexible = flexible;
    }

    public static AdSize flexibleSize(int width, int height) {
        return new AdSize(width, height, true);
    }
}
